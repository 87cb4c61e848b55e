// Stand-in for EasyDarwin's EasyRTMP pusher library, which no registry serves. It speaks no RTMP:
// initPush reports connecting and connected, and push appends each frame it is handed to a file
// named after the URL's last path segment (the stream name) in the app's cache folder,
// easyrtmp/<name>.video for video frames (type 1) and easyrtmp/<name>.audio for the others, so a
// run can check what was pushed. The library's key check (setKey/isValidate) is a licence check;
// this stand-in has no way to verify a key and always refuses it.
package org.easydarwin.easyrtmp.push;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EasyRTMP {
    public interface OnInitPusherCallback {
        /** 1 connecting, 2 connected, 3 connect failed, 6 disconnected. */
        void onCallback(int code);
    }

    private static String sKey;
    private FileOutputStream mVideo;
    private FileOutputStream mAudio;
    private OnInitPusherCallback mCallback;

    public static void setKey(String key) {
        sKey = key;
    }

    public static boolean isValidate() {
        return false;
    }

    public void initPush(String url, Context context, OnInitPusherCallback callback) {
        mCallback = callback;
        callback.onCallback(1);
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        if (name == null) {
            callback.onCallback(3);
            return;
        }
        File dir = new File(context.getCacheDir(), "easyrtmp");
        dir.mkdirs();
        try {
            synchronized (this) {
                mVideo = new FileOutputStream(new File(dir, name + ".video"));
                mAudio = new FileOutputStream(new File(dir, name + ".audio"));
            }
        } catch (IOException e) {
            callback.onCallback(3);
            return;
        }
        callback.onCallback(2);
    }

    public synchronized void push(byte[] data, int offset, int length, long timestamp, int type) {
        FileOutputStream out = type == 1 ? mVideo : mAudio;
        if (out == null) {
            return;
        }
        try {
            out.write(data, offset, length);
        } catch (IOException e) {
            mCallback.onCallback(7);
        }
    }

    public synchronized void stop() {
        try {
            if (mVideo != null) {
                mVideo.close();
                mAudio.close();
                mCallback.onCallback(6);
            }
        } catch (IOException ignored) {
        }
        mVideo = null;
        mAudio = null;
    }
}
