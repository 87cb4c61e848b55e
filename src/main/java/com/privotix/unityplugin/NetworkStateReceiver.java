/*
 * Keeps three static flags saying whether a Wi-Fi, mobile or VPN network is connected, and
 * refreshes them each time this receiver gets a broadcast. Below Lollipop it asks the
 * ConnectivityManager for each of the three types in turn. From Lollipop on it walks every network
 * and sets the flag that matches each connected one's type. After a scan that does not throw, it
 * calls each registered callback. The flags and the listener list are static, so every instance of
 * the receiver shares them, and the getters return whatever the last scan stored.
 */
package com.privotix.unityplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测网络改变
 */
public class NetworkStateReceiver extends BroadcastReceiver
{
	private static final String TAG = "NetworkStateReceiver";

	/**
	 * Written only by onReceive. Each flag reads false until the first broadcast arrives, and
	 * again after a scan that throws.
	 */
	private static boolean mIsWIFIConnected = false;

	private static boolean mIsMobileConnected = false;

	private static boolean mIsVPNConnected = false;

    public static boolean isWIFIConnected()
    {
    	return mIsWIFIConnected;
    }

    public static boolean isMobileConnected()
    {
    	return mIsMobileConnected;
    }
    
    public static boolean isVPNConnected()
    {
    	return mIsVPNConnected;
    }

	public interface IStateChangedCallback
	{
		void OnNotify();
	}

	/**
	 * Callbacks kept in the order they were added. AddListener ignores null and any listener the
	 * list already contains, so each one is called at most once per scan.
	 */
	private static List<IStateChangedCallback> mNetWorkStateChangedCallbackList = new ArrayList<IStateChangedCallback>();

	public static void AddListener(IStateChangedCallback listener)
	{
		if (listener == null)
			return;

		if (!mNetWorkStateChangedCallbackList.contains(listener))
		{
			mNetWorkStateChangedCallbackList.add(listener);
		}
	}

	public static void RemoveListener(IStateChangedCallback listener)
	{
		if (listener == null)
			return;

		if(mNetWorkStateChangedCallbackList.contains(listener))
		{
			mNetWorkStateChangedCallbackList.remove(listener);
		}
	}

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	// All flags are cleared before the scan, so a network that has dropped reads false. If
    	// reading the network state throws, the flags are cleared again and no listener is notified.
    	mIsWIFIConnected = false;
    	mIsMobileConnected = false;
    	mIsVPNConnected = false;

	    try
	    {
		    // Lollipop is the cutoff because getAllNetworks, used in the else branch, needs it.
		    // The per-type lookups here give at most one NetworkInfo per type.
		    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		    {
			    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

			    NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			    if (wifiNetworkInfo != null)
			    {
				    if (wifiNetworkInfo.isConnected())
				    {
					    mIsWIFIConnected = true;

						if(Utile.isDebug())
					    {
						    Utile.LogWarn(TAG, "onReceive, WIFI: " + wifiNetworkInfo.toString() + " is connected");
					    }
				    }
			    }

			    NetworkInfo mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			    if (mobileNetworkInfo != null)
			    {
				    if (mobileNetworkInfo.isConnected())
				    {
					    mIsMobileConnected = true;

					    if(Utile.isDebug())
					    {
						    Utile.LogWarn(TAG, "onReceive, Mobile: " + mobileNetworkInfo.toString() + " is connected");
					    }
				    }
			    }

			    NetworkInfo vpnNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
			    if (vpnNetworkInfo != null)
			    {
				    if (vpnNetworkInfo.isConnected())
				    {
					    mIsVPNConnected = true;

					    if(Utile.isDebug())
					    {
						    Utile.LogWarn(TAG, "onReceive, VPN: " + vpnNetworkInfo.toString() + " is connected");
					    }
				    }
			    }
		    }
		    else
		    {
			    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

			    Network[] allNetworks = cm.getAllNetworks();
			    // Each connected network sets the flag for its own type, and repeats of a type
			    // just set the same flag again. A connected network of any other type sets
			    // nothing, so if that is the only one, all three flags stay false.
			    for (int i = 0; i < allNetworks.length; i++)
			    {
				    NetworkInfo activeNetworkInfo = cm.getNetworkInfo(allNetworks[i]);
				    if (activeNetworkInfo != null)
				    {
					    if (activeNetworkInfo.isConnected())
					    {
						    int activeNetWorkType = activeNetworkInfo.getType();
						    String activeNetWorkInfo = activeNetworkInfo.toString();
						    if (activeNetWorkType == ConnectivityManager.TYPE_WIFI)
						    {
							    mIsWIFIConnected = true;

							    if(Utile.isDebug())
							    {
								    Utile.LogWarn(TAG, "onReceive, WIFI: " + activeNetWorkInfo + " is connected");
							    }
						    }
						    else
						    {
							    if (activeNetWorkType == ConnectivityManager.TYPE_MOBILE)
							    {
								    mIsMobileConnected = true;

								    if(Utile.isDebug())
								    {
									    Utile.LogWarn(TAG, "onReceive, Mobile: " + activeNetWorkInfo + " is connected");
								    }
							    }
							    else
							    {
								    if (activeNetWorkType == ConnectivityManager.TYPE_VPN)
								    {
									    mIsVPNConnected = true;

									    if(Utile.isDebug())
									    {
										    Utile.LogWarn(TAG, "onReceive, VPN: " + activeNetWorkInfo + " is connected");
									    }
								    }
							    }
						    }
					    }
				    }
			    }
		    }

		    // Reached only when the whole scan finished without throwing. Callbacks run on the
		    // thread that called onReceive and see the new values through the static getters.
		    OnStateChanged();
		}
	    catch (Throwable e)
	    {
		    mIsWIFIConnected = false;
		    mIsMobileConnected = false;
		    mIsVPNConnected = false;
		    Utile.LogWarn(TAG, "onReceive failed: " + e.toString());
	    }
    }

    /**
     * Calls the listeners one by one, by index. A listener that throws is logged and passed over,
     * so the ones after it are still called.
     */
    private void OnStateChanged()
    {
		for(int i = 0; i < mNetWorkStateChangedCallbackList.size(); i++)
	    {
		    IStateChangedCallback listener = mNetWorkStateChangedCallbackList.get(i);
		    if(listener != null)
		    {
			    try
			    {
				    listener.OnNotify();
			    }
			    catch (Throwable e)
			    {
				    Utile.LogWarn(TAG, "OnNotify failed: " + e.toString());
			    }
		    }
	    }
    }
}
