/*
 * A transparent Dialog that hosts a React Native root view and passes host lifecycle, back presses
 * and events to the React instance held by a BRNLayoutInit. The constructor reads the
 * "showNavigation" and "hardwareAccelerated" switches from params and sets the window flags. It
 * then builds the root view, hands it to the layout initializer and makes it the content view. The
 * immersive flags are applied again on each focus gain. resumeHost, pauseHost and destroyHost are
 * called from outside. After destroyHost the layout and root view fields are null, so event
 * sending becomes a no-op and back presses use the Dialog default.
 */
package app.zalrolio.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bytedance.react.framework.R;
import com.bytedance.react.framework.core.BRNLayoutInit;
import com.bytedance.react.framework.view.CustomReactRootView;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 *
 * RN弹窗Dialog
 *
 *
 */

public class RnWindowDialog extends Dialog implements DefaultHardwareBackBtnHandler {

    /**
     * 库ReactInstance 初始化对象
     */
    private BRNLayoutInit layoutInit;

    /**
     * RN页面挂载容器
     */
    private CustomReactRootView rootView;

    /**
     * 全面屏沉浸模块化
     */
    private String showNavigation = "0";
    /**
     * Only the exact string "1" turns hardware acceleration on. Any other value, or a missing
     * params bundle, leaves the "0" default and clears the flag.
     */
    private String hardwareAccelerated = "0";
    private String moduleName;
    /**
     * Set only when the constructor's context is an Activity. Otherwise it stays null and is still
     * passed to the root view, the layout setup and the host lifecycle calls.
     */
    private Activity activity;

    //params
    private Bundle params;

    public RnWindowDialog(Context context, String module, String moduleName, String bundleName, String commonBundle, Bundle commonInfo, int mode, Bundle params, BRNLayoutInit layoutInit) {
        super(context, R.style.dialogTransparent);

        // Runs before the flag changes below, so those flags are set on top of whatever this
        // styling applies.
        WindowStyler.getInstance().applyStyle(this.getWindow());

        this.moduleName = moduleName;
        this.params = params;

        // Without params both switches keep "0": no hardware acceleration, and the navigation bar
        // is hidden.
        if (this.params != null) {
            this.showNavigation = this.params.getString("showNavigation", "0");
            this.hardwareAccelerated = this.params.getString("hardwareAccelerated", "0");
        }

        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        this.layoutInit = layoutInit;

        if (getWindow() != null) {
            if (hardwareAccelerated.equals("1")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
            applyImmersiveFlags(this, showNavigation);
        }
        // Order matters: the root view is created against the activity and registered with the
        // layout initializer before setupLayout loads the module into it.
        if (rootView == null) {
            rootView = new CustomReactRootView(activity);
            layoutInit.setRootView(rootView);
            layoutInit.setupLayout(module, this.moduleName, bundleName, commonBundle, commonInfo, mode, this.activity, this.params, module);
        }
        this.setContentView(rootView);
    }

    /**
     * Expects the dialog's window to be non-null; the constructor checks this before calling.
     * Example on API 21+: with showNavigation "0" the decor gets LAYOUT_STABLE,
     * LAYOUT_HIDE_NAVIGATION, LAYOUT_FULLSCREEN, HIDE_NAVIGATION and IMMERSIVE_STICKY. With "1" it
     * gets only the three layout flags, so content still draws under the bars but the navigation
     * bar stays visible.
     */
    public static void applyImmersiveFlags(Dialog dialog, String showNavigation) {

        Window window = dialog.getWindow();
        // Written to the window attributes at every API level; the decor-view flags are then set
        // separately for each level below.
        if (!"1".equals(showNavigation)) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.setAttributes(layoutParams);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucent flags are cleared because transparent bar colors only take effect with
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and translucent bars off.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (!"1".equals(showNavigation)) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (!"1".equals(showNavigation)) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                && !"1".equals(showNavigation)) {
            window.getDecorView().setSystemUiVisibility(8);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 发送事件给rn
     *
     * @param eventName
     * @param data
     */
    public void sendEventToRN(String eventName, String data) {
        // Each link in the chain may be missing before loading or after destroyHost: layout, root
        // view, instance manager and current React context. In that case the event is dropped, not
        // queued.
        if (layoutInit == null || rootView == null) {
            return;
        }
        ReactInstanceManager reactInstanceManager = layoutInit.getReactInstanceManager();
        if (reactInstanceManager == null) {
            return;
        }

        ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
        if (reactContext == null) {
            return;
        }
        // Emits through the JS device event emitter, so JS listeners subscribed under eventName
        // receive data as a string.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
    }

    @Override
    public void show() {
        // The window is attached without taking focus. Focus arrives only after the flag is
        // cleared, and that triggers onWindowFocusChanged, which reapplies the immersive flags.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Applied after super.show() so they override any layout set during attach: full-screen
        // size, bottom gravity and no decor padding.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
        // Outside touches never dismiss; closing is left to back handling or the caller.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus gain. In software mode the decor view also gets a software
        // layer here, which the constructor does not set.
        if (hasFocus) {
            if (hardwareAccelerated.equals("1")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                getWindow().getDecorView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            applyImmersiveFlags(this, showNavigation);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Passes this dialog as the back-button handler, so React can fall back to
     * invokeDefaultOnBackPressed when JS does not consume a back press.
     */
    public void resumeHost() {
        if (layoutInit == null || layoutInit.getReactInstanceManager() == null) {
            return;
        }
        layoutInit.getReactInstanceManager().onHostResume(activity, this);
    }

    public void pauseHost() {
        if (layoutInit == null || layoutInit.getReactInstanceManager() == null) {
            return;
        }

        // activity may be null when the dialog was built from a context that is not an Activity.
        layoutInit.getReactInstanceManager().onHostPause(activity);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Fragment 销毁会执行此逻辑
     */
    public void destroyHost() {
        // After this both fields are null, so sendEventToRN, resumeHost and pauseHost return
        // early, and onBackPressed uses the Dialog default.
        if (layoutInit != null) {
            layoutInit.ondestory(activity);
        }
        rootView = null;
        layoutInit = null;
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls Dialog's default directly and skips this class's onBackPressed, so the fallback
        // does not loop back into React.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With no React instance manager, back behaves like a plain Dialog; otherwise React
        // decides first.
        if (layoutInit == null || layoutInit.getReactInstanceManager() == null) {
            super.onBackPressed();
            return;
        }
        layoutInit.getReactInstanceManager().onBackPressed();
    }

    @Override
    public boolean isShowing() {
        // Visibility is read from the dialog's own state and the decor view, so a dialog
        // hidden with hide() reports false.
        return super.isShowing() && getWindow() != null && getWindow().getDecorView() != null
                && getWindow().getDecorView().getVisibility() == View.VISIBLE;
    }
}
