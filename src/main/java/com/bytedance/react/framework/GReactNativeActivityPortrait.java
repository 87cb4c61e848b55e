package com.bytedance.react.framework;

/**
 * The RN page for portrait pages (screenOrientation sensorPortrait).
 */
public class GReactNativeActivityPortrait extends GReactNativeActivity {
}
