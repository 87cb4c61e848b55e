/*
 * Startup and relaunch activity that holds back entry into MobaGameUnityActivity until several
 * wait flags are clear, can load an extra dex on a background thread first, and then hands control
 * to the Unity activity with an integer tag. The startup path runs LoadDexFromAPK, then
 * onLoadDexCompleted (posted to the main looper), then CheckNextLoadStep, which calls
 * LoadAllPreFinished only when every wait flag is false. That step creates the focus handler,
 * parses the launch intent, and either kills the process or sends tag 400. Later intents go
 * through onNewIntent, which waits for any running dex load before onNewIntentCompleted dispatches
 * on the intent's tag. One shared mUnityStartRunable serves all these paths and runs only when
 * onWindowFocusChanged posts it after the window gains focus; once ShowErrorDialog sets
 * m_bIsApplicationCrashed, the guarded methods return early.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.privotix.unityplugin.ui.PromptDialog;
import com.lanrevo.sdk.SDKReportClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MobaGameMainActivity extends Activity {
    public static final String TAG = "MobaGameMainActivity";

    /**
     * Stores nothing: it only writes a debug log line when passed true, so it has no effect on
     * later behaviour.
     */
    public static void SetDebug(boolean isDebug) {
        if (isDebug)
            Log.d(TAG, "SetDebug: " + true);
    }

    protected Handler mkFinishHandler = null;
    /**
     * Handler that delays mUnityStartRunable. It stays null until LoadAllPreFinished creates it,
     * so any focus or new-intent code that runs before then skips scheduling.
     */
    protected Handler mkFocusTimeout = null;
    /**
     * Latest focus value from onWindowFocusChanged. The start runnable reads it when it runs, not
     * when it is posted.
     */
    protected boolean mHasFocus = false;
    /**
     * A single shared start action. createUnityStartRunable builds it only while this is null, and
     * both the runnable itself and killMe reset it to null.
     */
    protected Runnable mUnityStartRunable = null;
    protected int mThemeStyle = 0;
    /**
     * True from the start of LoadDexFromAPK until onLoadDexCompleted or LoadAllPreFinished clears
     * it. onNewIntent polls it from a background thread.
     */
    private boolean mIsLoadingDex = false;
    private Thread mLoadingDexThread = null;
    private Thread mAsyncNewIntentThread = null;
    /**
     * Together with the three fields below, this forms the gate in CheckNextLoadStep: startup
     * proceeds only when all four are false.
     */
    private boolean mNeedWaitDexLoad = false;
    protected boolean mNeedWaitExtrat = false;  //为true时，CheckNextLoadStep不会执行，游戏无法进入
    protected boolean mNeedWaitPercentFinished = false;
    protected boolean mNeedWaitSplashFinished = false;
    /**
     * Set by ShowErrorDialog and never cleared in this class. After that, the guarded methods
     * return at once, and lifecycle callbacks only call super.
     */
    protected boolean m_bIsApplicationCrashed = false;
    private boolean m_bIsErrorDialogShown = false;
    protected boolean m_bIsNoSpaceErrorShown = false;


    //override it for our text style
    protected int GetThemeStyle() {
        // Must run before ChechBackGroundTransparent, which passes mThemeStyle to setTheme. Until
        // this line runs, the field is 0.
        mThemeStyle = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
        return mThemeStyle;
    }

    //override it if we need
    protected boolean NeedImportDex() {
        // Returning false makes LoadDexFromAPK skip the loader thread and call onLoadDexCompleted
        // directly.
        return false;
    }

    protected void ShowErrorDialog(String reportErrorMsg) {
        // The crash flag is set before the duplicate check. Every call therefore disables the
        // guarded methods, even when a dialog is already on screen.
        m_bIsApplicationCrashed = true;
        // Only one error dialog at a time. The flag is cleared only when the user presses Exit.
        if (true == m_bIsErrorDialogShown) {
            return;
        }
        m_bIsErrorDialogShown = true;
        // A null message becomes empty text, so null is reported as "Show error dialog()".
        if (reportErrorMsg == null) {
            reportErrorMsg = "";
        }
        reportErrorMsg = "Show error dialog(" + reportErrorMsg + ")";
        final String finalMsg = reportErrorMsg;
        // Logging, reporting and dialog creation run on the UI thread because callers may be on
        // any thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Log.e(TAG, finalMsg);
                SDKReportClient.SendError(TAG + ", " + finalMsg);
                AlertDialog.Builder errorDlg = new AlertDialog.Builder(MobaGameMainActivity.this)
                    .setTitle("Main OOPS")
                    .setMessage("Please restart game")
                    .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface isAlertDialog, int currButton) {
                            m_bIsErrorDialogShown = false;
                            // Exit only finishes this activity. The crash flag stays set for as
                            // long as the instance lives.
                            finish();
                        }
                    });
                errorDlg.show();
            }
        });
    }

    public void ShowNoSpaceError(String reportErrorMsg) {
        // Unlike the error dialog, this flag is never reset here, so the no-space prompt appears
        // at most once per instance. It does not set m_bIsApplicationCrashed.
        if (true == m_bIsNoSpaceErrorShown) {
            return;
        }
        m_bIsNoSpaceErrorShown = true;
        if (reportErrorMsg == null) {
            reportErrorMsg = "";
        }
        reportErrorMsg = "Show no space error(" + reportErrorMsg + ")";
        final String finalMsg = reportErrorMsg;
        runOnUiThread(new Runnable() {
            public void run() {
                Log.e(TAG, finalMsg);
                SDKReportClient.SendError(TAG + ", " + finalMsg);
                final PromptDialog promptDialog = new PromptDialog(MobaGameMainActivity.this);
                promptDialog.setDialogType(4);
                promptDialog.setAnimationEnable(true);
                promptDialog.setContentText(R.string.SpaceTips);
                promptDialog.setPositiveListener(R.string.button_ok, new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        // The OK button opens the internal storage settings screen, dismisses the
                        // prompt, and then closes every activity in this task with finishAffinity.
                        Intent intent = new Intent("android.settings.INTERNAL_STORAGE_SETTINGS");
                        startActivity(intent);
                        dialog.dismiss();
                        finishAffinity();
                    }
                }).show();
            }
        });
    }

    //override it
    protected void LoadDexFromAPK() {
        // The subclass decides whether to load. With NeedImportDex false, the else branch
        // completes the step synchronously on the calling thread.
        mIsLoadingDex = NeedImportDex();
        if (Utile.isDebug())
            Log.d(TAG, "LoadDexFromAPK, begin, is loading dex: " + mIsLoadingDex);

        if (mIsLoadingDex) {
            // Blocks CheckNextLoadStep until onLoadDexCompleted or the 8 s watchdog clears it.
            mNeedWaitDexLoad = true;

            // If a loader thread already exists, no second one or watchdog is started.
            if (mLoadingDexThread == null) {
                try {
                    mLoadingDexThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Failures are caught inside the thread, so onLoadDexCompleted is
                            // still posted whether the load succeeds or throws.
                            try {
                                AddtionDexLoader.Load(MobaGameMainActivity.this, "AdditionDex.apk");
                                if (Utile.isDebug())
                                    Log.d(TAG, "LoadDexFromAPK, AddtionDexLoader Load Completed");
                            } catch (Throwable e) {
                                if (Utile.isDebug())
                                    Log.e(TAG, "LoadDexFromAPK, AddtionDexLoader Load Throwable: " + e.toString());
                            }
                            // Completion is posted to the main looper so the rest of startup runs
                            // on the UI thread.
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onLoadDexCompleted();
                                }
                            });
                        }
                    }, TAG + "-AsyncLoadingDex");

                    mLoadingDexThread.start();

                    // 检测 loadingDexThread 存活时间，控制时长为8s
                    Handler checkHandler = new Handler(Looper.getMainLooper());
                    // Watchdog: if mIsLoadingDex is still true 8000 ms after start, startup is
                    // released without waiting. The loader thread is not stopped, and its later
                    // completion still calls onLoadDexCompleted.
                    checkHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsLoadingDex) {
                                Log.e(TAG, "LoadDexFromAPK, loading for too long time");
                                SDKReportClient.SendError(TAG + ", " + "LoadDexFromAPK, loading for too long time");
                                // Only the wait flag is cleared here. mIsLoadingDex stays true, so
                                // onNewIntent keeps waiting on it until the thread finishes.
                                mNeedWaitDexLoad = false;
                                CheckNextLoadStep("LoadDexFromAPK");
                            }
                        }
                    }, 8000);
                }
                catch (Throwable e) {
                    if (Utile.isDebug())
                        Log.e(TAG, "LoadDexFromAPK, start Thread Throwable: " + e.toString());
                    // If the thread cannot be created or started, completion is signalled directly
                    // so startup is not held forever.
                    onLoadDexCompleted();
                }
            }
        }
        else {
            onLoadDexCompleted();
        }

        if (Utile.isDebug())
            Log.d(TAG, "LoadDexFromAPK, end");
    }

    @Override
    protected void	onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The exception handler is installed before any other setup, so failures in the remaining
        // onCreate steps reach it.
        ExceptionHandlerManager.SetDebug(Utile.isDebug());
        ExceptionHandlerManager.Install(this);
        Utile.checkAppReplacingState(this, true);
        GetThemeStyle();
        // Applies the theme that GetThemeStyle just chose and hides the system bars.
        ChechBackGroundTransparent();
        if (Utile.isDebug())
            Utile.LogDebug(TAG, "MobaGameMainActivity created");
    }

    /**
     * Final startup step. It is reached only from CheckNextLoadStep once no wait flag is set.
     */
    private void LoadAllPreFinished() {
        if (true == m_bIsApplicationCrashed) {
            return;
        }
        try {
            // Clears the dex state in case the watchdog released startup while mIsLoadingDex was
            // still true.
            mIsLoadingDex = false;
            mLoadingDexThread = null;
            // Both handlers bind to the looper of the calling thread. The shown callers reach here
            // through main-looper posts or the caller of LoadDexFromAPK.
            mkFinishHandler = new Handler();
            mkFocusTimeout = new Handler();
            ParseDeeplink();
            // The tag is read from the activity here, but onNewIntentCompleted reads it from the
            // intent.
            int tag = Utile.GetBuddleTag(this);
            Log.d(TAG, "LoadAllPreFinished, tag: " + tag);
            switch (tag) {
                // Tag 600 ends the process through killMe instead of starting Unity.
                case 600:
                    Log.w(TAG, "LoadAllPreFinished, call MAIN_KILL");
                    killMe();
                    break;
                default:
                    Log.d(TAG, "LoadAllPreFinished, call MAIN_START_UNITY");
                    // The runnable is only created here. It runs later, when onWindowFocusChanged
                    // posts it after focus is gained.
                    createUnityStartRunable("LoadAllPreFinished");
                    finishAndRemoveNoAvailableTask();
                    // Launches MobaGameUnityActivity with tag 400, forwarding the current intent.
                    Utile.SendTag2ActivityWithIntent(this, 400, MobaGameUnityActivity.class, getIntent());
                    break;
            }

            if (Utile.isDebug())
                Log.d(TAG, "LoadAllPreFinished, end");
        } catch (Throwable e) {
            // Any failure here triggers ShowErrorDialog, which sets the crash flag and stops
            // further startup.
            ShowErrorDialog("LoadAllPreFinished, Throwable: " + e.toString());
        }
    }

    /**
     * Shared completion point for the loader thread, its start failure, and the no-dex path.
     */
    private void onLoadDexCompleted() {
        mNeedWaitDexLoad = false;
        mIsLoadingDex = false;
        if (Utile.isDebug())
            Log.d(TAG, "----onLoadDexCompleted----");

        CheckNextLoadStep("onLoadDexCompleted");
    }

    /**
     * Gate that can be called several times. Each finishing step calls it, and only the call that
     * finds all four wait flags false proceeds. For example, if the dex has finished but
     * mNeedWaitSplashFinished is still true, it only logs; a later call after that flag is cleared
     * runs LoadAllPreFinished.
     */
    protected void CheckNextLoadStep(String tag) {
        if (tag == null) {
            tag = "";
        }
        if (false == mNeedWaitDexLoad && false == mNeedWaitExtrat && false == mNeedWaitSplashFinished && false == mNeedWaitPercentFinished) {
            if (Utile.isDebug())
                Utile.LogDebug(TAG, "CheckNextLoadStep, LoadAllPreFinished, tag: " + tag);
            LoadAllPreFinished();
        }
        else {
            // These branches only log which flags are still pending and change no state.
            if (true == mNeedWaitPercentFinished) {
                if (Utile.isDebug())
                    Log.d(TAG, "CheckNextLoadStep, mNeedWaitPercentFinished is true, tag: " + tag);
            }

            if (true == mNeedWaitDexLoad) {
                if (Utile.isDebug())
                    Log.d(TAG, "CheckNextLoadStep, mNeedWaitDexLoad is true, tag: " + tag);

            }

            if (true == mNeedWaitExtrat) {
                if (Utile.isDebug())
                    Log.d(TAG, "CheckNextLoadStep, mNeedWaitExtrat is true, tag: " + tag);
            }

            if (true == mNeedWaitSplashFinished) {
                if (Utile.isDebug())
                    Log.d(TAG, "CheckNextLoadStep, mNeedWaitSplashFinished is true, tag: " + tag);
            }
        }
    }

    /**
     * The base version always answers false, so tag 2000 always goes straight to the Unity start.
     * An override returning true makes onNewIntentCompleted return before dispatching.
     */
    protected boolean CheckNeedReExtractResources() {
        //Fill your code to check whether your resource is ready
        if (Utile.isDebug())
            Utile.LogDebug(TAG, "Wrong!!!!");
        return false;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        if (true == m_bIsApplicationCrashed) {
            return;
        }
        try {
            super.onNewIntent(intent);
            // Replaces the stored intent, so ParseDeeplink and the getIntent() forwarded to the
            // Unity activity see the new one.
            setIntent(intent);
            ChechBackGroundTransparent();
            if (Utile.isDebug())
                Log.d(TAG, "onNewIntent, begin, is loading dex: " + mIsLoadingDex);

            // Cancels any delayed start already scheduled, so it cannot fire with state from the
            // previous intent.
            if (mkFocusTimeout != null && mUnityStartRunable != null) {
                try {
                    mkFocusTimeout.removeCallbacks(mUnityStartRunable);
                }
                catch (Throwable e) {
                    if (Utile.isDebug())
                        Log.e(TAG, "onNewIntent, removeCallbacks, Throwable: " + e.toString());
                }
            }

            if (mIsLoadingDex) {
                // While one waiting thread exists, further new intents start no other thread.
                if (mAsyncNewIntentThread == null) {
                    try {
                        mAsyncNewIntentThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Polls every 100 ms for up to 500 rounds, about 50 s at most,
                                // then continues even if the dex is still loading.
                                for (int ii = 0; mIsLoadingDex && ii < 500; ++ii)
                                {
                                    if (Utile.isDebug())
                                        Log.d(TAG, "onNewIntent, waiting for AddtionDexLoader Load Complete...");

                                    try
                                    {
                                        Thread.sleep(100);
                                    }
                                    catch (Throwable e) {
                                        if (Utile.isDebug())
                                            Log.e(TAG, "onNewIntent, sleep Throwable: " + e.toString());
                                    }
                                }
                                final Handler handler = new Handler(Looper.getMainLooper());
                                // Posts to the main looper, so onNewIntentCompleted runs on the UI
                                // thread in both the waiting and non-waiting paths.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onNewIntentCompleted(intent);
                                    }
                                });
                            }
                        }, TAG + "-AsyncNewIntent");

                        mAsyncNewIntentThread.start();
                    }
                    catch (Throwable e) {
                        if (Utile.isDebug())
                            Log.e(TAG, "onNewIntent, start Thread Throwable: " + e.toString());
                        // If the waiting thread cannot start, the intent is handled at once
                        // without waiting.
                        onNewIntentCompleted(intent);
                    }
                }

            }
            else {
                onNewIntentCompleted(intent);
            }
            if (Utile.isDebug())
                Log.d(TAG, "onNewIntent, end");
        } catch (Throwable e) {
            ShowErrorDialog("onNewIntent, Throwable: " + e.toString());
        }
    }

    protected void onNewIntentCompleted(final Intent intent) {
        if (true == m_bIsApplicationCrashed) {
            return;
        }
        try {
            if (Utile.isDebug())
                Log.d(TAG, "onNewIntentCompleted, begin");

            // Clears the thread reference so the next onNewIntent can start a new waiting thread.
            mAsyncNewIntentThread = null;
            ParseDeeplink();
            PushNotification.getInstance().init(this);
            // Dispatch uses the tag carried by the intent passed in.
            int tag = Utile.GetBuddleTag(intent);
            if (Utile.isDebug())
                Log.d(TAG, "onNewIntentCompleted, tag 2: " + tag);

            if (tag == 2000) {
                if (true == CheckNeedReExtractResources()) {
                    if (Utile.isDebug())
                        Utile.LogDebug(TAG, "------wait ReExtractResources---");

                    // Returns before the switch, so no start runnable is created and Unity is not
                    // launched for this intent.
                    return;
                }
                else {
                    if (Utile.isDebug())
                        Utile.LogDebug(TAG, "Do not need extract");
                }
            }

            switch (tag) {
                // Tags 0 and 2000 take the same start path as unknown tags. The extra check only
                // adds a log line for 2000.
                case 0:
                case 2000:
                	if (tag == 2000) {
	                	if (Utile.isDebug())
	                        Log.w(TAG, "onNewIntentCompleted, tag: MobaGameActivityTags.UNITY_DESTROYED");
                	}
                	
					createUnityStartRunable("onNewIntentCompleted1");
					finishAndRemoveNoAvailableTask();
					Utile.SendTag2ActivityWithIntent(this, 400, MobaGameUnityActivity.class, getIntent());
					break;
                case 600:
                    if (Utile.isDebug())
                        Log.w(TAG, "onNewIntentCompleted, tag: MobaGameActivityTags.MAIN_KILL");

					// The kill is posted to the UI thread. If a posted start runnable runs first,
					// it reads the activity tag on its own.
					runOnUiThread(new Runnable() {
						 public void run() {
			                  killMe();
						 }
					    }
					);
					break;
                default:
                    // The range is exclusive: 30001 to 30099. For example, tag 30002 removes one
                    // notification and then sends 700. Tag 30050 matches none of the cases in
                    // PushNoticationProcess, so only tag 700 is sent.
                    if (tag > 30000 && tag < 30100) {
                        if (Utile.isDebug())
                            Log.w(TAG, "onNewIntentCompleted, tag: MobaGameActivityTags.MAIN_ALIVE_PUSH");

                        PushNoticationProcess(intent);
                        // Unlike the start path, tag 700 is sent without forwarding the intent,
                        // and no start runnable is created.
                        Utile.SendTag2Activity(this, 700, MobaGameUnityActivity.class);
                    }
                    else {
                        createUnityStartRunable("onNewIntentCompleted2");
                        finishAndRemoveNoAvailableTask();
                        Utile.SendTag2ActivityWithIntent(this, 400, MobaGameUnityActivity.class, getIntent());
                    }
                    break;
            }

            if (Utile.isDebug())
                Log.d(TAG, "onNewIntentCompleted, end");
        } catch (Throwable e) {
            ShowErrorDialog("onNewIntentCompleted, Throwable: " + e.toString());
        }
    }

    /**
     * The argument is used only for logging. If a runnable already exists, the call does nothing,
     * so the first caller's runnable is kept.
     */
    protected void createUnityStartRunable(String tag) {
        if (true == m_bIsApplicationCrashed) {
            return;
        }
        try {
            if (mUnityStartRunable == null) {
                if (Utile.isDebug())
                    Log.w(TAG, "createUnityStartRunable, from: " + tag);

                mUnityStartRunable = new Runnable() {
                    @Override
                    public void run() {
                        // Cancels any other pending copy and clears the field before acting, so
                        // one run consumes the action. A later focus gain will not repost it
                        // unless a new one is created.
                        if (mUnityStartRunable != null) {
                            mkFocusTimeout.removeCallbacks(mUnityStartRunable);
                            mUnityStartRunable = null;
                        }
                        
                        // The tag is re-read at run time, so a 600 set after scheduling still ends
                        // the process.
                        int tag = Utile.GetBuddleTag(MobaGameMainActivity.this);
                        if (Utile.isDebug())
                            Log.d(TAG, "createUnityStartRunable, mUnityStartRunable, tag: " + tag);
                        
                        if (tag == 600) {
                            Log.w(TAG, "createUnityStartRunable, mUnityStartRunable, tag: MobaGameActivityTags.MAIN_KILL");
                            killMe();
                        }
                        else {
                            final boolean hasFocus = mHasFocus;
                            Log.d(TAG, "createUnityStartRunable, mUnityStartRunable, hasFocus: " + hasFocus);
                            // Without focus, nothing happens, and because the field was cleared
                            // above, the start is dropped until a path creates a new runnable.
                            if (hasFocus) {
                            	// Utile.canRestart decides between relaunching the Unity activity
                            	// with tag 400 and ending the process.
                            	final boolean canRestart = Utile.canRestart(MobaGameMainActivity.this);
                            	Log.d(TAG, "createUnityStartRunable, mUnityStartRunable, canRestart: " + canRestart);
                            	if (canRestart) {
                            		finishAndRemoveNoAvailableTask();
		                        	Utile.SendTag2ActivityWithIntent(MobaGameMainActivity.this, 400, MobaGameUnityActivity.class, getIntent());
                            	}
                            	else {
                            		killMe();
                            	}
                            }
                        }
                    }
                };
            }
        } catch (Throwable e) {
            ShowErrorDialog("createUnityStartRunable, Throwable: " + e.toString());
        }
    }
    
    @Override
    public void	onStart() {
        // After a crash, super is still called because Android requires these lifecycle overrides
        // to call through to the superclass.
        if (true == m_bIsApplicationCrashed) {
            super.onStart();
            return;
        }
        try {
            super.onStart();
            if (Utile.isDebug())
                Log.d(TAG, "onStart");
        } catch (Throwable e) {
            ShowErrorDialog("onStart, Throwable: " + e.toString());
        }
    }

    @Override
    public void onResume() {
        if (true == m_bIsApplicationCrashed) {
            super.onResume();
            return;
        }
        try {
            super.onResume();
            if (Utile.isDebug())
                Log.d(TAG, "onResume");

            // Reapplies the theme and immersive flags each time the activity returns to the
            // foreground.
            ChechBackGroundTransparent();
        } catch (Throwable e) {
            ShowErrorDialog("onResume, Throwable: " + e.toString());
        }
    }
    
    @Override
    public void onPause() {
        if (true == m_bIsApplicationCrashed) {
            super.onPause();
            return;
        }
        try {
            super.onPause();
            if (Utile.isDebug())
                Log.d(TAG, "onPause");
        } catch (Throwable e) {
            ShowErrorDialog("onPause, Throwable: " + e.toString());
        }
    }

    @Override
    protected void	onDestroy() {
        if (true == m_bIsApplicationCrashed) {
            super.onDestroy();
            return;
        }
        try {
            super.onDestroy();
            if (Utile.isDebug())
                Log.d(TAG, "onDestroy");
        } catch (Throwable e) {
            ShowErrorDialog("onDestroy, Throwable: " + e.toString());
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (true == m_bIsApplicationCrashed) {
            return;
        }
        try {
            super.onWindowFocusChanged(hasFocus);
            if (Utile.isDebug())
                Log.d(TAG, "onWindowFocusChanged, hasFocus: " + hasFocus);

            // Stored even when extraction is pending, so the start runnable sees the latest focus
            // value.
            mHasFocus = hasFocus;
            // Scheduling waits while mNeedWaitExtrat is true. The start is then only posted by a
            // later focus gain.
            if (hasFocus && false == mNeedWaitExtrat) {
                ChechBackGroundTransparent();
                try {
                    if (mkFocusTimeout != null) {
                        if (mUnityStartRunable != null) {
                            // Remove-then-post keeps at most one pending copy and restarts the 500
                            // ms delay on each focus gain. For example, two gains 200 ms apart
                            // lead to a single run 500 ms after the second.
                            mkFocusTimeout.removeCallbacks(mUnityStartRunable);
                            mkFocusTimeout.postDelayed(mUnityStartRunable, 500);
                        }
                    }
                }
                catch (Throwable e) {
                    if (Utile.isDebug())
                        Utile.LogError(TAG, "onWindowFocusChanged, removeCallbacks, Throwable: " + e.toString());
                }
            }
        } catch (Throwable e) {
            ShowErrorDialog("onWindowFocusChanged, Throwable: " + e.toString());
        }
    }

    /**
     * Check Background Transparent by GameActivity
     */
    protected void ChechBackGroundTransparent(){
        if (true == m_bIsApplicationCrashed) {
            return;
        }
        try {
            // mThemeStyle is 0 until GetThemeStyle has run.
            setTheme(mThemeStyle);

            // Failures are only logged here, never routed to ShowErrorDialog, so a theme problem
            // does not mark the activity as crashed.
            dismissSystemBar(true);
        } catch (Throwable e) {
            Log.e(TAG, "ChechBackGroundTransparent, Throwable: " + e.toString());
        }
    }

    private void dismissSystemBar(boolean ForceDismiss) {
        if (true == m_bIsApplicationCrashed) {
            return;
        }
        try {
            // Version codes below 19 skip the immersive flags entirely.
            if (Utile.GetAndroidVersionCode() < 19) {
                return;
            }

            if (Utile.isDebug())
                Log.d(TAG, "dismissSystemBar, forceSet: " + ForceDismiss);

            // Forcing first resets the decor view to visible, so the flags below are applied again
            // even when they already match. Every shown caller passes true.
            if (ForceDismiss) {
                final View v = getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

            int currVisible = getWindow().getDecorView().getSystemUiVisibility();
            int selfVisible = getSystemUiVisibility();
            // Without forcing, the flags are written only when the current visibility differs from
            // the wanted set.
            if (selfVisible != currVisible || ForceDismiss) {
                final View v = getWindow().getDecorView();
                v.setSystemUiVisibility(getSystemUiVisibility());
            }
        } catch (Throwable e) {
            Log.e(TAG, "dismissSystemBar, Throwable: " + e.toString());
        }
    }

    protected void PushNoticationProcess(Intent intent) {
        if (true == m_bIsApplicationCrashed) {
            return;
        }
        try {
            // Called only from the 30001–30099 branch of onNewIntentCompleted, and it re-reads the
            // tag from the same intent.
            int tag = Utile.GetBuddleTag(intent);
            if (tag == 30001) {
                if (Utile.isDebug())
                    Log.d(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH");

                try {
                    Bundle bundle = intent.getExtras();
                    if (null == bundle) {
                        if (Utile.isDebug())
                            Log.w(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH, Bundle is null");

                        return;
                    }
                    HashMap<String, String> metaData = new HashMap<>();
                    // Each non-null extra is copied as its toString() form. An extra that throws
                    // is logged and skipped, and the rest still go through.
                    for (String key : bundle.keySet()) {
                        try {
                            Object data = bundle.get(key);
                            if (data != null) {
                                metaData.put(key, data.toString());
                            }
                        }
                        catch (Throwable e) {
                            if (Utile.isDebug())
                                Log.e(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH, metaData, Throwable: " + e.toString());
                        }
                    }
                    PushNotification.getInstance().createPushNotifacation(metaData);
                }
                catch (Throwable e) {
                    if (Utile.isDebug())
                        Log.e(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH, error: " + e.toString());
                }
            }
            else if (tag == 30002) {
                if (Utile.isDebug())
                    Log.d(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH_REMOVE");

                try {
                    Bundle bundle = intent.getExtras();
                    if (null == bundle) {
                        if (Utile.isDebug())
                            Log.w(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH_REMOVE, Bundle is null");

                        return;
                    }
                    // A missing PushName key passes null to removePushNotifacation.
                    String name = bundle.getString("PushName");
                    PushNotification.getInstance().removePushNotifacation(name);
                }
                catch (Throwable e) {
                    if (Utile.isDebug())
                        Log.e(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH_REMOVE, Throwable: " + e.toString());
                }
            }
            else if (tag == 30003) {
                if (Utile.isDebug())
                    Log.d(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH_REMOVE_ALL");

                try {
                    PushNotification.getInstance().removeAllNotifacation();
                }
                catch (Throwable e) {
                    if (Utile.isDebug())
                        Log.e(TAG, "PushNoticationProcess, MobaGameActivityTags.MAIN_ALIVE_PUSH_REMOVE_ALL, Throwable: " + e.toString());
                }
            }
        }
        catch (Throwable e) {
            // This outer catch only logs, so push handling errors never show the error dialog.
            Log.e(TAG, "PushNoticationProcess, Throwable: " + e.toString());
        }
    }

    protected void killMe() {
        if (true == m_bIsApplicationCrashed) {
            return;
        }
        try {
            // Utile.onExit runs before the activity and process are torn down.
            Utile.onExit(this);
            final Intent intent = this.getIntent();
            if (intent != null) {
                // Marks the stored intent with -1 under "__ACTIVITY_TAG_" before finishing.
                intent.putExtra("__ACTIVITY_TAG_", -1);
            }
            // Cancels any pending start so it cannot relaunch Unity after the kill.
            if (mkFocusTimeout != null && mUnityStartRunable != null) {
                mkFocusTimeout.removeCallbacks(mUnityStartRunable);
            }

            mUnityStartRunable = null;
            finish();
            try {
                // From SDK 30 on, the method stops after finish() and the process is not killed
                // here.
                if ( Build.VERSION.SDK_INT >= 30)
                    return;
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (Throwable e) {
                Log.e(TAG, "killMe, killProcess, Throwable: " + e.toString());
                // If killProcess throws, System.exit is skipped.
                return;
            }
            try {
                System.exit(0);
            } catch (Throwable e) {
                Log.e(TAG, "killMe, exit, Throwable: " + e.toString());
            }
        } catch (Throwable e) {
            ShowErrorDialog("killMe, Throwable: " + e.toString());
        }
    }
	
	protected void finishAndRemoveNoAvailableTask() {
        if (true == m_bIsApplicationCrashed) {
            return;
        }
        try {
            // getAppTasks and finishAndRemoveTask need SDK 21, so older versions skip the cleanup.
            if (Build.VERSION.SDK_INT < 21) {
                return;
            }
            try {
                ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> appTasks = manager.getAppTasks();
                List<ActivityManager.AppTask> taskList = null;
                for (ActivityManager.AppTask task : appTasks) {
                    // Tasks with no original activity are skipped before the package comparison.
                    if (null == task.getTaskInfo().origActivity) {
                        continue;
                    }
                    if (task.getTaskInfo().origActivity.getPackageName().equals(MobaGameMainActivity.this.getPackageName())) {
                        if (null == taskList) {
                            taskList = new ArrayList<ActivityManager.AppTask>();
                        }

                        taskList.add(task);
                    }
                }

                if (taskList != null) {
                    // Every matching task except the last in list order is removed. For example,
                    // with three matching tasks [A, B, C], A and B are finished and removed and C
                    // is kept; with one match, nothing is removed.
                    for (int ii = 0; ii < taskList.size() - 1; ++ii) {
                        try {
                            // Each removal has its own catch, so one failure does not stop the
                            // others.
                            taskList.get(ii).finishAndRemoveTask();
                        }
                        catch (Throwable e) {
                            if (Utile.isDebug())
                                Log.e(TAG, "finishAndRemoveNoAvailableTask, finishAndRemoveTask, Throwable: " + e.toString());
                        }
                    }
                }
            }
            catch (Throwable e) {
                if (Utile.isDebug())
                    Log.e(TAG, "finishAndRemoveNoAvailableTask, Throwable: " + e.toString());
            }
        } catch (Throwable e) {
            ShowErrorDialog("finishAndRemoveNoAvailableTask, Throwable: " + e.toString());
        }
    }

    /*
    * 解析启动 intent 中的 deeplink、通知及 extras
    */
    private void ParseDeeplink() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            // Without a data URI, the static deep link keeps whatever value it held before.
            if (data != null) {
                SetDeepLinkUrl(data.toString());
            }
            // notification
            Bundle bundle = intent.getBundleExtra("NotificationClickReceiver-bundle");
            String ext = "";
            if (bundle != null) {
                String name = bundle.getString("name", "");
                String endTime = bundle.getString("end_time", "");
                String testId = bundle.getString("test_id", "");
                String sponsored=bundle.getString("usr_label","");
                PushNotification.getInstance().setLaunchNotification(name);
                if (Utile.isDebug())
                    Utile.LogDebug("NotificationClickReceiver","MobaGameMainActivity, ParseDeeplink, hasExtra, name: " + name + ", test_id:" + testId + ", end_time:" + endTime+", usr_label:"+sponsored);
                // Reports the launch with a fixed field pattern and the constant "1", along with
                // the name, test id, end time and usr_label from the bundle.
                PushNotification.PushReporter.report(this, name, "|0|0|0|1|0|", testId, "1", endTime,sponsored);
            }
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Set<String> keys = extras.keySet();
                if (keys.size() > 0)
                {
                    Map<String, String> values = new HashMap<String, String>();
                    for (String key : keys) {
                        if (Utile.isDebug())
                            Log.d(TAG, "ParseDeeplink, extras, key: " + key + ", value: " + extras.get(key));

                        try {
                            // A key whose value is null throws on toString and is logged and
                            // skipped. Nested bundles, including the notification one, are stored
                            // as their toString form.
                            values.put(key, extras.get(key).toString());
                        }
                        catch (Throwable e) {
                            if (Utile.isDebug())
                                Utile.LogError(TAG, "ParseDeeplink, extras, Throwable: " + e.toString());
                        }
                    }
                    try {
                        // The map becomes one flat JSON object of strings. If there are no extras,
                        // or the conversion fails, ext stays "".
                        JSONObject jsonObj = new JSONObject(values);
                        ext = jsonObj.toString();
                    } catch (Throwable e) {
                        if (Utile.isDebug())
                            Utile.LogError(TAG, "ParseDeeplink, extras, JSONObject, Throwable: " + e.toString());
                    }
                }
            }
            // Called for every non-null intent, so the launch extras are overwritten each time the
            // intent is parsed, with "" when there are none.
            PushNotification.getInstance().setLaunchExtras(ext);
        }
    }

     /**
      * Static, so the value is shared by all instances and survives the activity being finished
      * and recreated while the process lives.
      */
     public static String GetDeepLinkUrl() {
        return mDeepLinkUrl;
     }

     public static void SetDeepLinkUrl(String deepLinkUrl) {
        // Null is stored as given but not logged.
        if (deepLinkUrl != null)
           Utile.LogDebug("AdjustHelper", "MobaGameMainActivity, SetDeepLinkUrl: " + deepLinkUrl);
        mDeepLinkUrl = deepLinkUrl;
     }

    /**
     * Starts as "" until a launch intent with a data URI sets it.
     */
    private static String mDeepLinkUrl = "";

    private int getSystemUiVisibility() {
        // Flags for sticky immersive fullscreen: content laid out behind the status and navigation
        // bars, with both bars hidden. dismissSystemBar compares the decor view's current flags
        // against this value.
        return  View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
}
