package com.bytedance.react.framework;

import android.view.View;

import com.facebook.react.BaseReactActivity;

/**
 * The full-screen RN page (landscape, like the game), in the ":gumiho" process.
 */
public class GReactNativeActivity extends BaseReactActivity {
    @Override
    public void hideBottomUIMenu() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
