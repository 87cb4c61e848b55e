/*
 * Tracks the current Wi-Fi and cellular networks with internet access and pushes their native
 * handles to a native function pointer. init registers ConnectivityManager callbacks that update
 * two static fields and call updateMultinetorkState. That method reads both fields and invokes the
 * pointer stored by setUpdateMultinetorkStateFunctionPointer. All of this is skipped below SDK 23
 * (M), where Network.getNetworkHandle does not exist.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class MultiNetworkUtility {
	public static final String TAG = "MultiNetworkUtility";

	private static Network wifiNetwork = null;
	private static Network cellularNetwork = null;
	/**
	 * Native function address; zero means none is set, and updateMultinetorkState then passes
	 * nothing on.
	 */
	private static long stateUpdateCallback = 0;

	static {
		try {
			// A failed load is only logged, and class initialisation still completes.
			System.loadLibrary("multinetwork");
		} catch (Throwable throwable) {
			Log.e(TAG, "static, loadLibrary, Throwable: " + throwable.toString());
		}
	}

	public static void init(Activity activity){
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
				return;
			}
			ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	
			NetworkRequest.Builder builder = new NetworkRequest.Builder();
			builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
			// requestNetwork asks the system to satisfy a cellular network with internet, which
			// can bring it up alongside Wi-Fi so both handles can be live at once.
			connectivityManager.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {
				@Override
				public void onAvailable(Network network) {
					cellularNetwork = network;
					updateMultinetorkState();
				}
			});
	
	
			builder = new NetworkRequest.Builder();
			builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
			// This separate listening callback also clears the field on loss; the request callback
			// above only sets it.
			connectivityManager.registerNetworkCallback(builder.build(), new ConnectivityManager.NetworkCallback(){
				@Override
				public void onAvailable(Network network) {
					cellularNetwork = network;
					updateMultinetorkState();
				}
	
				@Override
				public void onLost(Network network) {
					cellularNetwork = null;
					updateMultinetorkState();
				}
			});
	
			builder = new NetworkRequest.Builder();
			builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
			// Same pattern for Wi-Fi: set on available, cleared on lost, and the native side is
			// told each time.
			connectivityManager.registerNetworkCallback(builder.build(), new ConnectivityManager.NetworkCallback(){
				@Override
				public void onAvailable(Network network) {
					wifiNetwork = network;
					updateMultinetorkState();
				}
	
				@Override
				public void onLost(Network network) {
					wifiNetwork = null;
					updateMultinetorkState();
				}
			});
		}catch(Throwable throwable) {
			Log.e(TAG, "init, Throwable: " + throwable.toString());
		}
	}

	/**
	 * Reads the hidden getMobileDataEnabled through reflection and defaults to true when any step
	 * throws, so a failure reads as enabled.
	 */
	public static boolean isMobileDataEnabled(Activity activity){
		boolean mobileDataEnabled = true;
		try{
			ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			Class cmClass = Class.forName("android.net.ConnectivityManager");
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true);
			mobileDataEnabled = Boolean.parseBoolean(method.invoke(connectivityManager).toString());
		}catch(Throwable throwable) {
			Log.e(TAG, "isMobileDataEnabled, Throwable: " + throwable.toString());
		}
		return mobileDataEnabled;
	}

	/**
	 * Returns 1 or 0 rather than a boolean: 1 from SDK 23 (M) up, matching the guard in init.
	 */
	public static int getSdkVersionSupportMultiNetwork() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? 1 : 0;
	}

	public static void setUpdateMultinetorkStateFunctionPointer(long callback) {
		stateUpdateCallback = callback;
		Log.d(TAG, "setUpdateMultinetorkStateFunctionPointer, callback: " + stateUpdateCallback);
	}

	public static void updateMultinetorkState() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				// A missing network is sent as handle 0, so with only Wi-Fi up the pointer
				// receives (wifi handle, 0).
				long wifiNetworkHandle = wifiNetwork == null ? 0l : wifiNetwork.getNetworkHandle();
				long celNetworkHandle = cellularNetwork == null ? 0l : cellularNetwork.getNetworkHandle();
				if(stateUpdateCallback != 0) {
					NativeUtility.invokeFunctionPointerLongLong(stateUpdateCallback, wifiNetworkHandle, celNetworkHandle);
				}
			} catch(Throwable throwable) {
				Log.e(TAG, "updateMultinetorkState, Throwable: " + throwable.toString());
			}
		}
	}
}
