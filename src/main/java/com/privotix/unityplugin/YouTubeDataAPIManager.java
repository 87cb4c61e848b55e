/*
 * Bridges a Unity game to a YouTube client object. Static entry points called from Unity take a
 * channel or video id plus a caller-supplied parameter map and hand the request to one shared
 * ShareYouTube instance. Outcomes go back to a named Unity GameObject through UnitySendMessage.
 * All state is static, so the expected order is SetDebug and SetCallback, then Init to store the
 * activity and app values, then Setup to create the shared instance, then ConnectYouTube before
 * any request. Request methods answer through the private _on...Callback methods, which fill in
 * the map and send it as JSON text. They do so at once when input or setup is missing, or later
 * through the ShareYouTube callback.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.Video;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Has no instance state; every member is static, so one configuration and one client serve the
 * whole process.
 */
public class YouTubeDataAPIManager
{
	/**
	 * Log tag, also used as the prefix of the fallback connect error text sent to Unity.
	 */
	private static final String		TAG						= "YouTubeDataAPIManager";

	/**
	 * Text sent to OnConnectYouTube when connecting fails or no client exists; on success an empty
	 * string is sent instead.
	 */
	private static final String		ERROR_CONNECT_FAILED	= "ERROR_CONNECT_FAILED";

	/**
	 * The only value Init returns, since Init has no failing path.
	 */
	private static final int		INIT_ERROR_NO			= 0;

	/**
	 * Set by Init; Setup refuses to build the client while this is null.
	 */
	private static Context			mContext				= null;
	/**
	 * Target GameObject for UnitySendMessage; while it is null or empty, each _on...Callback drops
	 * its result without sending anything.
	 */
	private static String			mGameObjectName;
	/**
	 * This and mAppName are passed unchanged to ShareYouTube.getShareYouTube by Setup, so changing
	 * them after Setup has no effect on the existing client.
	 */
	private static String			mAppKey					= "";
	private static String			mAppName				= "";
	/**
	 * Gates log output only; set it through SetDebug so the YouTubeApi and ShareYouTube flags stay
	 * in step with it.
	 */
	private static boolean			mDebug					= false;

	/**
	 * Single shared client, created lazily by Setup; every request method checks it for null and
	 * reports failure instead of calling it.
	 */
	private static ShareYouTube		shareYouTube			= null;

	/**
	 * Requests a subscription to aChannelId. aParams must be non-null: it is logged, written into
	 * on the failure paths and sent back to Unity as the reply body, so on those paths any keys
	 * the caller put in it come back with the reply.
	 */
	public static void AddSubscription(final String aChannelId, final Map<String, Object> aParams)
	{
		if (mDebug == true)
		{
			Log.d(TAG, "AddSubscription, channelId: " + aChannelId + ", parameters: " + aParams.toString());
		}

		// A null id and an empty id both take the else branch, which reports failure synchronously
		// with channelId set to an empty string.
		if (aChannelId != null && aChannelId.isEmpty() == false)
		{
			if (shareYouTube == null)
			{
				if (mDebug == true)
				{
					Log.e(TAG, "AddSubscription, shareYouTube is null");
				}

				// The reply is built before the callback, which then sets result to false again
				// and adds items as an empty string. For example, an id of abc yields channelId
				// abc, result false, msg shareYouTube is null and items empty.
				aParams.put("channelId", aChannelId);
				aParams.put("result", "false");
				aParams.put("msg", "shareYouTube is null");

				YouTubeDataAPIManager._onAddSubscriptionCallback(false, aParams, null);
			}
			else
			{
				// The adapter forwards the client's later answer to the same private callback, so
				// immediate and later outcomes reach Unity in one format.
				ShareYouTube.OnAddSubscriptionCallback addSubscriptionCallback = new ShareYouTube.OnAddSubscriptionCallback()
				{
					@Override
					public void onCallback(boolean success, Map<String, Object> params, Subscription result)
					{
						YouTubeDataAPIManager._onAddSubscriptionCallback(success, params, result);
					}
				};

				shareYouTube.addSubscription(aChannelId, aParams, addSubscriptionCallback);
			}
		}
		else
		{
			if (mDebug == true)
			{
				Log.e(TAG, "AddSubscription: channelId is null or empty");
			}

			aParams.put("channelId", "");
			aParams.put("result", "false");
			aParams.put("msg", "channelId is null or empty");

			YouTubeDataAPIManager._onAddSubscriptionCallback(false, aParams, null);
		}
	}

	/**
	 * Connects the shared client and reports to OnConnectYouTube. Unity gets empty text on success
	 * and ERROR_CONNECT_FAILED otherwise, including when Setup has not created the client.
	 */
	public static void ConnectYouTube()
	{
		if (shareYouTube != null)
		{
			ShareYouTube.OnConnectCallback connectCallback = new ShareYouTube.OnConnectCallback()
			{
				@Override
				public void onConnect(boolean connected)
				{
					if (mDebug == true)
					{
						Log.e(TAG, "ConnectYouTube, OnConnectCallback: " + connected);
					}

					String errMsg = connected == true ? "" : ERROR_CONNECT_FAILED;
					YouTubeDataAPIManager._onConnectYouTubeCallback(connected, errMsg);
				}
			};

			shareYouTube.connect(connectCallback);
		}
		else
		{
			if (mDebug == true)
			{
				Log.e(TAG, "ConnectYouTube, shareYouTube is null");
			}

			YouTubeDataAPIManager._onConnectYouTubeCallback(false, ERROR_CONNECT_FAILED);
		}

		return;
	}

	/**
	 * Follows the same flow as AddSubscription, but the client's result is a boolean, so the early
	 * failure paths pass false rather than null.
	 */
	public static void DeleteSubscription(final String aChannelId, final Map<String, Object> aParams)
	{
		if (mDebug == true)
		{
			Log.d(TAG, "DeleteSubscription, channelId: " + aChannelId + ", parameters: " + aParams.toString());
		}

		if (aChannelId != null && aChannelId.isEmpty() == false)
		{
			if (shareYouTube == null)
			{
				if (mDebug == true)
				{
					Log.e(TAG, "DeleteSubscription, shareYouTube is null");
				}

				aParams.put("channelId", aChannelId);
				aParams.put("result", "false");
				aParams.put("msg", "shareYouTube is null");

				YouTubeDataAPIManager._onDeleteSubscriptionCallback(false, aParams, false);
			}
			else
			{
				ShareYouTube.OnDeleteSubscriptionCallback deleteSubscriptionCallback = new ShareYouTube.OnDeleteSubscriptionCallback()
				{
					@Override
					public void onCallback(boolean success, Map<String, Object> params, boolean result)
					{
						YouTubeDataAPIManager._onDeleteSubscriptionCallback(success, params, result);
					}
				};

				shareYouTube.deleteSubscription(aChannelId, aParams, deleteSubscriptionCallback);
			}
		}
		else
		{
			if (mDebug == true)
			{
				Log.e(TAG, "DeleteSubscription: channelId is null or empty");
			}

			aParams.put("channelId", "");
			aParams.put("result", "false");
			aParams.put("msg", "channelId is null or empty");

			YouTubeDataAPIManager._onDeleteSubscriptionCallback(false, aParams, false);
		}
	}

	/**
	 * Sends nothing to Unity, unlike ConnectYouTube; a missing client is only logged.
	 */
	public static void DisconnectYouTube()
	{
		if (shareYouTube != null)
		{
			shareYouTube.disconnect();
		}
		else
		{
			if (mDebug == true)
			{
				Log.e(TAG, "DisconnectYouTube, shareYouTube is null");
			}
		}

		return;
	}

	/**
	 * Uses the same validation and reply path as AddSubscription. The client answers with a list,
	 * and _onGetSubscriptionCallback treats a null list as failure.
	 */
	public static void GetSubscriptions(final String aChannelId, final Map<String, Object> aParams)
	{
		if (mDebug == true)
		{
			Log.d(TAG, "GetSubscriptions, channelId: " + aChannelId + ", parameters: " + aParams.toString());
		}

		if (aChannelId != null && aChannelId.isEmpty() == false)
		{
			if (shareYouTube == null)
			{
				if (mDebug == true)
				{
					Log.e(TAG, "GetSubscriptions, shareYouTube is null");
				}

				aParams.put("channelId", aChannelId);
				aParams.put("result", "false");
				aParams.put("msg", "shareYouTube is null");

				YouTubeDataAPIManager._onGetSubscriptionCallback(false, aParams, null);
			}
			else
			{
				ShareYouTube.OnGetSubscriptionCallback getSubscriptionCallback = new ShareYouTube.OnGetSubscriptionCallback()
				{
					@Override
					public void onCallback(boolean success, Map<String, Object> params, List<Subscription> resultList)
					{
						YouTubeDataAPIManager._onGetSubscriptionCallback(success, params, resultList);
					}
				};

				shareYouTube.getSubscriptions(aChannelId, aParams, getSubscriptionCallback);
			}
		}
		else
		{
			if (mDebug == true)
			{
				Log.e(TAG, "GetSubscriptions: channelId is null or empty");
			}

			aParams.put("channelId", "");
			aParams.put("result", "false");
			aParams.put("msg", "channelId is null or empty");

			YouTubeDataAPIManager._onGetSubscriptionCallback(false, aParams, null);
		}
	}

	/**
	 * Keys the reply by videoId rather than channelId. With a null id, the reply holds videoId
	 * empty, result false, msg videoId is null or empty and items empty, plus any keys the caller
	 * supplied.
	 */
	public static void GetVideo(final String aVideoId, final Map<String, Object> aParams)
	{
		if (mDebug == true)
		{
			Log.d(TAG, "GetVideo, videoId: " + aVideoId + ", parameters: " + aParams.toString());
		}

		if (aVideoId != null && aVideoId.isEmpty() == false)
		{
			if (shareYouTube == null)
			{
				if (mDebug == true)
				{
					Log.e(TAG, "GetVideo, shareYouTube is null");
				}

				aParams.put("videoId", aVideoId);
				aParams.put("result", "false");
				aParams.put("msg", "shareYouTube is null");

				YouTubeDataAPIManager._onGetVideoCallback(false, aParams, null);
			}
			else
			{
				ShareYouTube.OnGetVideoCallback getVideoCallback = new ShareYouTube.OnGetVideoCallback()
				{
					@Override
					public void onCallback(boolean success, Map<String, Object> params, List<Video> resultList)
					{
						YouTubeDataAPIManager._onGetVideoCallback(success, params, resultList);
					}
				};

				shareYouTube.getVideo(aVideoId, aParams, getVideoCallback);
			}
		}
		else
		{
			if (mDebug == true)
			{
				Log.e(TAG, "GetVideo: videoId is null or empty");
			}

			aParams.put("videoId", "");
			aParams.put("result", "false");
			aParams.put("msg", "videoId is null or empty");

			YouTubeDataAPIManager._onGetVideoCallback(false, aParams, null);
		}
	}

	/**
	 * Only stores the activity and app values; the client is built by Setup, which must follow.
	 * Returns INIT_ERROR_NO in every case.
	 */
	public static int Init(Activity aActivity, String aAppKey, String aAppName)
	{
		if (mDebug == true)
		{
			Log.d(TAG, "Init, android build version: " + Build.VERSION.SDK_INT + ", appKey: " + aAppKey + ", appName: " + aAppName);
		}

		YouTubeDataAPIManager.mContext = aActivity;
		YouTubeDataAPIManager.mAppKey = aAppKey;
		YouTubeDataAPIManager.mAppName = aAppName;

		return INIT_ERROR_NO;
	}

	/**
	 * Returns false when no client exists, so a false result does not tell a missing Setup apart
	 * from a dropped connection.
	 */
	public static boolean IsConnected()
	{
		boolean isConnected = false;

		if (shareYouTube != null)
		{
			isConnected = shareYouTube.isConnected();
		}
		else
		{
			if (mDebug == true)
			{
				Log.e(TAG, "IsConnected, shareYouTube is null");
			}
		}

		return isConnected;
	}

	/**
	 * Searches by channel id under the same null-client and empty-id rules as the other request
	 * methods; replies go to OnSearchVideo.
	 */
	public static void SearchVideos(final String aChannelId, final Map<String, Object> aParams)
	{
		if (mDebug == true)
		{
			Log.d(TAG, "SearchVideos, channelId: " + aChannelId + ", parameters: " + aParams.toString());
		}

		if (aChannelId != null && aChannelId.isEmpty() == false)
		{
			if (shareYouTube == null)
			{
				if (mDebug == true)
				{
					Log.e(TAG, "SearchVideos, shareYouTube is null");
				}

				aParams.put("channelId", aChannelId);
				aParams.put("result", "false");
				aParams.put("msg", "shareYouTube is null");

				YouTubeDataAPIManager._onSearchVideoCallback(false, aParams, null);
			}
			else
			{
				ShareYouTube.OnSearchVideoCallback searchVideoCallback = new ShareYouTube.OnSearchVideoCallback()
				{
					@Override
					public void onCallback(boolean success, Map<String, Object> params, List<SearchResult> resultList)
					{
						YouTubeDataAPIManager._onSearchVideoCallback(success, params, resultList);
					}
				};

				shareYouTube.searchVideos(aChannelId, aParams, searchVideoCallback);
			}
		}
		else
		{
			if (mDebug == true)
			{
				Log.e(TAG, "SearchVideos: channelId is null or empty");
			}

			aParams.put("channelId", "");
			aParams.put("result", "false");
			aParams.put("msg", "channelId is null or empty");

			YouTubeDataAPIManager._onSearchVideoCallback(false, aParams, null);
		}
	}

	/**
	 * Replies produced before this is called with a non-empty name are discarded, not queued.
	 */
	public static void SetCallback(String aUnityGameObjectName)
	{
		YouTubeDataAPIManager.mGameObjectName = aUnityGameObjectName;
	}

	/**
	 * Sets the flag in three places: this class, YouTubeApi.DEBUG, which Setup reads for its own
	 * logging, and ShareYouTube.
	 */
	public static void SetDebug(boolean aFlag)
	{
		YouTubeDataAPIManager.mDebug = aFlag;

		YouTubeApi.DEBUG = aFlag;
		ShareYouTube.SetDebug(aFlag);

		return;
	}

	/**
	 * Builds the client once; later calls keep the first instance even if Init has stored new
	 * values since. Without a prior Init it only logs and leaves the client null, so every request
	 * keeps failing.
	 */
	public static void Setup()
	{
		if (YouTubeDataAPIManager.mContext != null)
		{
			if (shareYouTube == null)
			{
				shareYouTube = ShareYouTube.getShareYouTube(YouTubeDataAPIManager.mContext, YouTubeDataAPIManager.mAppKey, YouTubeDataAPIManager.mAppName);
			}
		}
		else
		{
			if (YouTubeApi.DEBUG == true)
			{
				Log.e(TAG, "Setup, context is null");
			}
		}

		return;
	}

	/**
	 * Turns the outcome into JSON for OnAddSubscription. Success needs both aSuccess and a
	 * non-null subscription; the success branch only sets result to true and leaves the other keys
	 * as the map already had them.
	 */
	private static void _onAddSubscriptionCallback(boolean aSuccess, final Map<String, Object> aParams, Subscription aResult)
	{
		if (YouTubeDataAPIManager.mGameObjectName != null && YouTubeDataAPIManager.mGameObjectName.isEmpty() == false)
		{
			String msg = "";

			if (aSuccess == true && aResult != null)
			{
				List<Subscription> resultList = new ArrayList<Subscription>();			
				resultList.add(aResult);

				aParams.put("result", "true");

				if (YouTubeDataAPIManager.mDebug == true)
				{
					Log.w(TAG, "_onAddSubscriptionCallback, success: " + aSuccess + ", parameters: " + aParams + ", result: " + aResult);
				}
			}
			else
			{
				// Failure forces items to an empty string, overwriting any items value already in
				// the map.
				aParams.put("result", "false");
				aParams.put("items", "");

				if (YouTubeDataAPIManager.mDebug == true)
				{
					Log.e(TAG, "_onAddSubscriptionCallback, success: " + aSuccess + ", parameters: " + aParams);
				}
			}

			// If the conversion throws, msg stays empty and Unity still receives the message with
			// an empty string as its body.
			try
			{
				JSONObject jsonObject = new JSONObject(aParams);

				msg = jsonObject.toString();
			}
			catch (Throwable e)
			{
				if (YouTubeDataAPIManager.mDebug == true)
				{
					Log.e(TAG, "_onAddSubscriptionCallback, error: " + e.toString());
				}
			}

			if (YouTubeDataAPIManager.mDebug == true)
			{
				Log.w(TAG, "_onAddSubscriptionCallback, msg: " + msg);
			}

			UnityPlayer.UnitySendMessage(YouTubeDataAPIManager.mGameObjectName, "OnAddSubscription", msg);
		}

		return;
	}

	/**
	 * Sends plain text rather than JSON: aErrMsg as given on success (empty from ConnectYouTube),
	 * or the error text on failure.
	 */
	private static void _onConnectYouTubeCallback(boolean aSuccess, String aErrMsg)
	{
		if (YouTubeDataAPIManager.mGameObjectName != null && YouTubeDataAPIManager.mGameObjectName.isEmpty() == false)
		{
			String msg = aErrMsg;
			// A failure that arrives with null or empty text gets a TAG-prefixed undefined error
			// message, so Unity never sees an empty string for a failure.
			if (aSuccess == false && (aErrMsg == null || aErrMsg.isEmpty() == true))
			{
				msg = new String(TAG + ", _onConnectYouTubeCallback, error: undefined error");
			}

			if (YouTubeDataAPIManager.mDebug == true)
			{
				Log.e(TAG, "_onConnectYouTubeCallback, success: " + aSuccess + ", errorMsg: " + msg);
			}

			UnityPlayer.UnitySendMessage(YouTubeDataAPIManager.mGameObjectName, "OnConnectYouTube", msg);
		}

		return;
	}

	/**
	 * Unlike the other JSON callbacks, failure here does not write items; only the result key
	 * changes, and the boolean result must be true for success.
	 */
	private static void _onDeleteSubscriptionCallback(boolean aSuccess, final Map<String, Object> aParams, boolean aResult)
	{
		if (YouTubeDataAPIManager.mGameObjectName != null && YouTubeDataAPIManager.mGameObjectName.isEmpty() == false)
		{
			String msg = "";

			if (aSuccess == true && aResult == true)
			{
				aParams.put("result", "true");

				if (YouTubeDataAPIManager.mDebug == true)
				{
					Log.w(TAG, "_onDeleteSubscriptionCallback, success: " + aSuccess + ", parameters: " + aParams + ", result: " + aResult);
				}
			}
			else
			{
				aParams.put("result", "false");

				if (YouTubeDataAPIManager.mDebug == true)
				{
					Log.e(TAG, "_onDeleteSubscriptionCallback, success: " + aSuccess + ", parameters: " + aParams);
				}
			}

			try
			{
				JSONObject jsonObject = new JSONObject(aParams);

				msg = jsonObject.toString();
			}
			catch (Throwable e)
			{
				if (YouTubeDataAPIManager.mDebug == true)
				{
					Log.e(TAG, "_onDeleteSubscriptionCallback, error: " + e.toString());
				}
			}

			if (YouTubeDataAPIManager.mDebug == true)
			{
				Log.w(TAG, "_onDeleteSubscriptionCallback, msg: " + msg);
			}

			UnityPlayer.UnitySendMessage(YouTubeDataAPIManager.mGameObjectName, "OnDeleteSubscription", msg);
		}

		return;
	}

	/**
	 * Success requires only a non-null list, so an empty list still counts as success. The list
	 * itself is only logged and is not added to the map.
	 */
	private static void _onGetSubscriptionCallback(boolean aSuccess, final Map<String, Object> aParams, List<Subscription> aResultList)
	{
		if (YouTubeDataAPIManager.mGameObjectName != null && YouTubeDataAPIManager.mGameObjectName.isEmpty() == false)
		{
			String msg = "";

			if (aSuccess == true && aResultList != null)
			{
				aParams.put("result", "true");

				if (YouTubeDataAPIManager.mDebug == true)
				{
					Log.w(TAG, "_onGetSubscriptionsCallback, success: " + aSuccess + ", parameters: " + aParams + ", resultList: " + aResultList);
				}
			}
			else
			{
				aParams.put("result", "false");
				aParams.put("items", "");

				if (YouTubeDataAPIManager.mDebug == true)
				{
					Log.e(TAG, "_onGetSubscriptionsCallback, success: " + aSuccess + ", parameters: " + aParams);
				}
			}

			try
			{
				JSONObject jsonObject = new JSONObject(aParams);

				msg = jsonObject.toString();
			}
			catch (Throwable e)
			{
				if (YouTubeDataAPIManager.mDebug == true)
				{
					Log.e(TAG, "_onGetSubscriptionsCallback, error: " + e.toString());
				}
			}

			if (YouTubeDataAPIManager.mDebug == true)
			{
				Log.w(TAG, "_onGetSubscriptionsCallback, msg: " + msg);
			}

			UnityPlayer.UnitySendMessage(YouTubeDataAPIManager.mGameObjectName, "OnGetSubscription", msg);
		}

		return;
	}

	/**
	 * Follows the same rules as _onGetSubscriptionCallback: a null list or false aSuccess gives
	 * result false and items empty. Replies go to OnGetVideo.
	 */
	private static void _onGetVideoCallback(boolean aSuccess, final Map<String, Object> aParams, List<Video> aResultList)
	{
		if (YouTubeDataAPIManager.mGameObjectName != null && YouTubeDataAPIManager.mGameObjectName.isEmpty() == false)
		{
			String msg = "";

			if (aSuccess == true && aResultList != null)
			{
				aParams.put("result", "true");

				if (YouTubeDataAPIManager.mDebug == true)
				{
					Log.w(TAG, "_onGetVideoCallback, success: " + aSuccess + ", parameters: " + aParams + ", resultList: " + aResultList);
				}
			}
			else
			{
				aParams.put("result", "false");
				aParams.put("items", "");

				if (YouTubeDataAPIManager.mDebug == true)
				{
					Log.e(TAG, "_onGetVideoCallback, success: " + aSuccess + ", parameters: " + aParams);
				}
			}

			try
			{
				JSONObject jsonObject = new JSONObject(aParams);

				msg = jsonObject.toString();
			}
			catch (Throwable e)
			{
				if (YouTubeDataAPIManager.mDebug == true)
				{
					Log.e(TAG, "_onGetVideoCallback, error: " + e.toString());
				}
			}

			if (YouTubeDataAPIManager.mDebug == true)
			{
				Log.w(TAG, "_onGetVideoCallback, msg: " + msg);
			}

			UnityPlayer.UnitySendMessage(YouTubeDataAPIManager.mGameObjectName, "OnGetVideo", msg);
		}

		return;
	}

	/**
	 * A non-null list with aSuccess true gives result true; the list is logged under debug but
	 * never copied into the map before it is sent to OnSearchVideo.
	 */
	private static void _onSearchVideoCallback(boolean aSuccess, final Map<String, Object> aParams, List<SearchResult> aResultList)
	{
		if (YouTubeDataAPIManager.mGameObjectName != null && YouTubeDataAPIManager.mGameObjectName.isEmpty() == false)
		{
			String msg = "";

			if (aSuccess == true && aResultList != null)
			{
				aParams.put("result", "true");

				if (YouTubeDataAPIManager.mDebug == true)
				{
					Log.w(TAG, "_onSearchVideoCallback, success: " + aSuccess + ", parameters: " + aParams + ", resultList: " + aResultList);
				}
			}
			else
			{
				aParams.put("result", "false");
				aParams.put("items", "");

				if (YouTubeDataAPIManager.mDebug == true)
				{
					Log.e(TAG, "_onSearchVideoCallback, success: " + aSuccess + ", parameters: " + aParams);
				}
			}

			try
			{
				JSONObject jsonObject = new JSONObject(aParams);

				msg = jsonObject.toString();
			}
			catch (Throwable e)
			{
				if (YouTubeDataAPIManager.mDebug == true)
				{
					Log.e(TAG, "_onSearchVideoCallback, error: " + e.toString());
				}
			}

			if (YouTubeDataAPIManager.mDebug == true)
			{
				Log.w(TAG, "_onSearchVideoCallback, msg: " + msg);
			}

			UnityPlayer.UnitySendMessage(YouTubeDataAPIManager.mGameObjectName, "OnSearchVideo", msg);
		}

		return;
	}

	/**
	 * Forwards every activity result to the client without filtering by request code; when no
	 * client exists, the call is ignored apart from the debug log.
	 */
	public static void onActivityResult(int aRequestCode, int aResultCode, Intent aData)
	{
		if (mDebug == true)
		{
			Log.d(TAG, "onActivityResult, requestCode: " + aRequestCode + ", resultCode: " + aResultCode + ", data: " + aData);
		}

		if (shareYouTube != null)
		{
			shareYouTube.onActivityResult(aRequestCode, aResultCode, aData);
		}

		return;
	}
}

//	end of file
