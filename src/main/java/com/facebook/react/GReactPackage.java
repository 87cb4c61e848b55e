/*
 * Supplies the app's own native modules to React Native as a lazy package. Each module is
 * registered as a spec whose provider builds a new instance from the application context only when
 * the bridge asks for it, so no module is constructed while the list is built. The package adds no
 * view managers, and its module metadata comes from a generated info provider found by reflection
 * rather than from a hand-written table.
 */
package com.facebook.react;

import com.bytedance.ttgame.module.rn.modules.BRNPreFetchModule;
import com.bytedance.ttgame.module.rn.modules.PayModule;
import com.bytedance.ttgame.module.rn.modules.RNDebugModule;
import com.bytedance.ttgame.module.rn.modules.RNDouYinModule;
import com.bytedance.ttgame.module.rn.modules.RNEnvironmentModule;
import com.bytedance.ttgame.module.rn.modules.RNEventModule;
import com.bytedance.ttgame.module.rn.modules.RNHttpRequestModule;
import com.bytedance.ttgame.module.rn.modules.RNShareModule;
import com.bytedance.ttgame.module.rn.modules.RNUtilModule;
import com.bytedance.ttgame.module.rn.modules.RNUtilsModule;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Provider;

public class GReactPackage extends LazyReactPackage {

  @Override
  protected List<ModuleSpec> getNativeModules(final ReactApplicationContext reactContext) {
    // The order of additions is the registration order; each entry pairs a module class with a
    // provider that closes over the context.
    List<ModuleSpec> list=new ArrayList<>();
    // The context captured by every anonymous provider below; each get call passes it to a fresh
    // module constructor.
    final ReactApplicationContext rContext=reactContext;
    list.add(ModuleSpec.nativeModuleSpec(RNUtilModule.class, new Provider<NativeModule>() {
      @Override
      public NativeModule get() {
        return new RNUtilModule(rContext);
      }
    }));
    list.add(ModuleSpec.nativeModuleSpec(BRNPreFetchModule.class, new Provider<NativeModule>()
    {
      @Override
      public NativeModule get() {
        return new BRNPreFetchModule(rContext);
      }
    }));
    list.add(ModuleSpec.nativeModuleSpec(RNDebugModule.class,new Provider<NativeModule>(){
      @Override
      public NativeModule get(){return new RNDebugModule(rContext);}
    }));
    list.add(ModuleSpec.nativeModuleSpec(RNDouYinModule.class, new Provider<NativeModule>()
    {
      @Override
      public NativeModule get() {
        return new RNDouYinModule(rContext);
      }
    }));
    list.add(ModuleSpec.nativeModuleSpec(RNEnvironmentModule.class, new Provider<NativeModule>()
    {
      @Override
      public NativeModule get() {
        return new RNEnvironmentModule(rContext);
      }
    }));
    list.add(ModuleSpec.nativeModuleSpec(RNEventModule.class, new Provider<NativeModule>()
    {
      @Override
      public NativeModule get() {
        return new RNEventModule(rContext);
      }
    }));
    list.add(ModuleSpec.nativeModuleSpec(RNHttpRequestModule.class, new Provider<NativeModule>()
    {
      @Override
      public NativeModule get() {
        return new RNHttpRequestModule(rContext);
      }
    }));
    list.add(ModuleSpec.nativeModuleSpec(RNShareModule.class, new Provider<NativeModule>()
    {
      @Override
      public NativeModule get() {
        return new RNShareModule(rContext);
      }
    }));
    list.add(ModuleSpec.nativeModuleSpec(RNUtilsModule.class, new Provider<NativeModule>()
    {
      @Override
      public NativeModule get() {
        return new RNUtilsModule(rContext);
      }
    }));
    list.add(ModuleSpec.nativeModuleSpec(PayModule.class, new Provider<NativeModule>()
    {
      @Override
      public NativeModule get() {
        return new PayModule(rContext);
      }
    }));
    return list;
  }
  @Override
  public List<ViewManager> createViewManagers(
      ReactApplicationContext reactContext) {
    // Returns an empty immutable list, so this package contributes JavaScript-callable modules
    // only and no native UI components.
    return Collections.emptyList();
  }




  @Override
  public ReactModuleInfoProvider getReactModuleInfoProvider() {
    // Resolves module info for this class by reflection on the package instance instead of listing
    // each module's metadata here.
    return LazyReactPackage.getReactModuleInfoProviderViaReflection(GReactPackage.this);
  }
}
