package com.bytedance.ttgame.audio;

import android.content.Context;

/**
 * Stand-in for the maker's audio hook (its SDK, not served), which AudioFileProvider installs at
 * the process start. This machine has no audio file access of the game's engine to hook: init
 * hooks nothing and answers false.
 */
public final class AudioHook {

    private AudioHook() {
    }

    public static Object init(Context context) {
        AudioLogger.d("AudioHook.init: nothing to hook in " + context.getPackageName());
        return Boolean.FALSE;
    }
}
