package com.bytedance.hades.tgrp;

/**
 * Automatic generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  /**
   * Whether the library is compiled in debug mode.
   *
   * <p>This is typically used to enable additional debugging features during compilation. For
   * example, you might want to enable strict mode in debug builds (see {@code Application.onCreate}
   * or one of the activities of your app).
   */
  public static final boolean DEBUG = false;

  /**
   * The application id of your library. Note that this might be different from the package name,
   * which is set in the library's manifest.
   *
   * <p>Can be used to check which package your library is running as (see {@link
   * android.content.Context#getPackageName()}).
   *
   * <p>This can be useful, for example, the application Id by default gets a ".test" suffix in
   * instrumentation tests (see {@code testApplicationId} in the Gradle DSL reference).
   */
  public static final String APPLICATION_ID = "com.bytedance.hades.tgrp";

  /**
   * The build type of the build that is currently installed on the device or was used during
   * compilation.
   *
   * <p>Possible values are:
   *
   * <ul>
   *   <li>{@code debug}
   *   <li>{@code release}
   * </ul>
   *
   * <p>Can be used to check which build type your library is running as.
   */
  public static final String BUILD_TYPE = "release";

  /**
   * The product flavor of the build that is currently installed on the device or was used during
   * compilation.
   *
   * <p>Values are based on the list defined at {@code productFlavors} in your Gradle build (see
   * Android Gradle DSL Reference).
   *
   * <p>Can be used to check which flavor is considered when your library was built and compiled.
   */
  public static final String FLAVOR = "lite";

  /**
   * The version code of your library.
   *
   * <p>Can be used to compare different library versions for updating of your library. You might
   * want to compare versions of your library and include additional logic your {@link
   * android.app.Service} or {@link android.content.BroadcastReceiver} if a specific library version
   * is installed on the device.
   *
   * <p>Can be used, for example, to check if a higher library version is installed than the one
   * this app was initially running with.
   */
  public static final int VERSION_CODE = 106080090;

  /**
   * The version name of your library.
   *
   * <p>Can be used to load environment-specific resources based on the applications version name.
   * You might want to load different resources based on the version name, e.g., to load different
   * CA certificates.
   */
  public static final String VERSION_NAME = "1.6.8.0.lite";
}
