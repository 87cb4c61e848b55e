/*
 * Records the screen at the request of a Unity game and reports progress back as Unity messages.
 * init stores the activity and, through reflection, registers a listener that routes activity
 * results, permission answers and onStop back to the singleton. startRecord parses JSON options
 * into static fields, asks one at a time for the permissions the API level needs, then asks for
 * screen-capture consent; a granted consent starts ScreenRecordService with those options and a
 * ResultReceiver. The receiver turns the service's reports into OnRecordStart, OnRecordComplete or
 * OnRecordError, keeps isRecording in step and runs an optional countdown that stops recording
 * after maxDuration seconds. init must come before any other call, since mActivity is set only
 * there.
 */
package com.privotix.sdk.screenrecord;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionConfig;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.privotix.unityplugin.GameActivityEventListenerInterface;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ScreenRecordManager {
    private static final String TAG = "ScreenRecordManager";

    public static final String ON_COMPLETE = "Uri was passed";

    /**
     * These are the Bundle keys under which the ResultReceiver in startService reads the service's
     * reports: a non-null errorReason wins over onComplete, which wins over a non-zero onStart.
     */
    public static final String ERROR_KEY = "error";
    public static final String ERROR_REASON_KEY = "errorReason";
    public static final String ON_COMPLETE_KEY = "onComplete";
    public static final String ON_START_KEY = "onStart";

    /**
     * These request codes route each answer in onRequestPermissionsResult. They must stay distinct
     * from each other and from SCREEN_RECORD_REQUEST_CODE.
     */
    private static final int PERMISSION_REQ_POST_NOTIFICATIONS = 33;
    private static final int PERMISSION_REQ_ID_FOREGROUND_SERVICE_MEDIA_PROJECTION = 24;
    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
    private static final int PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE = 23;
    /**
     * Request code of the screen-capture consent activity; onActivityResult acts only on this
     * code.
     */
    private static final int SCREEN_RECORD_REQUEST_CODE = 777;

    public static final int ON_START = 111;
    public static final int MAX_FILE_SIZE_REACHED_ERROR = 1003;
    public static final int SETTINGS_ERROR = 1002;
    public static final int EXCEPTION_ERROR = 1004;

    /**
     * Options are set by startRecord and read by startService when the service starts, and they
     * outlive a call: if the options string is not valid JSON, the catch keeps every value from
     * the previous call, or these initial ones, such as an empty file name instead of the
     * "screen_record" default.
     */
    private static String s_path = "";
    private static String s_name = "";
    private static int s_screenWidth = 0;
    private static int s_screenHeight = 0;
    private static int s_videoBitrate = 6000000;
    private static int s_videoFrameRate = 30;
    /**
     * Counted in seconds; startCountdown multiplies by 1000, so 30 becomes a 30000 ms countdown,
     * and 0 or less runs no countdown.
     */
    private static long s_maxDuration;
    private static boolean isAudioEnabled = true;
    private static String s_notificationTitle = "";
    private static String s_notificationText = "";
    private static boolean s_enableAsyncMode;


    /**
     * The Unity object that receives every message; while it is empty, sendUnityMessage drops all
     * of them.
     */
    private static String mGameObjectName = "";
    /**
     * Created on the first getInstance call; the event handler reaches the manager only through
     * getInstance, so every forwarded callback goes to this one object.
     */
    private static ScreenRecordManager mInstance;

    /**
     * Cleared at each startRecord and set when the last needed permission is held, just before
     * consent is requested.
     */
    private boolean hasPermissions = false;
    private boolean hasAudioPermissions = false;
    /**
     * Set only after the listener is registered, so a failed registration lets a later init retry.
     */
    private boolean inited = false;
    /**
     * True from the service's start report until its completion or error report; onStop reads it
     * to decide whether to stop the recording.
     */
    private boolean isRecording = false;
    Countdown countDown = null;


    public static ScreenRecordManager getInstance() {
        if (mInstance == null) {
            mInstance = new ScreenRecordManager();
        }
        return mInstance;
    }


    /**
     * Once registration has succeeded, later calls change nothing, not even the activity or the
     * object name.
     */
    public void init(Activity activity, String gameObjectName, String intentArgs) {
        if (inited) {
            Log.d(TAG, "ScreenRecordManager already inited");
            return;
        }
        mActivity = activity;
        mGameObjectName = gameObjectName;

        try {
            // The helper is looked up by name; if it or one of its methods is missing, the
            // Throwable catch logs the failure and inited stays false, so this registration routes
            // no activity results or permission answers here.
            Class GameActivityEventListenerHelperClass = Class.forName("com.privotix.unityplugin.GameActivityEventListenerHelper");
            Method CreateTargetListenerMethod = GameActivityEventListenerHelperClass.getDeclaredMethod("CreateTargetListener", new Class[]{Activity.class});
            Object ScreenRecordEventListener = CreateTargetListenerMethod.invoke(null, new Object[]{activity});
            // RegistListener takes the activity, the handler that forwards to getInstance(), and
            // the target object that CreateTargetListener made for that activity.
            Method RegistListenerMethod = GameActivityEventListenerHelperClass.getDeclaredMethod("RegistListener", new Class[]{Activity.class, GameActivityEventListenerInterface.class, Object.class});
            GameActivityEventListenerInterface eventListener = new ScreenRecordManager.GameActivityEventInvocationHandler();
            RegistListenerMethod.invoke(null, new Object[]{activity, eventListener, ScreenRecordEventListener});
            inited = true;
        } catch (Throwable e) {
            Log.e(TAG, "GameActivityEventListener, Exception:" + e);
        }
    }


    /**
     * Missing keys take defaults: for
     * {"path":"/sdcard/Movies","fileName":"clip","maxDuration":30}, width and height are 0, the
     * frame rate is 30, the bitrate is 6000000, audio is on, async is off, and the countdown stops
     * recording after 30 seconds.
     */
    public void startRecord(String options) {
        String notificationTitle = "Screen Recording";
        String notificationText = "Recording in progress";
        try {
            JSONObject jsonOptions = new JSONObject(options);

            s_path = jsonOptions.optString("path", "");
            s_name = jsonOptions.optString("fileName", "screen_record");
            s_screenWidth = jsonOptions.optInt("width", 0);
            s_screenHeight = jsonOptions.optInt("height", 0);
            s_videoFrameRate = jsonOptions.optInt("videoFrameRate", 30);
            s_videoBitrate = jsonOptions.optInt("videoBitrate", 6000000);
            s_notificationTitle = jsonOptions.optString("notificationTitle", notificationTitle);
            s_notificationText = jsonOptions.optString("notificationText", notificationText);
            isAudioEnabled = jsonOptions.optBoolean("enableAudio", true);
            s_maxDuration = jsonOptions.optLong("maxDuration", 0);
            s_enableAsyncMode = jsonOptions.optBoolean("enableAsyncMode", false);

        } catch (Throwable e) {
            Log.e(TAG, "startRecord, Throwable: " + e.toString());
        }

        hasPermissions = false;
        // Each check requests its permission if it is missing and returns false, and && stops at
        // the first false, so at most one request goes out per call and the chain continues in
        // onRequestPermissionsResult. Android 14 and up also needs
        // FOREGROUND_SERVICE_MEDIA_PROJECTION, and needs RECORD_AUDIO only when audio is enabled.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (isAudioEnabled) {
                if (checkSelfPermission("android.permission.POST_NOTIFICATIONS", PERMISSION_REQ_POST_NOTIFICATIONS)
                        && checkSelfPermission("android.permission.RECORD_AUDIO", PERMISSION_REQ_ID_RECORD_AUDIO)
                        && checkSelfPermission("android.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION", PERMISSION_REQ_ID_FOREGROUND_SERVICE_MEDIA_PROJECTION)) {
                    hasPermissions = true;
                }
            } else {
                if (checkSelfPermission("android.permission.POST_NOTIFICATIONS", PERMISSION_REQ_POST_NOTIFICATIONS)
                        && checkSelfPermission("android.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION", PERMISSION_REQ_ID_FOREGROUND_SERVICE_MEDIA_PROJECTION)) {
                    hasPermissions = true;
                }
            }
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (isAudioEnabled) {
                if (checkSelfPermission("android.permission.POST_NOTIFICATIONS", PERMISSION_REQ_POST_NOTIFICATIONS) && checkSelfPermission("android.permission.RECORD_AUDIO", PERMISSION_REQ_ID_RECORD_AUDIO)) {
                    hasPermissions = true;
                }
            } else {
                if (checkSelfPermission("android.permission.POST_NOTIFICATIONS",PERMISSION_REQ_POST_NOTIFICATIONS)) {
                    hasPermissions = true;
                }
            }
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (checkSelfPermission("android.permission.RECORD_AUDIO", PERMISSION_REQ_ID_RECORD_AUDIO)) {
                hasPermissions = true;
            }
        } else {
            if (checkSelfPermission("android.permission.RECORD_AUDIO", PERMISSION_REQ_ID_RECORD_AUDIO) && checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE", PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE)) {
                hasPermissions = true;
            }
        }
        // When every permission was already held, consent is asked at once; otherwise
        // hasPermissions stays false here, and a later granted answer starts recording.
        if (hasPermissions){
            startRecordingScreen();
        }
    }

    /**
     * Sends the "stop" action to ScreenRecordService using the activity stored by init;
     * isRecording is not changed here, only when the receiver gets a report.
     */
    public void stopRecord() {
        Intent intent = new Intent(mActivity, ScreenRecordService.class);
        intent.setAction("stop");
        mActivity.startService(intent);
    }

    /**
     * Other request codes are ignored, and startService itself checks that consent was granted.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == SCREEN_RECORD_REQUEST_CODE) {
            startService(resultCode, data);
        }
    }

    /**
     * Each granted answer requests the next permission. Notifications lead to audio or storage,
     * audio leads to storage, and storage leads to recording. A denial sets hasPermissions to
     * false and ends the chain.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQ_POST_NOTIFICATIONS: {
                // checkSelfPermission requests one permission at a time, so each answer's result
                // is at index 0.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isAudioEnabled) {
                        // After notifications, the chain asks for audio when it is enabled and
                        // then for storage, whatever the API level; on Android 10 and up the
                        // storage answer is not checked, as its case below shows.
                        if (checkSelfPermission("android.permission.RECORD_AUDIO", PERMISSION_REQ_ID_RECORD_AUDIO)
                                && checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE", PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE)) {
                            hasPermissions = true;
                            startRecordingScreen();
                        }
                    } else {
                        if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE", PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE)) {
                            hasPermissions = true;
                            startRecordingScreen();
                        }
                    }
                } else {
                    hasPermissions = false;
                }
            }
            break;
            case PERMISSION_REQ_ID_RECORD_AUDIO: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE", PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE)) {
                        hasPermissions = true;
                        startRecordingScreen();
                    }
                } else {
                    hasPermissions = false;
                }
            }
            break;
            case PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE: {
                // On Android 10 and up, recording starts whether or not storage was granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    hasPermissions = true;
                    startRecordingScreen();
                } else {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        hasPermissions = true;
                        startRecordingScreen();
                    } else {
                        hasPermissions = false;
                    }
                }
            }
            break;
            case PERMISSION_REQ_ID_FOREGROUND_SERVICE_MEDIA_PROJECTION: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    hasPermissions = true;
                    startRecordingScreen();
                } else {
                    hasPermissions = false;
                }
            }
            break;
        }
    }

    /**
     * Reports support on every device without any check.
     */
    public boolean isRecordingSupported() {
        return true;
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Reached through the event handler when the activity stops, so an active recording stops with
     * it.
     */
    public void onStop(Activity activity) {
        if (isRecording()) {
            stopRecord();
        }
    }


    /**
     * Set only by init; intents, permission requests and the consent activity all use it.
     */
    private Activity mActivity;

    /**
     * Only activity results, permission answers and onStop are forwarded to the singleton; the
     * other lifecycle callbacks do nothing.
     */
    private static class GameActivityEventInvocationHandler implements GameActivityEventListenerInterface {
        public GameActivityEventInvocationHandler() {
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            getInstance().onActivityResult(activity, requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        @Override
        public void onStop(Activity activity) {
            getInstance().onStop(activity);
        }

        @Override
        public void onCreate(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onDestroy(Activity activity) {
        }

        @Override
        public void onNewIntent(Activity activity, Intent intent) {
        }

        @Override
        public void onPause(Activity activity) {
        }

        @Override
        public void onRestart(Activity activity) {
        }

        @Override
        public void onResume(Activity activity) {
        }

        @Override
        public void onSplashPlayFinished(Activity activity) {
        }

        @Override
        public void onStart(Activity activity) {
        }
    }


    /**
     * A declined consent, meaning any result other than RESULT_OK, starts nothing and sends no
     * Unity message.
     */
    private void startService(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                Intent serviceIntent = new Intent(mActivity, ScreenRecordService.class);
                serviceIntent.setAction("start");
                // The consent result code and intent are passed on together with every option,
                // under the same keys startRecord read from the JSON.
                serviceIntent.putExtra("resultCode", resultCode);
                serviceIntent.putExtra("data", data);
                serviceIntent.putExtra("path", s_path);
                serviceIntent.putExtra("fileName", s_name);
                serviceIntent.putExtra("width", s_screenWidth);
                serviceIntent.putExtra("height", s_screenHeight);
                serviceIntent.putExtra("videoFrameRate", s_videoFrameRate);
                serviceIntent.putExtra("videoBitrate", s_videoBitrate);
                serviceIntent.putExtra("enableAudio", isAudioEnabled);
                serviceIntent.putExtra("enableAsyncMode", s_enableAsyncMode);
                serviceIntent.putExtra("notificationTitle", s_notificationTitle);
                serviceIntent.putExtra("notificationText", s_notificationText);

                // The completion check looks for this path: a path of "/sdcard/Movies" and a name
                // of "clip" give "/sdcard/Movies/clip.mp4".
                String filePath = s_path + "/" + s_name + ".mp4";

                // Handler() binds to the looper of the calling thread, so reports run on that
                // thread.
                serviceIntent.putExtra("listener", new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);
                        // Reports with any other result code are ignored.
                        if (resultCode == Activity.RESULT_OK) {
                            String errorReason = resultData.getString(ScreenRecordManager.ERROR_REASON_KEY);
                            String onComplete = resultData.getString(ScreenRecordManager.ON_COMPLETE_KEY);
                            // getInt gives 0 for a missing key, so a zero onStart means there is
                            // no start report, and error defaults to 0.
                            int onStart = resultData.getInt(ScreenRecordManager.ON_START_KEY);
                            int error = resultData.getInt(ScreenRecordManager.ERROR_KEY);
                            if(errorReason != null){
                                stopCountDown();
                                // Reasons longer than 100 characters are cut, so a 250-character
                                // reason sends only its first 100.
                                if (errorReason.length() > 100) {
                                    errorReason = errorReason.substring(0, 100);
                                }
                                // Sends the {"msg":reason,"code":error} payload from getErrorMsg,
                                // then stops the service and ignores any failure in doing so.
                                sendUnityMessage(mGameObjectName, "OnRecordError", getErrorMsg(error, errorReason));
                                try {
                                    Intent intent = new Intent(mActivity, ScreenRecordService.class);
                                    mActivity.stopService(intent);
                                } catch (Exception ex) {
                                    //  ignored
                                }
                                isRecording = false;
                            }else {
                                String filePathJson = "";
                                if (onComplete != null) {
                                    stopCountDown();
                                    Log.d(TAG, "onComplete: " + onComplete);
                                    try {
                                        // On success the payload is {"filePath":...}; if the file
                                        // is missing or the check throws, OnRecordError gets plain
                                        // text rather than JSON.
                                        File file = new File(filePath);
                                        if (file.exists()) {
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("filePath", filePath);
                                            try {
                                                filePathJson = new JSONObject(map).toString();
                                            } catch (Exception e) {
                                                Log.e(ScreenRecordManager.TAG, "onComplete, Exception: " + e.toString());
                                            }
                                            sendUnityMessage(mGameObjectName, "OnRecordComplete", filePathJson);
                                        } else {
                                            sendUnityMessage(mGameObjectName, "OnRecordError", "file not found: " + filePath);
                                        }

                                    } catch (Exception e) {
                                        sendUnityMessage(mGameObjectName, "OnRecordError", "file not found: " + filePath);
                                    }

                                    isRecording = false;
                                }else if(onStart != 0){
                                    // A start report begins the countdown only when maxDuration is
                                    // positive.
                                    if (s_maxDuration > 0) {
                                        startCountdown();
                                    }
                                    isRecording = true;
                                    sendUnityMessage(mGameObjectName, "OnRecordStart", "");
                                }
                            }
                        }
                    }
                });
                // Failures here are only printed and are not reported to Unity.
                mActivity.startService(serviceIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only if the permission is already held; otherwise it starts the system request
     * and returns false, and the answer arrives later in onRequestPermissionsResult under
     * requestCode.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{permission}, requestCode);
            return false;
        }
        return true;

    }

    private void startRecordingScreen() {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent permissionIntent = null;
        // On Android 14 and up a config for the default display is passed; either intent's answer
        // comes back to onActivityResult under SCREEN_RECORD_REQUEST_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            MediaProjectionConfig config = MediaProjectionConfig.createConfigForDefaultDisplay();
            if (mediaProjectionManager != null) {
                permissionIntent = mediaProjectionManager.createScreenCaptureIntent(config);
            }
        } else {
            if (mediaProjectionManager != null) {
                permissionIntent = mediaProjectionManager.createScreenCaptureIntent();
            }
        }
        mActivity.startActivityForResult(permissionIntent, SCREEN_RECORD_REQUEST_CODE);
    }

    private void startCountdown() {
        // s_maxDuration is converted to milliseconds, so 30 seconds gives 30000.
        countDown = new Countdown(s_maxDuration * 1000, 1000, 0) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinished() {
                onTick(0);
                // stopRecord is posted to the main looper, so the stop intent is sent on the main
                // thread whatever thread calls onFinished.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            stopRecord();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onStopCalled() {

            }
        };
        countDown.start();
    }

    /**
     * Does nothing when no countdown was started; it is called on completion and on error so that
     * the countdown is stopped once the recording has ended.
     */
    private void stopCountDown() {
        if (countDown != null) {
            countDown.stop();
        }
    }

    /**
     * Builds the error payload: code 1004 with "boom" gives {"msg":"boom","code":1004}, with key
     * order not fixed by HashMap, and the result is "" if building fails.
     */
    private String getErrorMsg(int code, String msg) {
        Map<String, Object> map = new HashMap<>();
        map.put("msg", msg);
        map.put("code", code);
        String jsonString = "";
        try {
            jsonString = new JSONObject(map).toString();
        } catch (Exception e) {
            Log.e(TAG, "getErrorMsg, Exception: " + e.toString());
        }
        return jsonString;
    }

    /**
     * 发送Unity消息
     * @param gameObjectName Unity中的GameObject名称
     * @param name 消息名称
     * @param params 参数JSON字符串
     */
    public static void sendUnityMessage(String gameObjectName, String name, String params) {
        // Messages without a target object or a name are dropped silently.
        if(gameObjectName == null || gameObjectName.isEmpty()){
            return;
        }
        if(name == null || name.isEmpty()){
            return;
        }
        try {
            // UnityPlayer is reached by reflection, and its static UnitySendMessage is invoked
            // with a null receiver; without Unity, the Throwable is caught and only logged.
            Class UnityMessageManagerClass = Class.forName("com.unity3d.player.UnityPlayer");
            if(UnityMessageManagerClass != null){
                Method CatappultInitLifecycleMethod = UnityMessageManagerClass.getDeclaredMethod("UnitySendMessage", new Class[]{String.class, String.class, String.class});
                CatappultInitLifecycleMethod.setAccessible(true);
                Object UnityMessageManager = null;
                CatappultInitLifecycleMethod.invoke(UnityMessageManager, new Object[]{gameObjectName, name, params});
            }
        }catch (Throwable e){
            Log.e(ScreenRecordManager.TAG, "sendUnityMessage, Throwable: " + e);
        }
    }
}
