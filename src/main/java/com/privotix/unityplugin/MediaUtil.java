package com.privotix.unityplugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Picture helpers for notifications.
 */
public class MediaUtil {
    /** The decoded picture file, or null when it cannot be decoded. */
    public static Bitmap getBitmapFromPath(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
