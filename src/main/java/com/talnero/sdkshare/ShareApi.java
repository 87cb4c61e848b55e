/*
 * Static share entry points; only setShareCallback has an effect, passing the callback to
 * ShareCallbackHolder.
 */
package com.talnero.sdkshare;

import java.util.List;

public class ShareApi {
	public static void setShareCallback(ShareCallback callback) {
		ShareCallbackHolder.setCallback(callback);
	}

	/**
	 * 发送APP
	 */
	public static void sendApp(String packageName) {
		// No-op.
	}

	/**
	 * 发送文件
	 */
	public static void sendFiles(List<String> paths) {
		// No-op.
	}

}
