/*
 * Hosts a React Native view as an overlay inside an Activity's content view. showFixedWindow and
 * showFloatingWindow inflate a container and attach it at once, while openWindow only builds and
 * loads a root view that attachToActivity (via showWindow) later adds to the Activity. A
 * BRNLayoutInit created in the constructor loads the bundle into whichever root view is current. A
 * LifecycleManager passes the host Activity's resume, pause and destroy on to the React instance.
 * windowState and closePending together decide whether close tears down now or waits until the
 * view is attached. Teardown in close or releaseResources nulls activity and lifecycleManager, and
 * close also nulls layoutInit.
 */
package app.zalrolio.internal;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;

import com.bytedance.react.framework.R;
import com.bytedance.react.framework.core.BRNLayoutInit;
import com.bytedance.react.framework.core.BRNWindowManager;
import com.bytedance.react.framework.core.DebugOptionsDialog;
import com.bytedance.react.framework.core.FloatingViewManager;
import com.bytedance.react.framework.core.IBRNWindow;
import com.bytedance.react.framework.core.WindowStateManager;
import com.bytedance.react.framework.view.CustomReactRootView;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class BrnWindow implements IBRNWindow, DefaultHardwareBackBtnHandler {

    public static final String TAG = "BRNWindowCreator";
    /**
     * Rebuilt on every show or open call. The show methods and attachToActivity register it with
     * the Application; it is unbound and unregistered on teardown.
     */
    private LifecycleManager lifecycleManager;

    /**
     * Set to null by releaseResources and close. This is why the replace paths in showFixedWindow
     * and openWindow save and restore it around releaseResources.
     */
    private Activity activity;

    private CustomReactRootView rootView;
    private ViewGroup windowContainer;
    private BRNLayoutInit layoutInit;

    /**
     * 1 once the view is shown or attached, 0 otherwise. The show methods use 1 to detect an
     * existing window, and close treats 0 as not yet attached.
     */
    private Integer windowState = 0;
    /**
     * Set when close runs while windowState is 0, so that attachToActivity closes right after
     * attaching. Cleared by openWindow and by a completed close.
     */
    private boolean closePending; //是否等待关闭弹窗

    /**
     * Distance from the window's left and top margins to the finger at ACTION_DOWN. Each
     * ACTION_MOVE reuses it so the window keeps the same position under the finger instead of
     * jumping.
     */
    private int dragOffsetX;
    private int dragOffsetY;

    /**
     * Key for this window in FloatingViewManager and in WindowStateManager messages. It is only
     * set from outside, through setWindowToken.
     */
    private String windowToken;

    /**
     * Stays null until openWindow runs. getType, getInGameId and attachToActivity fall back to
     * defaults while it is null.
     */
    private Bundle launchArgs;
    private String rnUrl;

    public BrnWindow(Activity activity){
        this.activity=activity;
        layoutInit = new BRNLayoutInit(true, this);
    }

    /**
     * The returned callback is bound but not registered. Callers register it with the Application
     * themselves; openWindow leaves that step to attachToActivity.
     */
    public static LifecycleManager createLifecycleManager(Activity activity,ReactInstanceManager instanceManager,BrnWindow window){
        LifecycleManager lifecycleManager = new LifecycleManager();
        lifecycleManager.bind(instanceManager,window,activity);
        return lifecycleManager;
    }

    /**
     * 固定位置的弹窗
     */
    public void showFixedWindow(String bundleName, String appName, String sceneName,
                                String routeName, Bundle routeParam, int token, ViewGroup.LayoutParams params) {

        // Replace path: detach the old root view and release resources, keeping the Activity
        // reference that releaseResources would otherwise clear. If there is no container, the
        // call returns without showing anything.
        if (windowState == 1) {
            Log.d(TAG, "已有一个弹窗了");
            if (windowContainer == null)
                return;
            ((ViewGroup) windowContainer.getParent()).removeView(rootView);
            Activity hostActivity = activity;
            releaseResources();
            activity = hostActivity;
            rootView = null;
        }

        // Inflated without a parent, so its layout params come from the addContentView call below.
        FrameLayout window = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.layout_rn_window_fix, null);
        windowContainer = window;

        activity.getWindow().addContentView(windowContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // These are the params that addContentView just set. Only width and height come from the
        // caller; the margins fix the window 100 px from the left and 300 px from the top of the
        // content frame.
        FrameLayout.LayoutParams windowLayoutParams = (FrameLayout.LayoutParams) window.getLayoutParams();
        windowLayoutParams.width = params.width;
        windowLayoutParams.height = params.height;
        windowLayoutParams.leftMargin = 100;
        windowLayoutParams.topMargin = 300;
        window.setLayoutParams(windowLayoutParams);
        rootView = windowContainer.findViewById(R.id.react_root_view);
        layoutInit.setRootView(rootView);
        windowState = 1;
        layoutInit.setupLayout(bundleName, appName, sceneName, routeName, routeParam, token, activity, null,bundleName);
        // Built after setupLayout and reads whatever instance manager layoutInit holds at that
        // point. A null manager is allowed, and the lifecycle callbacks then skip their React
        // calls.
        lifecycleManager = createLifecycleManager(activity, layoutInit.getReactInstanceManager(), this);
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleManager);
        // A newly registered lifecycle callback is not told about earlier events, so the host is
        // resumed here directly.
        if (layoutInit.getReactInstanceManager() != null) {
            layoutInit.getReactInstanceManager().onHostResume(activity, this);
        }
    }

    /**
     * 可拖动的弹窗
     */
    public void showFloatingWindow(String bundleName, String appName, String sceneName,
                                   String routeName, Bundle routeParam, int token, ViewGroup.LayoutParams params) {
        // Unlike the fixed variant, this one never replaces an existing window; it just returns.
        if (windowState == 1) {
            Log.d(TAG, "已有一个弹窗了");
            return;
        }
        ViewGroup window = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.layout_rn_window_move, null);
        windowContainer = window;

        // Attached as WRAP_CONTENT, then width and height are overwritten from the caller's
        // params. The margins stay at their default of 0, so the window starts at the top-left of
        // the content frame until dragged.
        activity.getWindow().addContentView(windowContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        ViewGroup.LayoutParams windowLayoutParams = window.getLayoutParams();
        windowLayoutParams.height = params.height;
        windowLayoutParams.width = params.width;
        window.setLayoutParams(windowLayoutParams);

        enableDrag(windowContainer);

        rootView = windowContainer.findViewById(R.id.react_root_view);
        layoutInit.setRootView(rootView);
        layoutInit.setupLayout(bundleName, appName, sceneName, routeName, routeParam, token, activity, null,bundleName);

        windowState = 1;
        lifecycleManager = createLifecycleManager(activity, layoutInit.getReactInstanceManager(), this);
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleManager);

        if (layoutInit.getReactInstanceManager() != null) {
            layoutInit.getReactInstanceManager().onHostResume(activity, this);
        }



    }

    /**
     * Moves the view by rewriting its FrameLayout margins, so the view's params must be
     * FrameLayout.LayoutParams. Example: with leftMargin 40 and the finger down at rawX 100, the
     * offset is 60. A move to rawX 180 then sets leftMargin to 120, shifting the window by the
     * same 80 px as the finger.
     */
    private void enableDrag(View fullWindow) {
        fullWindow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                // Masking keeps only the action kind. Secondary-pointer actions such as
                // ACTION_POINTER_DOWN therefore match neither case and leave the margins alone.
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        FrameLayout.LayoutParams windowLayoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                        //记录按下点相对控件位置的偏移
                        dragOffsetX = rawX - windowLayoutParams.leftMargin;
                        dragOffsetY = rawY - windowLayoutParams.topMargin;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        FrameLayout.LayoutParams windowLayoutParams2 = (FrameLayout.LayoutParams) v.getLayoutParams();
                        int l = rawX - dragOffsetX;
                        int t = rawY - dragOffsetY;
                        windowLayoutParams2.leftMargin = l;
                        windowLayoutParams2.topMargin = t;
                        v.setLayoutParams(windowLayoutParams2);
                        break;
                }
                // Returning true for every event consumes the gesture from DOWN onward, so the
                // container keeps receiving the MOVE events that follow.
                return true;
            }
        });
    }


    /**
     * 打开弹窗
     */

    public void openWindow(String url,String bundleName, String appName, String sceneName,
                           String routeName, Bundle inGame, int token, Bundle launchArgs){


        // openWindow only prepares the window: it builds a fresh root view and loads the bundle
        // but adds nothing to the Activity until attachToActivity. The replace path matches
        // showFixedWindow's and keeps activity across releaseResources.
        if (windowState == 1) {
            Log.d(TAG, "已有一个弹窗了");
            if (windowContainer == null)
                return;

            ((ViewGroup) windowContainer.getParent()).removeView(rootView);
            Activity hostActivity = activity;
            releaseResources();
            activity = hostActivity;
            rootView = null;
        }


        // False only when no window was shown and an earlier openWindow built a root view that was
        // never attached or closed; in that case the call does nothing.
        if (rootView==null) {
            this.rnUrl=url;
            this.launchArgs=launchArgs;
            // Resetting to 0 marks the window as unattached, so a close arriving before
            // attachToActivity only sets closePending.
            closePending = false;
            windowState = 0;
            rootView = new CustomReactRootView(activity);
            layoutInit.setRootView(rootView);
            layoutInit.setRNUrl(url);
            // launchArgs must be non-null here. A missing rnPageStartTime reads as 0, and a
            // missing scene type defaults to "0".
            layoutInit.setRNPageStartTime(launchArgs.getLong("rnPageStartTime"));
            layoutInit.setSceneType(launchArgs.getString("rnSceneType","0"));
            layoutInit.setupLayout(bundleName, appName, sceneName, routeName, inGame, token, activity, launchArgs,bundleName);
            if (layoutInit != null) {
                lifecycleManager = createLifecycleManager(activity, layoutInit.getReactInstanceManager(), this);
                if (layoutInit.getReactInstanceManager() != null) {
                    layoutInit.getReactInstanceManager().onHostResume(activity, this);
                }
            }
        }
    }

    /**
     * Does nothing until a root view exists. A view can have only one parent, so rootView is first
     * removed from any current parent and then added full-screen to the Activity content.
     */
    public void attachToActivity() {
        if (rootView != null) {
            windowState = 1;
            if (rootView.getParent() != null) {
                ViewParent oVP = rootView.getParent();

                if (oVP instanceof ViewGroup) {
                    ((ViewGroup) oVP).removeView(rootView);
                }
            }
            activity.getWindow().addContentView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // Pairs with the unregistered manager that openWindow created.
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycleManager);

            // Wraps the Activity's callback once; the instanceof check stops later windows on the
            // same Activity from stacking proxies. getParentWindowCallbackID reads this proxy's id
            // so back presses can be routed to the visible window.
            if (activity.getWindow().getCallback() != null
                    && !(activity.getWindow().getCallback() instanceof WindowCallbackProxy)) {
                activity.getWindow().setCallback(new WindowCallbackProxy(activity.getWindow().getCallback()));
            }

            if (layoutInit.getReactInstanceManager() != null) {
                layoutInit.getReactInstanceManager().onHostResume(activity, this);
            }

            // With RN_NEED_HIDE the view is attached but GONE. isShow is then false, so the back
            // key is not routed to it until show() is called.
            if (launchArgs != null &&
                    launchArgs.getBoolean("RN_NEED_HIDE", false)) {
                rootView.setVisibility(View.GONE);
            }

            // The floating debug button is keyed by the window token. Its click opens
            // DebugOptionsDialog; option 1 opens layoutInit's debug options and any other option
            // does nothing here.
            FloatingViewManager.getInstance().initFloatingView(getWindowToken(),activity.getWindow(), new FloatingViewListener() {
                @Override
                public void onClick(FloatingView floatingView) {
                    DebugOptionsDialog.show(activity, new DebugOptionsDialog.OptionSelectListener() {
                        @Override
                        public void onOptionsSelect(int which) {
                            switch (which) {
                                case 1:
                                    if (layoutInit != null) {

                                        layoutInit.showDebugOption();
                                    }
                                    break;
                            }
                        }
                    });
                }

                @Override
                public void onRemove(FloatingView view) {

                }
            });

            // Replays a close requested before attachment. windowState is now 1, so close tears
            // down instead of deferring again.
            if (closePending) {
                close();
            }
        }
    }


    /**
     * Destroys the layout, removes the container, unbinds and unregisters the lifecycle manager,
     * and drops the Activity. Unlike close, it keeps layoutInit and rootView and does not call
     * BRNWindowManager.removeWindow. Call it while activity is non-null; callers that still need
     * the Activity must save it first.
     */
    public void releaseResources() {
        if (layoutInit != null)
            layoutInit.ondestory(activity);
        if (windowContainer != null)
            ((ViewGroup) windowContainer.getParent()).removeView(windowContainer);
        windowState = 0;
        if (lifecycleManager != null)
            lifecycleManager.bind(null, null, null);
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleManager);
        lifecycleManager = null;

        activity = null;
    }


    public void setWindowToken(String token) {
        windowToken = token;
    }

    /**
     * Emits a device event named callbackId, carrying message, to JS. Nothing is sent after close
     * (rootView is null) or before a React context exists.
     */
    @Override
    public void sentMessageToRN(String callbackId, String message) {
        if (layoutInit == null || rootView == null) {
            return;
        }
        ReactInstanceManager instanceManager = layoutInit.getReactInstanceManager();
        if (instanceManager != null) {
            ReactContext context = instanceManager.getCurrentReactContext();

            if (context != null) {
                context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(callbackId, message);
            }
        }
    }

    @Override
    public void showWindow(Activity hostActivity) {
        attachToActivity();
    }

    @Override
    public boolean hide() {
        // Sends PAUSE even when there is no root view, and always reports success.
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }

        WindowStateManager.sendStateToRN(getWindowToken(), WindowStateManager.WindowState.PAUSE);
        return true;
    }

    @Override
    public boolean show() {
        // With no root view nothing is sent and false is returned.
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);

            WindowStateManager.sendStateToRN(getWindowToken(), WindowStateManager.WindowState.RESUME);
            return true;
        }
        return false;
    }

    @Override
    public String getRNUrl() {
        return rnUrl;
    }

    @Override
    public int getType() {
        if (launchArgs != null) {
            // A missing or non-numeric scene type, such as "abc", yields 0.
            String sceneType = launchArgs.getString("rnSceneType", "0");
            try {
                return Integer.parseInt(sceneType);
            } catch (NumberFormatException e) {

            }
        }
        return 0;
    }

    @Override
    public boolean isShow() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public String getInGameId() {
        return launchArgs !=null ? launchArgs.getString("inGameID", "") : "";
    }

    @Override
    public boolean onBackPress() {
        // With an instance manager, back goes to JS and true is returned; JS may then call
        // invokeDefaultOnBackPressed, which closes the window. Without one, the Activity's own
        // back handling runs and false is returned.
        if (layoutInit != null && layoutInit.getReactInstanceManager() != null) {
            layoutInit.getReactInstanceManager().onBackPressed();
            return true;

        } else {
            if (activity != null) {
                activity.onBackPressed();
            }
        }
        return false;
    }

    @Override
    public String getParentWindowCallbackID() {
        // Returns the id of the proxy installed by attachToActivity. It returns "" when closed or
        // when the callback is not a proxy; no proxy id is empty, so this window then has no proxy
        // owner.
        if (activity ==  null) {
            return "";
        }
        if (activity.getWindow().getCallback() != null
                && activity.getWindow().getCallback() instanceof WindowCallbackProxy) {
            WindowCallbackProxy callbackProxy = (WindowCallbackProxy) activity.getWindow().getCallback();
            return callbackProxy.getCallbackId();
        }
        return "";
    }

    @Override
    public Window getAndroidWindow() {
        if (activity != null) {
            return activity.getWindow();
        }
        return null;
    }


    /**
     * 关闭弹窗
     */
    @Override
    public void close() {
        // A first close before attachment only records the request. A second close while the
        // request is still pending falls through and tears down now.
        if (windowState == 0 && !closePending) {
            closePending = true;
            return;
        }

        // activity must still be non-null here. Teardown order: floating view, hide (PAUSE),
        // layout destroy, manager removal, view detachment, then lifecycle unbinding.
        FloatingViewManager.getInstance().destroyFloatingView(getWindowToken(),activity.getWindow());
        windowState = 0;
        closePending = false;
        // Guarded by isShow, so this call sends PAUSE only when the view was visible.
        if (isShow()) {
            hide();
        }

        if (layoutInit != null) {
            layoutInit.ondestory(activity);
        }
        BRNWindowManager.removeWindow(this);

        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            rootView = null;
        }

        if (windowContainer != null) {
            ViewGroup parent = (ViewGroup) windowContainer.getParent();
            if (parent != null) {
                parent.removeView(windowContainer);
            }
        }
        layoutInit =null;
        // After unbinding, a destroy task already posted by LifecycleManager sees a null Activity
        // and does nothing, so close is not re-entered.
        if (lifecycleManager != null) {
            lifecycleManager.bind(null, null, null);
        }
        if(activity!=null){
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleManager);
        }
        lifecycleManager = null;
        activity = null;
    }

    @Override
    public String getWindowToken() {
        return windowToken;
    }

    /**
     * React Native calls this when JS leaves the back press unhandled; here it closes the overlay
     * rather than running the Activity's back behaviour.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        close();
    }
}
