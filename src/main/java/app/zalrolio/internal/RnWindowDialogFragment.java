/*
 * A platform DialogFragment that implements the IBRNWindow contract and hands all dialog work to a
 * WindowController bound to it. create() builds the fragment and has the controller store the
 * launch values as its arguments. onCreateDialog has the controller rebuild the dialog from those
 * arguments. Start, resume, pause and destroy are passed on to the controller. Interface methods
 * are null-checked pass-throughs with fixed fallbacks, while getParentWindowCallbackID and
 * onBackPress return constants.
 */
package app.zalrolio.internal;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Window;

import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.react.framework.core.IBRNWindow;

public class RnWindowDialogFragment extends DialogFragment implements IBRNWindow {

    //params
    private Bundle params;

    /**
     * Created when the field is initialized, so it already exists when create() calls
     * prepareArguments. It is assigned only here.
     */
    private WindowController controller = new WindowController(this);

    /**
     * params is also kept on the fragment itself, so the error path in onCreateDialog can report
     * against it without the controller. token becomes the window id used for the fragment tag and
     * the floating view.
     */
    public static RnWindowDialogFragment create(String rnUrl,
                                                String module,
                                                String moduleName,
                                                String bundleName,
                                                String commonBundle,
                                                Bundle commonInfo,
                                                int mode,
                                                Bundle params,
                                                String token) {

        RnWindowDialogFragment fragment = new RnWindowDialogFragment();
        fragment.params = params;
        if (fragment.controller != null) {
            fragment.controller.prepareArguments(rnUrl, module, moduleName, bundleName, commonBundle, commonInfo, mode, params, token);
        }
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The fallback path reports a "cannot show" error and dismisses, then still returns the
        // default dialog so the framework gets a Dialog to work with.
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
        // super.onStart() shows the dialog, so a window whose controller recorded it as hidden is
        // hidden again right after.
        super.onStart();
        if (controller != null) {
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
        if (controller != null) {
            // The controller signals focus to the activity, resumes the React host and sends
            // RESUME to JS.
            controller.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (controller != null) {
            // PAUSE goes to JS before the React host is paused.
            controller.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            // Runs after the fragment's own destroy; the controller unregisters the window and
            // tears down the React host.
            controller.destroy();
        }
    }

    //##interface

    /**
     * RN弹窗显示
     */
    @Override
    public void showWindow(Activity activity) {
        if (controller != null) {
            controller.showInActivity(activity);
        }
    }

    /**
     * RN弹窗隐藏
     */
    @Override
    public boolean hide() {
        if (controller != null) {
            controller.hideWindow();
        }
        // Reports true even when there is no controller to hide anything.
        return true;
    }

    /**
     * RN弹窗显示
     */
    @Override
    public boolean show() {
        if (controller != null) {
            // false until the controller has created its dialog.
            return controller.showWindow();
        }
        return false;

    }

    /**
     * 获取RN页面url
     */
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

    /**
     * RN关闭窗口
     */
    @Override
    public void close() {
        if (controller != null) {
            controller.closeWindow();
        }
    }

    @Override
    public String getWindowToken() {
        if (controller != null) {
            return controller.getWindowToken();
        }
        // Falls back to null here, while the support-library variant returns "".
        return null;
    }

    @Override
    public void sentMessageToRN(String event, String msg) {
        if (controller != null) {
            controller.sendMessageToRN(event, msg);
        }
    }

    @Override
    public String getParentWindowCallbackID() {
        return "";
    }

    @Override
    public boolean onBackPress() {
        // Never consumes the back press and does not consult the controller or dialog.
        return false;
    }
}
