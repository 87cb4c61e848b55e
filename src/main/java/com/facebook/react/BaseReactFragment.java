/*
 * Hosts a React Native root view inside a fragment and drives its lifecycle. Callers set the
 * component name, module, bundle names, common info and mode through the setters before the view
 * is created; onViewCreated hands them to BRNLayoutInit, which sets up the layout and supplies the
 * ReactInstanceManager. Pause, resume, destroy and activity results are then forwarded to that
 * manager, so they do nothing until onViewCreated has completed setup. The launch parameters are
 * written to the saved state and read back in onCreate and onViewStateRestored, so a recreated
 * fragment loads the same component. Permission results are held as a callback and delivered on
 * the next onResume.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bytedance.react.framework.RNUtil;
import com.bytedance.react.framework.core.BRNLayoutInit;
import com.bytedance.react.framework.core.BRNLogger;
import com.bytedance.react.framework.core.BRNManager;
import com.bytedance.react.framework.core.RNNotSupportException;
import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

public abstract class BaseReactFragment extends Fragment implements DefaultHardwareBackBtnHandler {
    private static final String TAG = "BaseReactFragment";

    protected  ReactRootView mReactRootView;//rn 组件的view
    protected String mComponentName="";//要加载react组件的名字
    protected Bundle mComponentParams=null;//要传递的参数
    protected String mComponentModule="";//要加载的module的名字
    protected String  mCommonBundle="";//基础js
    protected String  mBundleName="";//要加载的js bundle名字
    protected Bundle  mCommonInfo=new Bundle();//通用信息
    protected int mMode=1;//模式

    /**
     * Null until onViewCreated finishes setup; every lifecycle forwarder below checks it before
     * use.
     */
    private ReactInstanceManager mReactInstanceManager;//ReactInstanceManager实例初始化
    private PermissionListener mPermissionListener;//跟权限相关的listen
    private Callback mPermissionsCallback;//权限请求的回调

    private BRNLayoutInit mBRNLayoutInit;

    private AtomicBoolean mAtomicBoolean=new AtomicBoolean(false);

    protected View mRootLayout=null;//如果重载了布局
    //RN页面中对应的javascript的ComponentName
    @Nullable
    protected String getMainComponentName()
    {
        return mComponentName;
    }
    public void  setComponentName(String componentName)
    {
        mComponentName=componentName;
    }

    public void setComponentParams(Bundle componentParams)
    {
        mComponentParams=componentParams;
    }
    public void setComponentModule(String componentModule)
    {
        mComponentModule=componentModule;
    }
    public void setBundleName(String bundleName)
    {
        mBundleName=bundleName;
    }
    public void setCommonBundle(String commonModule)
    {
        mCommonBundle=commonModule;
    }
    /**
     * This overload replaces the common info Bundle, not the common bundle name that the String
     * overload sets.
     */
    public void setCommonBundle(Bundle commonInfo)
    {
        mCommonInfo=commonInfo;
    }
    public void setMode(int mode)
    {
        mMode=mode;
    }
    /**
     * Falls back to the module name when no bundle name was set, and stores it, so later calls and
     * onSaveInstanceState also see that name; for example, module "home" with an empty bundle name
     * yields "home".
     */
    public String getBunleName()
    {
        if(TextUtils.isEmpty(mBundleName))
        {
            mBundleName=mComponentModule;
        }
        return  mBundleName;
    }
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the fragment manager attaches the returned view; the root
        // view found here is the one later handed to BRNLayoutInit.
        mRootLayout= inflater.inflate(com.bytedance.react.framework.R.layout.activity_base_rn, null);
        mReactRootView = mRootLayout.findViewById(com.bytedance.react.framework.R.id.rrv_root);
        return mRootLayout;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //从第一次跳转的参数传递中重启的时候，进行恢复
        restoreParamsFromBundle(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A detached fragment has no activity to pass to setup, so everything is skipped and
        // mReactInstanceManager stays null.
        if(getActivity()==null) return;
        Activity activity=getActivity();

        if(!RNUtil.isSupportRN()){
            //表示不支持RN 降级,异常处理
            BRNManager.newInstance().handleError(new RNNotSupportException(),mComponentParams);
            // Only a BaseReactActivity host is closed; any other host activity stays open with an
            // empty fragment.
            if(activity instanceof BaseReactActivity) {
                activity.finish();
            }
            return;
        }
        mBRNLayoutInit =new BRNLayoutInit();
        mBRNLayoutInit.setRootView(mReactRootView);

        // The component name goes in as both the first and the last argument; calling getBunleName
        // here may copy the module name into mBundleName.
        mBRNLayoutInit.setupLayout(getMainComponentName(),mComponentModule,getBunleName(),mCommonBundle,mCommonInfo,mMode,getActivity(),mComponentParams,getMainComponentName());
        // Read after setupLayout so it is the manager that this setup produced.
        mReactInstanceManager = mBRNLayoutInit.getReactInstanceManager();
    }

    /**
     * 显示加载错误的提示界面
     *
     */
    private void addErrorView() {
        if(mReactRootView!=null) {
            mReactRootView.post(new Runnable() {
                @Override
                public void run() {

                    // The check runs later, on the view's UI thread, because of post; the error
                    // page is shown only while the flag is still false.
                    if (!mAtomicBoolean.get()) {
                        ScriptLoadUtil.showLoadErrorClearPage(new WeakReference<ReactRootView>(mReactRootView));
                    }

                }
            });

        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        //重启的时候，也会更新这些参数
        restoreParamsFromBundle(savedInstanceState);
    }
    /**
     * 从bundle中恢复参数
     */
    private void restoreParamsFromBundle(Bundle savedInstanceState){
        // With no saved state, the values set through the setters are kept.
        if (savedInstanceState == null) {
            return;
        }
        // Keys match those written in onSaveInstanceState; a missing string or Bundle key becomes
        // null here, while commonBundle and mode keep their current values as defaults.
        mComponentName = savedInstanceState.getString("rctModule");
        mComponentParams = savedInstanceState.getBundle("rctModuleParams");
        mComponentModule = savedInstanceState.getString("rctModuleName");
        mBundleName = savedInstanceState.getString("bundleName");
        mCommonBundle = savedInstanceState.getString("commonBundle", mCommonBundle);
        mCommonInfo = savedInstanceState.getBundle("commonInfo");
        mMode = savedInstanceState.getInt("mode", mMode);
    }
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        BRNLogger.i(TAG, "onSaveInstanceState");
        //保存重启activity的参数
        outState.putString("rctModule", mComponentName);
        outState.putString("bundleName", mBundleName);
        outState.putBundle("rctModuleParams", mComponentParams);
        outState.putString("rctModuleName", mComponentModule);
        outState.putString("commonBundle", mCommonBundle);
        outState.putBundle("commonInfo", mCommonInfo);
        outState.putInt("mode", mMode);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(getActivity());
        }

        // Permission results are deferred to resume; clearing the callback after invoking it keeps
        // one result from being delivered twice.
        if (mPermissionsCallback != null) {
            mPermissionsCallback.invoke();
            mPermissionsCallback = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReactRootView != null) {
            // The React app is unmounted from the view before the manager is destroyed, and the
            // view reference is dropped.
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(getActivity());
            mReactInstanceManager.destroy();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
        // Share results are passed on for every activity result, even when no instance manager
        // exists.
        BRNManager.newInstance().handleShareResultOnActivityResult(requestCode,resultCode, data);
    }

    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // The listener is stored even on older platforms, where no request is made and so no
        // result arrives for it.
        mPermissionListener = listener;

        // 5.1以下采用默认行为
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // The result is wrapped and run at the next onResume; the listener is cleared only when it
        // returns true, so a listener returning false stays registered for later results.
        mPermissionsCallback = new Callback() {
            @Override
            public void invoke(Object... args) {
                if (mPermissionListener != null && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    mPermissionListener = null;
                }
            }
        };
    }
}
