/*
 * Streams the device screen and audio to an RTMP URL. startStreaming shows the foreground
 * notification, measures the screen, and configures an H.264 encoder whose input surface is the
 * capture target. It then creates an EasyRTMP pusher, with an AudioStream sharing it, and starts
 * connecting. When the pusher reports state 2, startPush starts a thread that drains the encoder
 * and creates the virtual display that renders the screen into that surface. stopStreaming joins
 * that thread before releasing the codec, surface, display and projection. Encoding settings are
 * static, so they must be set before startStreaming, which is when configureMedia reads them.
 */
package com.privotix.unityplugin;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.easydarwin.easyrtmp.audio.AudioStream;
import org.easydarwin.easyrtmp.push.EasyRTMP;

public class StreamService extends Service {
    /**
     * Stream parameters
     */
    private static AudioStream mAudioStream;
    /**
     * Package-visible static pusher, also handed to the AudioStream at construction, so audio and
     * video go through one connection.
     */
    static EasyRTMP mEasyRTMP;
    private static final String TAG = "StreamService";
    /**
     * The id given to startForeground; stopForeground(true) in stopStreaming removes this
     * notification.
     */
    private static final int NOTIFICATION_ID = 1002;
    /**
     * Set by each startStreaming call and passed to initPush.
     */
    private static String mRTMPUrl = "";
    // bit rate in bit
    private static int mBitrate = 1200 * 1000;
    // frames per second
    private static int mFPS = 30;
    // i frame interval in seconds
    private static int mIFrameInterval = 2;
    // PPS & SPS
    private byte[] mPpsSps;
    // media
    private MediaCodec mMediaCodec;
    /**
     * Obtained once, in startVirtualDisplay, and reused until stopStreaming stops it and sets it
     * to null.
     */
    private MediaProjection mMediaProjection;
    /**
     * Reused by the drain thread on every dequeue; after a successful dequeue its size is the byte
     * count of the current output buffer.
     */
    @SuppressLint("NewApi")
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Screen parameters
     */
    private WindowManager wm;
    /**
     * Density of the default display, passed unchanged to the virtual display; it is not scaled.
     */
    private int screenDensity;
    /**
     * Screen width after scaling by mScreenScale; it is used for the encoder format, the virtual
     * display and the frame buffer size.
     */
    private int windowWidth;
    private int windowHeight;
    private MediaProjectionManager mProjectionManager;
    private VirtualDisplay mVirtualDisplay;
    /**
     * Encoder input surface; the virtual display draws into it, so each screen frame goes straight
     * to the encoder.
     */
    private Surface mSurface;
    // thread
    private volatile Thread mPushThread;
    /**
     * Time of the last sync-frame request; the drain thread resets it at start and after each
     * request.
     */
    private long timeStamp = System.currentTimeMillis();
    /**
     * Static scale applied in createEnvironment, e.g. 0.5 on a 1080x2340 screen gives a 540x1170
     * encode size.
     */
    private static float mScreenScale = 1;
    /**
     * Holds cached SPS/PPS plus one frame; sized width*height*1.5, e.g. 540x1170 gives 947,700
     * bytes.
     */
    private byte[] mH264Buffer;
    // LocalBinder returned from onBind
    private final IBinder binder = new LocalBinder();
    /**
     * True from the end of startPush until stopPush, read by isStreaming.
     */
    private boolean mIsStreaming = false;

    @SuppressLint("NewApi")
    private void configureMedia() {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, windowWidth, windowHeight);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFPS);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        format.setInteger(MediaFormat.KEY_CAPTURE_RATE, mFPS);
        // The repeat interval is in microseconds: at 30 fps, 1000000/30 = 33,333, so the last
        // frame is sent again when the screen stays unchanged that long.
        format.setInteger(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, (1000000 / mFPS));
        try {
            // If this throws, the codec is not configured and no input surface is made, and the
            // error is printed only in debug.
            mMediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (IOException e) {
            if (YouTubeApi.DEBUG) {
                e.printStackTrace();
            }
        }
        if (mMediaCodec != null) {
            // createInputSurface must come after configure and before start, so these three calls
            // keep this order.
            mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mSurface = mMediaCodec.createInputSurface();
            mMediaCodec.start();
        }
    }

    /**
     * Reads the default display's size and density, then scales the size. The compound *=
     * truncates, e.g. 1081 * 0.5 = 540.5 becomes 540.
     */
    private void createEnvironment() {
        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowWidth = wm.getDefaultDisplay().getWidth();
        windowHeight = wm.getDefaultDisplay().getHeight();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenDensity = metrics.densityDpi;
        windowWidth *= mScreenScale;
        windowHeight *= mScreenScale;
    }

    @SuppressLint("NewApi")
    private void release() {
        if (YouTubeApi.DEBUG) {
            Log.i(TAG, " release() ");
        }
        if (mMediaCodec != null) {
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
    }

    /**
     * Values outside 1..4,000,000 are ignored and the previous bitrate is kept. It takes effect at
     * the next configureMedia.
     */
    public static void setBitrate(int bitrate) {
        if (bitrate > 0 && bitrate <= 4000000) {
            mBitrate = bitrate;
        }
    }

    /**
     * Only 1..60 is accepted; the value also sets the capture rate and the frame-repeat interval.
     */
    public static void setFPS(int FPS) {
        if (FPS > 0 && FPS <= 60) {
            mFPS = FPS;
        }
    }

    /**
     * Any positive number of seconds is accepted; zero or negative values are ignored.
     */
    public static void setIFrameInterval(int IFrameInterval) {
        if (IFrameInterval > 0) {
            mIFrameInterval = IFrameInterval;
        }
    }

    /**
     * Non-positive values are ignored; there is no upper bound, so values above 1 encode larger
     * than the screen.
     */
    public static void setScreenScale(float screenScale) {
        if (screenScale <= 0) {
            return;
        }
        mScreenScale = screenScale;
    }

    /**
     * Screen capture needs a foreground service of type mediaProjection from Android 10 on, before
     * the projection is taken.
     */
    private void showForegroundNotification() {
        // The notification uses the channel id from PushNotification and the app label as its
        // title; it stays ongoing until stopForeground.
        Notification notification = new NotificationCompat.Builder(this, PushNotification.getChannelId(this))
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText("Live")
                .setOngoing(true)
                .build();
        // From Android 10 on, the overload taking the mediaProjection type is used; older versions
        // use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private void startPush() {
        // Only one push thread can exist; a second connected callback while streaming does
        // nothing.
        if (mPushThread == null) {
            mPushThread = new Thread() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    if (YouTubeApi.DEBUG) {
                        Log.e(TAG, "startPush, windowWidth: " + windowWidth + ", windowHeight: " + windowHeight);
                    }
                    // Audio recording starts on this thread, before any video is drained.
                    mAudioStream.startRecord();
                    mH264Buffer = new byte[(int) (windowWidth * windowHeight * 1.5)];
                    timeStamp = System.currentTimeMillis();
                    // The loop runs until stopPush clears the volatile mPushThread field.
                    while (mPushThread != null) {
                        try {
                            // Waits up to 10,000 microseconds (10 ms) for encoded output.
                            int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 10000);
                            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {

                                }
                            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                // Subsequent data will conform to new format.
                                MediaFormat outputFormat = mMediaCodec.getOutputFormat();
                                if (YouTubeApi.DEBUG) {
                                    Log.e(TAG, "encoder output format changed:: " + outputFormat);
                                }
                            } else if (outputBufferIndex >= 0) {
                                ByteBuffer outputBuffer = mMediaCodec.getOutputBuffer(outputBufferIndex);
                                // Byte 4 follows the 4-byte start code, and its low 5 bits are the
                                // H.264 NAL type, e.g. 0x67 & 0x1F = 7 (SPS) and 0x65 & 0x1F = 5
                                // (IDR).
                                int type = outputBuffer.get(4) & 0x1F;
                                // The codec-config buffer holds SPS and PPS, and it is cached
                                // whole for the keyframes that follow.
                                if (type == 7 || type == 8) {
                                    byte[] outData = new byte[mBufferInfo.size];
                                    outputBuffer.get(outData);
                                    mPpsSps = outData;
                                    if (YouTubeApi.DEBUG) {
                                    }
                                } else if (type == 5) {
                                    // Keyframes are sent with the cached SPS/PPS in front, e.g. 30
                                    // + 20,000 bytes pushes 20,030. Before any config is cached,
                                    // keyframes are dropped.
                                    if (mPpsSps != null) {
                                        System.arraycopy(mPpsSps, 0, mH264Buffer, 0, mPpsSps.length);
                                        outputBuffer.get(mH264Buffer, mPpsSps.length, mBufferInfo.size);
                                        mEasyRTMP.push(mH264Buffer, 0, mPpsSps.length + mBufferInfo.size, System.currentTimeMillis(),
                                                1);
                                    }
                                } else {
                                    outputBuffer.get(mH264Buffer, 0, mBufferInfo.size);
                                    long time = (System.currentTimeMillis() - timeStamp);
                                    // At most every 3000 ms, the encoder is asked for a sync
                                    // frame, on Android M and above only.
                                    if (time >= 3000) {
                                        timeStamp = System.currentTimeMillis();
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            Bundle params = new Bundle();
                                            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                                            mMediaCodec.setParameters(params);
                                        }
                                    }
                                    mEasyRTMP.push(mH264Buffer, 0, mBufferInfo.size, System.currentTimeMillis(),
                                            1);
                                }
                                // Every dequeued buffer is handed back without rendering, dropped
                                // keyframes included; otherwise the encoder would run out of
                                // output buffers.
                                mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                            }
                        } catch (Throwable ee) {
                            if (YouTubeApi.DEBUG) {
                                Log.e("mMediaCodec", "dequeue buffer error: " + ee.toString());
                            }
                        }
                    }
                }
            };
            mPushThread.start();
            startVirtualDisplay();
            mIsStreaming = true;
        }
    }

    @SuppressLint("NewApi")
    private void startVirtualDisplay() {
        // The projection is built from the permission result in ShareStream's static fields, which
        // are then cleared so that result is used once.
        if (mMediaProjection == null) {
            mMediaProjection = mProjectionManager.getMediaProjection(ShareStream.mResultCode, ShareStream.mResultIntent);
            ShareStream.mResultCode = 0;
            ShareStream.mResultIntent = null;
        }
        try {
            int flag = DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR | DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION
                    | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;
            // Renders the screen at the scaled size into mSurface, which feeds the encoder.
            // Failures are only logged.
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("record_screen", windowWidth, windowHeight, screenDensity,
                    flag, mSurface, null, null);
        } catch (Throwable ee) {
            if (YouTubeApi.DEBUG) {
                Log.e(TAG, "startVirtualDisplay, error: " + ee.toString());
            }
        }
    }

    /**
     * Clearing mPushThread first makes the drain loop exit, and the join waits for it. Only then
     * are the audio and the pusher stopped and dropped.
     */
    private void stopPush() {
        if (mPushThread != null) {
            Thread th = mPushThread;
            mPushThread = null;
            try {
                th.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (mAudioStream != null) {
            mAudioStream.stop();
            mAudioStream = null;
        }
        if (mEasyRTMP != null) {
            mEasyRTMP.stop();
            mEasyRTMP = null;
        }
        mIsStreaming = false;
    }

    /**
     * Service
     */
    public boolean isStreaming() {
        return mIsStreaming;
    }

    /**
     * A bound client gets this binder from onBind and calls getService to reach the running
     * service.
     */
    public class LocalBinder extends Binder {
        StreamService getService() {
            return StreamService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (YouTubeApi.DEBUG) {
            Log.d(TAG, "onBind");
        }
        return binder;
    }

    @Override
    public void onCreate() {
        if (YouTubeApi.DEBUG) {
            Log.d(TAG, "onCreate");
        }
    }

    @Override
    public void onDestroy() {
        if (YouTubeApi.DEBUG) {
            Log.d(TAG, "onDestroy");
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (YouTubeApi.DEBUG) {
            Log.d(TAG, "onUnbind");
        }
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    /**
     * Order matters: the notification comes before the projection, the screen size before the
     * codec, and the codec surface before the virtual display. Actual streaming starts only when
     * the callback reports code 2.
     */
    public void startStreaming(final String rtmpUrl) {
        if (YouTubeApi.DEBUG) {
            Log.d(TAG, "startStreaming: " + rtmpUrl);
        }
        mRTMPUrl = rtmpUrl;
        showForegroundNotification();
        mProjectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(MEDIA_PROJECTION_SERVICE);
        createEnvironment();
        configureMedia();
        mEasyRTMP = new EasyRTMP();
        mAudioStream = new AudioStream(mEasyRTMP);
        final EasyRTMP.OnInitPusherCallback cb = new EasyRTMP.OnInitPusherCallback() {
            @Override
            public void onCallback(int code) {
                if (code == 1) {
                    if (YouTubeApi.DEBUG) {
                        Log.d(TAG, "OnInitPusherCallback: EASY_RTMP_STATE_CONNECTING, ...");
                    }
                } else if (code == 2) {
                    if (YouTubeApi.DEBUG) {
                        Log.d(TAG, "OnInitPusherCallback: EASY_RTMP_STATE_CONNECTED, startPush");
                    }
                    // startPush runs on the callback's thread, so the virtual display is created
                    // there as well.
                    startPush();
                } else if (code == 3 || code == 4) {
                    if (YouTubeApi.DEBUG) {
                        Log.e(TAG, "OnInitPusherCallback, mEasyRTMP connected failed or abort: " + code);
                    }
                } else if (code == 5) {
                    // state 5 is not reported
                } else if (code == 6) {
                    if (YouTubeApi.DEBUG) {
                        Log.e(TAG, "OnInitPusherCallback: EASY_RTMP_STATE_DISCONNECTED");
                    }
                } else if (code == 7) {
                    if (YouTubeApi.DEBUG) {
                        Log.e(TAG, "OnInitPusherCallback: EASY_RTMP_STATE_ERROR");
                    }
                } else {
                    if (YouTubeApi.DEBUG) {
                        Log.e(TAG, "OnInitPusherCallback: " + code);
                    }
                }
            }
        };
        mEasyRTMP.initPush(mRTMPUrl, getApplicationContext(), cb);
    }

    @SuppressLint("NewApi")
    public void stopStreaming() {
        if (YouTubeApi.DEBUG) {
            Log.d(TAG, "stopStreaming");
        }
        // The push thread is joined before release, so no thread is still dequeuing from the codec
        // when it is stopped.
        stopPush();
        release();
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        stopForeground(true);
    }
}
