package com.bytedance.ttgame.gamelive.framework;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bytedance.ttgame.gamelive.framework";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10002128;
  public static final String VERSION_NAME = "1.0.2-alpha.108";
}
