package com.talnero.sdkshare;

import share.ShareCallbackHolder;

import java.util.List;

public class ShareApi {
	/**
	 * Each call replaces the callback in a shared static holder.
	 */
	public static void setShareCallback(ShareCallback callback) {
		ShareCallbackHolder.sCallback = callback;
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
