/*
 * Static entry points for Unity that forward Play Games requests to one shared SocialPGSHelper and
 * send the results back to a named Unity GameObject. Init(Activity) must run first, because every
 * other call returns early (or returns false/null) while the helper is null. After that,
 * SetClientId and SetGameObject store the client id and a listener on the helper. Asynchronous
 * results reach the Unity GameObject through UnityPGSListener and UnitySendMessage. The deprecated
 * Init(Map) keeps its client id in sClientId so that InitSocialPGS can apply it once the helper
 * exists.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class SocialPGS
{
	private static final String TAG = "SocialPGS";

	/**
	 * Stays null until Init(Activity) runs.
	 */
	private static SocialPGSHelper mSocialPGSHelper;

	private static String sClientId;

	/**
	 * A second call keeps the first helper and its Activity, so an Activity passed later is
	 * ignored.
	 */
	public static void Init(Activity activity) {
		if (mSocialPGSHelper != null) {
			return;
		}

		mSocialPGSHelper = new SocialPGSHelper(activity);
	}

	public static void SetClientId(String clientId) {
		if (mSocialPGSHelper == null) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "SetClientId, PGS sdk is not initialized");
			}
			return;
		}

		mSocialPGSHelper.setClientId(clientId);
	}

	public static void SetGameObject(String gameObject)
	{
		if (mSocialPGSHelper == null) {
			return;
		}

		// An empty name clears the listener, so the helper still caches results but nothing is
		// sent to Unity.
		if (TextUtils.isEmpty(gameObject)) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "SetGameObject, gameObject is null or empty, remove listener");
			}

			mSocialPGSHelper.setPGSListener(null);
			return;
		}

		mSocialPGSHelper.setPGSListener(new UnityPGSListener(gameObject));
	}

	@Deprecated
	public static void Init(Map<String, Object> parameters)
	{
		if (parameters == null) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "Init, Error: parameters is null");
			}

			return;
		}

		String clientId = "";
		if (parameters.containsKey("clientId")) {
			// The value is turned into text with toString, so a number 123 becomes "123".
			clientId = parameters.get("clientId").toString();
		}

		if (Utile.isDebug()) {
			Utile.LogDebug(TAG, "Init, clientId: " + clientId);
		}

		if (TextUtils.isEmpty(clientId)) {
			return;
		}

		// Saved before SetClientId because that call is dropped while the helper is not built yet;
		// InitSocialPGS applies it later.
		sClientId = clientId;
		SetClientId(clientId);
	}

	@Deprecated
	public static void InitSocialPGS(Activity activity, String gameObject)
	{
		// Order matters here: the helper must exist before the client id and the listener can be
		// stored on it.
		Init(activity);
		if (!TextUtils.isEmpty(sClientId)) {
			SetClientId(sClientId);
		}
		SetGameObject(gameObject);
	}

	public static boolean isGooglePlayServicesAvailable()
	{
		if (mSocialPGSHelper == null) {
			return false;
		}

		return mSocialPGSHelper.isGooglePlayServicesAvailable();
	}

	public static void IsAuthenticated()
	{
		if (mSocialPGSHelper == null) {
			return;
		}

		mSocialPGSHelper.isAuthenticated();
	}

	public static void RequestServerSideAccess()
	{
		if (mSocialPGSHelper == null) {
			return;
		}

		mSocialPGSHelper.requestServerSideAccess();
	}

	public static void GetPlayerId()
	{
		if (mSocialPGSHelper == null) {
			return;
		}

		mSocialPGSHelper.getPlayerId();
	}

	/**
	 * Returns the id cached from the last player-id callback without making a new request: null
	 * before any result and after a failed one.
	 */
	public static String GetPlayerId2()
	{
		if (mSocialPGSHelper == null) {
			return null;
		}

		return mSocialPGSHelper.getCachedPlayerId();
	}

	/**
	 * Runs the same check as IsAuthenticated, so a successful result also triggers the
	 * server-access and player-id requests.
	 */
	public static void GetPGSInfo()
	{
		if (mSocialPGSHelper == null) {
			return;
		}

		mSocialPGSHelper.isAuthenticated();
	}

	/**
	 * The helper parses the score text as a long, so "1500" is submitted while "15.5" is dropped.
	 */
	public static void SubmitScore(String leaderboardID, String score)
	{
		if (mSocialPGSHelper == null) {
			return;
		}

		mSocialPGSHelper.submitScore(leaderboardID, score);
	}

	public static void UnlockAchievement(String achieveID)
	{
		if (mSocialPGSHelper == null) {
			return;
		}

		mSocialPGSHelper.unlockAchievement(achieveID);
	}

	public static void ShowLeaderboard(String leaderboardID)
	{
		if (mSocialPGSHelper == null) {
			return;
		}

		mSocialPGSHelper.showLeaderboard(leaderboardID);
	}

	public static void ShowAchievements()
	{
		if (mSocialPGSHelper == null) {
			return;
		}

		mSocialPGSHelper.showAchievements();
	}

	/**
	 * Turns helper callbacks into UnitySendMessage calls, so the method names used here must match
	 * handlers on the Unity GameObject.
	 */
	private static class UnityPGSListener implements SocialPGSHelper.PGSListener
	{
		private static final String TAG = "UnityPGSListener";

		private final String mGameObject;

		public UnityPGSListener(String gameObject)
		{
			mGameObject = gameObject;
		}

		@Override
		public void onAuthenticated(boolean authenticated)
		{
			if (Utile.isDebug()) {
				Utile.LogDebug(TAG, "onAuthenticated, " + authenticated);
			}

			// UnitySendMessage carries only a string, so the boolean is sent as "1" or "0".
			UnityPlayer.UnitySendMessage(mGameObject, "OnAuthenticated", authenticated ? "1" : "0");
		}

		@Override
		public void onRequestServerSideAccess(String authenticationCode)
		{
			if (authenticationCode == null) {
				// A null code becomes "", so Unity receives an empty string on failure.
				authenticationCode = "";
			}

			if (Utile.isDebug()) {
				Utile.LogDebug(TAG, "onRequestServerSideAccess, " + !TextUtils.isEmpty(authenticationCode));
			}

			UnityPlayer.UnitySendMessage(mGameObject, "OnRequestServerSideAccess", authenticationCode);
		}

		@Override
		public void onGetPlayerId(String playerId)
		{
			if (playerId == null) {
				playerId = "";
			}

			if (Utile.isDebug()) {
				Utile.LogDebug(TAG, "onGetPlayerId, " + playerId);
			}

			UnityPlayer.UnitySendMessage(mGameObject, "OnGetPlayerId", playerId);
		}
	}
}
