package com.bytedance.ttgame.audio;

import android.util.Log;

/** Stand-in for the maker's audio hook's logger: android.util.Log lines under its tag. */
public final class AudioLogger {
    private static final String TAG = "GameAudio";

    private AudioLogger() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
