/*
 * Bridge whose @JavascriptInterface methods let the page in a KitWebDialog talk back. Page results
 * and close requests become UnitySendMessage calls to the dialog's game object, and OpenWeb hands
 * URLs to a view intent. The volatile dialog reference is shared between WebView's JavaScript
 * thread and the main thread. Once OnClose clears it, every bridge call does nothing or returns an
 * empty string.
 */
package com.lanrevo.Accountkit;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.json.JSONTokener;

public class KitUnityJavaScriptNative {
    private volatile KitWebDialog m_kKitWebDialog;

    public KitUnityJavaScriptNative(KitWebDialog kKitWebDialog) {
        m_kKitWebDialog = kKitWebDialog;
    }

    @JavascriptInterface
    public void OnClose() {
        // The field is copied to a final local so the posted Runnable still holds the dialog after
        // the field is cleared.
        final KitWebDialog kKitWebDialog = m_kKitWebDialog;
        if (kKitWebDialog != null) {

            UnityPlayer.UnitySendMessage(kKitWebDialog.GetGameObjectName(), "OnReceivedMessage", "UnityNative://OnClose");

            // Releasing and dismissing the dialog are posted to the main looper because bridge
            // methods run off the UI thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    kKitWebDialog.ReleaseResources();
                    kKitWebDialog.dismiss();
                    m_kKitWebDialog = null;
                }
            });


        }
    }

    @JavascriptInterface
    public void OpenWeb(String url) {
        if (m_kKitWebDialog != null) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            m_kKitWebDialog.getContext().startActivity(intent);
        }
    }

    @JavascriptInterface
    public String GetNativeLanguage() {
        if (m_kKitWebDialog != null) {
            return m_kKitWebDialog.GetNativeLanguage();
        }

        return "";
    }

    public void SendErrorMessageToUnity(String sErrorMessage) {
        KitWebDialog kKitWebDialog = m_kKitWebDialog;
        if (kKitWebDialog != null) {
            UnityPlayer.UnitySendMessage(kKitWebDialog.GetGameObjectName(), "OnReceivedError", sErrorMessage);
        }
    }


    @JavascriptInterface
    public void OnPageResult(String strUrl, String strJsonp) {
        if (m_kKitWebDialog != null) {
            try {
                // A body that is not a JSON object throws here and is reported to Unity through
                // OnReceivedError, and the dialog stays open.
                JSONObject jsonObj = (JSONObject) new JSONTokener(strJsonp).nextValue();
                String sPageName = jsonObj.has("pagename") ? jsonObj.getString("pagename") : "";
                String sResultCode = jsonObj.has("resultcode") ? jsonObj.getString("resultcode") : "";
                String sUserID = jsonObj.has("userid") ? jsonObj.getString("userid") : "";
                String sUserSession = jsonObj.has("usersession") ? jsonObj.getString("usersession") : "";
                String sUserName = jsonObj.has("username") ? jsonObj.getString("username") : "";
                // When otherparameters is absent, the username is used instead, and this value
                // fills the message's username field; for example {"username":"a"} yields
                // username=a.
                String sOtherParameters = jsonObj.has("otherparameters") ? jsonObj.getString("otherparameters") : sUserName;

                String messageToDisplay = "UnityNative://OnPageResult?pagename=" + sPageName + "&resultcode=" + sResultCode + "&userid=" + sUserID + "&usersession=" + sUserSession + "&username=" + sOtherParameters;
                UnityPlayer.UnitySendMessage(m_kKitWebDialog.GetGameObjectName(), "OnReceivedMessage", messageToDisplay);
                OnClose();


            } catch (Throwable t) {
                Log.e(EntryPoint.TAG, t.toString());
                SendErrorMessageToUnity(t.toString());
            }

        }
    }
}
