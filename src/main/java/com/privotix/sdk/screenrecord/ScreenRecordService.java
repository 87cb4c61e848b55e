package com.privotix.sdk.screenrecord;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Records the screen into an mp4 while ScreenRecordManager asks it to: action "start" (the capture
 * consent's resultCode and data, the file and video options, a ResultReceiver "listener") and
 * action "stop". The listener hears onStart, onComplete, or error and errorReason. It runs in the
 * foreground while it records, as media projection requires.
 */
public class ScreenRecordService extends Service {
    private static final String TAG = "ScreenRecordService";
    private static final String CHANNEL_ID = "screen_record";
    private static final int NOTIFICATION_ID = 7770;

    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder recorder;
    private RandomAccessFile output;
    private ResultReceiver listener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ("start".equals(action)) {
            start(intent);
        } else if ("stop".equals(action)) {
            stop();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    private void start(Intent intent) {
        if (recorder != null) {
            Log.w(TAG, "already recording");
            return;
        }
        listener = intent.getParcelableExtra("listener");
        startForeground(NOTIFICATION_ID, notification(intent));
        int step = ScreenRecordManager.SETTINGS_ERROR;
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = intent.getIntExtra("width", 0) > 0 ? intent.getIntExtra("width", 0) : metrics.widthPixels;
            int height = intent.getIntExtra("height", 0) > 0 ? intent.getIntExtra("height", 0) : metrics.heightPixels;
            boolean audio = intent.getBooleanExtra("enableAudio", true);
            File file = new File(intent.getStringExtra("path"), intent.getStringExtra("fileName") + ".mp4");
            output = new RandomAccessFile(file, "rw");
            output.setLength(0);

            recorder = new MediaRecorder();
            if (audio) {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(output.getFD());
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (audio) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setVideoSize(width, height);
            recorder.setVideoFrameRate(intent.getIntExtra("videoFrameRate", 30));
            recorder.setVideoEncodingBitRate(intent.getIntExtra("videoBitrate", 6000000));
            recorder.prepare();

            step = ScreenRecordManager.EXCEPTION_ERROR;
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            projection = manager.getMediaProjection(intent.getIntExtra("resultCode", Activity.RESULT_CANCELED),
                    (Intent) intent.getParcelableExtra("data"));
            if (projection == null) {
                throw new IllegalStateException("no media projection");
            }
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    stop();
                }
            }, new Handler(Looper.getMainLooper()));
            virtualDisplay = projection.createVirtualDisplay(TAG, width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
            Bundle started = new Bundle();
            started.putInt(ScreenRecordManager.ON_START_KEY, ScreenRecordManager.ON_START);
            send(started);
        } catch (Exception e) {
            Log.e(TAG, "start failed", e);
            release();
            Bundle error = new Bundle();
            error.putInt(ScreenRecordManager.ERROR_KEY, step);
            error.putString(ScreenRecordManager.ERROR_REASON_KEY, String.valueOf(e));
            send(error);
            stopSelf();
        }
    }

    private void stop() {
        if (recorder == null) {
            return;
        }
        Bundle result = new Bundle();
        try {
            recorder.stop();
            result.putString(ScreenRecordManager.ON_COMPLETE_KEY, ScreenRecordManager.ON_COMPLETE);
        } catch (RuntimeException e) {
            result.putInt(ScreenRecordManager.ERROR_KEY, ScreenRecordManager.EXCEPTION_ERROR);
            result.putString(ScreenRecordManager.ERROR_REASON_KEY, String.valueOf(e));
        }
        release();
        send(result);
        stopForeground(true);
        stopSelf();
    }

    private void send(Bundle result) {
        if (listener != null) {
            listener.send(Activity.RESULT_OK, result);
        }
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (projection != null) {
            MediaProjection stopping = projection;
            projection = null;
            stopping.stop();
        }
        if (output != null) {
            try {
                output.close();
            } catch (Exception e) {
                Log.w(TAG, "closing the video file", e);
            }
            output = null;
        }
    }

    private Notification notification(Intent intent) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Screen Recording",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setContentTitle(intent.getStringExtra("notificationTitle"))
                .setContentText(intent.getStringExtra("notificationText"))
                .setSmallIcon(android.R.drawable.presence_video_online)
                .build();
    }
}
