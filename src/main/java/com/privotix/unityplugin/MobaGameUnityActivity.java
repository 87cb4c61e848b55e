package com.privotix.unityplugin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.privotix.unityplugin.ui.PromptDialog;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.onepf.oms.CatappultPayManager;

/**
 * The game screen: the Unity player, reached from the launcher with tag 400. It acts on the tags
 * the app sends it (6000 exit, 3000 restart, 700 push handled) and hands its results and
 * lifecycle events to the listeners added through AddGameActivityEventListener.
 */
public class MobaGameUnityActivity extends UnityPlayerActivity {
    private static final String TAG = "MobaGameUnityActivity";

    /** The one prompt shown over the game; whoever shows a new one dismisses the old one first. */
    public static PromptDialog mNoSpaceErrorPromptDialog;

    private static final List<GameActivityEventListener> sListeners = new CopyOnWriteArrayList<>();

    /** Found by reflection on this class (GameActivityEventListenerHelper.RegistListener). */
    public static void AddGameActivityEventListener(GameActivityEventListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleTag(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleTag(intent);
    }

    private void handleTag(Intent intent) {
        int tag = Utile.GetBuddleTag(intent);
        Log.d(TAG, "handleTag, tag: " + tag);
        switch (tag) {
            case 6000:
                finish();
                break;
            case 3000:
                // MobaGameRestartActivity runs in its own process and starts the launcher again
                // once this process is gone.
                startActivity(new Intent(this, MobaGameRestartActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case 700:
                Log.d(TAG, "handleTag, push command handled by the launcher");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MobaGameGSDKManager.GSDKActivityResult(requestCode, resultCode, data, this);
        CatappultPayManager.onActivityResult(requestCode, resultCode, data);
        InAppUpdateProxy.onActivityResult(requestCode, resultCode, data);
        SocialShareManager.onActivityResult(requestCode, resultCode, data);
        VKManager.onActivityResult(requestCode, resultCode, data);
        YouTubeStreamManager.onActivityResult(requestCode, resultCode, data);
        YouTubeDataAPIManager.onActivityResult(requestCode, resultCode, data);
        for (GameActivityEventListener listener : sListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (GameActivityEventListener listener : sListeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (GameActivityEventListener listener : sListeners) {
            listener.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (GameActivityEventListener listener : sListeners) {
            listener.onStop();
        }
    }
}
