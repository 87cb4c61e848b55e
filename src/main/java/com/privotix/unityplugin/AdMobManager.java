/*
 * Exposes static entry points, apparently for a Unity C# side to call, and forwards each call to
 * an AdMob object. Init must run first, because every other call (except GetErrorReason,
 * SetCallback and SetDebug) returns early, or returns false, while mInstance is null. Load
 * installs an AdMobRewardedVideoAdListener before loading. That listener sends each rewarded-video
 * event first to an optional Java listener, then as a JSON string to a Unity object through
 * UnitySendMessage. All state lives in static fields, so there is one configuration per process.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdMobManager {
	private static final String TAG = "AdMobManager";

	/**
	 * Unity object that receives the callback messages; while it is null or empty the listener
	 * still calls the Java listener but sends nothing to Unity.
	 */
	private static String mGameObjectName = null;
	/**
	 * Gates every log call in this class; SetDebug also passes the flag on to AdMob.
	 */
	private static boolean mDebug = false;
	private static Activity mActivity = null;
	private static String mAppId = "";
	/**
	 * Assigned only by Init; the null checks in the other methods depend on this.
	 */
	private static AdMob mInstance = null;
	/**
	 * Optional Java-side listener that receives each event before the Unity message is sent.
	 */
	private static RewardedVideoAdListener mRewardedVideoAdListener = null;

	public static void Destroy() {
		if (mInstance == null) {
			if (mDebug) {
				Log.e(TAG, "Destroy, mInstance is null");
			}

			return;
		}
		mInstance.destroy();
	}

	/**
	 * The failed-to-load handler below also calls this to fill the errorReason field.
	 */
	public static String GetErrorReason(int errorCode) {
		return AdMob.GetErrorReason(errorCode);
	}

	/**
	 * Calling Init again replaces mInstance with whatever AdMob.getInstance returns for the new
	 * arguments; there is no guard against a second call.
	 */
	public static void Init(final Activity activity, final String appId) {
		mActivity = activity;
		mAppId = appId;
		mInstance = AdMob.getInstance(mActivity, mAppId);
		mInstance.init();
	}

	public static boolean IsAvailable(final String adFormat) {
		if (mInstance == null) {
			if (mDebug) {
				Log.e(TAG, "IsAvailable, mInstance is null");
			}

			return false;
		}

		return mInstance.isAvailable(adFormat);
	}

	public static boolean IsLoaded(final String adFormat) {
		if (mInstance == null) {
			if (mDebug) {
				Log.e(TAG, "IsLoaded, mInstance is null");
			}

			return false;
		}

		return mInstance.isLoaded(adFormat);
	}

	/**
	 * The adFormat check runs before the Init check, so an empty format is rejected even when Init
	 * has not run. jsonParameters only appears in the debug log here.
	 */
	public static void Load(final String adFormat, final String adUnitId, final String jsonParameters, final boolean isTestDevice) {
		if (adFormat == null || adFormat.isEmpty()) {
			if (mDebug) {
				Log.e(TAG, "Load, adFormat is null or empty");
			}

			return;
		}
		if (mDebug) {
			Log.d(TAG, "Load, adFormat: " + adFormat + ", adUnitId: " + adUnitId + ", jsonParameters: " + jsonParameters + ", isTestDevice: " + isTestDevice);
		}

		if (mInstance == null) {
			if (mDebug) {
				Log.e(TAG, "Load, mInstance is null");
			}

			return;
		}
		// A new listener is attached on every Load. It reads the static fields only when an event
		// arrives, so a later SetCallback or SetRewardedVideoAdListener still takes effect.
		mInstance.setRewardedVideoAdListener(new AdMobRewardedVideoAdListener());
		mInstance.load(adFormat, adUnitId, isTestDevice);
	}

	public static void Pause() {
		if (mInstance == null) {
			if (mDebug) {
				Log.e(TAG, "Pause, mInstance is null");
			}

			return;
		}
		mInstance.pause();
	}

	public static void Resume() {
		if (mInstance == null) {
			if (mDebug) {
				Log.e(TAG, "Resume, mInstance is null");
			}

			return;
		}
		mInstance.resume();
	}

	public static void SetCallback(final String gameObjectName) {
		mGameObjectName = gameObjectName;
	}

	/**
	 * Sets both the local flag and AdMob's own debug flag.
	 */
	public static void SetDebug(final boolean enable) {
		mDebug = enable;

		AdMob.SetDebug(enable);
	}

	/**
	 * The listener is stored only after Init; a call made before Init is discarded, and it must be
	 * repeated to take effect.
	 */
	public static void SetRewardedVideoAdListener(final RewardedVideoAdListener listener) {
		if (mInstance == null) {
			if (mDebug) {
				Log.e(TAG, "SetRewardedVideoAdListener, mInstance is null");
			}

			return;
		}
		mRewardedVideoAdListener = listener;
	}

	public static void Show(final String adFormat) {
		if (mInstance == null) {
			if (mDebug) {
				Log.e(TAG, "Show, mInstance is null");
			}

			return;
		}

		mInstance.show(adFormat);
	}

	/**
	 * Unlike the other entry points, a null mInstance here is skipped without an error log.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mDebug) {
			Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
		}
		if (mInstance == null) {
			return;
		}
		mInstance.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each callback follows one pattern: forward to mRewardedVideoAdListener, return if no game
	 * object is set, build a JSON payload, then call the Unity method named "OnAdMob" plus the
	 * event name.
	 */
	private static final class AdMobRewardedVideoAdListener implements RewardedVideoAdListener {
		public AdMobRewardedVideoAdListener() {
		}

		public void onRewardedVideoCompleted() {
		}

		/**
		 * The Java listener gets the reward before the game-object check, so it is notified even
		 * when Unity messages are off.
		 */
		public void onRewarded(RewardItem reward) {
			if (mRewardedVideoAdListener != null) {
				mRewardedVideoAdListener.onRewarded(reward);
			}
			if (mGameObjectName == null || mGameObjectName.isEmpty()) {
				return;
			}

			String type = reward.getType();
			// A null type becomes "", so the "type" key is always present in the payload.
			if (type == null) {
				type = "";
			}
			int amount = reward.getAmount();

			String msg = "";
			try {
				Map<String, Object> map = new HashMap<String, Object>();
				// A reward of type "coins" and amount 10 yields {"type":"coins","amount":10};
				// HashMap does not fix key order, so the keys may appear in either order.
				map.put("type", type);
				map.put("amount", amount);

				JSONObject obj = new JSONObject(map);
				msg = obj.toString();
			} catch (Throwable t) {
				if (mDebug) {
					Log.e(TAG, "onRewarded, Throwable: " + t.toString());
				}
			}

			if (mDebug) {
				Log.e(TAG, "onRewarded, msg: " + msg);
			}
			// The Unity object must have a method with exactly this name, or the message has no
			// receiver.
			UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewarded", msg);
		}

		public void onRewardedVideoAdClosed() {
			if (mRewardedVideoAdListener != null) {
				mRewardedVideoAdListener.onRewardedVideoAdClosed();
			}
			if (mGameObjectName == null || mGameObjectName.isEmpty()) {
				return;
			}

			String msg = "";
			try {
				// An empty map serializes to "{}", which is the payload for every event that
				// carries no data.
				Map<String, Object> map = new HashMap<String, Object>();

				JSONObject obj = new JSONObject(map);
				msg = obj.toString();
			} catch (Throwable t) {
				if (mDebug) {
					Log.e(TAG, "onRewardedVideoAdClosed, Throwable: " + t.toString());
				}
			}

			if (mDebug) {
				Log.e(TAG, "onRewardedVideoAdClosed, msg: " + msg);
			}
			UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewardedVideoAdClosed", msg);
		}

		public void onRewardedVideoAdFailedToLoad(final int errorCode) {
			if (mRewardedVideoAdListener != null) {
				mRewardedVideoAdListener.onRewardedVideoAdFailedToLoad(errorCode);
			}
			if (mGameObjectName == null || mGameObjectName.isEmpty()) {
				return;
			}

			// For errorCode 3 the payload is {"errorCode":3,"errorReason":<text returned by
			// GetErrorReason(3)>}.
			String errorReason = GetErrorReason(errorCode);

			String msg = "";
			try {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("errorCode", errorCode);
				map.put("errorReason", errorReason);

				JSONObject obj = new JSONObject(map);
				msg = obj.toString();
			} catch (Throwable t) {
				if (mDebug) {
					Log.e(TAG, "onRewardedVideoAdFailedToLoad, Throwable: " + t.toString());
				}
			}

			if (mDebug) {
				Log.e(TAG, "onRewardedVideoAdFailedToLoad, msg: " + msg);
			}
			UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewardedVideoAdFailedToLoad", msg);
		}

		public void onRewardedVideoAdLeftApplication() {
			if (mRewardedVideoAdListener != null) {
				mRewardedVideoAdListener.onRewardedVideoAdLeftApplication();
			}
			if (mGameObjectName == null || mGameObjectName.isEmpty()) {
				return;
			}

			String msg = "";
			try {
				Map<String, Object> map = new HashMap<String, Object>();

				JSONObject obj = new JSONObject(map);
				msg = obj.toString();
			} catch (Throwable t) {
				if (mDebug) {
					Log.e(TAG, "onRewardedVideoAdLeftApplication, Throwable: " + t.toString());
				}
			}

			if (mDebug) {
				Log.e(TAG, "onRewardedVideoAdLeftApplication, msg: " + msg);
			}
			UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewardedVideoAdLeftApplication", msg);
		}

		public void onRewardedVideoAdLoaded() {
			if (mRewardedVideoAdListener != null) {
				mRewardedVideoAdListener.onRewardedVideoAdLoaded();
			}
			if (mGameObjectName == null || mGameObjectName.isEmpty()) {
				return;
			}

			String msg = "";
			try {
				Map<String, Object> map = new HashMap<String, Object>();

				JSONObject obj = new JSONObject(map);
				msg = obj.toString();
			} catch (Throwable t) {
				if (mDebug) {
					Log.e(TAG, "onRewardedVideoAdLoaded, Throwable: " + t.toString());
				}
			}

			if (mDebug) {
				Log.d(TAG, "onRewardedVideoAdLoaded, msg: " + msg);
			}
			UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewardedVideoAdLoaded", msg);
		}

		public void onRewardedVideoAdOpened() {
			if (mRewardedVideoAdListener != null) {
				mRewardedVideoAdListener.onRewardedVideoAdOpened();
			}
			if (mGameObjectName == null || mGameObjectName.isEmpty()) {
				return;
			}

			String msg = "";
			try {
				Map<String, Object> map = new HashMap<String, Object>();

				JSONObject obj = new JSONObject(map);
				msg = obj.toString();
			} catch (Throwable t) {
				if (mDebug) {
					Log.e(TAG, "onRewardedVideoAdOpened, Throwable: " + t.toString());
				}
			}

			if (mDebug) {
				Log.e(TAG, "onRewardedVideoAdOpened, msg: " + msg);
			}
			UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewardedVideoAdOpened", msg);
		}

		public void onRewardedVideoStarted() {
			if (mRewardedVideoAdListener != null) {
				mRewardedVideoAdListener.onRewardedVideoStarted();
			}
			if (mGameObjectName == null || mGameObjectName.isEmpty()) {
				return;
			}

			String msg = "";
			try {
				Map<String, Object> map = new HashMap<String, Object>();

				JSONObject obj = new JSONObject(map);
				msg = obj.toString();
			} catch (Throwable t) {
				if (mDebug) {
					Log.e(TAG, "onRewardedVideoStarted, Throwable: " + t.toString());
				}
			}

			if (mDebug) {
				Log.e(TAG, "onRewardedVideoStarted, msg: " + msg);
			}
			UnityPlayer.UnitySendMessage(mGameObjectName, "OnAdMobRewardedVideoStarted", msg);
		}
	}
}
