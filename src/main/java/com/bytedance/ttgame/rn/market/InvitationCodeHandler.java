/*
 * Reads a regular expression from the key-value config and, when asked, uses it to pull an
 * invitation code out of the clipboard text. getRegexp first asks BundlePullApi to refresh the
 * config. In the listener it then reads the "regexp" entry of the "clipboardConfig" map and stores
 * it in MarketConfig. It then either reports success with an empty string or passes control to
 * getInvitationCodeFromClip. The caller learns the outcome only through the ResultCallback:
 * onSuccess with the code, or onFailed with a zero or negative status.
 */
package com.bytedance.ttgame.rn.market;

import android.text.TextUtils;

import com.bytedance.react.framework.core.BRNLogger;
import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.ttgame.rn.api.BundlePullApi;
import com.bytedance.ttgame.rn.model.ResultCallback;
import com.bytedance.ttgame.rn.window.IRNKVListener;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * 处理邀请码的汇总类
 */

public class InvitationCodeHandler {

    //用于日志的TAG
    private static final String TAG = "gsdk_InvitationCodeHandler";


    /**
     * 获取正则表达式
     * @param noticeWebview 是否需要接着从剪贴板获取邀请码
     */
    public static void getRegexp(final ResultCallback callback, final boolean noticeWebview) {
        //尝试更新KV配置
        BundlePullApi.getKVConfigWithCallback(new IRNKVListener() {
            @Override
            public void onResult(boolean isNeedRoot) {
                // The isNeedRoot flag is not read; the cached config is read whatever the refresh
                // outcome. Any exception escaping this block is reported as -1, including one
                // thrown by getInvitationCodeFromClip.
                try {
                    //获取KV保存的正则表达式
                    Object object = BundlePullApi.getConfigByKey("clipboardConfig");
                    // A missing config, or one that is not a HashMap, ends in onFailed(-1).
                    if (object!=null &&(object instanceof  java.util.HashMap) ){
                        HashMap<String,Object> clipboardConfig = (HashMap<String,Object>)object;
                        if(clipboardConfig.containsKey("regexp")){
                            // A value that is not a String throws ClassCastException here, which
                            // the catch below turns into -1.
                            final String regexp = (String)clipboardConfig.get("regexp");
                            // A null or empty rule is not stored, so any rule already held by
                            // MarketConfig stays in effect.
                            if (TextUtils.isEmpty(regexp)) {
                                if (callback!=null){
                                    callback.onFailed(-1);
                                }
                                return;
                            }
                            // The rule must be stored before the clipboard step, because
                            // getInvitationCodeFromClip reads it back through
                            // MarketConfig.getRegexpRule rather than taking it as an argument.
                            MarketConfig.setRegexpRule(regexp);
                            //从剪贴板获取邀请码
                            if (noticeWebview) {
                                getInvitationCodeFromClip(callback);
                            }else {
                                if (callback!=null){
                                    // The empty string signals that the rule was saved and the
                                    // clipboard was not read.
                                    callback.onSuccess("");
                                }
                            }
                        }else {
                            if (callback!=null){
                                callback.onFailed(-1);
                            }
                        }
                    }else {
                        if (callback!=null){
                            callback.onFailed(-1);
                        }
                    }
                }catch (Exception e){
                    if (callback!=null){
                        callback.onFailed(-1);
                    }
                }
            }
        });
    }

    public static void init() {
    }


    /**
     * 用正则表达式从剪贴板内容中获取邀请码
     */
    private static void getInvitationCodeFromClip(ResultCallback callback) {
        String clip = BRNManager.newInstance().getClipboardText();
        if (TextUtils.isEmpty(clip)){
            // -2 means the clipboard held no text.
            callback.onFailed(-2);
            return;
        }
        // getRegexpRule falls back to the rule persisted through BRNManager when the in-memory
        // rule is empty.
        String regexText = MarketConfig.getRegexpRule();
        // This is compiled outside the try below, so a malformed rule throws to the caller; called
        // from getRegexp, that surfaces as onFailed(-1).
        Pattern pattern = Pattern.compile(regexText);
        Matcher matcher = pattern.matcher(clip);
        try {
            //找到匹配
            if (matcher.find()){
                // group() with no index returns the whole match, not a capture group. The code is
                // also cached in MarketConfig for later getInvitationCode calls.
                String code = matcher.group();
                MarketConfig.setInvitationCode(code);
                if (callback!=null){
                    callback.onSuccess(code);
                }
                BRNLogger.d("gsdk_invitation","code:"+code);
            }else {
                // 0 means clipboard text was present but nothing in it matched the rule.
                callback.onFailed(0);
            }
        }catch (Exception e){
            if (callback!=null){
                // -3 covers errors raised while matching or storing the code, or thrown from the
                // callback's onSuccess.
                callback.onFailed(-3);
            }
        }
    }
}
