/*
 * Keeps track of React Native windows and dialogs opened over an activity, in a static list where
 * each entry carries a window token. showWindow creates a token, chooses a plain window or a
 * dialog fragment from the extraInfo string, registers it and shows it. If neither keyword is
 * present, it launches a fallback activity by class name instead. Later calls find a window by
 * token, or take the most recently added one when the token is empty, then show, hide, close or
 * message it. The show, hide and close calls do their UI work on the activity's UI thread and
 * report the outcome through IOperationWindowListener. popAll closes and forgets every registered
 * window.
 */
package com.bytedance.react.framework.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.zalrolio.internal.BrnWindow;
import app.zalrolio.internal.RnWindowDialogFragment;
import app.zalrolio.internal.RnWindowSupportFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dialog管理类
 */
public class BRNWindowManager {
    /**
     * Called after the UI-thread work finishes, which can be later than the calling method
     * returns.
     */
    public interface IOperationWindowListener {
        void onOperationResult(boolean success);
    }

    /**
     * Order matters because the last element is the target when no token is given. Iteration over
     * it is wrapped in synchronized(mList).
     */
    private static List<IBRNWindow> mList = Collections.synchronizedList(new ArrayList<IBRNWindow>());

    /**
     * 显示一个dialog
     *
     * @param act:        原生Activity对象
     */
    public static String showWindow(Activity act, String extraInfo, Bundle jsParamBundle, String url, String param, String componentName, String bundleName, Bundle paramBundle, int type) {
        // A null url or param opens nothing and returns null instead of a token.
        if (url == null || param == null) {
            return null;
        }
        String windowId = null;
        // The token is elapsed-realtime nanoseconds on API 17 and later, otherwise wall-clock
        // milliseconds, as a string. It is also put in jsParamBundle as "windowId" so the JS side
        // knows its window.
        int currentSdk = Build.VERSION.SDK_INT;
        if (currentSdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowId = String.valueOf(SystemClock.elapsedRealtimeNanos());
        } else {
            windowId = String.valueOf(System.currentTimeMillis());
        }
        jsParamBundle.putString("windowId", windowId);
        // Matched by substring, and "window" is tested first. So an extraInfo containing both
        // words opens a BrnWindow.
        if (extraInfo.contains("window")) {
            BrnWindow window = new BrnWindow(act);

            window.openWindow(extraInfo, url, param, componentName, bundleName, paramBundle, type, jsParamBundle);
            // The token is set before the window is added, so lookups by token can find it.
            window.setWindowToken(windowId);
            mList.add(window);
            window.showWindow(act);
        } else if (extraInfo.contains("rndialog")) {
            // Only the dialog variant puts "window" = "1" into the JS parameters.
            jsParamBundle.putString("window", "1");
            IBRNWindow window = null;
            // A FragmentActivity gets the support-library fragment. Any other activity gets the
            // platform dialog fragment.
            if (act instanceof FragmentActivity) {
                window = RnWindowSupportFragment.create(extraInfo, url, param, componentName, bundleName, paramBundle, type, jsParamBundle, windowId);
            } else {
                window = RnWindowDialogFragment.create(extraInfo, url, param, componentName, bundleName, paramBundle, type, jsParamBundle, windowId);
            }
            mList.add(window);
            window.showWindow(act);
        } else {
            // 兼容降级容灾
            try {
                // The fallback registers no window, but the generated windowId is still returned.
                // Any failure to find or start the activity is printed and swallowed.
                Class clazz = Class.forName("com.bytedance.react.framework.SkipGumihoActivity");
                Intent intent = new Intent(act, clazz);
                intent.putExtra("rctModule", url);
                intent.putExtra("rctModuleName", param);
                intent.putExtra("rnUrl", extraInfo);
                intent.putExtra("ParamBundle", jsParamBundle);
                intent.putExtra("bundleName", componentName);
                intent.putExtra("commonBundle", bundleName);
                intent.putExtra("fromWhere", type);
                intent.putExtra("commonInfo", paramBundle);
                // In independent-process mode, the core data binder travels in a nested Bundle
                // under "core_data".
                if (ProcessUtils.supportIndependentProcess()) {
                    Bundle bundle = new Bundle();
                    bundle.putBinder("core_data", CoreDataImpl.getInstance().asBinder());
                    intent.putExtra("core_data", bundle);
                }
                act.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return windowId;
    }

    /**
     * An empty or null token selects the last window added, or null if the list is empty.
     * Otherwise it returns the first window whose token equals the given one, or null if there is
     * none.
     */
    private static IBRNWindow getWindowWithLast(String windowToken) {
        IBRNWindow window = null;
        synchronized (mList) {
            if (TextUtils.isEmpty(windowToken)) {
                if (mList.size() > 0) {
                    window = mList.get(mList.size() - 1);
                }
            } else {
                for (IBRNWindow tempWindow : mList) {
                    if (windowToken.equals(tempWindow.getWindowToken())) {
                        window = tempWindow;
                        break;
                    }
                }
            }
        }
        return window;
    }

    /**
     * Returns the window it removed, or null when nothing matched and the list is unchanged.
     */
    private static IBRNWindow removeWindowWithLast(String windowToken) {
        IBRNWindow window = null;
        window = getWindowWithLast(windowToken);
        if (window != null) {
            mList.remove(window);
            return window;
        }
        return null;
    }

    /**
     * 通过windowToken获取暂存的window对象
     *
     * @param windowToken windowToken
     * @return IBRNWindow window对象
     */
    public static IBRNWindow getWindow(String windowToken) {
        // Unlike getWindowWithLast, an empty token returns null here instead of falling back to
        // the last window.
        IBRNWindow window = null;
        if (!TextUtils.isEmpty(windowToken)) {
            synchronized (mList) {
                for (IBRNWindow tempWindow : mList) {
                    if (windowToken.equals(tempWindow.getWindowToken())) {
                        window = tempWindow;
                        break;
                    }
                }
            }
        }
        return window;
    }


    /**
     * 删除某个window对象
     *
     * @param window 要删除的window对象
     */
    public static void removeWindow(IBRNWindow window) {
        mList.remove(window);
    }


    /**
     * 添加一个window对象
     *
     * @param window 要添加的window对象
     */
    public static void addWindow(IBRNWindow window) {
        // Windows are deduplicated by token. A window with an empty token always passes this
        // check, because getWindow returns null for it.
        if (getWindow(window.getWindowToken()) == null) {
            mList.add(window);
        }
    }

    /**
     * native向RN发送消息,给RN传递事件
     */
    public static void sendEventToRN(String event, String params, String windowToken) {
        // An empty token targets the last window. If there is no match, the event is dropped
        // silently.
        IBRNWindow window = getWindowWithLast(windowToken);
        if (window != null) {
            window.sentMessageToRN(event, params);
        }
    }


    /**
     * 关闭一个dialog窗口
     *
     * @param activity:      对应该dialog界面的activity对象
     * @param windowToken    待关闭rnDialog的windowToken,可选
     * @param listener       执行成功/失败的回调
     * @return activity为空时返回false，否则返回true
     */
    public static boolean closeWindow(Activity activity, String windowToken, final IOperationWindowListener listener) {
        // The "end" log is written right after the runnable is posted, so it may come before the
        // window is actually removed.
        RNLogUtil.reportLog("rn_page_close", "begin", windowToken);
        if (activity == null) {
            RNLogUtil.reportLog("rn_page_close", "error", "activiry is null" + "&token:" + windowToken);
            if (listener != null) {
                listener.onOperationResult(false);
            }

            return false;
        }
        // The window leaves the list before close() runs. The listener gets true after closing, or
        // false when no window matched.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IBRNWindow window = removeWindowWithLast(windowToken);
                if (window != null) {
                    window.close();
                    if (listener != null) {
                        listener.onOperationResult(true);
                    }
                } else {
                    if (listener != null) {
                        listener.onOperationResult(false);
                    }
                }
            }
        });
        RNLogUtil.reportLog("rn_page_close", "end", windowToken);
        // True only means the work was handed to the UI thread. The real outcome arrives through
        // the listener.
        return true;
    }

    /**
     * 显示rn窗口
     *
     * @param windowToken:待显示的rnDialog的windowToken，如果不给该参数，则默认为最后一个打开的dialog
     * @param activity:           对应该dialog界面的activity对象
     * @param listener            执行成功/失败的回调
     */
    public static boolean show(Activity activity, String windowToken, final IOperationWindowListener listener) {
        if (activity == null) {
            if (listener != null) {
                listener.onOperationResult(false);
            }
            return false;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IBRNWindow window = getWindowWithLast(windowToken);
                if (window != null) {
                    // The listener receives the window's own show() result, so a found window can
                    // still report failure.
                    boolean isSuccess = window.show();
                    if (listener != null) {
                        listener.onOperationResult(isSuccess);
                    }
                } else {
                    if (listener != null) {
                        listener.onOperationResult(false);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 隐藏rn 窗口
     *
     * @param windowToken:待隐藏的rnDialog的windowToken，如果不给该参数，则默认为最后一个打开的dialog
     * @param activity:对应该dialog界面的activity对象
     * @param listener 执行成功/失败的回调
     */
    public static boolean hide(Activity activity, String windowToken, final IOperationWindowListener listener) {
        if (activity == null) {
            if (listener != null) {
                listener.onOperationResult(false);
            }
            return false;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IBRNWindow window = getWindowWithLast(windowToken);
                if (window != null) {
                    // As in show, the listener gets the window's hide() result, and false when no
                    // window matched.
                    boolean isSuccess = window.hide();
                    if (listener != null) {
                        listener.onOperationResult(isSuccess);
                    }
                } else {
                    if (listener != null) {
                        listener.onOperationResult(false);
                    }
                }
            }
        });
        return true;
    }

    /**
     * 关闭当前屏幕所有Dialog
     */
    public static void popAll(Activity activity) {
        // A null activity means nothing is closed and the list is kept.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mList != null) {
                        // Closing runs over a snapshot, so the loop does not depend on mList
                        // staying unchanged while close() runs. The registry is cleared
                        // afterwards.
                        List<IBRNWindow> openWindowList = getOpenWindowList();
                        for (IBRNWindow window : openWindowList) {
                            window.close();
                        }
                        openWindowList.clear();
                        mList.clear();
                    }
                }
            });
        }
    }

    /**
     * Returns a new list. Changing it does not affect the registry.
     */
    public static List<IBRNWindow> getOpenWindowList() {
        List<IBRNWindow> openWindowList = new ArrayList<>();
        openWindowList.addAll(mList);
        return openWindowList;
    }
}
