/*
 * Holds fixed build metadata for the crash monitoring module: a debug switch, package, channel and
 * region identifiers, version and build strings, a commit id, and -1 as the marker for an unset
 * value.
 */
package gsdk.impl.crash.sdkmonitor;

public final class SdkMonitorConstants {
    public static final boolean DEBUG_ENABLED = false;
    public static final String PACKAGE_NAME = "com.bytedance.ttgame.module.crash.impl.sdkmonitor";
    public static final String BUILD_CHANNEL = "release";
    public static final String REGION = "i18n";
    public static final int UNSET_VALUE = -1;
    public static final String VERSION_NAME = "4.8.15";
    public static final String RELEASE_TAG = "release_3.14.1.0";
    public static final String COMMIT_HASH = "174a8730";
    public static final String SDK_VERSION = "3.14.1.0";
    public static final String BUILD_VERSION = "3.14.1.0";
}
