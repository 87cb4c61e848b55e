package com.bytedance.react.framework.modules;

import android.app.Activity;
import android.content.Intent;

import app.zalrolio.internal.ImagePickerHandler;
import com.bytedance.react.framework.RNUtil;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Lets JS take a photo or pick an image; the callback gets the success or error answer.
 */
public class MultipeMediaModule extends ReactContextBaseJavaModule {
    private ImagePickerHandler mHandler;

    private final ActivityEventListener mListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            if (mHandler != null) {
                mHandler.onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    };

    public MultipeMediaModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(mListener);
    }

    @Override
    public String getName() {
        return "MultipeMediaModule";
    }

    @ReactMethod
    public void takePhoto(Callback callback) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            callback.invoke(RNUtil.getErrorRsp());
            return;
        }
        mHandler = new ImagePickerHandler(callback);
        mHandler.launchCamera(activity, ImagePickerHandler.REQUEST_IMAGE_CAPTURE, false);
    }

    @ReactMethod
    public void pickImage(Callback callback) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            callback.invoke(RNUtil.getErrorRsp());
            return;
        }
        mHandler = new ImagePickerHandler(callback);
        mHandler.launchGallery(activity, ImagePickerHandler.REQUEST_PICK_IMAGE);
    }
}
