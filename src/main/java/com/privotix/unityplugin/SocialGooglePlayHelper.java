/*
 * Connects its caller to Google sign-in through Android Credential Manager and to Play Games
 * leaderboards and achievements. signIn builds a Google sign-in request, handleSignIn unpacks the
 * returned ID-token credential into the email, display-name and token fields, and
 * onSignInSucceeded or onSignInFailed sets the signed-in flag and forwards to the registered
 * SignInListener. signOut clears credential state and reports through a stored
 * OnCompletedCallback. submitScore, showAchievements and unlockAchievement proceed only if either
 * the credential sign-in flag or the Play Games flag that checkAuthenticated fills in
 * asynchronously is true. Work that touches the Activity is moved to the main thread, while
 * credential callbacks run on a shared single-thread executor.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocialGooglePlayHelper 
{
	/**
	 * Returned unchanged by getTokenType, labelling the kind of token handed to listeners.
	 */
	public static final String kTokenTypeOAuth2 = "google";

	private static final String TAG = "SocialGooglePlayHelper";
	/**
	 * Request codes passed to startActivityForResult; onActivityResult receives them back but only
	 * logs them.
	 */
	private static final int RC_ACHIEVEMENT_UI = 9003;
	private static final int RC_LEADERBOARD_UI = 9004;
	
	/**
	 * Static, so every instance shares one worker thread and credential callbacks from sign-in and
	 * sign-out run on it one at a time, in order.
	 */
	private static final ExecutorService sCallbackExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Bound to the main looper; runOnUiThread posts here when the caller is on any other thread.
	 */
	private final Handler  handler = new Handler(Looper.getMainLooper());
	private Activity       mActivity = null;
	/**
	 * Created on first use by GetCredentialManager and reused afterwards.
	 */
	private CredentialManager credentialManager;
	/**
	 * Server client ID handed to GetSignInWithGoogleOption.Builder on every signIn.
	 */
	private String         mClientId = "";
	private ChooseAccountCallback mChooseAccountCallback = null;

	public interface ChooseAccountCallback {
	    void onChoose(String email);
	    void onCancel();
	}

	//signInListener
	public interface SignInListener {
	    /**
	     * As filled by handleSignIn, email carries the credential ID and id carries the display
	     * name; each is an empty string, never null.
	     */
	    void onSignInSucceeded(String email, String id, String idToken);
	    void onSignInSilently(String email, String id, String idToken);
	    void onSignInFailed(String errorMsg);
	}
	private SignInListener mSignInListener = null;

	public interface OnCompletedCallback {
	    void onNofity(boolean ret);
	}
	/**
	 * Replaced on every signOut call and set to null after it is notified, so each callback fires
	 * at most once.
	 */
	private OnCompletedCallback mOnSignOutCompletedCallback = null;
	private OnCompletedCallback mOnRevokeAccessCompletedCallback = null;

	//authInfo
	private volatile boolean mIsSignedIn = false;
	private GetSignInWithGoogleOption mGoogleSignInOpt = null;
	/**
	 * Volatile because handleSignIn writes these on the callback executor while other threads read
	 * them.
	 */
	private volatile String mEmail     = "";
	private volatile String mId        = "";
	private volatile String mIdToken   = "";
	/**
	 * True only while clearCredentialStateAsync is outstanding; the shown code only logs it.
	 */
	private volatile boolean  mIsSignOutPending = false;

	/**
	 * The context is cast to Activity, so passing a non-Activity context throws ClassCastException
	 * here.
	 */
	public SocialGooglePlayHelper(Context context, String clientId) {
		mActivity = (Activity)context;
		mClientId   = clientId;
	}

	public CredentialManager GetCredentialManager() {
		if (credentialManager == null) {
			credentialManager = CredentialManager.Companion.create(mActivity);
		}
		return credentialManager;
	}

	public void setSignInListener(SignInListener listener) {
		mSignInListener = listener;
	}
	/**
	 * Looper.myLooper() is null on threads without a looper, so it is checked before comparing
	 * threads; on the main thread the runnable runs inline, otherwise it is queued.
	 */
	private void runOnUiThread(Runnable r)
	{
		if (Looper.myLooper() != null
			&& Looper.myLooper().getThread() == Looper.getMainLooper().getThread()) {
			r.run();
		} else {
			handler.post(r);
		}
	}

	// 로그인
	public void signIn() {
		if (Utile.isDebug()) 
		{
		    Utile.LogDebug(TAG, "signIn");
		}
		// When already signed in, no new request is made; the listener gets onSignInSucceeded
		// again with the cached email, name and token.
		if (isSignedIn()) 
		{
		    onSignInSucceeded();
		    return;
		}
		mIsSignedIn = false;
	 
		// The credential request is started from the main thread because it uses mActivity to show
		// the account picker.
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try 
				{
					// 1. 로그인 옵션 설정
					GetSignInWithGoogleOption option = new GetSignInWithGoogleOption.Builder(mClientId).build();
					// Only the Google sign-in option is added, so handleSignIn treats any other
					// credential type as a failure.
					GetCredentialRequest request = new GetCredentialRequest.Builder()
							.addCredentialOption(option).build();

					// The callback runs on a shared single-thread executor, not the main
					// thread, so SignInListener methods reached from here are called off the main
					// thread.
					GetCredentialManager().getCredentialAsync(
							mActivity,
							request,
							null,
							sCallbackExecutor,
							new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() 
							{
								@Override
								public void onResult(GetCredentialResponse result) 
								{
									handleSignIn(result);
								}
								@Override
								public void onError(GetCredentialException e) 
								{
									// GetCredentialException covers user cancellation too, so
									// dismissing the picker reaches the listener as
									// onSignInFailed.
									onSignInFailed("onError " + e.toString());
								}
							}
					);
				}
				catch (Exception e)
				{
					if (Utile.isDebug()) 
					{
						Utile.LogDebug(TAG, "signIn, Exception: " + e.toString());
					}
					// Errors thrown while building or starting the request are reported on the
					// main thread, unlike results that come back on the executor.
					onSignInFailed("signIn, Exception: " + e.toString());
				}
			}
		});
	}

    public void signOut() {
        signOut(null);
    }

    // 로그아웃
	public void signOut(final OnCompletedCallback onSignOutCompletedCallback)
	{
		if (Utile.isDebug())
		{
		    Utile.LogDebug(TAG, "signOut, isSignOutPending: " + mIsSignOutPending);
		}
		// Stored before the signed-in check so that both the early exit and the async callbacks
		// notify the same callback and then clear it.
		mOnSignOutCompletedCallback = onSignOutCompletedCallback;
		if (!isSignedIn())
		{
			if (Utile.isDebug()) 
			{
		    	Utile.LogDebug(TAG, "signOut, isSignedIn: false");
			}
			if (mOnSignOutCompletedCallback != null)
			{
				mOnSignOutCompletedCallback.onNofity(false);
				mOnSignOutCompletedCallback = null;
			}
			return;
		}

		// Only mIsSignedIn is gated here; a user known only through mIsAuthenticated gets
		// onNofity(false) immediately.
		mIsSignOutPending = true;
		ClearCredentialStateRequest request = new ClearCredentialStateRequest();
		GetCredentialManager().clearCredentialStateAsync(
				request,
				null,
				sCallbackExecutor,
				new CredentialManagerCallback<Void, ClearCredentialException>() {
					
					@Override
					public void onResult(Void result) {
						mIsSignOutPending = false;
						mIsSignedIn = false;
						if (mOnSignOutCompletedCallback != null) 
						{
							mOnSignOutCompletedCallback.onNofity(true);
							mOnSignOutCompletedCallback = null;
						}
						if (Utile.isDebug()) 
						{
							Utile.LogDebug(TAG, "signOut, onResult, completed");
						}
					}
					
					// A failure only clears the pending flag; mIsSignedIn stays true and the
					// stored callback gets false.
					@Override
					public void onError(ClearCredentialException e) {
						mIsSignOutPending = false;
						if (mOnSignOutCompletedCallback != null)
						{
							mOnSignOutCompletedCallback.onNofity(false);
							mOnSignOutCompletedCallback = null;
						}
						if (Utile.isDebug()) 
						{
							Utile.LogDebug(TAG, "signOut, onResult, onError + "+ e.toString());
						}
					}
				}
		);
	}

	public boolean isSignedIn() 
	{
		return mIsSignedIn;
	}

	public  void submitScore(final String leaderboardID, final String scoreValue) 
	{
		// Either flag is enough: a user authenticated only through Play Games can submit without a
		// credential sign-in.
		if (!isSignedIn() && !mIsAuthenticated) {
			if (Utile.isDebug()) 
			{
				Utile.LogDebug(TAG, "submitScore, isSignedIn: false");
			}
			return;
		}
		
		final long score;
		try {
			// The score arrives as text; "1500" becomes 1500, while "15.5" or "" throws
			// NumberFormatException and the submission is dropped after logging.
			score = Long.parseLong(scoreValue);
		} catch (Exception e) {
			if (Utile.isDebug()) { Utile.LogDebug(TAG, "submitScore, score data Type Error(Long expected), Exception:" + e.toString()); }
			return;
		}
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try {
					// No completion is observed, so a rejected submission produces no callback.
					PlayGames.getLeaderboardsClient(mActivity).submitScore(leaderboardID, score);
				} catch (Throwable e) {
					if (Utile.isDebug()) { Utile.LogError("SocialGooglePlayHelper","submitScore, Throwable: " + e.toString()); }
				}
			}
		});
	}

	/**
	 * Unlike the other Play Games calls, no sign-in check is made here; failures surface only in
	 * the catch blocks.
	 */
	public void showLeaderboard(final String leaderboardID) 
	{
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try 
				{
					Task<Intent> task;
					// A null or empty ID opens the list of all leaderboards instead of a single
					// one.
					if (TextUtils.isEmpty(leaderboardID))
					{
						task = PlayGames.getLeaderboardsClient(mActivity).getAllLeaderboardsIntent();
					} 
					else 
					{
						task = PlayGames.getLeaderboardsClient(mActivity).getLeaderboardIntent(leaderboardID);
					}
					task.addOnSuccessListener(new OnSuccessListener<Intent>() 
					{
						@Override
						public void onSuccess(final Intent intent) 
						{
							// The success listener may already run on the main thread, in which
							// case runOnUiThread starts the activity inline.
							runOnUiThread(new Runnable() 
							{
								@Override
								public void run() 
								{
									try 
									{
										mActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
									}
									catch (Throwable e) 
									{
										if (Utile.isDebug()) 
										{
											Utile.LogError(TAG,"showLeaderboard, Throwable: " + e.toString());
										}
									}
								}
							});
						}
					});
				} 
				catch (Throwable e)
				{
					if (Utile.isDebug())
					{
						Utile.LogError(TAG,"showLeaderboard, Throwable: " + e.toString());
					}	
				}
			}
		});
	}


	public void showAchievements() 
	{
		if (!isSignedIn() && !mIsAuthenticated) 
		{
			if (Utile.isDebug()) 
			{
				Utile.LogDebug(TAG, "showAchievements, isSignedIn: false");
			}
			return;
		}

		// The outer catch guards posting the runnable; the inner one guards the Play Games calls
		// that run later.
		try 
		{
			runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					try 
					{
						PlayGames.getAchievementsClient(mActivity).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() 
						{
							@Override
							public void onSuccess(final Intent intent) 
							{
								runOnUiThread(new Runnable() 
								{
									@Override
									public void run() 
									{
										try 
										{
											mActivity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
										}
										catch (Exception e) 
										{
											if (Utile.isDebug()) 
											{
												Utile.LogError(TAG,"showAchievements, Exception: " + e.toString());
											}
										}
									}
								});
							}
						});
					}
					catch (Throwable e) 
					{
						if (Utile.isDebug()) 
						{
							Utile.LogError(TAG, "showAchievements, Throwable: " + e.toString());
						}
					}
				}
			});
		}
		catch (Throwable e) 
		{
			if (Utile.isDebug()) 
			{
				Utile.LogError(TAG,"showAchievements, Throwable: " + e.toString());
			}
		}
	}

	public void unlockAchievement(final String achieveID)
	{
		if (!isSignedIn() && !mIsAuthenticated) 
		{
			if (Utile.isDebug()) 
			{
				Utile.LogDebug(TAG, "unlockAchievement, isSignedIn: false");
			}
			return;
		}
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() {
				try 
				{
					PlayGames.getAchievementsClient(mActivity).unlock(achieveID);
				} 
				catch (Throwable e) 
				{
					if (Utile.isDebug()) 
					{
						Utile.LogError(TAG, "unlockAchievement, Throwable: " + e.toString());
					}
				}
			}
		});
	}

	/**
	 * Results for RC_LEADERBOARD_UI and RC_ACHIEVEMENT_UI arrive here and are only logged.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent data) 
	{
		if (Utile.isDebug()) 
		{
			Utile.LogDebug(TAG, "onActivityResult, requestCode: "+requestCode+", responseCode: "+responseCode+", data: "+data);
		}
	}

	private void handleSignIn(GetCredentialResponse result) {
		try {
			Credential credential = result.getCredential();
			// Google ID tokens come back wrapped in a CustomCredential whose type string
			// identifies them; anything else is reported as a failure.
			if (credential instanceof CustomCredential) {
				CustomCredential customCredential = (CustomCredential) credential;
				if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(customCredential.getType())) {
					// createFrom can throw on malformed data; that lands in the Throwable catch
					// and becomes onSignInFailed.
					GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(customCredential.getData());
					mEmail = googleIdTokenCredential.getId();
					// Null values are replaced with "" so listeners never receive null and the
					// debug log can call length() on the token.
					if (mEmail == null) {
						mEmail = "";
					}
					mId = googleIdTokenCredential.getDisplayName();
					if (mId == null) {
						mId = "";
					}
					mIdToken = googleIdTokenCredential.getIdToken();
					if (mIdToken == null) {
						mIdToken = "";
					}
					if (Utile.isDebug())
					{
					    Utile.LogDebug(TAG, "handleSignIn, email: "+ mEmail +", id: "+mId+", idToken length: "+mIdToken.length());
					}
					onSignInSucceeded();
				} else {
					onSignInFailed("credential error" + result.toString());
				}
			} else {
				onSignInFailed("credential error" + result.toString());
			}
		} 
		catch (Throwable e){
			if (Utile.isDebug())
			{
				Utile.LogError(TAG, "handleSignIn, Throwable: " + e.toString());
			}
			onSignInFailed(e.toString());
		}
	}

	private void onSignInSucceeded()
	{
		mIsSignedIn = true;
        if (mSignInListener != null)
        {
            mSignInListener.onSignInSucceeded(mEmail, mId, mIdToken);
        }
	}

    private void onSignInFailed(String errorMsg)
	{
		// A null message becomes a fixed placeholder so the listener always gets a non-null
		// string.
		if (errorMsg == null)
		{
	        errorMsg = "Unkhown Error";
		}
		
        if (Utile.isDebug())
		{
            Utile.LogDebug(TAG, "onSignInFailed, errorMsg: "+ errorMsg);
		}
		
        // Any failure resets the flag, even if a previous sign-in had succeeded.
        mIsSignedIn = false;

        if (mSignInListener != null)
		{
            mSignInListener.onSignInFailed(errorMsg);
		}
	}

	/**
	 * Written only by checkAuthenticated's completion listener; it stays false until that task
	 * succeeds, and a failed task leaves the previous value in place.
	 */
	private boolean mIsAuthenticated = false;
    /**
     * Play Games tasks report their completion asynchronously, so gated calls made before the
     * listener runs still see the old value.
     */
    public void checkAuthenticated()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					PlayGames.getGamesSignInClient(mActivity).isAuthenticated().addOnCompleteListener(
							new OnCompleteListener<AuthenticationResult>() 
							{
								@Override
								public void onComplete(Task<AuthenticationResult> task) 
								{
									try 
									{
										// On failure the method returns without touching
										// mIsAuthenticated.
										if (!task.isSuccessful()) 
										{
											if (Utile.isDebug()) { Utile.LogError("SocialGooglePlayHelper","isAuthenticated, onComplete, task failed: "); }
											return;
										}

										AuthenticationResult result = task.getResult();
										// A null result counts as not authenticated.
										mIsAuthenticated = (result != null && result.isAuthenticated());
										if (Utile.isDebug()) { Utile.LogError("SocialGooglePlayHelper","isAuthenticated, onComplete, auth ret: "+mIsAuthenticated); }
									}
									catch (Throwable e)
									{
										if (Utile.isDebug()) { Utile.LogError("SocialGooglePlayHelper","isAuthenticated, onComplete, Throwable: "+e.toString()); }
									}
								}
							});
				}
				catch (Throwable e)
				{
					if (Utile.isDebug()) { Utile.LogError("SocialGooglePlayHelper","isAuthenticated, Throwable: "+e.toString()); }
				}
			}
		});
    }

    /**
     * Always returns kTokenTypeOAuth2, whichever way the user signed in.
     */
    public String getTokenType() {
	    return kTokenTypeOAuth2;
    }
}
