package gsdk.impl.crash.isolate;

public final class BuildConfig
{
    public static final String BUILD_TYPE = "release";
    public static final String RELEASE_BRANCH = "release_3.14.2.8";
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.bytedance.ttgame.module.crash.impl.isolate";
    public static final int UNSET_VERSION = -1;
    public static final String SDK_VERSION = "4.8.32";
    public static final String REGION = "i18n";
    public static final String GIT_SHA = "20877ea9e";
    public static final String MIN_VERSION = "3.14.2.4";
    public static final String MAX_VERSION = "3.14.2.5";
}
