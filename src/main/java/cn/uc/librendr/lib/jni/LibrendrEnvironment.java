/*
 * Exposes static native setters for library-wide settings; unlike the other wrappers in this
 * package, they take no handle.
 */
package cn.uc.librendr.lib.jni;

public final class LibrendrEnvironment {

  public static native void setResourceRootPath(String path);

  public static native void setWatermark(
      int corner, String watermarkPath);

  public static native void setMobileLegendsOverlays(float frameRate,
                                               String teamIcon1,
                                               String teamIcon2,
                                               String playerIcon1,
                                               String playerIcon2,
                                               String assets );

}
