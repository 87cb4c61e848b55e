/*
 * Shared logic behind both fragment types. It holds the one host fragment, stores the launch
 * values, builds the RnWindowDialog and its BRNLayoutInit, registers the window with
 * BRNWindowManager, and tracks whether the window was hidden. Calls follow a set order:
 * prepareArguments from create(), createDialog from onCreateDialog, then applyHiddenState, resume
 * and pause from the lifecycle, and destroy last. Launch values travel through the host's
 * arguments Bundle and are reloaded in createDialog, so a fragment the system recreates rebuilds
 * the same window. Floating debug views are keyed by the window id and dialog window.
 */
package app.zalrolio.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bytedance.react.framework.core.BRNLayoutInit;
import com.bytedance.react.framework.core.BRNWindowManager;
import com.bytedance.react.framework.core.DebugOptionsDialog;
import com.bytedance.react.framework.core.FloatingViewManager;
import com.bytedance.react.framework.core.IBRNWindow;
import com.bytedance.react.framework.core.WindowStateManager;

public class WindowController {
    /**
     * Each constructor sets only one of these two; the accessors below check the platform fragment
     * first.
     */
    private RnWindowDialogFragment fragment;
    private RnWindowSupportFragment supportFragment;

    //rn组件
    private RnWindowDialog dialog;

    private BRNLayoutInit layoutInit;

    //window状态
    private boolean shown = true;//默认认为是显示状态

    //params
    private Bundle params;

    //windowId
    private String windowId;

    //url
    private String url;

    //保存参数
    private String moduleName;
    private String module;
    private String bundleName;
    private String commonBundle;
    private Bundle commonInfo;
    private int mode;

    public WindowController(RnWindowDialogFragment fragment) {
        this.fragment = fragment;
    }

    public WindowController(RnWindowSupportFragment fragment) {
        this.supportFragment = fragment;
    }

    /**
     * Values go into the fields and into a fresh arguments Bundle on the host. The fields are used
     * until createDialog reloads everything from the arguments.
     */
    public void prepareArguments(String rnUrl, String module, String moduleName, String bundleName, String commonBundle, Bundle commonInfo, int mode, Bundle params, String windowId) {
        this.windowId = windowId;
        Bundle arguments = new Bundle();
        arguments.putString("moduleName", moduleName);
        arguments.putString("module", module);
        arguments.putString("bundleName", bundleName);
        arguments.putString("commonBundle", commonBundle);
        arguments.putBundle("commonInfo", commonInfo);
        // Bundle is Parcelable, so params is stored this way and read back with getParcelable.
        arguments.putParcelable("params", params);
        arguments.putInt("mode", mode);
        arguments.putString("windowId", windowId);
        arguments.putString("url", rnUrl);

        this.url = rnUrl;
        this.windowId = windowId;
        this.params = params;

        if (fragment != null) {
            fragment.setArguments(arguments);
        }
        if (supportFragment != null) {
            supportFragment.setArguments(arguments);
        }
    }

    public IBRNWindow getWindowHost() {
        if (fragment != null) {
            return fragment;
        }
        return supportFragment;
    }

    public Bundle getHostArguments() {
        if (fragment != null) {
            return fragment.getArguments();
        }

        if (supportFragment != null) {
            return supportFragment.getArguments();
        }
        return null;
    }

    public Activity getHostActivity() {
        if (fragment != null) {
            return fragment.getActivity();
        }
        if (supportFragment != null) {
            return supportFragment.getActivity();
        }
        return null;
    }

    /**
     * Must run after prepareArguments has set the host's arguments. Otherwise the fields keep
     * their earlier values.
     */
    public Dialog createDialog(Bundle savedInstanceState) {
        if (getHostArguments() != null) {
            moduleName = getHostArguments().getString("moduleName");
            params = getHostArguments().getParcelable("params");

            module = getHostArguments().getString("module");
            bundleName = getHostArguments().getString("bundleName");
            commonBundle = getHostArguments().getString("commonBundle");
            commonInfo = getHostArguments().getParcelable("commonInfo");
            mode = getHostArguments().getInt("mode");
            windowId = getHostArguments().getString("windowId");
            url = getHostArguments().getString("url");
        }

        // When restoring from saved state, the open is reported again and rnPageStartTime is reset
        // to now before the layout initializer reads it below.
        if (savedInstanceState != null) {
            BundleReporter.reportOpenUrl(url, moduleName, params.getString("moduleVersion"), params.getString("rnSceneType", "0.0"), 1);
            params.putLong("rnPageStartTime", System.currentTimeMillis());
        }

        layoutInit = new BRNLayoutInit(true, getWindowHost());
        layoutInit.setRNUrl(url);
        layoutInit.setRNPageStartTime(params.getLong("rnPageStartTime"));
        layoutInit.setSceneType(params.getString("rnSceneType", "0"));

        //创建dialog
        dialog = new RnWindowDialog(getHostActivity(), module, moduleName, bundleName, commonBundle, commonInfo, mode, params, layoutInit);
        //add
        BRNWindowManager.addWindow(getWindowHost());
        // Each new dialog starts out shown; a window flagged RN_NEED_HIDE becomes hidden only when
        // its show listener fires.
        this.shown = true;

        if (params != null) {
            // Hidden right after the first show. The listener then removes itself, so later show()
            // calls keep the dialog visible. WindowController.this.dialog is needed because the
            // callback parameter shadows the field.
            if (params.getBoolean("RN_NEED_HIDE", false)) {
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        hideWindow();
                        WindowController.this.dialog.setOnShowListener(null);
                    }
                });
            }
        }

        // Tapping the floating view opens the debug options dialog. Choosing option index 1 opens
        // the layout initializer's debug options, and only if the initializer is non-null.
        FloatingViewManager.getInstance().initFloatingView(getWindowToken(), dialog.getWindow(), new FloatingViewListener() {
            @Override
            public void onClick(FloatingView floatingView) {
                DebugOptionsDialog.show(getHostActivity(), new DebugOptionsDialog.OptionSelectListener() {
                    @Override
                    public void onOptionsSelect(int which) {
                        if (which == 1 && layoutInit != null) {
                            layoutInit.showDebugOption();
                        }
                    }
                });
            }

            @Override
            public void onRemove(FloatingView floatingView) {

            }
        });

        return dialog;
    }

    public void sendMessageToRN(String event, String msg) {
        if (dialog != null) {
            dialog.sendEventToRN(event, msg);
        }
    }

    public void resume() {
        // The host activity is told it has focus before the React host resumes. RESUME reaches JS
        // only when a dialog exists.
        if (getHostActivity() != null) {
            getHostActivity().onWindowFocusChanged(true);
        }
        if (dialog != null) {
            dialog.resumeHost();
            WindowStateManager.sendStateToRN(getWindowToken(), WindowStateManager.WindowState.RESUME);
        }
    }

    public void pause() {
        // The opposite order to resume: JS gets PAUSE while the host is still resumed.
        if (dialog != null) {
            WindowStateManager.sendStateToRN(getWindowToken(), WindowStateManager.WindowState.PAUSE);
            dialog.pauseHost();
        }
    }

    public void destroy() {
        // Unregisters even when no dialog was created. The floating view is removed before
        // destroyHost clears the dialog's React references.
        BRNWindowManager.removeWindow(getWindowHost());
        if (dialog != null) {
            FloatingViewManager.getInstance().destroyFloatingView(getWindowToken(), dialog.getWindow());
            dialog.destroyHost();
        }
    }

    public void applyHiddenState() {
        //fragment重新创建，如果是需要隐藏，这个地方重新处理一下
        if (!shown) {
            hideWindow();
        }
    }


    public String getWindowToken() {
        return windowId;
    }

    public void showInActivity(Activity activity) {
        // The support fragment is used only with a FragmentActivity, and a platform fragment is
        // shown through the platform manager. For a support-fragment controller with any other
        // activity, nothing is shown. The tag is "window_" plus the window id, for example
        // "window_42".
        if (null != activity) {
            if (activity instanceof FragmentActivity && supportFragment != null) {
                FragmentActivity fragmentActivity = (FragmentActivity) activity;
                FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
                supportFragment.show(fragmentManager, "window_" + getWindowToken());
            } else if (fragment != null) {
                //android 的
                android.app.FragmentManager fragmentManager = activity.getFragmentManager();
                fragment.show(fragmentManager, "window_" + getWindowToken());
            }
        }
    }

    public void closeWindow() {
        if (fragment != null) {
            // Dismisses even after the host's state has been saved, where a plain dismiss could
            // throw.
            fragment.dismissAllowingStateLoss();
        }
        if (supportFragment != null) {
            supportFragment.dismissAllowingStateLoss();
        }
    }

    public boolean showWindow() {
        if (dialog != null) {
            // Returns false before createDialog, when there is no dialog to show.
            dialog.show();
            this.shown = true;
            return true;
        }
        return false;
    }

    public void hideWindow() {
        if (dialog != null) {
            // hide() keeps the dialog attached but makes its decor view invisible, so isShowing
            // reports false. The false flag also makes applyHiddenState hide it again on the next
            // start.
            dialog.hide();
            this.shown = false;
        }
    }

    public String getRnUrl() {
        return url;
    }

    public int getSceneType() {
        if (params != null) {
            // rnSceneType is stored as a string. "3" gives 3, but "1.5" throws
            // NumberFormatException and falls back to 0.
            String sceneType = params.getString("rnSceneType", "0");
            try {
                return Integer.parseInt(sceneType);
            } catch (NumberFormatException e) {
            }
        }
        return 0;
    }

    public boolean isShowing() {
        // Delegates to the dialog's override, which also requires its decor view to be visible.
        return dialog.isShowing();
    }

    public String getInGameId() {
        if (params != null) {
            return params.getString("inGameID", "");
        }
        return "";
    }

    public Window getAndroidWindow() {
        // null until createDialog has built the dialog.
        if (dialog == null) {
            return null;
        }
        return dialog.getWindow();
    }
}
