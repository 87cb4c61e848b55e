package com.bytedance.ttgame.module.rn;

import com.bytedance.react.framework.core.BRNReactManager;
import com.facebook.react.GReactPackage;
import com.facebook.react.ReactPackage;

/**
 * Gives every React instance the game's own native modules (GReactPackage).
 */
public class BRNPackageManager implements BRNReactManager.IReactPackageProvider {
    @Override
    public ReactPackage getDefaultReactPackage() {
        return new GReactPackage();
    }
}
