package com.bytedance.hades.tgrp.api;

/**
 * One resource file of a resource pack.
 */
public interface ResInfo {
    String getResPath();

    String getAbsPath();

    long getDataLength();

    String getMd5();
}
