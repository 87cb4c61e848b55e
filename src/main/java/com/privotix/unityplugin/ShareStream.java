/*
 * Streams the device screen to an RTMP URL through a bound StreamService. start records the URL
 * and binds the service. Once bound, onServiceConnected calls startPushIntent. That call either
 * starts streaming if screen-capture permission is already held, or asks for it with
 * startActivityForResult. The host activity must then pass the result to onActivityResult, which
 * stores it and calls startPushIntent again. The permission result sits in static fields shared by
 * all instances until stop clears them. pause/resume stop and restart streaming under a screen
 * wake lock.
 */
package com.privotix.unityplugin;

import static com.privotix.unityplugin.YouTubeApi.DEBUG;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

public class ShareStream {

    /**
     * Numeric API levels compared against Build.VERSION.SDK_INT; MediaProjectionManager exists
     * only from level 21.
     */
    public static final int Build_VERSION_CODES_LOLLIPOP = 21;
    public static final int Build_VERSION_CODES_NOUGAT = 24;
    public static final int CAMERA_WIDTH = 640;      // The width of frames from camera
    public static final int CAMERA_HEIGHT = 480;     // The height of frames from camera
    static final String TAG = "ShareStream";
    /**
     * Marks the screen-capture request, so onActivityResult ignores results with any other request
     * code.
     */
    private static final int REQUEST_MEDIA_PROJECTION = 1002;
    /**
     * Static, so a granted capture permission outlives a single ShareStream. mResultIntent
     * non-null together with a non-zero mResultCode means permission is held.
     */
    static Intent mResultIntent;
    static int mResultCode;
    private String mRTMPURL;
    private String mBroadcastId;
    private Context mContext;
    private StreamService streamerService;
    /**
     * Non-null only while held; startStreaming acquires it and stopStreaming releases it and nulls
     * it.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * One-shot: it is nulled right after its first onStart call, so it fires at most once per
     * start.
     */
    private OnStartCallback mOnStartCallback;
    private String mCaptionId;
    private String mCaptionLanguage;

    private ServiceConnection streamerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (DEBUG)
                Log.d(TAG, "onServiceConnected, binder: " + binder);
            try {
                // The binder must be a StreamService.LocalBinder. A cast failure, or anything
                // thrown by startPushIntent, is caught and logged only in debug mode.
                streamerService = ((StreamService.LocalBinder) binder).getService();
                if (DEBUG) {
                    Log.d(TAG, "onServiceConnected, streamerService: " + streamerService);
                }
                startPushIntent();
            } catch (Throwable t) {
                if (DEBUG)
                    Log.d(TAG, "onServiceConnected, error: " + t.toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (DEBUG)
                Log.e(TAG, "onServiceDisconnected");
            streamerService = null;
        }
    };

    public ShareStream(Context ctx) {
        mContext = ctx;
        if (DEBUG)
            Log.i(TAG, "ShareStream");
    }

    public void setMicrophoneMute(boolean set) {
        try {
            // Sets the system-wide microphone mute; any error is swallowed.
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setMicrophoneMute(set);
            }
        } catch (Throwable t) {
            if (DEBUG)
                Log.d(TAG, "setMicrophoneMute, error: " + t.toString());
        }
    }

    private void restoreStateFromService() {
        if (DEBUG)
            Log.i(TAG, "restoreStateFromService");

        if (streamerService == null) {

        }
    }

    /**
     * Needs both a URL and a bound service. Example: the first start has mResultIntent null, so
     * the system capture dialog opens. On approval, onActivityResult stores the intent with
     * RESULT_OK (-1, non-zero) and calls back here, and the first branch now starts streaming.
     */
    @SuppressLint("NewApi")
    private void startPushIntent() {
        if (mRTMPURL == null || streamerService == null) {
            if (DEBUG) {
                if (mRTMPURL == null) {
                    Log.e(TAG, "startPushIntent, url is null");
                }
                if (streamerService == null) {
                    Log.e(TAG, "startPushIntent, streamerService is null");
                }
            }
            return;
        }
        if (DEBUG) {
            Log.e(TAG, "startPushIntent, url: " + mRTMPURL + ", streamerService: " + streamerService.toString());
        }
        if (DEBUG) {
            Log.i(TAG, "startPushIntent, mResultIntent: " + mResultIntent + ", resultCode: " + mResultCode);
        }
        if (mResultIntent != null && mResultCode != 0) {
            if (mOnStartCallback != null) {
                mOnStartCallback.onStart(true);
                mOnStartCallback = null;
            }
            restoreStateFromService();
            startStreaming();
        } else {
            if (Build.VERSION.SDK_INT >= Build_VERSION_CODES_LOLLIPOP) {
                // mContext must be an Activity here, or the cast throws ClassCastException. Below
                // level 21 this branch does nothing.
                Activity activity =  (Activity)mContext;
                if (activity != null) {
                    MediaProjectionManager mediaProjectionManager = (MediaProjectionManager)activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    // The result arrives in the host activity's onActivityResult, which must
                    // forward it to this class's onActivityResult.
                    activity.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
                }
                else {
                    if (DEBUG) {
                        Log.i(TAG, "startPushIntent, activity is null");
                    }
                }
            }
        }
    }

    private void startStreaming() {
        if (DEBUG) {
            Log.i(TAG, "startStreaming");
        }
        if (streamerService == null) {
            if (DEBUG) {
                Log.e(TAG, "startStreaming, streamerService is null");
            }
            return;
        }
        Activity activity =  (Activity)mContext;
        if (activity == null) {
            if (DEBUG) {
                Log.e(TAG, "startStreaming, activity is null");
            }
            return;
        }

        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // The null check keeps repeated resume calls from acquiring more than one lock; only
        // stopStreaming releases it.
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK), getClass().getName());
            wakeLock.acquire();
        }

        // A service that is already streaming is left alone, so the new URL is not applied until
        // it stops.
        if (streamerService != null && !streamerService.isStreaming()) {
            streamerService.startStreaming(mRTMPURL);
        }
        else {
            if (DEBUG) {
                Log.e(TAG, "startStreaming, failed");
            }
        }
    }

    private void stopStreaming() {
        if (DEBUG) {
            Log.i(TAG, "stopStreaming");
        }

        // The lock is released even when no service is bound.
        if (this.wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        if (streamerService != null) {
            streamerService.stopStreaming();
        }
    }

    /**
     * The caption track (id and language) that goes with the stream.
     */
    public void setInsertCaptions(String captionId, String language) {
        if (DEBUG)
            Log.i(TAG, "setInsertCaptions, id: " + captionId + ", language: " + language);
        mCaptionId = captionId;
        mCaptionLanguage = language;
    }

    public boolean isStreaming() {
        // Reports false whenever the service is not bound.
        if (mContext != null && streamerService != null) {
            return streamerService.isStreaming();
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (DEBUG) {
            Log.e(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + intent);
        }
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            // The code is stored even on denial, but mResultIntent is nulled there, so
            // startPushIntent will prompt again.
            mResultCode = resultCode;
            if (resultCode == Activity.RESULT_OK) {
                if (DEBUG) {
                    Log.e(TAG, "onActivityResult, get capture permission success");
                }
                mResultIntent = intent;
                if (mOnStartCallback != null) {
                    // The callback is nulled before startPushIntent runs, so that call cannot
                    // invoke it a second time.
                    mOnStartCallback.onStart(true);
                    mOnStartCallback = null;
                }
                startPushIntent();
            }
            else {
                mResultIntent = null;
                if (mOnStartCallback != null) {
                    mOnStartCallback.onStart(false);
                    mOnStartCallback = null;
                }
            }
        }
    }

    public void pause() {
        if (DEBUG)
            Log.d(TAG, "pause");

        stopStreaming();
    }

    public void resume() {
        if (DEBUG)
            Log.d(TAG, "resume");

        startPushIntent();
    }

    public void resumeWithUrl(String rtmpUrl) {
        if (DEBUG)
            Log.d(TAG, "resumeWithUrl" + rtmpUrl);

        // Replaces the URL before continuing; if the service is not bound, startPushIntent returns
        // without doing anything.
        mRTMPURL = rtmpUrl;

        startPushIntent();
    }

    public void start(String broadcastId, String rtmpUrl, OnStartCallback callback) {
        // Both fields are overwritten even when validation below fails. The callback is not stored
        // in that case, so it is never called.
        mBroadcastId = broadcastId;
        mRTMPURL = rtmpUrl;

        if (mContext == null || mBroadcastId == null || mRTMPURL == null || mRTMPURL.isEmpty()) {
            if (DEBUG)
                Log.i(TAG, "start,  null");
            return;
        }

        mOnStartCallback = callback;

        if (streamerService == null) {
            Intent intent = new Intent(mContext.getApplicationContext(), StreamService.class);
            // BIND_AUTO_CREATE creates the service if needed. onServiceConnected fires later,
            // asynchronously, and continues the flow. A failed bind is logged even when DEBUG is
            // off.
            if (!mContext.getApplicationContext().bindService(intent, streamerConnection, Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND)) {
                Log.e(TAG, "start, failed to bind StreamService");
            }
            else {
                if (DEBUG)
                    Log.i(TAG, "start, url: " + mRTMPURL);
            }
        }
        else {
            if (DEBUG)
                Log.i(TAG, "start, url: " + mRTMPURL + " on streamerService");
            // When already bound, stopping and then restarting picks up the new URL and re-checks
            // permission.
            pause();
            resume();
        }
    }

    public void stop() {
        if (mContext != null) {
            if (streamerService != null) {
                // Unbinding happens only while bound; after this, the cleared permission fields
                // make the next start prompt for capture again.
                mContext.getApplicationContext().unbindService(streamerConnection);
            }
        }
        stopStreaming();
        if (DEBUG)
            Log.i(TAG, "stop");
        streamerService = null;
        mResultIntent = null;
        mResultCode = 0;
    }

    /**
     * Receives true when capture permission is granted or already held, and false when the user
     * denies it.
     */
    public interface OnStartCallback {
        public void onStart(boolean success);
    }
}
