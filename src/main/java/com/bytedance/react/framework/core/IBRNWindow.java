package com.bytedance.react.framework.core;

import android.app.Activity;
import android.view.Window;

/**
 * An RN page hosted over the game (float window, dialog or dialog fragment), as BRNWindowManager
 * keeps and drives it.
 */
public interface IBRNWindow {
    void showWindow(Activity activity);

    boolean show();

    boolean hide();

    boolean isShow();

    void close();

    String getWindowToken();

    String getRNUrl();

    int getType();

    String getInGameId();

    Window getAndroidWindow();

    void sentMessageToRN(String event, String params);

    String getParentWindowCallbackID();

    boolean onBackPress();
}
