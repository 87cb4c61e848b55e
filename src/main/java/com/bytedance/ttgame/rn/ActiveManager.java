/*
 * Answers BRNActiveManager's three bundle-list queries by asking the server for channel names.
 * Each method builds a params map with the deployment type, a gumiho version that falls back to
 * the SDK version, and an encrypted current-time token. It sends the map through IRnApi with
 * BRNManager's common params and reports the resulting list through ResultCallback on a later
 * callback. getActivityBundleV2 also forwards device info and, on success, stores the bundle mode,
 * device level, common package and preload list in BRNManager before calling back.
 */
package com.bytedance.ttgame.rn;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.react.framework.acitive.BRNActiveManager;
import com.bytedance.react.framework.acitive.ResultCallback;
import com.bytedance.react.framework.core.BRNLogger;
import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.react.framework.core.RNLogUtil;
import com.bytedance.ttgame.rn.api.BundlePullApi;
import com.bytedance.ttgame.rn.api.IRnApi;
import com.bytedance.ttgame.rn.model.ActivityListResponse;
import com.bytedance.ttgame.rn.model.CommonResponse;
import com.bytedance.ttgame.rn.model.GeckoPackage;
import com.bytedance.ttgame.rn.model.GeckoPackageResponse;
import com.bytedance.ttgame.rn.network.Callback;
import com.bytedance.ttgame.rn.network.GumihoCalls;
import com.bytedance.ttgame.rn.utils.SDKVersionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActiveManager implements BRNActiveManager {

  /**
   * On success, returns a one-element list holding the server's common channel name.
   */
  @Override public void getCommonBundle(final ResultCallback resultCallback) {
    RNLogUtil.reportLog("rn_gecko_request", "begin", "getCommonBundle");

    final HashMap<String, Object> params = new HashMap<>();
    params.put("deployment_type","online");
    // BRNManager's gumiho version takes priority; if both it and the SDK version are empty, no
    // gumiho_version key is sent.
    if (!TextUtils.isEmpty(BRNManager.newInstance().getGumihoVersion())){
      params.put("gumiho_version",BRNManager.newInstance().getGumihoVersion());
    }else if (!TextUtils.isEmpty(SDKVersionManager.getSDKVersion())){
      params.put("gumiho_version",SDKVersionManager.getSDKVersion());
    }
    try {
      // The token encrypts the current time in milliseconds as a decimal string; if encrypt
      // throws, the request still goes out without aes_token.
      params.put("aes_token", BRNManager.newInstance().encrypt(String.valueOf(System.currentTimeMillis())));
    } catch (Exception e) {
      RNLogUtil.reportLog("rn_gecko_request", "error", "getCommonBundle error=aestoken error");
      e.printStackTrace();
    }
    // enqueue returns at once, so the "end" log below is written before either callback runs.
    IRnApi.requestCommonBundle(params, BRNManager.newInstance().getCommonParams(), CommonResponse.class)
        .enqueue(new Callback<CommonResponse>() {
      @Override
      public void onResponse(GumihoCalls<CommonResponse> call, CommonResponse response, int statusCode) {
        // A code of 0 with null data still counts as failure and reports only the HTTP status
        // code.
        if (response != null && response.code == 0  && response.data != null){
          List<String> ret=new ArrayList<String>();
          ret.add(response.data.geckoCommonChannelName);
          resultCallback.onsucess(ret);
        } else {
          resultCallback.onfail("getCommonBundle error, statusCode=" + statusCode);
        }
      }

      @Override
      public void onFailure(GumihoCalls<CommonResponse> call, Throwable throwable) {
        resultCallback.onfail(""+throwable.toString());
        RNLogUtil.reportLog("rn_gecko_request", "error", throwable.toString());
        throwable.printStackTrace();
      }
    });
    RNLogUtil.reportLog("rn_gecko_request", "end", "getCommonBundle");
  }

  @Override
  public void getActivityBundle(final ResultCallback resultCallback) {
    RNLogUtil.reportLog("rn_gecko_request", "begin", "getActivityBundle");
    HashMap<String, Object> params = new HashMap<>();
    params.put("deployment_type","online");
    params.put("show_type",-1);
    // Role and server ids are taken from BRNManager as they are, with no emptiness check, unlike
    // the version.
    params.put("role_id",BRNManager.newInstance().getRoleId());
    params.put("server_id",BRNManager.newInstance().getServerId());
    if (!TextUtils.isEmpty(BRNManager.newInstance().getGumihoVersion())){
      params.put("gumiho_version",BRNManager.newInstance().getGumihoVersion());
    }else if (!TextUtils.isEmpty(SDKVersionManager.getSDKVersion())){
      params.put("gumiho_version",SDKVersionManager.getSDKVersion());
    }
    try {
      String aeskey = BRNManager.newInstance().encrypt(String.valueOf(System.currentTimeMillis()));
      params.put("aes_token",aeskey);
    } catch (Exception e) {
      RNLogUtil.reportLog("rn_gecko_request", "error", "getActivityBundle error=aestoken error");
      e.printStackTrace();
    }
    IRnApi.requestActivityListV1(params, BRNManager.newInstance().getCommonParams(), ActivityListResponse.class)
        .enqueue(new Callback<ActivityListResponse>() {
      @Override
      public void onResponse(GumihoCalls<ActivityListResponse> call, ActivityListResponse response, int statusCode) {
        if (response != null && response.code == 0){
          BRNLogger.d("gsdk_bundle", "pull activity bundles");
          // The channel names come from BundlePullApi's reading of the response's scenes, not from
          // fields read here.
          List<String> ret = BundlePullApi.getGeckoNameFromScenes(response);
          resultCallback.onsucess(ret);
        } else {
          resultCallback.onfail("getActivityBundle error, statusCode=" + statusCode);
        }
      }

      @Override
      public void onFailure(GumihoCalls<ActivityListResponse> call, Throwable throwable) {
        resultCallback.onfail(""+throwable.toString());
        RNLogUtil.reportLog("rn_gecko_request", "error", "getActivityBundle error="+throwable.toString());
        throwable.printStackTrace();
      }
    });
    RNLogUtil.reportLog("rn_gecko_request", "end", "getActivityBundle");
  }

  @Override
  public void getActivityBundleV2(final ResultCallback resultCallback) {
    RNLogUtil.reportLog("rn_gecko_request", "begin", "getActivityBundleV2");
    HashMap<String, Object> params = new HashMap<>();
    params.put("deployment_type", "online");
    if (!TextUtils.isEmpty(BRNManager.newInstance().getGumihoVersion())) {
      params.put("gumiho_version", BRNManager.newInstance().getGumihoVersion());
    } else if (!TextUtils.isEmpty(SDKVersionManager.getSDKVersion())) {
      params.put("gumiho_version", SDKVersionManager.getSDKVersion());
    }

    Bundle commonDeviceInfoBunddle = BRNManager.newInstance().getCommonDeviceInfo();
    if (commonDeviceInfoBunddle != null) {
      // Copies only entries whose key and string value are both non-empty; Bundle.getString yields
      // null for non-String values, so those are skipped. A device-info key named gumiho_version
      // would overwrite the version set above.
      for (String key : commonDeviceInfoBunddle.keySet()) {
        if (!TextUtils.isEmpty(key)) {
          String value = commonDeviceInfoBunddle.getString(key);
          if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
          }
        }
      }
    }

    try {
      // The token is added after device info, so it replaces any aes_token key that device info
      // supplied.
      String aeskey = BRNManager.newInstance().encrypt(String.valueOf(System.currentTimeMillis()));
      params.put("aes_token", aeskey);
    } catch (Exception e) {
      e.printStackTrace();
      RNLogUtil.reportLog("rn_gecko_request", "error", "getActivityBundleV2 error = aestoken error");
    }
    IRnApi.requestGeckoPackage(params, BRNManager.newInstance().getCommonParams(), GeckoPackageResponse.class)
        .enqueue(new Callback<GeckoPackageResponse>() {
      @Override
      public void onResponse(GumihoCalls<GeckoPackageResponse> call, GeckoPackageResponse response, int statusCode) {
        if (response != null && response.code == 0) {
          BRNLogger.d("gsdk_bundle", "pull activity bundles");
          List<String> gecko_activity_list = new ArrayList<>();
          ArrayList<String> gecko_prelod_list = new ArrayList<>();

          if (response != null) {
            GeckoPackageResponse.GeckoBundle geckoBundle = response.data;
            if (geckoBundle != null) {
              // A mode that is no number (or none) fails the request, as a bad status does.
              int mode;
              try {
                mode = Integer.parseInt(geckoBundle.mode);
              } catch (NumberFormatException e) {
                resultCallback.onfail("getActivityBundleV2 error, mode=" + geckoBundle.mode);
                return;
              }
              // The mode is stored before packages are read; the loop below also uses it to decide
              // about the common package.
              BRNManager.newInstance().setBundleMode(mode);
              String geckoDeviceLevel = geckoBundle.gumiho_conf_level;
              if (TextUtils.isEmpty(geckoDeviceLevel)) {
                geckoDeviceLevel = "default";
              }
              BRNManager.newInstance().setDeviceLevel(geckoDeviceLevel);
              Context context = BRNManager.newInstance().getApplicatonContext();
              // Only a non-default level is written to the ReactKVConfig preferences; a default
              // level leaves any earlier stored value in place. commit writes synchronously on the
              // callback's thread.
              if (context != null && !geckoDeviceLevel.equals("default")) {
                SharedPreferences preferences = context.getSharedPreferences("ReactKVConfig", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("device_level", geckoDeviceLevel);
                editor.commit();
              }
              List<GeckoPackage> gecko_list = geckoBundle.packages;
              if (gecko_list != null && gecko_list.size() > 0) {
                // For example, with mode 3 and packages a (preload 1, type 1) and b (preload 0,
                // type 0), the common package becomes a, the preload list is [a] and the result is
                // [a, b]. If several packages have type 1, the last one wins.
                for (int i = 0; i < gecko_list.size(); i++) {
                  GeckoPackage pack = gecko_list.get(i);
                  String geckoName = pack.gecko_channel_name;
                  //应启动时预加载
                  if (pack.preload == 1) {
                    // The name is added to the preload list even when it is empty, whereas the
                    // result list below skips empty names.
                    gecko_prelod_list.add(geckoName);
                  }
                  //mode==1, mode==2 常规加载所有  否则为分包 设置common包
                  if (mode != 1 && mode != 2) {
                    if (pack.package_type == 1) {
                      BRNManager.newInstance().setCommonPackage(geckoName);
                    }
                  }

                  if (!TextUtils.isEmpty(geckoName)) {
                    gecko_activity_list.add(geckoName);
                  }
                }
              }
            }
            // Runs even when data is null, setting an empty preload list; a mode parse failure
            // returns before this point and leaves the preload list unchanged.
            BRNManager.newInstance().setPrelodPackage(gecko_prelod_list);
          }
          // The list can be empty when there is no data or there are no packages, and that is
          // still reported as success.
          resultCallback.onsucess(gecko_activity_list);
        } else {
          resultCallback.onfail("getActivityBundleV2 error, statusCode=" + statusCode);
        }
      }

      @Override
      public void onFailure(GumihoCalls<GeckoPackageResponse> call, Throwable throwable) {
        resultCallback.onfail("" + throwable.toString());
        // The log records only the message, while the callback receives the full toString form.
        RNLogUtil.reportLog("rn_gecko_request", "error", "getActivityBundleV2 error=" + throwable.getMessage());
        throwable.printStackTrace();
      }
    });
    RNLogUtil.reportLog("rn_gecko_request", "end", "getActivityBundleV2");
  }
}
