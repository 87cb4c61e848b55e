package com.facebook.react;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * The page shown in place of an RN page whose bundle failed to load.
 */
public class ScriptLoadUtil {
    public static void showLoadErrorClearPage(WeakReference<ReactRootView> rootViewRef) {
        ReactRootView rootView = rootViewRef.get();
        if (rootView == null) {
            return;
        }
        rootView.removeAllViews();
        TextView error = new TextView(rootView.getContext());
        error.setText("Failed to load the page");
        error.setTextColor(Color.WHITE);
        error.setBackgroundColor(Color.rgb(0x9e, 0x1c, 0x1c));
        error.setGravity(Gravity.CENTER);
        rootView.addView(error, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
