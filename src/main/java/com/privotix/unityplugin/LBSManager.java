/*
 * Fetches the device's latitude and longitude and sends them as a message to a Unity game object
 * through UnityBridge. SetLBSManager stores the receiving object and method name, and also hands
 * them to GoogleLocationUtil, so it has to be called before GetLocation. GetLocation picks an
 * enabled provider and, when allowed, answers at once from the last known fix. Otherwise a
 * background thread registers a one-shot LocationManager listener on the main looper and also
 * starts a fallback: a Huawei helper loaded by reflection, or GoogleLocationUtil once an
 * InetAddressChecker reports wifi. All state is static and shared by every call, and the
 * _bGetLocation flag stops this class from sending more than one result per request.
 */
package com.privotix.unityplugin;

import com.weltara.sdk.gsdk.base.UnityBridge;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class LBSManager {
    /**
     * Target object and method for every UnityBridge message this class sends; both stay empty
     * until SetLBSManager runs.
     */
    private static String UnityGameObjectName = "";
    private static String UnityFunctionName = "";
    /**
     * Set to true once this class has sent a result for the current request, so a later listener
     * callback does not send a second one; GetLocation resets it at the start of each request.
     */
    public static boolean _bGetLocation = false;
    public static boolean _bGetLastKnownLocation = true;
    private static LocationListener m_LocationListener = null;
    private static LocationManager m_LocationManager = null;
    private static List<String> listProvider = null;
    /**
     * Provider chosen by the latest GetLocation; the listener registered afterwards reads this
     * shared value rather than a copy.
     */
    private static String provider = null;
    private static Activity mActivity = null;
    private static String TAG = "LBSManager";
    /**
     * Chooses the fallback: true calls HwLocationHelper by reflection, false goes through the
     * network check and GoogleLocationUtil.
     */
    private static boolean isChannelHuaweiAG = false;

    public static void SetLBSManager(String gameObjectName,String funcName) {
        UnityGameObjectName = gameObjectName;
        UnityFunctionName = funcName;
        GoogleLocationUtil.setGoogleLocation(UnityGameObjectName, UnityFunctionName);

    }

    public static void SetChannelHuaweiAG(boolean flag){
        isChannelHuaweiAG = flag;
    }

    /**
     * Answers with one of three strings: empty when no provider is enabled, NoProvider when
     * neither network nor GPS is among the enabled ones, or latitude|longitude, so 31.2 and 121.5
     * become 31.2|121.5.
     */
    public static void GetLocation(Activity activity,boolean bGetLastLocation) {
            mActivity = activity;
        _bGetLocation = false;
            _bGetLastKnownLocation = bGetLastLocation;
			m_LocationManager = getLocationManager(activity.getApplicationContext());
            // getProviders(true) returns only the providers that are currently enabled.
            listProvider = m_LocationManager.getProviders(true);
            if(listProvider.size()== 0)
            {
                UnityBridge.sendMessage(UnityGameObjectName, UnityFunctionName, "");
                return;
            }
            else {
                // Network is preferred over GPS when both are enabled.
                if(listProvider.contains(LocationManager.NETWORK_PROVIDER)){
                    provider = LocationManager.NETWORK_PROVIDER;
                }
                else if (listProvider.contains(LocationManager.GPS_PROVIDER)) {
                    provider = LocationManager.GPS_PROVIDER;
                }
                else{
                    UnityBridge.sendMessage(UnityGameObjectName, UnityFunctionName, "NoProvider");
                    return;
                }
            }
            if(null != provider){
                if (Utile.isDebug()) {
                    Utile.LogWarn(TAG, "GetLocation, provider: " + provider);
                }
                // A cached fix ends the request here without registering a listener; a null fix
                // falls through to live updates.
                if(_bGetLastKnownLocation) {
                    Location location = m_LocationManager.getLastKnownLocation(provider);
                    if (location != null) {
                        String latitude = location.getLatitude() + "";
                        String longitude = location.getLongitude() + "";
                        String gpsMessage = latitude + "|" + longitude;
                        if (Utile.isDebug()) {
                            Utile.LogWarn(TAG, "GetLocation, Location Result : " + gpsMessage);
                        }
                        if(!_bGetLocation) {
                            UnityBridge.sendMessage(UnityGameObjectName, UnityFunctionName, gpsMessage);
                            _bGetLocation = true;
                        }
                        return;
                    }
                }
            }
            // Reached when the last-known lookup is turned off or returns null.
            RegiestLocationListenner();
    }

    private static void RegiestLocationListenner() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Registration is posted to the main looper because requestLocationUpdates with
                // only a listener needs a Looper on the calling thread, and this plain thread has
                // none.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Removes the listener from an earlier request first, so repeated
                            // GetLocation calls do not leave several registered.
                            if (m_LocationListener != null && m_LocationManager != null) {
                                m_LocationManager.removeUpdates(m_LocationListener);
                            }
                            m_LocationListener = new LocationListener() {
                                @Override
                                public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
                                    if (Utile.isDebug()) {
                                        Utile.LogWarn(TAG, "RegiestLocationListenner,LocationListener, onStatusChanged: arg0 :" + arg0
                                                + ",arg1 :" + arg1
                                                + ",arg2 :" + arg2);
                                    }
                                }

                                @Override
                                public void onProviderEnabled(String arg0) {
                                    if (Utile.isDebug()) {
                                        Utile.LogWarn(TAG, "RegiestLocationListenner,LocationListener, onProviderEnabled :" + arg0);
                                    }
                                }

                                @Override
                                public void onProviderDisabled(String arg0) {
                                    if (Utile.isDebug()) {
                                        Utile.LogWarn(TAG, "RegiestLocationListenner,LocationListener, onProviderDisabled :" + arg0);
                                    }
                                }

                                @Override
                                public void onLocationChanged(Location location) {
                                    if (Utile.isDebug()) {
                                        Utile.LogWarn(TAG, "RegiestLocationListenner,LocationListener, onLocationChanged : latitude = " + location.getLatitude()
                                                + "  longitude = " + location.getLongitude());
                                    }
                                    String changeMessage = "";
                                    if (location != null) {
                                        String latitude = location.getLatitude() + "";
                                        String longitude = location.getLongitude() + "";
                                        changeMessage = latitude + "|" + longitude;
                                    }
                                    if(!_bGetLocation) {
                                        UnityBridge.sendMessage(UnityGameObjectName, UnityFunctionName, changeMessage);
                                        _bGetLocation = true;
                                    }
                                    if (m_LocationManager != null) {
                                        m_LocationManager.removeUpdates(m_LocationListener);
                                    }
                                }
                            };
                            // Requests updates at most every 2000 ms and after 5 m of movement;
                            // because the listener removes itself after its first fix, these
                            // limits only matter until then.
                            m_LocationManager.requestLocationUpdates(provider, 2000, 5, m_LocationListener);
                        }
                        catch(Exception e){
                            if (Utile.isDebug()) {
                                Utile.LogWarn(TAG, "RegiestLocationListenner,requestLocationUpdates, Exception :  " + e);
                            }
                        }
                    }
                });

            // The posted registration may not have run yet, so this check does not wait for a
            // listener result; it skips the fallback only if a result was already sent.
            if(!_bGetLocation){
                if (mActivity != null) {
                    if (isChannelHuaweiAG){
                        startHuaweiLocation();
                    }
                    else {
                        // The GoogleLocationUtil fallback runs only when the checker's callback
                        // reports wifi; otherwise this path sends nothing.
                        InetAddressChecker checker = new InetAddressChecker(mActivity, "https://play.google.com", 4500);
                        checker.SetJavaCallback(new InetAddressChecker.InetAddressCheckerCallback() {
                            public void onNotify(boolean isNetworkWifi) {
                                if (isNetworkWifi) {
                                    GoogleLocationUtil.getInstance().requestLocation(mActivity);
                                }
                            }
                        });
                        checker.check();
                    }
                }
            }
            }
        }).start();
    }

    /**
     * Takes the application context that GetLocation passes in rather than the activity.
     */
    private static LocationManager getLocationManager(Context context) {
        LocationManager locationManager = null;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager;
    }

    /**
     * Loads the helper by name so this class links even when HwLocationHelper is absent; its
     * static startLocationUpdate(Activity, String, String) is invoked with a null receiver and
     * gets the same target names as the other paths.
     */
    private static void startHuaweiLocation(){
        try {
            Class<?> clazz = Class.forName("com.privotix.unityplugin.HwLocationHelper");
            Method method = clazz.getMethod("startLocationUpdate", Activity.class, String.class,String.class);
            method.invoke(null, mActivity, UnityGameObjectName, UnityFunctionName);
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
            if (Utile.isDebug()) {
                Utile.LogWarn(TAG, "com.privotix.unityplugin.HwLocationHelper class no found, Exception :  " + e);
            }
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
            if (Utile.isDebug()) {
                Utile.LogWarn(TAG, "com.privotix.unityplugin.HwLocationHelper method no found, Exception :  " + e);
            }
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
