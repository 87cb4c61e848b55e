/*
 * Holds fixed build constants for this module: package name, release build type, version code,
 * version name and a debug flag set to false.
 */
package com.bytedance.ttgame.gamelive.player.base;

/**
 * Build information of this module.
 */
public final class PlayerBaseBuildConfig {
	public static final String packageName = "com.bytedance.ttgame.gamelive.player.base";
	public static final String buildType = "release";

	public static final int versionCode = 10002128;
	public static final String versionName = "1.0.2-alpha.108";
	public static final boolean debug = false;
}
