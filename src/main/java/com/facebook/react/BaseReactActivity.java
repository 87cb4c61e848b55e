/*
 * Hosts one React Native screen inside an Android activity that subclasses complete. The module
 * names, bundle names, fallback URL and page parameters come from the launching intent, or from
 * the saved instance state after recreation. onCreate hands this data to BRNLayoutInit, which
 * fills the ReactRootView and supplies the ReactInstanceManager that the lifecycle, key, back,
 * new-intent and activity-result callbacks then forward to. When the intent carries binder data
 * for a separate process, that link is set up before any layout work. The activity also keeps the
 * window immersive, registers with BRNWindowManager and the floating debug button, and can follow
 * the accelerometer through an inner Handler to rotate the screen.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bytedance.react.framework.R;
import com.bytedance.react.framework.core.BRNLayoutInit;
import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.react.framework.core.BRNWindowManager;
import com.bytedance.react.framework.core.DebugOptionsDialog;
import com.bytedance.react.framework.core.FloatingViewManager;
import com.bytedance.react.framework.core.IBRNWindow;
import com.bytedance.react.framework.core.ICoreData;
import com.bytedance.react.framework.core.IIPCSendMsg;
import com.bytedance.react.framework.core.ProcessUtils;
import com.bytedance.react.framework.core.WindowStateManager;
import com.bytedance.ttgame.module.rn.RNBaseServiceModule;
import com.bytedance.ttgame.module.rn.UnityRegisterManager;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.devsupport.DoubleTapReloadRecognizer;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import g.ugg.internal.BRNBundleTracer;
import app.zalrolio.internal.FloatingView;
import app.zalrolio.internal.FloatingViewListener;
import app.zalrolio.internal.BundleReporter;
import g.ugg.internal.WindowAdapter;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

public abstract class BaseReactActivity extends Activity
    implements IBRNWindow, DefaultHardwareBackBtnHandler, PermissionAwareActivity {

  /**
   * Intent extra key, and also the key inside that extra's Bundle, under which the binder for
   * independent-process core data arrives.
   */
  public static final String KEY_CORE_DATA = "core_data";
  private static final String TAG = "gumiho";
  /**
   * 子进程数据，IIPCSendMsg 接口
   */
  public static IIPCSendMsg ipcSendMsgBp;

  /**
   * Values of the autoRotate page parameter: "1" allows only the two portrait orientations, "2"
   * only the two landscape ones and "3" all four, while "0" or a missing value turns sensor
   * rotation off.
   */
  private static final String AUTO_ROTATE_PORTRAIT = "1";
  private static final String AUTO_ROTATE_LANDSCAPE = "2";
  private static final String AUTO_ROTATE_FULL = "3";
  private static final String AUTO_ROTATE = "autoRotate";
  /**
   * mComponentName is passed to setupLayout both as the first and the last argument;
   * mComponentModule also serves as the default bundleName.
   */
  protected String mComponentName = "";
  protected Bundle mComponentParams = null;
  protected String mComponentModule = "";
  protected ReactRootView mReactRootView;
  /**
   * The value "1" makes onCreate open mFallBackUrl in a web view and finish; an empty or missing
   * value is normalised to "2".
   */
  protected String degrade = "2";
  protected String mFallBackUrl = "";
  private AtomicBoolean mAtomicBoolean = new AtomicBoolean(false);
  /**
   * Set when the degrade path finishes the activity, so onCreate returns after inflating the
   * layout and never builds the React view.
   */
  private boolean mIsNeedReturnOnCreate = false;
  /**
   * Cached lazily from mBRNLayoutInit by getReactInstanceManager and null until the layout creates
   * one, in which case the forwarding callbacks fall back to plain Activity behaviour.
   */
  private ReactInstanceManager mReactInstanceManager;
  private DoubleTapReloadRecognizer mDoubleTapReloadRecognizer =
          new DoubleTapReloadRecognizer();
  /**
   * 1代表显示导航栏，其他值代表隐藏导航栏
   */
  private String showNavigation = "0";
  private BRNLayoutInit mBRNLayoutInit;
  /**
   * Holds a permission-result delivery built in onRequestPermissionsResult; onResume runs it once
   * and then clears it.
   */
  private com.facebook.react.bridge.Callback mPermissionsCallback;
  private PermissionListener mPermissionListener;
  /**
   * Launch source from the "fromWhere" extra, default 1, passed to setupLayout and kept across
   * recreation.
   */
  private int mode = 1;

  @Nullable
  protected String getMainComponentName() {
    return mComponentName;
  }

  String getComponentModule() {
    return mComponentModule;
  }
  @Override
  public void setRequestedOrientation(int requestedOrientation) {
    super.setRequestedOrientation(requestedOrientation);

  }

  /**
   * Reapplies the system UI flags each time the window regains focus, so the bars stay hidden
   * after focus returns from another window.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      setFullScreen(this, showNavigation);
    }
  }

  /**
   * Calls SplitCompat.install on the application and installActivity on this activity by
   * reflection, so split-module code and resources can load when the Play Core library is present;
   * if the class or methods are absent, the exception is logged and startup continues.
   */
  public static void checkInject(Activity activity) {
    try {
      Log.w("AabUtil", "check init");
      Class<?> splitCompat = Class.forName("com.google.android.play.core.splitcompat.SplitCompat");
      Method install = splitCompat.getDeclaredMethod("install", Context.class);
      install.invoke(null, activity.getApplication());
      Method installActivity = splitCompat.getDeclaredMethod("installActivity", Context.class);
      installActivity.invoke(null, activity);
    } catch (Exception e) {
      e.printStackTrace();
      Log.w("AabUtil", "checkInject(" + activity + ") didn't find SplitCompat");
    }
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Runs before super.onCreate and before any layout or class from a split module is touched.
    checkInject(this);

    // Set before super.onCreate so the window starts without a status bar.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(savedInstanceState);
    WindowAdapter.getInstance().adapt(getWindow());
    // Must come before the intent data is read and the layout is built, because it installs the
    // core data and callbacks that BRNManager uses in a child process.
    mayInitForIndependentProcess();
    // A null state means a fresh launch read from the intent; otherwise the fields written by
    // onSaveInstanceState are restored and the page open is reported with a new start time.
    if (savedInstanceState == null) {
      getIntentData();
    } else {
      restoreParamsFromBundle(savedInstanceState);
      // Activity因故销毁重建加载路由公参上报
      if (mComponentParams != null) {
          BundleReporter.reportOpenUrl(mComponentParams.getString("rnUrl"), getComponentModule(),
                  mComponentParams.getString("moduleVersion"), mComponentParams.getString("rnSceneType", "0.0"),1);
        // Resets the start time so that page timing passed to BRNLayoutInit counts from this
        // recreation rather than from the first launch.
        mComponentParams.putLong("rnPageStartTime", System.currentTimeMillis());
      }
    }
    // Any value other than "0" turns on hardware acceleration, e.g. "1" or "true"; a missing key
    // reads as "0".
    hardwareAcc = !mComponentParams.getString("hardwareAccelerated", "0").equals("0");
    if (hardwareAcc) {
      Log.d("gumiho", "switch on hardware acceleration");
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }
    // Registered before the degrade check, so removeWindow in onDestroy pairs with it even when
    // the activity finishes at once.
    BRNWindowManager.addWindow(this);
    // Degrade path: the fallback URL is traced and opened only if one is given, then the activity
    // finishes; the layout and close button are still set up below before the early return on
    // mIsNeedReturnOnCreate.
    if ("1".equals(degrade)) {
      mIsNeedReturnOnCreate = true;
      if (!TextUtils.isEmpty(mFallBackUrl)) {
        BRNBundleTracer.traceDegrade(-2, "degrade h5");
        BRNManager.newInstance().showWebView(this, mFallBackUrl, "", false);
      }
      finish();
    }
    setContentView(R.layout.activity_base_rn);
    // The floating debug button opens DebugOptionsDialog; choosing option 1 asks the layout for
    // its debug menu, and nothing happens while mBRNLayoutInit is still null.
    FloatingViewManager.getInstance().initFloatingView(getWindowToken(), getWindow(), new FloatingViewListener() {
      @Override
      public void onClick(FloatingView view) {
        DebugOptionsDialog.show(BaseReactActivity.this, new DebugOptionsDialog.OptionSelectListener() {
          @Override
          public void onOptionsSelect(int selectOption) {
            if (selectOption == 1 && mBRNLayoutInit != null) {
              mBRNLayoutInit.showDebugOption();
            }
          }
        });

      }

      @Override
      public void onRemove(FloatingView view) {
      }
    });
    // showNavigation must be set before the first setFullScreen call, because onWindowFocusChanged
    // and onResume reuse it.
    showNavigation = "0";
    if (this.mComponentParams != null) {
      showNavigation = this.mComponentParams.getString("showNavigation", "0");
    }
    setFullScreen(this, showNavigation);
    mReactRootView = findViewById(R.id.rrv_root);
    findViewById(R.id.rn_close_iv).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    if (mIsNeedReturnOnCreate) {
      return;
    }
    // A ShowClose value of true reveals the close button. Any autoRotate other than "0" registers
    // an accelerometer listener at UI rate that feeds mChangeOrientationHandler; nothing is
    // registered when there is no sensor service or accelerometer.
    if (this.mComponentParams != null) {
      if (this.mComponentParams.getBoolean("ShowClose")) {
        findViewById(R.id.rn_close_iv).setVisibility(View.VISIBLE);
      }
      if (!"0".equals(this.mComponentParams.getString(AUTO_ROTATE, "0"))) {
        mChangeOrientationHandler = new ChangeOrientationHandler(this);
        SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sm != null) {
          Sensor s = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
          if (s != null) {
            mOrientationSensorListener = new OrientationSensorListener(mChangeOrientationHandler);
            sm.registerListener(mOrientationSensorListener, s, SensorManager.SENSOR_DELAY_UI);
          }
        }
      }
    }
    // Order matters: the fallback URL, root view, RN URL, scene type and start time must be set
    // before setupLayout loads the bundle into mReactRootView, and the instance manager can only
    // be read afterwards.
    mBRNLayoutInit = new BRNLayoutInit(false, BaseReactActivity.this);
    mBRNLayoutInit.setFallBackUrl(mFallBackUrl);
    mBRNLayoutInit.setRootView(mReactRootView);
    if (this.mComponentParams != null) {
      mBRNLayoutInit.setRNUrl(mRNUrl);
      mBRNLayoutInit.setSceneType(mComponentParams.getString("rnSceneType", "0"));
      mBRNLayoutInit.setRNPageStartTime(
              mComponentParams.getLong("rnPageStartTime", System.currentTimeMillis()));
    }

    mBRNLayoutInit.setupLayout(getMainComponentName(), getComponentModule(), bundleName, commonBundle, commonInfo, mode, this, mComponentParams, getMainComponentName());
    mReactInstanceManager = mBRNLayoutInit.getReactInstanceManager();
  }

  /**
   * Acts only when ProcessUtils reports independent-process support and the intent carries
   * KEY_CORE_DATA. It wraps the binder as an ICoreData proxy, hands it to BRNManager and
   * UnityRegisterManager, and registers a callback through which the other process pushes events
   * into this activity's React context.
   */
  private void mayInitForIndependentProcess() {
    Intent intent = getIntent();
    if (ProcessUtils.supportIndependentProcess() && intent.hasExtra(KEY_CORE_DATA)) {
      Log.d(TAG, "has data for independent process.");
      Bundle bundle = intent.getBundleExtra(KEY_CORE_DATA);
      ICoreData coreData = ICoreData.Stub.asInterface(bundle.getBinder(KEY_CORE_DATA));
      try {
        Log.d(TAG, "did: " + coreData.getServerDeviceId());
        BRNManager.newInstance().setExtendCallBack(new ProcessUtils.IndependentProcessExtendAPI(
                this.getApplication()));
        BRNManager.setCoreDataShadow(coreData);
        BRNManager.setAppInIndependentProcess(this.getApplication());
        UnityRegisterManager.setSubProcCoreData(coreData);
        // Incoming IPC messages go to RNBaseServiceModule, with a null param replaced by an empty
        // string; the window token selects the target window.
        coreData.setIPCSendMsgBp(new IIPCSendMsg.Stub() {
          @Override
          public void sendMsgToRN(String rnWindowToken, String eventName, String param) {
            RNBaseServiceModule.getInstance().sendEventToRN(BaseReactActivity.this, eventName,
                    param == null ? "" : param,
                    rnWindowToken);
          }
        });
        // Any remote or setup failure in this block is logged and swallowed, so the activity goes
        // on loading with whatever state was set before the failure.
        ProcessUtils.initForIndependentProcess();
        // For two fixed package names, a toast shows the current process name.
        if (getPackageName().equals("com.gumiho.demo") || getPackageName().equals("com.DefaultCompany.unitynguidemo")) {
          Toast.makeText(this, "拉起子进程，进程名: " + ProcessUtils.getCurrentProcName(), Toast.LENGTH_LONG).show();
        }
      } catch (Exception e) {
        e.printStackTrace();
        Log.d(TAG, "exception on fetch binder.");
      }
    } else {
      Log.d(TAG, "no independent process info");
    }
  }

  /**
   * Fetches the manager lazily because it may not exist at onCreate time; it returns null before
   * the layout is built or on the degrade path.
   */
  public ReactInstanceManager getReactInstanceManager() {
    if (mReactInstanceManager == null && mBRNLayoutInit != null) {
      mReactInstanceManager = mBRNLayoutInit.getReactInstanceManager();
    }
    return mReactInstanceManager;
  }

  /**
   * A showNavigation of "1" keeps the navigation bar; any other value, including null, hides it
   * with immersive-sticky flags.
   */
  public static void setFullScreen(Activity loactiity, String showNavigation) {
    Window window = loactiity.getWindow();
    boolean isNeedFullScreen = "1".equals(showNavigation);
    if (!isNeedFullScreen) {
      WindowManager.LayoutParams params = window.getAttributes();
      params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      window.setAttributes(params);
    }

    // From API 21 the translucent flags are cleared and the layout flags let content extend under
    // the bars; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the transparent bar colours to
    // take effect.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

      int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
      if (!isNeedFullScreen) {
        flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      }

      window.getDecorView().setSystemUiVisibility(flag);

      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.TRANSPARENT);
      window.setNavigationBarColor(Color.TRANSPARENT);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      if (!isNeedFullScreen) {
        int flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.getDecorView().setSystemUiVisibility(flag);
      }
    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      if (!isNeedFullScreen) {
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
      }
    }
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  /**
   * Reads the launch extras and fills in defaults for blank or missing values: degrade "2", window
   * token "", bundleName taken from the module name, commonBundle "", mode 1 and rnUrl "". A
   * missing ParamBundle becomes an empty Bundle; with no intent, nothing is set.
   */
  private void getIntentData() {
    Intent intent = getIntent();
    if (null == intent) {
      return;
    }

    mComponentName = intent.getStringExtra("rctModule");
    mComponentModule = intent.getStringExtra("rctModuleName");
    degrade = intent.getStringExtra("degrade");
    degrade = TextUtils.isEmpty(degrade) ? "2" : degrade;
    mFallBackUrl = intent.getStringExtra("fallbackurl");
    mComponentParams = intent.getBundleExtra("ParamBundle");
    if (null == mComponentParams) {
      mComponentParams = new Bundle();
    }

    // The window token comes from windowId inside the page parameters, not from a top-level extra,
    // yet onSaveInstanceState stores it at top level.
    mWindowToken = mComponentParams.getString("windowId");
    if (TextUtils.isEmpty(mWindowToken)) {
      mWindowToken = "";
    }
    bundleName = intent.getStringExtra("bundleName");
    if (TextUtils.isEmpty(bundleName)) {
      bundleName = getComponentModule();
    }
    commonBundle = intent.getStringExtra("commonBundle");
    if (TextUtils.isEmpty(commonBundle)) {
      commonBundle = "";
    }
    mode = intent.getIntExtra("fromWhere", 1);
    commonInfo = intent.getBundleExtra("commonInfo");
    mRNUrl = intent.getStringExtra("rnUrl");
    if (mRNUrl == null) {
      mRNUrl = "";
    }
  }

  /**
   * The PAUSE state is sent to JS before super.onPause and before the React host pauses, while
   * RESUME is sent only after super.onResume.
   */
  @Override
  protected void onPause() {
    WindowStateManager.sendStateToRN(getWindowToken(), WindowStateManager.WindowState.PAUSE);

    super.onPause();

    ReactInstanceManager instanceManager = getReactInstanceManager();
    if (instanceManager != null) {
      instanceManager.onHostPause(this);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    WindowStateManager.sendStateToRN(getWindowToken(), WindowStateManager.WindowState.RESUME);
    setFullScreen(this, showNavigation);
    ReactInstanceManager instanceManager = getReactInstanceManager();
    if (instanceManager != null) {
      instanceManager.onHostResume(this, this);
    }
    // Permission results are delivered here rather than in onRequestPermissionsResult, once the
    // activity and the React host have resumed.
    if (mPermissionsCallback != null) {
      mPermissionsCallback.invoke();
      mPermissionsCallback = null;
    }
  }


  /**
   * Teardown runs in this order: floating view, window registration, sensor listener, queued
   * rotation messages, then the layout.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    FloatingViewManager.getInstance().destroyFloatingView(getWindowToken(), getWindow());
    BRNWindowManager.removeWindow(this);
    SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
    if (sm != null && mOrientationSensorListener != null) {
      Sensor s = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      if (s != null) {
        sm.unregisterListener(mOrientationSensorListener, s);
      }
    }
    if (mChangeOrientationHandler != null) {
      // Dropping pending message 1008 and the activity reference stops a late sensor message from
      // changing the orientation of a destroyed activity.
      mChangeOrientationHandler.removeMessages(1008);
      mChangeOrientationHandler.setActivity(null);
    }
    if (mBRNLayoutInit != null) {
      mBRNLayoutInit.ondestory(this);
    }
  }

  /**
   * For every request code, the result goes to React first and then to BRNManager's share
   * handling.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    ReactInstanceManager instanceManager = getReactInstanceManager();
    if (instanceManager != null) {
      instanceManager.onActivityResult(this, requestCode, resultCode, data);
    }
    BRNManager.newInstance().handleShareResultOnActivityResult(requestCode, resultCode, data);
  }

  /**
   * In debug mode the fast-forward key-down is tracked so that the system can report a long press
   * to onKeyLongPress; other keys keep their default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (getReactInstanceManager() != null && BRNManager.newInstance().isDebug()) {
      if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
        event.startTracking();
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * In debug mode Menu opens the React dev options, and a double R tap recognised by
   * DoubleTapReloadRecognizer reloads the JS bundle.
   */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    ReactInstanceManager instanceManager = getReactInstanceManager();
    if (instanceManager != null && BRNManager.newInstance().isDebug()) {
      if (keyCode == KeyEvent.KEYCODE_MENU) {
        instanceManager.showDevOptionsDialog();
        return true;
      } else if (Assertions.assertNotNull(mDoubleTapReloadRecognizer)
              .didDoubleTapR(keyCode, getCurrentFocus())) {
        instanceManager.getDevSupportManager().handleReloadJS();
        return true;
      }
    }

    return super.onKeyUp(keyCode, event);
  }

  @Override
  public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    ReactInstanceManager instanceManager = getReactInstanceManager();
    if (instanceManager != null && BRNManager.newInstance().isDebug()) {
      if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
        instanceManager.showDevOptionsDialog();
        return true;
      }
    }
    return super.onKeyLongPress(keyCode, event);
  }

  /**
   * The React instance passes back presses to JS, and when JS does not handle one, React calls
   * invokeDefaultOnBackPressed to run the normal Activity behaviour; without an instance, the
   * default runs at once.
   */
  @Override
  public void onBackPressed() {
    ReactInstanceManager instanceManager = getReactInstanceManager();
    if (instanceManager != null) {
      instanceManager.onBackPressed();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void invokeDefaultOnBackPressed() {
    super.onBackPressed();
  }

  /**
   * When an instance exists the intent goes only to React and super.onNewIntent is skipped;
   * getIntent still returns the launch intent.
   */
  @Override
  public void onNewIntent(Intent intent) {
    ReactInstanceManager instanceManager = getReactInstanceManager();
    if (instanceManager != null) {
      instanceManager.onNewIntent(intent);
    } else {
      super.onNewIntent(intent);
    }

  }

  public abstract void hideBottomUIMenu();

  /**
   * Mirrors getIntentData for a saved state: page parameters come from "rctModuleParams" and
   * windowId from the top level, and a missing fromWhere reads as 0 rather than 1.
   */
  private void restoreParamsFromBundle(Bundle bundle) {
    if (null == bundle) {
      return;
    }

    mComponentName = bundle.getString("rctModule");
    mComponentModule = bundle.getString("rctModuleName");
    degrade = bundle.getString("degrade");
    degrade = TextUtils.isEmpty(degrade) ? "2" : degrade;
    mFallBackUrl = bundle.getString("fallbackurl");
    mComponentParams = bundle.getBundle("rctModuleParams");
    if (null == mComponentParams) {
      mComponentParams = new Bundle();
    }
    mWindowToken = bundle.getString("windowId", "");
    mRNUrl = bundle.getString("rnUrl", "");
    commonInfo = bundle.getBundle("commonInfo");
    mode = bundle.getInt("fromWhere");
    commonBundle = bundle.getString("commonBundle", "");
    bundleName = bundle.getString("bundleName", "");

    if (TextUtils.isEmpty(bundleName)) {
      bundleName = mComponentModule;
    }
  }


  /**
   * Runs after onStart and reapplies the same fields that onCreate has already restored from this
   * Bundle.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    restoreParamsFromBundle(savedInstanceState);
  }

  /**
   * Keys must match restoreParamsFromBundle; the fields are written before super so the saved view
   * state goes into the same Bundle.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putString("rctModule", mComponentName);
    outState.putString("rctModuleName", mComponentModule);
    outState.putBundle("rctModuleParams", mComponentParams);
    outState.putString("degrade", degrade);
    outState.putString("fallbackurl", mFallBackUrl);
    outState.putString("windowId", mWindowToken);
    outState.putString("rnUrl", mRNUrl);
    outState.putBundle("commonInfo", commonInfo);
    outState.putInt("fromWhere", mode);
    outState.putString("commonBundle", commonBundle);
    outState.putString("bundleName", bundleName);
    super.onSaveInstanceState(outState);
  }

  /**
   * Keeps the listener for the result; below API 23 no request is made, so the listener is never
   * called.
   */
  @Override
  public void requestPermissions(
          String[] permissions,
          int requestCode,
          PermissionListener listener) {
    mPermissionListener = listener;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M /* 23 */) {
      this.requestPermissions(permissions, requestCode);
    }
  }

  /**
   * Wraps the result in a callback for onResume to run. The listener is dropped only when it
   * returns true, so one that returns false stays for later results.
   */
  @Override
  public void onRequestPermissionsResult(
          final int requestCode,
          final String[] permissions,
          final int[] grantResults) {
    mPermissionsCallback = new com.facebook.react.bridge.Callback() {
      @Override
      public void invoke(Object... args) {
        if (mPermissionListener != null
                && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
          mPermissionListener = null;
        }
      }
    };
  }

  /**
   * Percent-encodes as UTF-8, e.g. "a b&c" gives "a+b%26c"; null or empty input and any encoding
   * failure return the input unchanged.
   */
  private String urlEncode(String data) {
    if (!TextUtils.isEmpty(data)) {
      try {
        return URLEncoder.encode(data, "UTF-8");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return data;

  }

  /**
   * Bundle name, shared bundle name and shared info passed to setupLayout, set by getIntentData or
   * restoreParamsFromBundle.
   */
  private String bundleName;
  private String commonBundle;
  private Bundle commonInfo;
  private boolean hardwareAcc;
  private String mRNUrl;

  @Override
  public void close() {
    finish();
  }

  private String mWindowToken = "";

  /**
   * Empty until the page parameters supply windowId; it identifies this window for state events
   * and the floating view.
   */
  @Override
  public String getWindowToken() {
    return mWindowToken;
  }

  /**
   * Emits a device event to JS; the event is silently dropped before the layout and root view
   * exist or before the React context has been created.
   */
  @Override
  public void sentMessageToRN(String name, String data) {
    if (mBRNLayoutInit == null || mReactRootView == null) {
      return;
    }
    ReactInstanceManager instanceManager = getReactInstanceManager();
    if (instanceManager == null) {
      return;
    }
    ReactContext context = instanceManager.getCurrentReactContext();
    if (context == null) {
      return;
    }
    context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(name, data);
  }

  @Override
  public String getRNUrl() {
    return mRNUrl;
  }

  /**
   * Parses rnSceneType as an int, with 0 for missing params or non-integer text: "3" gives 3,
   * while "0.0" or "abc" gives 0.
   */
  @Override
  public int getType() {
    int type = 0;
    if (mComponentParams != null) {
      String typeString = mComponentParams.getString("rnSceneType", "0");
      try {
        type = Integer.parseInt(typeString);
      } catch (NumberFormatException n) {
      }
    }
    return type;
  }

  @Override
  public String getInGameId() {
    String inGameId = "";
    if (mComponentParams != null) {
      inGameId = mComponentParams.getString("inGameID", "");
    }
    return inGameId;
  }

  /**
   * Fixed answers to the IBRNWindow contract: there is no parent callback id, back, show and hide
   * requests are not handled, and the window always reports itself as shown.
   */
  @Override
  public String getParentWindowCallbackID() {
    return "";
  }

  @Override
  public boolean onBackPress() {
    return false;
  }

  @Override
  public boolean hide() {
    return false;
  }

  @Override
  public void showWindow(Activity activity) {

  }

  @Override
  public boolean show() {
    return false;
  }


  @Override
  public boolean isShow() {
    return true;
  }

  @Override
  public Window getAndroidWindow() {
    return getWindow();
  }

  private ChangeOrientationHandler mChangeOrientationHandler;
  private OrientationSensorListener mOrientationSensorListener;

  /**
   * Created in onCreate on the main thread, so orientation changes run on the UI thread; only
   * message 1008 is acted on.
   */
  class ChangeOrientationHandler extends Handler {
    private Activity activity;

    public void setActivity(Activity activity) {
      this.activity = activity;
    }

    public ChangeOrientationHandler(Activity act) {
      this.activity = act;
    }

    @Override
    public void handleMessage(Message msg) {
      // API 26 上不切换方向
      if (Build.VERSION.SDK_INT == 26) {
        return;
      }
      // Treats arg1 as an angle and picks a sector; the exact values 0, 45, 135, 225 and 315 match
      // no sector and leave the orientation unchanged. With autoRotate "3", an arg1 of 100
      // requests reverse landscape, while with "1" the same angle does nothing.
      if (msg.what == 1008 && mComponentParams != null) {
        String autoRotate = mComponentParams.getString(AUTO_ROTATE, "0");
        if ("0".equals(autoRotate)) {
          return;
        }

        int value = msg.arg1;
        if (value > 45 && value < 135) {

          if (AUTO_ROTATE_LANDSCAPE.equals(autoRotate) || AUTO_ROTATE_FULL.equals(autoRotate)) {
            // The current requested orientation is checked first, so a steady angle does not call
            // setRequestedOrientation again on every sensor message.
            if (null != activity && !activity.isFinishing() && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
              activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }

          }
        } else if (value > 135 && value < 225) {

          if (AUTO_ROTATE_PORTRAIT.equals(autoRotate) || AUTO_ROTATE_FULL.equals(autoRotate)) {
            if (null != activity && !activity.isFinishing() && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
              activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }

          }
        } else if (value > 225 && value < 315) {

          if (AUTO_ROTATE_LANDSCAPE.equals(autoRotate) || (AUTO_ROTATE_FULL.equals(autoRotate) && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
            if (null != activity && !activity.isFinishing()) {
              activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

          }
        } else if ((value > 315 && value < 360) || (value > 0 && value < 45)) {
          if (AUTO_ROTATE_PORTRAIT.equals(autoRotate) || AUTO_ROTATE_FULL.equals(autoRotate)) {
            if (null != activity && !activity.isFinishing() && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
              activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

          }
        }

      }
      super.handleMessage(msg);
    }
  }
}
