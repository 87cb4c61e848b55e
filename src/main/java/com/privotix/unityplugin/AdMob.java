package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Google AdMob rewarded video ads for AdMobManager: one RewardedVideoAd for the activity, loaded
 * and shown on the UI thread. The only ad format served is rewarded video.
 */
public class AdMob {
	private static final String TAG = "AdMob";
	private static final String FORMAT_REWARDED_VIDEO = "RewardedVideo";

	private static boolean mDebug = false;
	private static AdMob mInstance = null;

	private final Activity mActivity;
	private final String mAppId;
	private RewardedVideoAd mRewardedVideoAd = null;
	private RewardedVideoAdListener mListener = null;

	public static AdMob getInstance(Activity activity, String appId) {
		if (mInstance == null) {
			mInstance = new AdMob(activity, appId);
		}
		return mInstance;
	}

	private AdMob(Activity activity, String appId) {
		mActivity = activity;
		mAppId = appId;
	}

	public static void SetDebug(boolean enable) {
		mDebug = enable;
	}

	/** The text for an AdRequest error code, e.g. 3 gives "No fill". */
	public static String GetErrorReason(int errorCode) {
		switch (errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				return "Internal error";
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				return "Invalid request";
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				return "Network error";
			case AdRequest.ERROR_CODE_NO_FILL:
				return "No fill";
			default:
				return "Unknown error " + errorCode;
		}
	}

	public void init() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MobileAds.initialize(mActivity, mAppId);
				mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mActivity);
				if (mListener != null) {
					mRewardedVideoAd.setRewardedVideoAdListener(mListener);
				}
				if (mDebug) Log.d(TAG, "init, appId: " + mAppId);
			}
		});
	}

	public void setRewardedVideoAdListener(final RewardedVideoAdListener listener) {
		mListener = listener;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mRewardedVideoAd != null) {
					mRewardedVideoAd.setRewardedVideoAdListener(listener);
				}
			}
		});
	}

	public boolean isAvailable(String adFormat) {
		return FORMAT_REWARDED_VIDEO.equalsIgnoreCase(adFormat);
	}

	public boolean isLoaded(String adFormat) {
		return isAvailable(adFormat) && mRewardedVideoAd != null && mRewardedVideoAd.isLoaded();
	}

	public void load(final String adFormat, final String adUnitId, final boolean isTestDevice) {
		if (!isAvailable(adFormat)) {
			if (mDebug) Log.e(TAG, "load, unsupported adFormat: " + adFormat);
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mRewardedVideoAd == null) {
					if (mDebug) Log.e(TAG, "load, not initialised");
					return;
				}
				AdRequest.Builder builder = new AdRequest.Builder();
				if (isTestDevice) {
					builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
				}
				mRewardedVideoAd.loadAd(adUnitId, builder.build());
			}
		});
	}

	public void show(final String adFormat) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isLoaded(adFormat)) {
					mRewardedVideoAd.show();
				} else if (mDebug) {
					Log.e(TAG, "show, no loaded ad for adFormat: " + adFormat);
				}
			}
		});
	}

	public void pause() {
		if (mRewardedVideoAd != null) mRewardedVideoAd.pause(mActivity);
	}

	public void resume() {
		if (mRewardedVideoAd != null) mRewardedVideoAd.resume(mActivity);
	}

	public void destroy() {
		if (mRewardedVideoAd != null) mRewardedVideoAd.destroy(mActivity);
	}

	/** Rewarded video ads start no activity for a result; the result is only logged. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mDebug) Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);
	}
}
