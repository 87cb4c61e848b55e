/*
 * Holds the crash library's build version name as a compile-time constant.
 */
package com.bytedance.crash;

public class NpthBuildConfig {
    public static final String VERSION_NAME = "3.1.6-rc.57-g.oversea";
}
