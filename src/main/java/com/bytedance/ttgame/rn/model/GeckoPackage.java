package com.bytedance.ttgame.rn.model;

/**
 * A bundle the backend lists: its download channel, whether to preload it, and whether it is the
 * common bundle (package_type 1).
 */
public class GeckoPackage {
    public String gecko_channel_name;
    public int preload;
    public int package_type;
}
