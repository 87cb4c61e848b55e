package com.privotix.unityplugin;

/**
 * Facebook live streaming. The app streams live only to YouTube, so no Facebook stream runs.
 */
public class FacebookManager {
    public static boolean IsStreaming() {
        return false;
    }
}
