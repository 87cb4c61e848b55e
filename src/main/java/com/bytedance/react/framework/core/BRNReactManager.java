package com.bytedance.react.framework.core;

import com.facebook.react.ReactPackage;

/**
 * Holds the host's provider of its own React package (its native modules), which every React
 * instance the container builds adds.
 */
public class BRNReactManager {
    public interface IReactPackageProvider {
        ReactPackage getDefaultReactPackage();
    }

    private static final BRNReactManager INSTANCE = new BRNReactManager();
    private IReactPackageProvider mProvider;

    public static BRNReactManager newInstance() {
        return INSTANCE;
    }

    public void setBRNReactManager(IReactPackageProvider provider) {
        mProvider = provider;
    }

    public ReactPackage getDefaultReactPackage() {
        return mProvider == null ? null : mProvider.getDefaultReactPackage();
    }
}
