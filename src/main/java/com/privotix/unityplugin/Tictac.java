/*
 * Exposes one MagicScreenCapturer to Unity through a lazily created singleton. TictacInit cancels
 * any previous capturer and builds a new one that records to savePath/fileName. Most other calls
 * forward to the current capturer and do nothing when none exists; TictacDownLoad uses a static
 * call instead. Recording events and permission outcomes go to the Unity object "GameEntry" via
 * UnitySendMessage. A counter ensures that an error or finish from an older capturer never drops a
 * newer one.
 */
package com.privotix.unityplugin;

import android.app.Activity;

import cn.uc.librendr.lib.screencap.MagicScreenCapturer;
import cn.uc.librendr.lib.screencap.RecordScreenListener;
import cn.uc.librendr.lib.screencap.VideoQuality;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class Tictac {
    private static final String TAG = "Tictac";
    /**
     * Static, so it is shared by every caller and outlives Reset.
     */
    private static boolean mDebug = false;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static Tictac mInstance = null;
    private MagicScreenCapturer mMagicScreenCapturer = null;
    /**
     * Incremented by each TictacInit. After two inits it is 2, so callbacks from the first
     * capturer (initId 1) no longer reset the field.
     */
    private int mInitCount = 0;

    public static Tictac getInstance() {
        if (mInstance == null) {
            mInstance = new Tictac();
        }
        return mInstance;
    }

    /**
     * Drops the reference without cancelling; the listener calls it after onError or onFinish.
     */
    public void Reset() {
        mMagicScreenCapturer = null;
    }

    public void SetDebug(boolean debug) {
        mDebug = debug;
    }

    public void TictacCancel(Activity activity) {
        if (mDebug) {
            Utile.LogDebug(TAG, "TictacCancel");
        }
        if (mMagicScreenCapturer != null) {
            mMagicScreenCapturer.cancel();
        }
    }

    public void TictacCapture(Activity activity, int clipDurationSecs) {
        if (mDebug) {
            Utile.LogDebug(TAG, "TictacCapture, delaySecs: " + clipDurationSecs);
        }
        if (mMagicScreenCapturer != null) {
            mMagicScreenCapturer.captureClip(clipDurationSecs);
        }
    }

    public void TictacDownLoad(Activity activity, String resourceUrl) {
        if (mDebug) {
            Utile.LogDebug(TAG, "TictacDownLoad, resourceUrl: " + resourceUrl);
        }
        // A static call, so it works whether or not TictacInit has been called.
        MagicScreenCapturer.downloadSDKResourceAsync(activity, resourceUrl);
    }

    public void TictacFinish(Activity activity) {
        if (mDebug) {
            Utile.LogDebug(TAG, "TictacFinish");
        }
        if (mMagicScreenCapturer != null) {
            mMagicScreenCapturer.finish();
        }
    }

    /**
     * Returns the absolute path of the output file, e.g. savePath "rec" and fileName "a.mp4" give
     * the absolute path of rec/a.mp4. If a failure comes before that path is built, savePath is
     * returned unchanged.
     */
    public String TictacInit(Activity activity, String savePath, String fileName, boolean needAudio, String key1, String key2, String key3,
                          String key4, String key5, String resourceUrl) {
        if (mDebug) {
            Utile.LogDebug(TAG, "TictacInit, savePath: " + savePath + ", fileName: " + fileName);
        }
        String ret = savePath;
        // The previous capturer is cancelled and dropped before the new one is built.
        if (mMagicScreenCapturer != null) {
            mMagicScreenCapturer.cancel();
        }
        mMagicScreenCapturer = null;
        // Captured by the listener so its callbacks can tell whether a newer init has replaced
        // this capturer.
        final int initId = ++mInitCount;
        try {
            final File folder = new File(savePath);
            // mkdirs() also creates any missing parent directories.
            if (!folder.exists()) {
                folder.mkdirs();
            }
            ret = new File(folder, fileName).getAbsolutePath();
            // Quality is fixed at highest and clip duration at 15 seconds; the five keys are
            // passed through as overlays.
            mMagicScreenCapturer = new MagicScreenCapturer.Builder()
                    .forRecording(activity, ret)
                    .recordAudio(needAudio)
                    .videoQuality(VideoQuality.HIGHEST)
                    .clipDurationSecs(15)
                    .recordScreenListener(new RecordScreenListener() {
                        public void onError(String reason) {
                            UnityPlayer.UnitySendMessage("GameEntry", "RecordScreenListener_onError", reason);
                            // Only the capturer from the latest init clears the singleton's field.
                            if (initId == mInitCount) {
                                Tictac.getInstance().Reset();
                            }
                        }

                        public void onFinish(String videoPath) {
                            UnityPlayer.UnitySendMessage("GameEntry", "RecordScreenListener_onFinish", videoPath);
                            if (initId == mInitCount) {
                                Tictac.getInstance().Reset();
                            }
                        }

                        // Signals Unity that the capturer is ready; unlike error and finish, it
                        // does not reset.
                        public void onInit() {
                            UnityPlayer.UnitySendMessage("GameEntry", "RecordScreenListener_onInit", "1");
                        }

                        // Progress is not forwarded to Unity.
                        public void onProgressUpdate(long pastTimeSecs) {
                        }
                    })
                    .overlays(key1, key2, key3, key4, key5)
                    .build();
            mMagicScreenCapturer.setResourceUrl(resourceUrl);
        } catch (Throwable re) {
            if (mDebug) {
                Utile.LogDebug(TAG, "TictacInit, Throwable: " + re.toString());
            }
        }
        return ret;
    }

    public void TictacPreRequestScreenCapturingPermission(Activity activity) {
        if (mDebug) {
            Utile.LogDebug(TAG, "TictacPreRequestScreenCapturingPermission");
        }
        if (mMagicScreenCapturer != null) {
            mMagicScreenCapturer.preRequestScreenCapturingPermission(new MagicScreenCapturer.RequestPermissionListener() {
                @Override
                public void onError(String message) {
                    // The library's message is replaced by the fixed text "Permission error".
                    UnityPlayer.UnitySendMessage("GameEntry", "RecordScreenListener_onError", "Permission error");
                }

                @Override
                public void onPermissionDenied() {
                    UnityPlayer.UnitySendMessage("GameEntry", "RecordScreenListener_onPermissionDenied", "1");
                }

                @Override
                public void onPermissionGranted() {
                    UnityPlayer.UnitySendMessage("GameEntry", "RecordScreenListener_onPermissionGranted", "1");
                }
            });
        }
    }

    public void TictacStart(Activity activity) {
        if (mDebug) {
            Utile.LogDebug(TAG, "TictacStart");
        }
        if (mMagicScreenCapturer != null) {
            mMagicScreenCapturer.start();
        }
    }
}
