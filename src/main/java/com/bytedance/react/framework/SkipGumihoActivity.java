package com.bytedance.react.framework;

/**
 * The RN page that BRNWindowManager starts by name for page urls (not windows or dialogs).
 */
public class SkipGumihoActivity extends GReactNativeActivity {
}
