/*
 * Wraps the Play Games sign-in, player, leaderboard and achievement clients for one Activity. The
 * constructor starts SDK initialization on the main thread. Each public call goes through
 * runOnUiThread, starts a Play Games Task, and reports the result through a private handler that
 * caches the value and passes it to the optional PGSListener. A successful isAuthenticated check
 * sets mIsAuthenticated and also starts requestServerSideAccess and getPlayerId. submitScore,
 * showLeaderboard, showAchievements and unlockAchievement do nothing until that flag is true, so a
 * successful authentication check has to happen before any of them.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class SocialPGSHelper
{
	private static final String TAG = "SocialPGSHelper";

	/**
	 * Request codes passed to startActivityForResult when the achievements screen and the
	 * leaderboard screen are opened.
	 */
	private static final int RC_ACHIEVEMENT_UI = 9003;
	private static final int RC_LEADERBOARD_UI = 9004;

	/**
	 * Bound to the main looper; runOnUiThread posts work here when it is called from another
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Activity mActivity;

	/**
	 * Empty until setClientId is called; requestServerSideAccess returns without any callback
	 * while it is empty.
	 */
	private String mClientId = "";
	private PGSListener mPGSListener;

	/**
	 * Cached results: the result handlers write these, and getCachedPlayerId reads playerId.
	 */
	private String mAuthenticationCode;
	private String playerId;
	private boolean mIsAuthenticated = false;

	public static interface PGSListener
	{
		void onAuthenticated(boolean authenticated);
		void onRequestServerSideAccess(String authenticationCode);
		void onGetPlayerId(String playerId);
	}

	public SocialPGSHelper(Activity activity)
	{
		mActivity = activity;

		// When the constructor runs off the main thread, initialization is only posted, so the log
		// below can appear before the SDK is initialized.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					PlayGamesSdk.initialize(mActivity.getApplicationContext());
				} catch (Throwable ex) {
					if (Utile.isDebug()) {
						Utile.LogError("SocialPGSHelper, ctor, Error: " + ex.toString());
					}
				}
			}
		});
		if (Utile.isDebug()) {
			Utile.LogDebug(TAG, "ctor, init finish");
		}
	}

	public void setClientId(String clientId)
	{
		mClientId = clientId;
	}

	public void setPGSListener(PGSListener pgsListener)
	{
		mPGSListener = pgsListener;
	}

	private void runOnUiThread(Runnable runnable) {
		try {
			// Runs the work inline when the current thread owns the main looper. A thread with no
			// looper, or any other thread, posts the work to the handler instead.
			if (Looper.myLooper() != null && Looper.myLooper().getThread() == Looper.getMainLooper().getThread()) {
				runnable.run();
			} else {
				handler.post(runnable);
			}
		} catch (Throwable ex) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG + ", runOnUiThread, Exception:" + ex);
			}
		}
	}

	/**
	 * Checks whether Google Play services is available on the device.
	 * @return {@code true} if API is supported and available; {@code false} otherwise
	 */
	public boolean isGooglePlayServicesAvailable()
	{
		try {
			GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
			int result = googleApiAvailability.isGooglePlayServicesAvailable(mActivity);
			if (result == ConnectionResult.SUCCESS)
			{
				return true;
			}
		} catch(Throwable ex){
			if (Utile.isDebug()) {
				Utile.LogError(TAG + ", isGooglePlayServicesAvailable, Throwable: " + ex.toString());
			}
		}

		return false;
	}

	/**
	 * Check whether a user is signed in to the Google Play Games Service
	 * and report the result to the listener.
	 */
	public void isAuthenticated()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// A failed task, a null result and a thrown error each report false, so the
					// listener hears onAuthenticated in every one of these cases.
					PlayGames.getGamesSignInClient(mActivity).isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
						@Override
						public void onComplete(Task<AuthenticationResult> task) {
							// Completion handling goes back through runOnUiThread so that the
							// state update and the chained requests start from the main thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (!task.isSuccessful()) {
										if (Utile.isDebug()) {
											Utile.LogDebug(TAG, "isAuthenticated, onComplete, failed");
										}
										onAuthenticatedResult(false);
										return;
									}

									AuthenticationResult result = task.getResult();
									if (result == null) {
										if (Utile.isDebug()) {
											Utile.LogDebug(TAG, "isAuthenticated, onComplete, result is null");
										}
										onAuthenticatedResult(false);
										return;
									}

									// The flag is set inside onAuthenticatedResult, so the log
									// below shows the value just received.
									onAuthenticatedResult(result.isAuthenticated());

									if (Utile.isDebug()) {
										Utile.LogDebug(TAG, "isAuthenticated, onComplete, isAuthenticated: " + mIsAuthenticated);
									}
								}
							});
						}
					});
				} catch (Throwable ex) {
					if (Utile.isDebug()) {
						Utile.LogError(TAG, "isAuthenticated, Throwable: " + ex.toString());
					}
					onAuthenticatedResult(false);
				}
			}
		});
	}

	//Get server side access
	public void requestServerSideAccess()
	{
		// Checked before posting, so a missing client id produces no onRequestServerSideAccess
		// callback at all.
		if (TextUtils.isEmpty(mClientId)) {
			if (Utile.isDebug()) {
				Utile.LogDebug(TAG, "requestServerSideAccess, clientId is null or empty");
			}
			return;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					PlayGames.getGamesSignInClient(mActivity).requestServerSideAccess(mClientId,
							/* forceRefreshToken= */false).addOnCompleteListener(new OnCompleteListener<String>() {
						@Override
						public void onComplete(Task<String> task) {
							if (!task.isSuccessful()) {
								if (Utile.isDebug()) {
									Utile.LogDebug(TAG, "requestServerSideAccess, onComplete, failed!");
								}
								onRequestServerSideAccessResult(null);
								return;
							}

							String authenticationCode = task.getResult();
							onRequestServerSideAccessResult(authenticationCode);
							if (Utile.isDebug()) {
								Utile.LogDebug(TAG, "requestServerSideAccess, onComplete, authentication Code received: " + !TextUtils.isEmpty(mAuthenticationCode));
							}
						}
					});
				} catch (Throwable ex) {
					if (Utile.isDebug()) {
						Utile.LogError(TAG, "requestServerSideAccess, Throwable: " + ex.toString());
					}
					onRequestServerSideAccessResult(null);
				}
			}
		});
	}

	//Get PlayerID
	public void getPlayerId()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					PlayGames.getPlayersClient(mActivity).getCurrentPlayerId()
							.addOnCompleteListener(new OnCompleteListener<String>() {
								@Override
								public void onComplete(Task<String> task) {
									if (!task.isSuccessful()) {
										if (Utile.isDebug()) {
											Utile.LogDebug(TAG, "printAccountInfo, onComplete, failed");
										}
										onGetPlayerId(null);
										return;
									}

									// This local hides the field; the field is set only inside
									// onGetPlayerId.
									String playerId = task.getResult();
									onGetPlayerId(playerId);
									if (Utile.isDebug()) {
										Utile.LogDebug(TAG, "printAccountInfo, onComplete, playerId: " + playerId);
									}
								}
							});
				} catch (Throwable ex) {
					if (Utile.isDebug()) {
						Utile.LogError(TAG, "getPlayerId, Throwable: " + ex.toString());
					}
					onGetPlayerId(null);
				}
			}
		});
	}

	/**
	 * Returns the last id stored by onGetPlayerId, with no new request.
	 */
	public String getCachedPlayerId()
	{
		return playerId;
	}

	private void onAuthenticatedResult(boolean isSuccessful)
	{
		// Stored before the listener runs, so an achievement or score call made from
		// onAuthenticated already sees the new flag.
		mIsAuthenticated = isSuccessful;

		// On success, the server-access and player-id requests report through their own callbacks.
		// A false result clears the gate without starting them.
		if (isSuccessful) {
			requestServerSideAccess();
			getPlayerId();
		}

		// Copied to a local so the null check and the call use the same listener even if
		// setPGSListener runs in between.
		PGSListener pgsListener = mPGSListener;
		if (pgsListener == null) {
			return;
		}

		pgsListener.onAuthenticated(isSuccessful);
	}

	private void onRequestServerSideAccessResult(String authenticationCode) {
		// Overwritten with null on failure, so a failed request clears the last code.
		mAuthenticationCode = authenticationCode;
		PGSListener pgsListener = mPGSListener;
		if (pgsListener == null) {
			return;
		}

		pgsListener.onRequestServerSideAccess(authenticationCode);
	}

	private void onGetPlayerId(String playerId) {
		this.playerId = playerId;
		PGSListener pgsListener = mPGSListener;
		if (pgsListener == null) {
			return;
		}

		pgsListener.onGetPlayerId(playerId);
	}

	//Post high score
	public void submitScore(String leaderboardID, String score)
	{
		// Uses the flag cached from the last authentication result instead of asking the SDK
		// again.
		if(mIsAuthenticated == false)
		{
			if (Utile.isDebug()) {
				Utile.LogDebug(TAG, "submitScore, isSignedIn: false");
			}
			return;
		}

		final String leaderboardIDInner = leaderboardID;
		final long scoreValue;
		//The score arrives as a string and is parsed to long
		try{
			// Parsed on the caller's thread before posting. For example, "42" gives 42L, while ""
			// or "4.2" throws and the score is dropped with no callback.
			scoreValue = Long.parseLong(score);
		}catch(Exception e){
			if (Utile.isDebug()) {
				Utile.LogDebug(TAG, "submitScore, score data Type Error(Long expected), Exception:" + e.toString());
			}
			return;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// No result is reported back for a submitted score.
					PlayGames.getLeaderboardsClient(mActivity).submitScore(leaderboardIDInner, scoreValue);
				} catch (Throwable ex) {
					if (Utile.isDebug()) {
						Utile.LogError(TAG, "submitScore, Throwable: " + ex.toString());
					}
				}
			}
		});
	}

	//Launch the overlay UI for viewing a leaderboard.
	public void showLeaderboard(String leaderboardID)
	{
		if(mIsAuthenticated == false)
		{
			if (Utile.isDebug()) {
				Utile.LogDebug(TAG, "showLeaderboard, isSignedIn: false");
			}
			return;
		}

		final String leaderboardIDInner = leaderboardID;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// A null or empty id opens the list of all leaderboards; otherwise the single
					// board with that id is opened.
					Task<Intent> task = TextUtils.isEmpty(leaderboardIDInner)
							? PlayGames.getLeaderboardsClient(mActivity)
							.getAllLeaderboardsIntent()
							: PlayGames.getLeaderboardsClient(mActivity)
							.getLeaderboardIntent(leaderboardIDInner);
					task.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							// The Intent arrives in a Task callback, so the launch goes back
							// through runOnUiThread before calling startActivityForResult.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										mActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
									} catch (Throwable ex) {
										if (Utile.isDebug()) {
											Utile.LogError(TAG, "showLeaderboard, Throwable: " + ex.toString());
										}
									}
								}
							});
						}
					});
				} catch (Throwable ex) {
					if (Utile.isDebug()) {
						Utile.LogError(TAG, "showLeaderboard, Throwable: " + ex.toString());
					}
				}
			}
		});
	}

	//View achievement
	public void showAchievements()
	{
		if(mIsAuthenticated == false)
		{
			if (Utile.isDebug()) {
				Utile.LogDebug(TAG, "showAchievements, isSignedIn: false");
			}
			return;
		}

		try{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try{
						Task<Intent> task = PlayGames.getAchievementsClient(mActivity).getAchievementsIntent();
						// Only the success path is handled; if the intent task fails, nothing is
						// opened and nothing is logged.
						task.addOnSuccessListener(new OnSuccessListener<Intent>()
						{
							@Override
							public void onSuccess(Intent intent)
							{
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										try{
											mActivity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
										}catch (Exception ex)
										{
											if (Utile.isDebug()) {
												Utile.LogError(TAG, "showAchievements, Exception: " + ex.toString());
											}
										}
									}
								});
							}
						});
					} catch (Throwable ex) {
						if (Utile.isDebug()) {
							Utile.LogError(TAG, "showAchievements, Throwable: " + ex.toString());
						}
					}
				}
			});
		} catch (Throwable ex1) {
			if (Utile.isDebug()) {
				Utile.LogError(TAG, "showAchievements, Throwable: " + ex1.toString());
			}
		}

	}

	//Unlock the achievement
	public void unlockAchievement(String achieveID)
	{
		if(mIsAuthenticated == false)
		{
			if (Utile.isDebug()) {
				Utile.LogDebug(TAG, "unlockAchievement, isSignedIn: false");
			}
			return;
		}

		final String achieveIDInner = achieveID;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The unlock call is not followed by any listener callback, so Unity gets no
					// report of the result.
					PlayGames.getAchievementsClient(mActivity).unlock(achieveIDInner);
				} catch (Throwable ex) {
					if (Utile.isDebug()) {
						Utile.LogError(TAG, "unlockAchievement, Throwable: " + ex.toString());
					}
				}
			}
		});
	}
}
