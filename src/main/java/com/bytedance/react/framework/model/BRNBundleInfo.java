package com.bytedance.react.framework.model;

/**
 * A module's bundle.json, as Gson reads it.
 */
public class BRNBundleInfo {
    public String version;
}
