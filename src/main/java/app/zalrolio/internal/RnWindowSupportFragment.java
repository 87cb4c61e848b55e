/*
 * The same IBRNWindow wrapper as the platform fragment, built on the AndroidX DialogFragment so
 * the controller can show it through a FragmentActivity's support fragment manager. create()
 * stores the launch values as arguments through the controller. The dialog is rebuilt from those
 * arguments in onCreateDialog. Lifecycle callbacks and interface methods are null-checked
 * pass-throughs to the shared WindowController, with fixed fallbacks.
 */
package app.zalrolio.internal;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.react.framework.core.IBRNWindow;

public class RnWindowSupportFragment extends DialogFragment implements IBRNWindow {

    //params
    private Bundle params;

    /**
     * Bound to this fragment through the support-fragment constructor, which makes the controller
     * use the support fragment manager when showing.
     */
    private WindowController controller = new WindowController(this);

    /**
     * windowId becomes the fragment tag suffix and the key for the floating view.
     */
    public static RnWindowSupportFragment create(String rnUrl,
                                       String module,
                                       String moduleName,
                                       String bundleName,
                                       String commonBundle,
                                       Bundle commonInfo,
                                       int mode,
                                       Bundle params,
                                                 String windowId) {
        RnWindowSupportFragment fragment = new RnWindowSupportFragment();
        fragment.params = params;
        if (fragment.controller != null) {
            fragment.controller.prepareArguments(rnUrl, module, moduleName, bundleName, commonBundle, commonInfo, mode, params, windowId);
        }
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to reporting the error, dismissing without state checks and returning the
        // default dialog.
        if (controller != null) {
            return controller.createDialog(savedInstanceState);
        }

        //RN添加异常监控
        BRNManager wrap = BRNManager.newInstance();
        wrap.handleError(new Exception("cannot show"), params);
        dismissAllowingStateLoss();
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (controller != null) {
            // Runs after super.onStart() has shown the dialog, so a window that was hidden before
            // recreation is hidden again.
            controller.applyHiddenState();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the React host and sends RESUME to JS through the controller.
        if (controller != null) {
            controller.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (controller != null) {
            // PAUSE is sent to JS before the React host pauses.
            controller.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the window and destroys the React host after the fragment itself is
        // destroyed.
        if (controller != null) {
            controller.destroy();
        }
    }

    //interface

    @Override
    public String getWindowToken() {
        if (controller != null) {
            return controller.getWindowToken();
        }
        // Returns "" without a controller, unlike the platform fragment's null.
        return "";
    }

    @Override
    public void sentMessageToRN(String event, String msg) {
        if (controller != null) {
            controller.sendMessageToRN(event, msg);
        }
    }

    @Override
    public void showWindow(Activity activity) {
        if (controller != null) {
            controller.showInActivity(activity);
        }
    }

    @Override
    public boolean hide() {
        if (controller != null) {
            controller.hideWindow();
        }
        // Always reports success, even when no dialog exists yet.
        return true;
    }

    @Override
    public boolean show() {
        // true only once onCreateDialog has produced a dialog.
        if (controller != null) {
            return controller.showWindow();
        }
        return false;
    }

    @Override
    public String getRNUrl() {
        if (controller != null) {
            return controller.getRnUrl();
        }
        return "";
    }

    @Override
    public int getType() {
        if (controller != null) {
            return controller.getSceneType();
        }
        return 0;
    }

    //窗口是否显示
    @Override
    public boolean isShow() {
        // Uses the dialog's visibility check, which treats a hidden window as not showing.
        if (controller != null) {
            return controller.isShowing();
        }
        return false;
    }

    @Override
    public String getInGameId() {
        if (controller != null) {
            return controller.getInGameId();
        }
        return "";
    }

    @Override
    public Window getAndroidWindow() {
        if (controller != null) {
            return controller.getAndroidWindow();
        }
        return null;
    }

    @Override
    public void close() {
        if (controller != null) {
            controller.closeWindow();
        }
    }

    @Override
    public String getParentWindowCallbackID() {
        return "";
    }

    @Override
    public boolean onBackPress() {
        // A constant: back presses are never reported as consumed here.
        return false;
    }
}
