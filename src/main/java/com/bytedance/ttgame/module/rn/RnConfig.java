package com.bytedance.ttgame.module.rn;

/**
 * How the game starts the RN layer: bundle mode, old (v1) activity API, prefetch off, whether
 * bundle setup waits (loading_init != 0).
 */
public class RnConfig {
    public int bundleMode;
    public boolean old_version;
    public boolean pre_fetch_off;
    public int loading_init;
}
