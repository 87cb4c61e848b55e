package com.lanrevo.Accountkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EntryPointTest {

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** ShowAccountKit opens the page with the game's parameters; the page's result goes to the game object and closes it. */
    @Test
    public void showAccountKitOpensPageAndReportsResult() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.sentMessages.clear();

        EntryPoint.ShowAccountKit("AccountRoot", "file:///android_asset/kit.html", "from=game", "en", "p1", "d1");
        shadowOf(Looper.getMainLooper()).idle();

        KitWebDialog dialog = (KitWebDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = findWebView(dialog.getWindow().getDecorView());
        assertEquals("file:///android_asset/kit.html?from=game&lang=en&playerid=p1&deviceid=d1", shadowOf(web).getLastLoadedUrl());

        new KitUnityJavaScriptNative(dialog).OnPageResult("", "{\"pagename\":\"login\",\"resultcode\":\"0\",\"userid\":\"u9\",\"usersession\":\"s9\",\"username\":\"n9\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AccountRoot OnReceivedMessage UnityNative://OnPageResult?pagename=login&resultcode=0&userid=u9&usersession=s9&username=n9",
                UnityPlayer.sentMessages.get(0));
        assertFalse(dialog.isShowing());
    }

    /** The page closing itself right after its result closes the dialog without a crash. */
    @Test
    public void pageCloseAfterItsResultClosesTheDialogOnce() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        EntryPoint.ShowAccountKit("AccountRoot", "file:///android_asset/kit.html", "from=game", "en", "p1", "d1");
        shadowOf(Looper.getMainLooper()).idle();

        KitWebDialog dialog = (KitWebDialog) ShadowDialog.getLatestDialog();
        KitUnityJavaScriptNative page = new KitUnityJavaScriptNative(dialog);
        page.OnPageResult("", "{\"pagename\":\"login\",\"resultcode\":\"0\"}");
        page.OnClose();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
