package com.privotix.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

/** The messages the app sends to Unity, as the tests wait for them. */
final class UnityMessages {
    private UnityMessages() {
    }

    /**
     * Runs the main looper until a message to the game object's method comes (the SDKs answer from
     * their own threads), takes it and gives its text.
     */
    static String await(String gameObject, String method) throws InterruptedException {
        String prefix = gameObject + " " + method + " ";
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (UnityPlayer.sentMessages) {
                for (String message : UnityPlayer.sentMessages) {
                    if (message.startsWith(prefix)) {
                        UnityPlayer.sentMessages.remove(message);
                        return message.substring(prefix.length());
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + method + " in " + UnityPlayer.sentMessages);
    }
}
