/*
 * Collects device, screen, locale, network and OS values into a string map on a background thread,
 * then hands it to DeviceInformation. The identifiers mac_md5, android_id, idfa and idfv start
 * empty. The advertising identifier comes from Play services, or, when marked CN, from OAID with a
 * DRM ID fallback. If the settings call for masking, the map is delivered only after an
 * asynchronous mask step returns replacement identifiers; otherwise it is delivered at the end of
 * run.
 */
package com.lanrevo.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.privotix.unityplugin.AppInfo;
import com.privotix.unityplugin.DeviceInformationSettings;
import com.privotix.unityplugin.device.DeviceUtil;
import com.privotix.unityplugin.device.Util;

import java.util.HashMap;
import java.util.Map;

public class RunnableThread implements  Runnable {
    private Context mContext;
    private boolean mCN = false;

    /**
     * Must be called before run starts to take the OAID branch; DeviceInformation.Init does so
     * when the CN module is present.
     */
    public void setCN() {
        mCN = true;
    }

    public RunnableThread(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void run() {
        Log.d("DeviceInformation", "RunnableThread, run begin");

        DeviceUtil deviceUtil = new DeviceUtil(this.mContext);
        // Raw type, declared final because the anonymous listener below captures and updates it.
        final Map parameters = new HashMap<String, String>();

        // "mac_md5"
        {
            // Left empty here; DeviceInformation.FatchWifiStateInfo supplies the value, and the
            // merge in FillOtherParameters writes it over this one.
            addString(parameters, "mac_md5", "");
        }

        // "android_id"
        {
            addString(parameters, "android_id", "");
        }

        // "idfa"
        {
            // Always stored empty, as is idfv below.
            addString(parameters, "idfa", "");
        }

        // "idfv"
        {
            addString(parameters, "idfv", "");
        }

        // "cpu_type"
        {
            addString(parameters, "cpu_type", deviceUtil.abi);
        }

        // "device_manufacturer"
        {
            addString(parameters, "device_manufacturer", deviceUtil.deviceManufacturer);
        }

        // "device_name"
        {
            addString(parameters, "device_name", deviceUtil.deviceName);
        }

        // "hardware_name"
        {
            addString(parameters, "hardware_name", deviceUtil.hardwareName);
        }

        // "device_type"
        {
            addString(parameters, "device_type", deviceUtil.deviceType);
        }

        // "display_height"
        {
            addString(parameters, "display_height", deviceUtil.displayHeight);
        }

        // "display_width"
        {
            addString(parameters, "display_width", deviceUtil.displayWidth);
        }

        // "screen_density"
        {
            addString(parameters, "screen_density", deviceUtil.screenDensity);
        }

        // "screen_format"
        {
            addString(parameters, "screen_format", deviceUtil.screenFormat);
        }

        // "screen_size"
        {
            addString(parameters, "screen_size", deviceUtil.screenSize);
        }

        // "mcc"
        {
            addString(parameters, "mcc", Util.getMcc(this.mContext));
        }

        // "mnc"
        {
            addString(parameters, "mnc", Util.getMnc(this.mContext));
        }

        // "network_type"
        {
            // addLong stores a negative network type, say -1, as an empty string.
            addLong(parameters, "network_type", Util.getNetworkType(this.mContext));
        }

        // "country"
        {
            addString(parameters, "country", deviceUtil.country);
        }

        // "language"
        {
            addString(parameters, "language", deviceUtil.language);
        }

        // "os_build"
        {
            addString(parameters, "os_build", deviceUtil.buildName);
        }

        // "os_name"
        {
            addString(parameters, "os_name", deviceUtil.osName);
        }

        // "os_version"
        {
            addString(parameters, "os_version", deviceUtil.osVersion);
        }

        boolean isDebug = AppInfo.isDebugMode();

        // "gps_adid"
        if (!mCN) {
            // Play identifiers are reloaded only on this path, before playAdId is read.
            deviceUtil.reloadPlayIds(this.mContext);
            addString(parameters, "gps_adid", deviceUtil.playAdId);
        } else {
            String id = DeviceUtil.getOAID();
            if (isDebug) {
                Log.d("DeviceInformation", "RunnableThread, oaid:" + id );
            }
            if (!TextUtils.isEmpty(id)) {
                // Strips separators and checks whether only zeros remain: "0000-0000" becomes
                // "00000000", then "" once zeros are removed, so it counts as missing and the DRM
                // ID is tried.
                String replacedId = id.replaceAll("[^0-9a-zA-Z]", "");
                if (TextUtils.isEmpty(replacedId.replace("0", ""))) {
                    id = null;
                }
            }
            if (TextUtils.isEmpty(id)) {
                id = DeviceUtil.getDRMID();
                if (isDebug) {
                    Log.d("DeviceInformation", "RunnableThread, DRMID:" + id );
                }
            }
            // Ensures a non-null value, since the DRM ID may also come back empty.
            if (TextUtils.isEmpty(id)) {
                id = "";
            }
            deviceUtil.playAdId = id;
            addString(parameters, "gps_adid", deviceUtil.playAdId);
        }
        // SetParams is what turns IsFinished true, so on the mask path callers wait until the
        // listener fires.
        if (!DeviceInformationSettings.shouldMask()){
            DeviceInformation.SetParams(parameters);
            Log.d("DeviceInformation", "RunnableThread, run end");
        } else {
            // Preset values are registered first so GetMaskParams has entries before masking ends;
            // this same map object is later filled by putAll, and DeviceInformation holds it by
            // reference.
            final Map maskParameters = new HashMap<String, String>();
            maskParameters.put("mask_id_device_uniqueid", "{mlsdk_id_device_uniqueid}");
            maskParameters.put("mask_id_android_id", "{mlsdk_id_android_id}");
            maskParameters.put("mask_id_advertising_id", "{mlsdk_id_advertising_id}");
            maskParameters.put("mask_id_appset_id", "{mlsdk_id_appset_id}");
            maskParameters.put("mask_id_drm_id", "{mlsdk_id_drm_id}");
            maskParameters.put("mask_id_mac_address", "{mlsdk_id_mac_address}");
            DeviceInformation.SetMaskParameters(maskParameters);

            // The listener is set before mask() is called so a completion reported at once is not
            // missed.
            DeviceInformationSettings.setMaskCompleteListener(new DeviceInformationSettings.MaskCompleteListener() {
                @Override
                public void onComplete(Map<String, String> map) {
                    maskParameters.putAll(map);
                    // The masked values replace the collected android_id and advertising id before
                    // the map is delivered.
                    parameters.put("android_id", map.get("mask_id_android_id"));
                    parameters.put("gps_adid", map.get("mask_id_advertising_id"));
                    DeviceInformation.SetParams(parameters);
                    Log.d("DeviceInformation", "RunnableThread, run end");
                }
            });
            DeviceInformationSettings.mask();
        }
    }

    /**
     * Null becomes "" so stored values are never null; any exception from put is swallowed.
     */
    private void addString(Map<String, String> parameters, String key, String value) {
        try {
            if (null == value) {
                parameters.put(key, "");
            } else {
                parameters.put(key, value);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * true is stored as "1", false as "0", null as "".
     */
    private void addBoolean(Map<String, String> parameters, String key, Boolean value) {
        if (null == value) {
            addString(parameters, key, "");
        } else if (true == value) {
            addLong(parameters, key, 1);
        } else {
            addLong(parameters, key, 0);
        }
    }

    /**
     * Negative values are stored as ""; 3 gives "3", -1 gives "".
     */
    private void addLong(Map<String, String> parameters, String key, long value) {
        if (value < 0) {
            addString(parameters, key, "");
        } else {
            addString(parameters, key, Long.toString(value));
        }
    }
};
