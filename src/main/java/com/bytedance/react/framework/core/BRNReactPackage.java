/*
 * Native modules and view managers that BRNPreloadFullPack registers on every instance it builds.
 * Native modules are declared as ModuleSpec entries whose providers construct each module from the
 * application context only when React first asks for it. View managers are instead created eagerly
 * each time createViewManagers is called. One player view manager is loaded by class name through
 * reflection and is left out when that class cannot be created. Module metadata is also obtained
 * through reflection over this package.
 */
package com.bytedance.react.framework.core;

import android.util.Log;

import com.bytedance.react.framework.LinearGradient.LinearGradientManager;
import com.bytedance.react.framework.lottie.LottiePackage;
import com.bytedance.react.framework.modules.AuthApi;
import com.bytedance.react.framework.modules.CameraRollModule;
import com.bytedance.react.framework.modules.DownloadManagerModule;
import com.bytedance.react.framework.modules.LoadScriptModule;
import com.bytedance.react.framework.modules.MultipeMediaModule;
import com.bytedance.react.framework.modules.NotchScreenModule;
import com.bytedance.react.framework.modules.PermissionsFragmentModule;
import com.bytedance.react.framework.modules.RNSoundModule;
import com.bytedance.react.framework.modules.RNWindowManagerModule;
import com.bytedance.react.framework.modules.RouteModule;
import com.bytedance.react.framework.reactnativefs.RNFSManager;
import com.bytedance.react.framework.scratchview.RNTScratchViewManager;
import com.bytedance.react.framework.stroketext.StrokeTextManager;
import com.bytedance.react.framework.viewshot.RNViewShotModule;
import com.facebook.react.LazyReactPackage;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;
import com.reactnativecommunity.viewpager.ReactViewPagerManager;
import com.reactnativecommunity.webview.RNCWebViewManager;
import com.reactnativecommunity.webview.RNCWebViewModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.inject.Provider;

/**
 * As a LazyReactPackage, this package's native module constructors run only when the module is
 * first requested, not when the instance is built.
 */
public class BRNReactPackage extends LazyReactPackage {

    public static final String TAG = "BRNReactPackage";

    /**
     * Returns a fixed-size list of thirteen specs, so callers cannot add to it. A new native
     * module needs its own spec entry here, with a provider that builds it from the captured
     * context.
     */
    @Override
    protected List<ModuleSpec> getNativeModules(final ReactApplicationContext reactApplicationContext) {
        List<ModuleSpec> moduleSpecs = new ArrayList<>();
        return Arrays.asList(
                ModuleSpec.nativeModuleSpec(AuthApi.class, new javax.inject.Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new AuthApi(reactApplicationContext);
                    }
                }),
                ModuleSpec.nativeModuleSpec(RouteModule.class, new javax.inject.Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new RouteModule(reactApplicationContext);
                    }
                }),
                ModuleSpec.nativeModuleSpec(MultipeMediaModule.class, new javax.inject.Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new MultipeMediaModule(reactApplicationContext);
                    }
                }),
                ModuleSpec.nativeModuleSpec(DownloadManagerModule.class, new javax.inject.Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new DownloadManagerModule(reactApplicationContext);
                    }
                }),
                ModuleSpec.nativeModuleSpec(RNSoundModule.class, new javax.inject.Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new RNSoundModule(reactApplicationContext);
                    }
                }),
                ModuleSpec.nativeModuleSpec(LoadScriptModule.class, new javax.inject.Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new LoadScriptModule(reactApplicationContext);
                    }
                }),
                ModuleSpec.nativeModuleSpec(RNWindowManagerModule.class, new javax.inject.Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new RNWindowManagerModule(reactApplicationContext);
                    }
                }),
                ModuleSpec.nativeModuleSpec(RNViewShotModule.class, new javax.inject.Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new RNViewShotModule(reactApplicationContext);
                    }
                }),
                ModuleSpec.nativeModuleSpec(PermissionsFragmentModule.class, new javax.inject.Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new PermissionsFragmentModule(reactApplicationContext);
                    }
                }),
                ModuleSpec.nativeModuleSpec(RNFSManager.class, new javax.inject.Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new RNFSManager(reactApplicationContext);
                    }
                }),
                ModuleSpec.nativeModuleSpec(CameraRollModule.class, new javax.inject.Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new CameraRollModule(reactApplicationContext);
                    }
                }),
                ModuleSpec.nativeModuleSpec(RNCWebViewModule.class, new javax.inject.Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new RNCWebViewModule(reactApplicationContext);
                    }
                }),
                ModuleSpec.nativeModuleSpec(NotchScreenModule.class, new javax.inject.Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new NotchScreenModule(reactApplicationContext);
                    }
                }));
    }

    /**
     * Builds a new list of manager instances on every call, in a fixed order: pager, the Lottie
     * package's managers, scratch view, gradient, web view, stroke text, then the optional player.
     */
    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext catalystApplicationContext) {
        List<ViewManager> viewManagers = new ArrayList<>();
        viewManagers.add(new ReactViewPagerManager());
        // The Lottie package contributes its own list of managers, which is merged into this one.
        viewManagers.addAll(new LottiePackage().createViewManagers(catalystApplicationContext));
        viewManagers.add(new RNTScratchViewManager());
        viewManagers.add(new LinearGradientManager());
        viewManagers.add(new RNCWebViewManager());
        viewManagers.add(new StrokeTextManager());

        // Looked up by class name so this package still works when the player class is not
        // present. A null result is simply skipped.
        ViewManager viewManagerGamePlayer = genManager("com.bytedance.react.framework.player.GameLivePlayerManager");
        if (viewManagerGamePlayer != null) {
            viewManagers.add(viewManagerGamePlayer);
        }

        return viewManagers;
    }

    /**
     * Creates the class with its no-argument constructor. Exceptions such as a missing class or a
     * failed construction are swallowed and yield null, as does an object that is not a
     * ViewManager.
     */
    private ViewManager genManager(String clsStr) {
        ViewManager manager = null;
        Log.d(TAG, "clsStr " + clsStr);
        try {
            Class cls = Class.forName(clsStr);
            Object obj = cls.newInstance();
            if (obj instanceof ViewManager) {
                manager = (ViewManager) obj;
            }
        } catch (Exception e) {
        }

        return manager;
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // Module metadata comes from reflection over this package rather than a hand-written
        // provider.
        return LazyReactPackage.getReactModuleInfoProviderViaReflection(this);
    }
}
