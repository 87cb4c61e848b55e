/*
 * Wraps the Play Core split-install API for on-demand modules: a singleton keeps one
 * InstallRequestWrapper per module name in a map, starts installs, matches the platform's
 * session-state updates to wrappers by session id, and forwards the results to each caller's
 * InstallListener. Callers must call init before the install methods, which return early while the
 * SplitInstallManager is null, and fini to cancel open sessions and drop listeners. On API 29 and
 * up, init also watches for finished installs and package replacement. When the app's native
 * library directory changes, it notifies a player class through reflection, optionally on the
 * thread that called init, and can report events.
 */
package com.weltara.sdk.googleplaycore;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class DynamicDelivery {

    private static final String TAG = "DynamicDelivery";

    /**
     * Created on first use by getInstance. The package-replaced receiver reads this field
     * directly, so it never creates an instance.
     */
    private static DynamicDelivery mInstance = null;

    /**
     * Gates most logging, but the Log.d calls in onModuleInstalled and notifyUnityModuleInstalled
     * run regardless of this flag.
     */
    private static boolean mDebug = false;

    private Context mContext = null;

    /**
     * Caches the result of the first isAvailable call. null means the check has not run yet, which
     * is why a boxed Boolean is used instead of a primitive.
     */
    private static volatile Boolean mIsAvailable = null;
    /**
     * Native library directory recorded by init. onModuleInstalled compares the current directory
     * against it to tell whether the app's code location has changed.
     */
    private String nativeLibraryDirPath = null;

    public static void setDebug(boolean debug) {
        mDebug = debug;
    }

    /**
     * Below API 21 the answer is always false. Otherwise the result is true exactly when the
     * SplitInstallManager class can be loaded, and whatever is computed is stored so later calls
     * skip the lookup.
     */
    public static boolean isAvailable() {
        if (mIsAvailable != null) {
            return mIsAvailable;
        }
        if (Build.VERSION.SDK_INT < 21) {
            mIsAvailable = false;
            return false;
        }
        boolean isAvailable = false;
        try {
            // Class.forName throws rather than returning null, so any failure to load the class
            // lands in the catch block and leaves the result false.
            Class<?> playCoreClass = Class.forName("com.google.android.play.core.splitinstall.SplitInstallManager");
            if (playCoreClass != null) {
                isAvailable = true;
            }
        } catch (Throwable e) {
            if (mDebug) {
                Log.w(TAG, "isAvailable, Throwable: " + e.toString());
            }
        }
        mIsAvailable = isAvailable;
        return mIsAvailable;
    }

    /**
     * Only results carrying request code 8000 are handled. The module name is not in the result
     * itself, so it comes from the static name recorded by startConfirmationDialogForResult.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != GOOGLE_DYNAMICDELIVERY_REQUEST_CODE) {
            return;
        }

        // canceled is true only for RESULT_CANCELED. Every other result code, including RESULT_OK,
        // is reported to onResult as not canceled.
        boolean canceled = false;

        if (resultCode == Activity.RESULT_CANCELED) {
            canceled = true;
        }

        // getInstance creates the singleton if it does not exist yet. In that case the wrapper map
        // is null and the loop exits at once.
        DynamicDelivery delivery = getInstance();

        HashMap<String, InstallRequestWrapper> requestWrappers = delivery.mInstallRequestWrappers;
        // The do/while(false) block acts as a breakable block, so each missing piece can jump
        // straight to the reset of the pending name below.
        do {
            if (requestWrappers == null) {
                break;
            }

            try {
                final InstallRequestWrapper requestWrapper = requestWrappers.get(mConfirmationDialogForResultModuleName);
                if (requestWrapper == null) {
                    break;
                }

                final InstallListener listener = requestWrapper.getInstallListener();
                if (listener != null) {
                    try {
                        listener.onResult(requestWrapper.getModuleName(), canceled);
                    } catch (Throwable e) {
                        if (mDebug) {
                            Log.e(TAG, "onActivityResult, onResult, Throwable: " + e.toString());
                        }
                    }
                }

                // A cancelled dialog drops the wrapper, so the module can be passed to
                // startInstall again. After any other result the wrapper stays until a terminal
                // session status removes it.
                if (resultCode == Activity.RESULT_CANCELED) {
                    delivery.mInstallRequestWrappers.remove(mConfirmationDialogForResultModuleName);
                }
            } catch (Throwable e) {
                if (mDebug) {
                    Log.e(TAG, "onActivityResult, Throwable: " + e.toString());
                }
            }
        } while (false);

        // The name is reset on every path, so a later result with the same request code cannot be
        // matched to a stale module.
        mConfirmationDialogForResultModuleName = "";
    }

    /**
     * Internal bridge from one request's start task to the shared handler created in startInstall,
     * which then calls the caller's InstallListener.
     */
    private interface InstallRequestListener {
        void onTaskSuccess(InstallRequestWrapper wrapper);
        void onTaskFailure(InstallRequestWrapper wrapper, String errorMsg);
    }

    /**
     * Holds everything tracked for one module install: the request built from the module name, the
     * session id taken from the start task, and the latest session state delivered by the update
     * listener.
     */
    private class InstallRequestWrapper {
        private String mModuleName;
        private InstallListener mInstallListener;

        private SplitInstallRequest mRequest;
        /**
         * Stays 0 until the start task succeeds. Callers treat values of 0 or below as having no
         * platform session to query or cancel.
         */
        private int mSessionId;
        /**
         * Last state pushed by the session-state listener. startConfirmationDialogForResult needs
         * it, so a dialog cannot be shown before the first update arrives.
         */
        private SplitInstallSessionState mState;

        private InstallRequestListener mRequestListener;

        public InstallRequestWrapper(String moduleName, InstallListener listener) {
            mModuleName = moduleName;
            mInstallListener = listener;

            mRequest = SplitInstallRequest.newBuilder().addModule(mModuleName).build();
        }

        public String getModuleName() {
            return mModuleName;
        }

        public InstallListener getInstallListener() {
            return mInstallListener;
        }

        public SplitInstallRequest getRequest() {
            return mRequest;
        }

        public int getSessionId() {
            return mSessionId;
        }

        /**
         * Attaches success and failure callbacks to the task returned by
         * SplitInstallManager.startInstall. A null task leaves the wrapper without a session id,
         * so it is never queried or cancelled.
         */
        public void setTaskRequestListener(Task<Integer> task, InstallRequestListener requestListener) {
            if (task == null) {
                return;
            }
            mRequestListener = requestListener;

            task.addOnSuccessListener(new OnSuccessListener<Integer>() {
                @Override
                public void onSuccess(Integer sessionId) {
                    // The session id is stored before the listener runs. This lets the shared
                    // state listener match later updates to this wrapper.
                    mSessionId = sessionId;
                    if (mDebug) {
                        Log.d(TAG, "setTaskRequestListener, onSuccess, sessionId: " + mSessionId);
                    }

                    // mRequestListener is null after clear(), so a start task that finishes after
                    // cancelInstall or fini updates the session id but triggers no callback.
                    if (mRequestListener != null) {
                        try {
                            mRequestListener.onTaskSuccess(InstallRequestWrapper.this);
                        } catch (Throwable e) {
                            if (mDebug) {
                                Log.e(TAG, "setTaskRequestListener, onSuccess, Throwable: " + e.toString());
                            }
                        }
                    }
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    String errorMsg = null;
                    if (exception != null) {
                        // For a SplitInstallException only the numeric error code is passed on, as
                        // a string such as "-2". Other exceptions pass their toString text, and a
                        // null exception becomes "Unknown Error".
                        if (exception instanceof SplitInstallException) {
                            errorMsg = String.valueOf(((SplitInstallException) exception).getErrorCode());
                        } else {
                            errorMsg = exception.toString();
                        }
                    }
                    if (errorMsg == null) {
                        errorMsg = "Unknown Error";
                    }
                    if (mDebug) {
                        Log.e(TAG, "setTaskRequestListener, onFailure, errorMsg: " + errorMsg);
                    }

                    if (mRequestListener != null) {
                        try {
                            mRequestListener.onTaskFailure(InstallRequestWrapper.this, errorMsg);
                        } catch (Throwable e) {
                            if (mDebug) {
                                Log.e(TAG, "setTaskRequestListener, onFailure, Throwable: " + e.toString());
                            }
                        }
                    }
                }
            });
        }

        public void setState(SplitInstallSessionState state) {
            mState = state;
        }

        public SplitInstallSessionState getState() {
            return mState;
        }

        /**
         * Drops the listener, request, state and request listener. The module name and session id
         * are kept, and any callbacks still pending on the task become no-ops.
         */
        public void clear() {
            mInstallListener = null;
            mRequest = null;
            mState = null;
            mRequestListener = null;
        }
    }

    /**
     * Callbacks for one startInstall call. onTaskSuccess and onTaskFailure report the start task,
     * onStateUpdate carries each session update as a string map, and onResult reports the
     * confirmation dialog's outcome.
     */
    public interface InstallListener {
        void onTaskSuccess(String moduleName);
        void onTaskFailure(String moduleName, String errorMsg);

        void onResult(String moduleName, boolean canceled);
        void onStateUpdate(String moduleName, HashMap<String, String> param);
    }

    private DynamicDelivery() {

    }

    /**
     * Lazily creates the single instance on the first call.
     */
    public static DynamicDelivery getInstance() {
        if (mInstance == null) {
            mInstance = new DynamicDelivery();
        }
        return mInstance;
    }

    private SplitInstallManager mSplitInstallManager = null;
    /**
     * Keyed by module name, so at most one tracked install exists per module. It is created on the
     * first startInstall and set to null again by fini.
     */
    private HashMap<String, InstallRequestWrapper> mInstallRequestWrappers = null;

    /**
     * Shared by all wrappers. It is created once in startInstall and reused for every later
     * request.
     */
    private InstallRequestListener mInstallRequestListener = null;
    /**
     * Registered once with the manager in startInstall and unregistered in fini. It routes each
     * session update to the wrapper with the same session id.
     */
    private SplitInstallStateUpdatedListener mSplitInstallStateUpdatedListener = null;

    /**
     * Registered by init on API 29 and up. It watches every session for INSTALLED, not only the
     * sessions started here.
     */
    private SplitInstallStateUpdatedListener mModuleInstalledListener = null;
    private BroadcastReceiver mMyPackageReplacedReceiver = null;

    private final static int GOOGLE_DYNAMICDELIVERY_REQUEST_CODE = 8000;
    /**
     * Static, so the static onActivityResult can read it. An empty string means no confirmation
     * dialog is pending.
     */
    private static String mConfirmationDialogForResultModuleName = "";

    /**
     * Handler for the thread named UnityMain, set only when init runs on that thread and
     * main-thread notification is off. onModuleInstalled posts its notification through it.
     */
    private Handler unityH = null;
    private boolean notifyOnAndroidMainThread = false;
    private boolean report = false;

    /**
     * Called from the package-replaced receiver before its event report and directory check.
     */
    interface AppChangeListener {
        void onChange();
    }
    private AppChangeListener appChangeListener= null;
    public void setAppChangeListener(AppChangeListener listener) {
        appChangeListener = listener;
    }

    /**
     * Releases the listeners from any earlier init before mContext is replaced, because
     * unregistering the receiver needs the context it was registered with. Below API 29 setup
     * stops once the manager exists, so no configuration, install watcher or receiver is set up.
     */
    public void init(Context context) {
        releaseAppChangeListeners();
        mContext = context;
        if (!isAvailable()) {
            return;
        }

        SplitCompat.install(mContext);
        mSplitInstallManager = SplitInstallManagerFactory.create(mContext);

        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        do {
            try {
                final String utileClassName = "com.privotix.unityplugin.Utile";
                Class<?> UtileClass = Class.forName(utileClassName);

                final String getMethodName = "GetSharedPreferences";
                Method GetSharedPreferencesM = UtileClass.getDeclaredMethod(getMethodName, Context.class, String.class, String.class);

                final String key = "__SDK_PlayCore_installEvent_jConf__";
                // Reads the stored setting through a reflective helper, passing "3" as its last
                // argument, then writes "3" back under the same key. If the helper class or its
                // methods are missing, the exception is ignored and both flags keep their current
                // values.
                String value = (String)GetSharedPreferencesM.invoke(null, mContext, key, "3");

                final String setMethodName = "SetSharedPreferences";
                Method SetSharedPreferencesM = UtileClass.getDeclaredMethod(setMethodName, Context.class, String.class, String.class);
                SetSharedPreferencesM.invoke(null, mContext, key, "3");

                // The stored value selects the notification thread and whether events are reported
                if ("0".equals(value)) {
                    notifyOnAndroidMainThread = false;
                    report = false;
                } else if ("1".equals(value)) {
                    notifyOnAndroidMainThread = false;
                    report = true;
                } else if ("2".equals(value)) {
                    notifyOnAndroidMainThread = true;
                    report = false;
                } else if ("3".equals(value)) {
                    notifyOnAndroidMainThread = true;
                    report = true;
                } else {
                    notifyOnAndroidMainThread = false;
                    report = false;
                }
            } catch (Exception e) {

            }
        } while (false);

        // The handler is created only once. It is created only if init is running on the UnityMain
        // thread, whose looper then receives the posted notifications.
        if (!notifyOnAndroidMainThread && unityH == null) {
            if ("UnityMain".equals(Thread.currentThread().getName())) {

                unityH = new Handler(Looper.myLooper());
            }
        }

        nativeLibraryDirPath = mContext.getApplicationInfo().nativeLibraryDir;

        // Turns the session's module list into text such as "[maps, audio]" and passes it on with
        // the status. onModuleInstalled ignores every status except INSTALLED.
        SplitInstallStateUpdatedListener moduleInstalledListener = new SplitInstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(SplitInstallSessionState state) {
                do {
                    if (state == null) {
                        break;
                    }
                    String moduleNames = "";
                    List<String> moduleList = state.moduleNames();
                    if (moduleList != null) {
                        moduleNames = moduleList.toString();
                    }
                    onModuleInstalled(moduleNames, state.status());
                } while (false);
            }
        };

        mSplitInstallManager.registerListener(moduleInstalledListener);
        mModuleInstalledListener = moduleInstalledListener;

        // Package replacement can also move the native library directory, so the receiver runs the
        // same directory check as a finished install.
        do {
            mMyPackageReplacedReceiver = new AppChangeBroadcastReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_MY_PACKAGE_REPLACED);
            mContext.registerReceiver(mMyPackageReplacedReceiver, filter);

        } while (false);
    }

    /**
     * releaseAppChangeListeners runs first, while mContext is still set, so the receiver can be
     * unregistered. The manager must still be set here, because the listener is unregistered and
     * sessions are cancelled through it.
     */
    public void fini() {
        releaseAppChangeListeners();
        mContext = null;

        if (mSplitInstallStateUpdatedListener != null) {
            mSplitInstallManager.unregisterListener(mSplitInstallStateUpdatedListener);
            mSplitInstallStateUpdatedListener = null;
        }

        mInstallRequestListener = null;

        if (mInstallRequestWrappers != null) {
            for (HashMap.Entry<String, InstallRequestWrapper> entry : mInstallRequestWrappers.entrySet()) {
                InstallRequestWrapper request = entry.getValue();
                if (request != null) {
                    int sessionId = request.getSessionId();
                    // Only sessions whose start task succeeded have an id to cancel. Every wrapper
                    // is cleared whatever its id, so late task callbacks do nothing.
                    if (sessionId > 0) {
                        try {
                            mSplitInstallManager.cancelInstall(sessionId);

                        } catch (Throwable e) {
                            if (mDebug) {
                                Log.e(TAG, "fini, cancelInstall, Throwable: " + e.toString());
                            }
                        }
                    }
                    request.clear();
                }
            }
            mInstallRequestWrappers.clear();
            mInstallRequestWrappers = null;
        }

        mSplitInstallManager = null;
        mConfirmationDialogForResultModuleName = "";
    }

    /**
     * Each step is guarded separately, so a partial earlier init is handled. unregisterReceiver
     * throws IllegalArgumentException for a receiver that is not registered, and that exception is
     * ignored so the field is still reset.
     */
    private void releaseAppChangeListeners() {
        if (mModuleInstalledListener != null && mSplitInstallManager != null) {
            mSplitInstallManager.unregisterListener(mModuleInstalledListener);
        }
        mModuleInstalledListener = null;
        if (mMyPackageReplacedReceiver != null && mContext != null) {
            try {
                mContext.unregisterReceiver(mMyPackageReplacedReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
        mMyPackageReplacedReceiver = null;
    }

    /**
     * Returns false for a null or empty name, before init, and when the manager reports no
     * installed modules.
     */
    public boolean isInstalled(String moduleName) {
        if (moduleName == null || moduleName.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "isInstalled, moduleName is null or empty");
            }
            return false;
        }

        Set<String> installedModules = getInstalledModules();
        if (installedModules == null || installedModules.isEmpty()) {
            if (mDebug) {
                Log.w(TAG, "isInstalled, modules is null or empty");
            }
            return false;
        }

        return installedModules.contains(moduleName);
    }

    /**
     * Returns null when init has not run, when Play Core is unavailable, and after fini.
     */
    public Set<String> getInstalledModules() {
        if (mSplitInstallManager == null) {
            if (mDebug) {
                Log.e(TAG, "getInstalledModules, SplitInstallManager is null");
            }
            return null;
        }

        Set<String> modules = mSplitInstallManager.getInstalledModules();
        return modules;
    }

    /**
     * If the module already has a tracked wrapper, the call returns without any callback and the
     * new listener is ignored. The first call creates the map, the shared task handler and the
     * state listener, and later calls reuse them.
     */
    public void startInstall(String moduleName, InstallListener listener) {
        if (moduleName == null || moduleName.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "startInstall, moduleName is null or empty");
            }
            return;
        }
        if (mSplitInstallManager == null) {
            if (mDebug) {
                Log.e(TAG, "startInstall, SplitInstallManager is null");
            }
            return;
        }
        if (mInstallRequestWrappers == null) {
            mInstallRequestWrappers = new HashMap<String, InstallRequestWrapper>();

        } else {
            final InstallRequestWrapper requestWrapper = mInstallRequestWrappers.get(moduleName);
            if (requestWrapper != null) {
                return;
            }
        }
        if (mDebug) {
            Log.d(TAG, "startInstall, moduleName: " + moduleName);
        }

        if (mInstallRequestListener == null) {
            mInstallRequestListener = new InstallRequestListener() {

                @Override
                public void onTaskSuccess(InstallRequestWrapper requestWrapper) {
                    if (requestWrapper == null) {
                        if (mDebug) {
                            Log.e(TAG, "startInstall, onTaskSuccess, requestWrapper is null");
                        }
                        return;
                    }

                    final String moduleName = requestWrapper.getModuleName();
                    final InstallListener listener = requestWrapper.getInstallListener();
                    if (listener != null) {
                        try {
                            listener.onTaskSuccess(moduleName);

                        } catch (Throwable e) {
                            if (mDebug) {
                                Log.e(TAG, "startInstall, onTaskSuccess, Throwable: " + e.toString());
                            }
                        }
                    }
                }

                @Override
                public void onTaskFailure(InstallRequestWrapper requestWrapper, String errorMsg) {
                    if (requestWrapper == null) {
                        if (mDebug) {
                            Log.e(TAG, "startInstall, onTaskFailure, requestWrapper is null");
                        }
                        return;
                    }

                    final String moduleName = requestWrapper.getModuleName();
                    final InstallListener listener = requestWrapper.getInstallListener();
                    if (listener != null) {
                        try {
                            listener.onTaskFailure(moduleName, errorMsg);

                        } catch (Throwable e) {
                            if (mDebug) {
                                Log.e(TAG, "startInstall, onTaskFailure, Throwable: " + e.toString());
                            }
                        }
                    }

                    // A failed start task ends the request. The wrapper is cleared and removed, so
                    // the module can be passed to startInstall again.
                    requestWrapper.clear();
                    mInstallRequestWrappers.remove(moduleName);
                }
            };
        }

        if (mSplitInstallStateUpdatedListener == null) {
            mSplitInstallStateUpdatedListener = new SplitInstallStateUpdatedListener() {
                @Override
                public void onStateUpdate(SplitInstallSessionState splitInstallSessionState) {
                    if (splitInstallSessionState == null) {
                        if (mDebug) {
                            Log.e(TAG, "startInstall, onStateUpdate, splitInstallSessionState is null");
                        }
                        return;
                    }
                    // Updates can still arrive after fini has set the map to null, so this guard
                    // stops them from touching it.
                    if (mInstallRequestWrappers == null) {
                        return;
                    }

                    final int sessionId = splitInstallSessionState.sessionId();

                    for (HashMap.Entry<String, InstallRequestWrapper> entry : mInstallRequestWrappers.entrySet()) {
                        final InstallRequestWrapper requestWrapper = entry.getValue();
                        if (requestWrapper == null) {
                            continue;
                        }

                        // Session ids link platform updates to wrappers. Only the first wrapper
                        // with a matching id receives each update.
                        if (requestWrapper.getSessionId() == sessionId) {
                            final String moduleName = requestWrapper.getModuleName();

                            requestWrapper.setState(splitInstallSessionState);

                            final InstallListener listener = requestWrapper.getInstallListener();
                            if (listener != null) {
                                try {
                                    listener.onStateUpdate(moduleName, parseSplitInstallSessionState(moduleName, splitInstallSessionState));

                                } catch (Throwable e) {
                                    if (mDebug) {
                                        Log.e(TAG, "startInstall, onStateUpdate, Throwable: " + e.toString());
                                    }
                                }
                            }

                            final int status = splitInstallSessionState.status();
                            // Terminal statuses end tracking. The return right after remove leaves
                            // the loop before the iterator would next run, which avoids a
                            // ConcurrentModificationException. Non-terminal statuses such as
                            // REQUIRES_USER_CONFIRMATION keep the wrapper and its stored state,
                            // which the confirmation dialog needs.
                            if (status == SplitInstallSessionStatus.INSTALLED ||
                                status == SplitInstallSessionStatus.CANCELED ||
                                status == SplitInstallSessionStatus.FAILED) {
                                mInstallRequestWrappers.remove(moduleName);
                                return;
                            }
                            break;
                        }
                    }
                }
            };

            mSplitInstallManager.registerListener(mSplitInstallStateUpdatedListener);
        }

        try {

            // The wrapper is stored only if startInstall does not throw, so a failure here leaves
            // no entry and produces no callback. On success the event text is "AAB-i " plus the
            // name, for example "AAB-i maps".
            InstallRequestWrapper requestWrapper = new InstallRequestWrapper(moduleName, listener);
            Task<Integer> task = mSplitInstallManager.startInstall(requestWrapper.getRequest());
            requestWrapper.setTaskRequestListener(task, mInstallRequestListener);
            mInstallRequestWrappers.put(moduleName, requestWrapper);

            reportEvent(strAABInstallBegin + moduleName);

        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "startInstall, Throwable: " + e.toString());
            }
        }
    }

    /**
     * Works only while the module has a tracked wrapper whose state has been set by at least one
     * session update. Otherwise the call returns without showing anything.
     */
    public void startConfirmationDialogForResult(Activity activity, String moduleName) {
        if (moduleName == null || moduleName.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "startConfirmationDialogForResult, moduleName is null or empty");
            }
            return;
        }
        if (mSplitInstallManager == null) {
            if (mDebug) {
                Log.e(TAG, "startConfirmationDialogForResult, SplitInstallManager is null");
            }
            return;
        }
        if (mInstallRequestWrappers == null) {
            return;
        }

        InstallRequestWrapper requestWrapper = mInstallRequestWrappers.get(moduleName);
        if (requestWrapper == null) {
            return;
        }

        SplitInstallSessionState state = requestWrapper.getState();
        if (state == null) {
            return;
        }

        try {

            // The name is recorded before the dialog starts, because onActivityResult later
            // receives only request code 8000. The name is cleared again if starting the dialog
            // throws.
            mConfirmationDialogForResultModuleName = moduleName;
            mSplitInstallManager.startConfirmationDialogForResult(state, activity, GOOGLE_DYNAMICDELIVERY_REQUEST_CODE);

        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "startConfirmationDialogForResult, Throwable: " + e.toString());
            }

            mConfirmationDialogForResultModuleName = "";
        }
    }

    /**
     * Returns null when there is no tracked wrapper or its start task has not yet produced a
     * session id. Otherwise it returns the string map built by parseSplitInstallSessionState.
     */
    public HashMap<String, String> getInstallState(String moduleName) {
        if (moduleName == null || moduleName.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "getInstallState, moduleName is null or empty");
            }
            return null;
        }
        if (mSplitInstallManager == null) {
            if (mDebug) {
                Log.e(TAG, "getInstallState, SplitInstallManager is null");
            }
            return null;
        }
        if (mInstallRequestWrappers == null) {
            return null;
        }

        InstallRequestWrapper requestWrapper = mInstallRequestWrappers.get(moduleName);
        if (requestWrapper == null) {
            return null;
        }

        final int sessionId = requestWrapper.getSessionId();
        if (mDebug) {
            Log.d(TAG, "getInstallState, moduleName: " + moduleName + ", sessionId: " + sessionId);
        }

        if (sessionId <= 0) {
            return null;
        }

        Task<SplitInstallSessionState> task = mSplitInstallManager.getSessionState(sessionId);
        if (task == null) {
            return null;
        }

        // The task's result is used only if it has already succeeded when checked. Otherwise the
        // state last pushed to the wrapper is used. That state may itself be null, which yields an
        // empty map.
        SplitInstallSessionState result = task.isSuccessful() ? task.getResult() : requestWrapper.getState();
        HashMap<String, String> state = parseSplitInstallSessionState(moduleName, result);
        return state;
    }

    public void cancelInstall(String moduleName) {
        if (moduleName == null || moduleName.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "cancelInstall, moduleName is null or empty");
            }
            return;
        }
        if (mSplitInstallManager == null) {
            if (mDebug) {
                Log.e(TAG, "cancelInstall, SplitInstallManager is null");
            }
            return;
        }
        if (mInstallRequestWrappers == null) {
            return;
        }

        final InstallRequestWrapper requestWrapper = mInstallRequestWrappers.get(moduleName);
        if (requestWrapper == null) {
            return;
        }

        final int sessionId = requestWrapper.getSessionId();
        if (mDebug) {
            Log.d(TAG, "cancelInstall, moduleName: " + moduleName + ", sessionId: " + sessionId);
        }
        // A session id of 0 means the start task has not succeeded, so there is nothing to cancel
        // on the platform. The wrapper is still cleared and removed, and the later task result is
        // then ignored.
        if (sessionId > 0) {
            try {
                mSplitInstallManager.cancelInstall(sessionId);
            } catch (Throwable e) {
                if (mDebug) {
                    Log.e(TAG, "cancelInstall, Throwable: " + e.toString());
                }
            }
        }
        requestWrapper.clear();
        mInstallRequestWrappers.remove(moduleName);
    }

    /**
     * Hands the single module to the platform's deferred install. Nothing is added to the wrapper
     * map and no InstallListener callbacks follow.
     */
    public void deferredInstall(String moduleName) {
        if (moduleName == null || moduleName.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "deferredInstall, moduleName is null or empty");
            }
            return;
        }
        if (mSplitInstallManager == null) {
            if (mDebug) {
                Log.e(TAG, "deferredInstall, SplitInstallManager is null");
            }
            return;
        }
        if (mDebug) {
            Log.d(TAG, "deferredInstall, moduleName: " + moduleName);
        }
        try {
            mSplitInstallManager.deferredInstall(Arrays.asList(moduleName));
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "deferredInstall, Throwable: " + e.toString());
            }
        }
    }

    /**
     * Requests a deferred uninstall of one module. Like deferredInstall, it is not tracked and
     * reports nothing back.
     */
    public void deferredUninstall(String moduleName) {
        if (moduleName == null || moduleName.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "deferredUninstall, moduleName is null or empty");
            }
            return;
        }
        if (mSplitInstallManager == null) {
            if (mDebug) {
                Log.e(TAG, "deferredUninstall, SplitInstallManager is null");
            }
            return;
        }
        if (mDebug) {
            Log.d(TAG, "deferredUninstall, moduleName: " + moduleName);
        }
        try {
            mSplitInstallManager.deferredUninstall(Arrays.asList(moduleName));

        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "deferredUninstall, Throwable: " + e.toString());
            }
        }
    }

    /**
     * Every value is converted to a string for the caller. A null state gives an empty map, and if
     * a getter throws partway, the map keeps the keys written before the failure.
     */
    private HashMap<String, String> parseSplitInstallSessionState(String moduleName, SplitInstallSessionState state) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        do {
            if (state == null) {
                break;
            }
            try {
                hashMap.put("moduleName", moduleName);
                hashMap.put("sessionId", String.valueOf(state.sessionId()));

                hashMap.put("status", String.valueOf(state.status()));
                hashMap.put("hasTerminalStatus", String.valueOf(state.hasTerminalStatus()));
                hashMap.put("errorCode", String.valueOf(state.errorCode()));
                hashMap.put("bytesDownloaded", String.valueOf(state.bytesDownloaded()));
                hashMap.put("totalBytesToDownload", String.valueOf(state.totalBytesToDownload()));

                Object[] moduleNames = state.moduleNames().toArray();
                // Lists are joined with commas, without brackets. Modules [maps, audio] become
                // "maps,audio", and an empty list becomes "".
                hashMap.put("moduleNames", join(moduleNames, ',', 0, moduleNames.length));

                Object[] languages = state.languages().toArray();
                hashMap.put("languages", join(languages, ',', 0, languages.length));

            } catch (Throwable e) {
                if (mDebug) {
                    Log.e(TAG, "parseSplitInstallSessionState, onSuccess, Throwable: " + e.toString());
                }
            }
        } while (false);

        return hashMap;
    }

    /**
     * Joins array[startIndex] up to array[endIndex - 1] with the separator. Null elements add
     * nothing between separators, so [a, null, c] gives "a,,c". A null array or an empty range
     * gives "".
     */
    private static String join(Object[] array, char separator, int startIndex, int endIndex) {
        if (array == null) {
            return "";
        }

        final int bufSize = (endIndex - startIndex);
        if (bufSize <= 0) {
            return "";
        }

        // The buffer size is only an estimate based on the first element. For three items whose
        // first is "maps", itemLen is 4 + 1 = 5 and the capacity is 15. A null first element
        // counts as 16 + 1 = 17 per item.
        int itemLen = array[startIndex] == null ? 16 : array[startIndex].toString().length();
        itemLen++;

        StringBuffer buf = new StringBuffer(bufSize * itemLen);
        for (int i = startIndex; i < endIndex; i++) {
            if (i > startIndex) {
                buf.append(separator);
            }
            if (array[i] != null) {
                buf.append(array[i]);
            }
        }

        return buf.toString();
    }

    /**
     * Acts only on API 29 and up, for status INSTALLED, and when the native library directory
     * differs from the recorded one. For example, if init recorded directory A and it is now B, B
     * is recorded and the notification runs once. A second event that still sees B does nothing.
     */
    private void onModuleInstalled(final String names, final int status) {
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        if (status != SplitInstallSessionStatus.INSTALLED) {
            return;
        }
        try {
            Log.d(TAG, "onModuleInstalled, module names:" + names + " INSTALLED");

            String newDir = mContext.getApplicationInfo().nativeLibraryDir;
            // If init never recorded a directory, this check is false, so nothing is notified.
            if (nativeLibraryDirPath != null &&
                !nativeLibraryDirPath.equals(newDir)) {

                nativeLibraryDirPath = newDir;

                reportEvent("AAB AppChange 2");

                if (!notifyOnAndroidMainThread) {

                    // Without a handler, for instance when init did not run on the UnityMain
                    // thread, the notification falls through and runs directly on the current
                    // thread.
                    if (unityH != null) {

                        unityH.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyUnityModuleInstalled(names);

                                reportEvent("AAB AppChange 3_0");
                            }
                        });

                        return;
                    }
                }

                notifyUnityModuleInstalled(names);

                reportEvent("AAB AppChange 3_1");
            }

        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "onModuleInstalled, Exception: " + e.toString());
            }
        }
    }

    /**
     * Runs two independent reflective steps, each in its own try, so a failure in the player-class
     * step does not stop the second step. Both steps do nothing when the context has been cleared
     * by fini.
     */
    private void notifyUnityModuleInstalled(final String moduleName) {
        if (mContext == null) {
            return;
        }

        try {
            String nativeLibraryDir = mContext.getApplicationInfo().nativeLibraryDir;
            Class<?> cl_c = Class.forName("com.unity3d.player.UnityPlayer");
            ClassLoader loader0 = cl_c.getClassLoader();
            Log.d(TAG, "notifyUnityModuleInstalled, PackageManager, module Names: " + moduleName
                            + "  UnityPlayer CL 0: " + loader0 + " nativeLibraryDir:" + nativeLibraryDir);
            do {
                try {

                    CLTools.install(loader0);

                } catch (Throwable e) {
                    Log.d(TAG, "notifyUnityModuleInstalled, CL install Exception:" + e.toString());
                }
            } while (false);
            Log.d(TAG, "notifyUnityModuleInstalled, PackageManager, module Names: " + moduleName
                            + "  UnityPlayer CL 1: " + loader0 + " nativeLibraryDir:" + nativeLibraryDir);

            // The no-argument static method may be non-public, which is why setAccessible is
            // called before invoking it with a null receiver.
            Method method = cl_c.getDeclaredMethod("notifyAABModuleInstall");
            method.setAccessible(true);
            method.invoke(null);

        } catch (Exception e) {
            Log.d(TAG, "notifyUnityModuleInstalled, PackageManager, module Name: " + moduleName + " Exception: " + e.toString());
        }

        try {
            Class<?> cl_c = Class.forName("com.bytedance.ttgame.module.crash.Inner");
            Method method = cl_c.getDeclaredMethod("reloadNativeLibraryDir", Context.class, String.class);
            // Passes the context and a null string to the static method looked up by that name.
            // Any failure is only logged.
            method.invoke(null, mContext, null);

        } catch (Exception e) {
            Log.d(TAG, "notifyUnityModuleInstalled, GPM, PackageManager, module Name: " + moduleName + " Exception: " + e.toString());
        }
    }

    /**
     * Does nothing unless init enabled reporting. The value goes to a static method looked up by
     * name, and any lookup or call failure is ignored.
     */
    private void reportEvent(String value) {
        if (!report) {
            return;
        }
        do {
            try {
                Class<?> cl_c = Class.forName("com.lanrevo.sdk.SDKReportClient");
                Method method = cl_c.getDeclaredMethod("SendError", String.class);
                method.invoke(null, value);

            } catch (Exception e) {

            }
        } while (false);
    }

    /**
     * Registered by init for ACTION_MY_PACKAGE_REPLACED. It notifies the AppChangeListener,
     * reports an event, and then calls onModuleInstalled with the fixed name "-Mock-" and status
     * INSTALLED, so the directory comparison runs.
     */
    private static class AppChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DynamicDelivery delivery = DynamicDelivery.mInstance;
            if (delivery == null) {
                return;
            }
            if (delivery.appChangeListener != null) {
                delivery.appChangeListener.onChange();
            }

            delivery.reportEvent("AAB AppChange 0");

            delivery.onModuleInstalled("-Mock-", SplitInstallSessionStatus.INSTALLED);
        }
    }

    /**
     * Prefix for the event sent when startInstall has successfully asked the platform to install a
     * module.
     */
    final private static String strAABInstallBegin = "AAB-i ";
}
