package com.privotix.unityplugin;

import android.content.Intent;

/**
 * Receives the game activity's events once added through
 * MobaGameUnityActivity.AddGameActivityEventListener. Each event does nothing unless overridden.
 */
public abstract class GameActivityEventListener {
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onSplashPlayFinished() {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
