/*
 * Holds constants for this module's release build. DEBUG is false, so any code that checks it
 * takes the non-debug path.
 */
package com.bytedance.ttgame.gamelive.gecko;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class GeckoBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bytedance.ttgame.gamelive.gecko";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10002128;
  public static final String VERSION_NAME = "1.0.2-alpha.108";
}
