/*
 * Writes info and error messages to the Android log under one fixed tag, prefixing each message
 * with the caller's tag in brackets.
 */
package com.talnero.sdkshare.utils;

import android.util.Log;

public class ShareLog {

	private final static String TAG = "SDKShare";

	public static void I(String tag, String message) {
		Log.i(TAG, "[" + tag + "]" + " => " + message);
	}

	public static void E(String tag, String message) {
		Log.e(TAG, "[" + tag + "]" + " => " + message);
	}

	public static void E(String tag, String message, Throwable throwable) {
		Log.e(TAG, "[" + tag + "]" + " => " + message, throwable);
	}
}
