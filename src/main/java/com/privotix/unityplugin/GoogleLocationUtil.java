/*
 * Obtains one device position through the fused location provider and sends it to a Unity object
 * as latitude|longitude text, or as NoProvider on failure. setGoogleLocation must first set the
 * target object and method names. requestLocation builds the request and settings check once and
 * creates the client once. It then either reads the last known location or starts live updates,
 * depending on LBSManager._bGetLastKnownLocation. LBSManager._bGetLocation guards delivery, so
 * only the first position reaches Unity until that flag is reset.
 */
package com.privotix.unityplugin;

import com.weltara.sdk.gsdk.base.UnityBridge;
import android.app.Activity;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class GoogleLocationUtil {
	private static String TAG = "GoogleLocationUtil";
	/**
	 * Created lazily in getInstance with no locking.
	 */
	private static GoogleLocationUtil instance;

	private static LocationRequest mLocationRequest;
	/**
	 * Static and created once, on the first requestLocation, so the client stays bound to the
	 * first activity passed in.
	 */
	private static FusedLocationProviderClient fusedLocationClient;

	//defined Unity game object name
	private static String UnityGameObjectName = "";
	// Unity receiving type function name
	private static String UnityFunctionName = "";
	//Location callback
	private LocationCallback locationCallback = new LocationCallback() {
		@Override
		public void onLocationResult(LocationResult locationResult) {
			if (locationResult == null) {
				return;
			}
			// Every location in the batch is logged, but at most one is sent, and only while
			// _bGetLocation is false. Updates are stopped after the batch either way.
			for (Location location : locationResult.getLocations()) {
				if(Utile.isDebug()) Utile.LogWarn(TAG,"locationListener ,onLocationChanged ,Google location is: " + "latitude = " + location.getLatitude() + "," + "longitude = " + location.getLongitude());

				String latitude_longitude = "";
				if(location!=null)
				{
					// For latitude 31.2 and longitude 121.5, the message is "31.2|121.5".
					latitude_longitude = location.getLatitude() + "|" + location.getLongitude();
				}

				if(!LBSManager._bGetLocation)
				{
					UnityBridge.sendMessage(UnityGameObjectName,UnityFunctionName,latitude_longitude);
					LBSManager._bGetLocation = true;
				}
			}
			stopUpdate();
		}
	};

	public static GoogleLocationUtil getInstance() {
		if (instance == null) {
			instance = new GoogleLocationUtil();
		}
		return instance;
	}

	/**
	 * 初始化Google定位
	 * */
	public static void setGoogleLocation(String gameObjectName, String functionName)
	{
		// Must be called before requestLocation; until then messages go to empty object and method
		// names.
		UnityGameObjectName = gameObjectName;
		UnityFunctionName = functionName;
	}
	/**
	 * 创建 LocationRequest
	 * */
	private void createLocationRequest(Activity activity)
	{
		mLocationRequest = LocationRequest.create();
		// Intervals are in milliseconds. The settings check below runs asynchronously: success
		// only logs, while failure sends NoProvider.
		mLocationRequest.setInterval(1000);
		mLocationRequest.setFastestInterval(5000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// check function
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
				.addLocationRequest(mLocationRequest);
		SettingsClient client = LocationServices.getSettingsClient(activity);
		Task<LocationSettingsResponse> task =
				client.checkLocationSettings(builder.build());
		task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
			@Override
			public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
				if(Utile.isDebug()) Utile.LogWarn(TAG,"OnSuccessListener");
			}
		});
		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e){
				if(Utile.isDebug()) Utile.LogWarn(TAG,"OnFailureListener");
				UnityBridge.sendMessage(UnityGameObjectName,UnityFunctionName,"NoProvider");
			}
		});
	}

	/**
	 * 获取区域位置信息
	 * */

	private void startLocationUpdate(Activity activity)
	{
		// In last-known mode, a null last location sends nothing and starts no live updates.
		if(LBSManager._bGetLastKnownLocation) {
			fusedLocationClient.getLastLocation().addOnSuccessListener(activity, new OnSuccessListener<Location>() {

				@Override
				public void onSuccess(Location location) {
					if (location!=null) {//判断是否为空
						if(Utile.isDebug()) Utile.LogWarn(TAG,"startLocationUpdate ,the Last Google location is: " + "latitude = " + location.getLatitude() + "," + "longitude = " + location.getLongitude());

						String latitude_longitude = location.getLatitude() + "|" + location.getLongitude();
						if(!LBSManager._bGetLocation) {
							UnityBridge.sendMessage(UnityGameObjectName,UnityFunctionName,latitude_longitude);
							LBSManager._bGetLocation = true;
							return;
						}
					}
				}
			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e){
					if(Utile.isDebug()) Utile.LogWarn(TAG,"startLocationUpdate ,Get Last Google location Failed, e:" + e.toString());
					UnityBridge.sendMessage(UnityGameObjectName,UnityFunctionName,"NoProvider");
				}
			});
		}
		else
		{
			requestLocationUpdate();
		}
	}
	/**
	 * 请求位置信息更新
	 * */
	private void requestLocationUpdate()
	{
		if (fusedLocationClient != null)
		{
			// The callback runs on the main looper. The null check covers a call made before
			// requestLocation has created the client.
			fusedLocationClient.requestLocationUpdates(mLocationRequest,locationCallback,Looper.getMainLooper());
		}
	}

	/**
	 * 定位接口
	 * */
	public void requestLocation(Activity activity)
	{
		try {
			if (mLocationRequest == null)
				createLocationRequest(activity);
			if(fusedLocationClient == null)
				fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);//Gets the fused location provider client
			startLocationUpdate(activity);
		}catch (Exception e) {
			if(Utile.isDebug()) Utile.LogWarn(TAG,"requestLocation,Exception : " + e);
		}
	}

	/**
	 * 停止位置更新
	 * */

	public void stopUpdate(){
		if (fusedLocationClient != null)
		{
			// The location callback also calls this after its first batch, so live updates end
			// after one result.
			fusedLocationClient.removeLocationUpdates(locationCallback);
		}
	}
}
