/*
 * Bridges a Unity game to the VK Android SDK. Unity calls the public methods, which post SDK work
 * onto the activity's UI thread. The SDK listeners report each outcome back through
 * UnityPlayer.UnitySendMessage to the game object set by setGameObjectName, using method names
 * that start with "__VK_". Login goes through onActivityResult, then mActivityResultCallback, then
 * getUserInformation, then mLoginRequestListener, which stores the profile that getValue reads.
 * Login results that arrive while the game is paused are held in mPendingAction until onResume.
 * configDeveloperInfo must run before the other calls, and the context must be an Activity because
 * it is cast to one throughout.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.unity3d.player.UnityPlayer;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.methods.VKApiMessages;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareVK
{
	/**
	 * Prefix for log lines; some calls pass it as a separate tag and others join it into the
	 * message text.
	 */
	private static final String	TAG 		= "ShareVK";
	/**
	 * Permission scopes requested by VKSdk.login in login().
	 */
	private static final String[] sMyScope = new String[]{ "friends", 
															"wall", 
															"photos", 
															"nohttps", 
															"messages",
															"docs"
														};

	/**
	 * Values of mPendingAction; 0 means nothing is waiting to be delivered.
	 */
	private static int PENDING_ACTION_LOGIN_SUCCESS 		= 1;
	private static int PENDING_ACTION_LOGIN_FAILED 			= 2;
	
		
    /**
     * Cast to Activity by every method that posts to the UI thread or opens the login or share UI,
     * so a non-Activity context fails at that cast.
     */
    protected Context mContext 								= null;
    /**
     * Parsed as an integer in configDeveloperInfo; a non-numeric value sends initialization to the
     * default VKSdk.initialize path.
     */
    protected String mAppKey;
    protected String mAppSecret;
    protected String mApiVer;

 	
	/**
	 * Profile data (token, id, name, email, photoURL) filled after a successful user-info request
	 * and read by getValue; cleared by logout and by the token tracker.
	 */
	private Hashtable<String, String> mDictinaryData 		= new Hashtable<String, String>();
	/**
	 * Parameters of the latest Share call, read through the keys "url", "description", "title" and
	 * "link"; each Share call replaces the map.
	 */
	private HashMap<String, String> mShareDictionary 		= new HashMap<String, String>();
	/**
	 * Parameters of the latest SendMessage call; the send callbacks add "result" and "msg" to it
	 * and serialize it for Unity.
	 */
	private Map<String, Object> mSendMessageParameters 		= new HashMap<String, Object>();
	/**
	 * Holds at most one deferred login outcome, so a later outcome overwrites an earlier one.
	 */
	private int mPendingAction 								= 0;
	/**
	 * True only after the profile has been stored, which lets login() report success again without
	 * any network call.
	 */
	private boolean mIsLoginSuccess 						= false;
	private boolean mIsGamePaused 							= false;
	/**
	 * Makes configDeveloperInfo take effect only once.
	 */
	private boolean mIsInited 								= false;
	/**
	 * While empty, every Unity callback in this class is dropped.
	 */
	private String mGameObjectName 							= "";
			
	
	/**
	 * Receives the outcome of the login activity started by login(). A token triggers the
	 * user-info request that completes the login. A null token sends nothing to Unity; errors are
	 * reported as a failed login.
	 */
	private final VKCallback<VKAccessToken> mActivityResultCallback = new VKCallback<VKAccessToken>() 
	{
	    @Override
	    public void onResult(VKAccessToken accessToken) 
	    {
		    if (accessToken != null)
		    {
	            if (Utile.isDebug())
	            {
	                Utile.LogDebug("ShareVKonActivityResult, accessToken: " + accessToken.toString());
	            }
	            
	            // getUserInformation returns without a callback if the SDK has no current token.
	            getUserInformation();
		    }
	    }
	    @Override
	    public void onError(VKError error) 
	    {
	        if (Utile.isDebug())
	        {
	            Utile.LogError("ShareVKonActivityResult, error: " + error.toString());
	        }
	        sendLoginFailed(error.toString());
	    }
	};
	
	/**
	 * Active once configDeveloperInfo starts tracking; a null new token clears the same state as
	 * logout, but it neither calls VKSdk.logout nor notifies Unity.
	 */
	private final VKAccessTokenTracker mVkAccessTokenTracker = new VKAccessTokenTracker() {
	     @Override
	     public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
	         if (newToken == null) {	        	 
	            // VKAccessToken is invalid
	            if (Utile.isDebug())
	            {
	                Utile.LogWarn("ShareVKonVKAccessTokenChanged, newToken is null");
	            }
	            
	            // Alway logout
	            mDictinaryData.clear();
	    		mShareDictionary.clear();
	    		mSendMessageParameters.clear();
	    		mIsLoginSuccess = false;
	         }
	     }
	 };
	
	/**
	 * Completes login from the users.get response, which holds a "response" array whose first
	 * element is the user object.
	 */
	private final VKRequest.VKRequestListener mLoginRequestListener = new VKRequest.VKRequestListener() 
    {
        @Override
        public void onComplete(VKResponse vkResponse) 
        {
        	try 
        	{
                // Getting access token
            	String token = "";
            	// The token stays an empty string when the SDK has no current token.
            	VKAccessToken accessToken = VKAccessToken.currentToken();
            	if ((accessToken != null) && (accessToken.accessToken != null))
            	{
            		token = accessToken.accessToken;
            	}
            	
        		if (Utile.isDebug())
                {
                    Utile.LogDebug("ShareVKmLoginRequestListener, onComplete, vkResponse: " + vkResponse.toString());
                }
            	
                // Example:
                // {"response":[{"id":7,"first_name":"Ann","last_name":"Lee","photo_big":"u"}]}
                // stores id "7", name "Ann Lee" and photoURL "u"; a missing id or name key throws
                // and takes the failure branch.
                JSONArray     userArray     = vkResponse.json.getJSONArray("response");
                JSONObject    userObject    = userArray.getJSONObject(0);
                
                String id 		= userObject.getString("id");
                String name		= userObject.getString("first_name") + " " + userObject.getString("last_name");
                String photoUrl = userObject.optString("photo_big", "");
                // Fallback order is photo_big, photo_max, photo_medium, photo, photo_max_orig.
                // An absent key reads as an empty string, so the next key is tried.
                if (photoUrl.isEmpty()) 
                {
                	photoUrl = userObject.optString("photo_max", "");
                }
                
                if (photoUrl.isEmpty()) 
                {
                	photoUrl = userObject.optString("photo_medium", "");
                }
                
                if (photoUrl.isEmpty()) 
                {
                	photoUrl = userObject.optString("photo", "");
                }
                
                if (photoUrl.isEmpty()) 
                {
                	photoUrl = userObject.optString("photo_max_orig", "");
                }
            
                mDictinaryData.put("token", token);
                mDictinaryData.put("id", id);
                mDictinaryData.put("name", name);
                // Email is stored only if the token carries one; otherwise it is an empty string.
                mDictinaryData.put("email", ((accessToken != null) && (accessToken.email != null)) ? accessToken.email : "");
                mDictinaryData.put("photoURL", photoUrl);

                // Set before notifying, so a repeated login() can replay success even while
                // delivery is still deferred.
                mIsLoginSuccess = true;
                sendLoginSuccess();
            } 
			catch (Throwable t) 
			{
				if (Utile.isDebug())
                {
                    Utile.LogError("ShareVKmLoginRequestListener, onComplete, error: " + t.toString());
                }
				
				// A parse failure is reported, then logout drops the SDK session so the next login
				// starts from scratch.
				sendLoginFailed(t.toString());
				
				// Alway logout
                logout();
			}
        }
        @Override
        public void onError(VKError vkError) 
        {
        	if (Utile.isDebug())
            {
                Utile.LogError("ShareVKmLoginRequestListener, onError, error: " + vkError.toString());
            }
        	
            sendLoginFailed(vkError.toString());
        }

        // Each failed attempt is reported to Unity as a login failure, separately from onError.
        @Override
        public void attemptFailed(VKRequest request, final int attemptNumber,
                                  final int totalAttempts) 
        {
        	if (Utile.isDebug())
            {
                Utile.LogError("ShareVKmLoginRequestListener, attemptFailed, error: " + request.toString());
            }
        	
        	sendLoginFailed(request.toString());
        }

        @Override
        public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal)
        {
        }
    };
    
    
    /**
     * Listener for the request getting the list of friends.
     */
    private final VKRequest.VKRequestListener mFriendRequestListener = new VKRequest.VKRequestListener()
    {

        @Override
        public void onComplete(VKResponse response)
        {
            try 
            {
                // The "response" object is forwarded to Unity as JSON text without changes; the
                // request asked only for the "id" field.
                JSONObject remoteFriendsList    = response.json.getJSONObject("response");
                
                VKGetFriendListSuccess(remoteFriendsList);
            } 
            catch (Throwable e) 
            {
            	VKGetFriendListFailed(e.toString());
            }
        }
        @Override
        public void onError(VKError error)
        {
        	VKGetFriendListFailed(error.toString());
        }
        @Override
        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts)
        {
        	VKGetFriendListFailed(request.toString());
        }
        @Override
        public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal)
        {
        }
    };
	
    /**
     * VK dialog builder for Sharing.
     */
    private VKShareDialogBuilder mVKShareDialogBuilder = null;
    
    /**
     * Shared listener for user.
     */
    private final VKShareDialogBuilder.VKShareDialogListener mShareDialogListener = new VKShareDialogBuilder.VKShareDialogListener()
    {
        @Override
        public void onVkShareComplete(int postId)
        {
            VKShareSuccess();
        }
        @Override
        public void onVkShareCancel()
        {
        	VKShareCanceled();
        }
        @Override
        public void onVkShareError(VKError error)
        {
        	VKShareFailed(error.toString());
        }
    };
    

	/**
	 * Both outcomes send "__VK_OnSendMessage" with JSON built from the stored send parameters.
	 */
	private final VKRequest.VKRequestListener mSendMessageListener = new VKRequest.VKRequestListener()
	{
		@Override
        public void onComplete(VKResponse vkResponse)
        {        
			onSendMessageSuccess();
        }
        @Override
        public void onError(VKError vkError)
        {
			onSendMessageFailed(vkError.toString());
        }
        @Override
        public void attemptFailed(VKRequest request, final int attemptNumber,
                final int totalAttempts)
        {
        	onSendMessageFailed(request.toString());
        }
        @Override
        public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal)
        {
        }
	};



	public ShareVK(Context icontext)
	{
		mContext 		= icontext;	
		
		// The adapter reference is this instance itself.
		mAdapter = this;
	}
	
	/**
     * Reports a failed friend list request to the game object.
     */
    private void VKGetFriendListFailed(String msg)
    {
    	// Failures are dropped when no game object name is set.
    	if ((mGameObjectName != null) && !mGameObjectName.isEmpty())
    	{
    		UnityPlayer.UnitySendMessage(mGameObjectName, "__VK_GetFriendListFailed", msg);
    	}
    }
    
    private void VKGetFriendListSuccess(JSONObject msg)
    {
    	if ((mGameObjectName != null) && !mGameObjectName.isEmpty())
    	{
    		UnityPlayer.UnitySendMessage(mGameObjectName, "__VK_GetFriendListSuccess", msg.toString());
    	}
    }
	
	private void VKShareCanceled()
	{
    	if ((mGameObjectName != null) && !mGameObjectName.isEmpty())
    	{
    		UnityPlayer.UnitySendMessage(mGameObjectName, "__VK_ShareCanceled", "");
    	}
	}
	
	private void VKShareFailed(String msg)
	{
    	if ((mGameObjectName != null) && !mGameObjectName.isEmpty())
    	{
    		UnityPlayer.UnitySendMessage(mGameObjectName, "__VK_ShareFailed", msg);
    	}
	}
	
	private void VKShareSuccess()
	{
    	if ((mGameObjectName != null) && !mGameObjectName.isEmpty())
    	{
    		UnityPlayer.UnitySendMessage(mGameObjectName, "__VK_ShareSuccess", "");
    	}
	}

	
	/**
	 * Decodes the local image file whose path is under "url"; returns null if the key is absent or
	 * the file cannot be decoded.
	 */
	private Bitmap getPhoto()
	{
		Bitmap photo   = null;
		try 
		{
			photo = BitmapFactory.decodeFile(mShareDictionary.get("url"));
		} 
		catch (Throwable e)
		{
			// Do nothing
		}
		
		return photo;
	}
	
	
	/**
	 * Runs users.get on the UI thread and asks for every photo field that the login listener tries
	 * in turn.
	 */
	private void getUserInformation()
	{        
		// Check isLogin
		if (VKAccessToken.currentToken() == null)
		{
			if (Utile.isDebug())
			{
				Utile.LogError(TAG, "getUserInformation, error: currentToken is null");
			}
			
			return;
		}
		
		((Activity)mContext).runOnUiThread(new Runnable() 
        {
            @Override
            public void run()
            {
            	try 
				{					
					// The field list must include each key the login listener reads, or getString
					// throws there.
					VKApi.users()
					.get(VKParameters.from("fields", "id,first_name,last_name,photo_big,photo_max,photo_medium,photo,photo_max_orig"))
					.executeWithListener(mLoginRequestListener);
				} 
				catch (Throwable e)
				{
					if (Utile.isDebug())
		            {
		                Utile.LogError(TAG, "getUserInformation, error: " + e.toString());
		            }
				}
            }
         });
    }
	
	/**
	 * Unlike the null-only checks elsewhere, this also rejects an expired token.
	 */
	private boolean isLoggedIn() 
	{
		VKAccessToken accessToken = VKAccessToken.currentToken();
	    return accessToken != null && !accessToken.isExpired();
	}

	
	/**
	 * Example: parameters {"message":"hi"} with error "x" produce the keys message "hi", result
	 * "false" and msg "x"; if building the JSON throws, Unity receives an empty string.
	 */
	private void onSendMessageFailed(String error)
	{
		if ((mGameObjectName != null) && !mGameObjectName.isEmpty())
		{
			String msg = "";
			try
			{
				mSendMessageParameters.put("result", "false");
				mSendMessageParameters.put("msg", error);
				
				JSONObject jsonObject = new JSONObject(mSendMessageParameters);
				msg = jsonObject.toString();
			}
			catch (Throwable e)
			{
				if (Utile.isDebug())
				{
					Utile.LogError(TAG, "onSendMessageFailed, error: " + e.toString());
				}
			}
			
			if (Utile.isDebug())
			{
				Utile.LogWarn(TAG, "onSendMessageFailed, msg: " + msg);
			}
			
			UnityPlayer.UnitySendMessage(mGameObjectName, "__VK_OnSendMessage", msg);
		}
	}
	
	private void onSendMessageSuccess()
	{
		if ((mGameObjectName != null) && !mGameObjectName.isEmpty())
		{
			String msg = "";
			try
			{
				// result is sent as the string "true" or "false", not as a JSON boolean.
				mSendMessageParameters.put("result", "true");
				mSendMessageParameters.put("msg", "");
				
				JSONObject jsonObject = new JSONObject(mSendMessageParameters);
				msg = jsonObject.toString();
			}
			catch (Throwable e)
			{
				if (Utile.isDebug())
				{
					Utile.LogError(TAG, "onSendMessageSuccess, error: " + e.toString());
				}
			}
			
			if (Utile.isDebug())
			{
				Utile.LogWarn(TAG, "onSendMessageSuccess, msg: " + msg);
			}
			
			UnityPlayer.UnitySendMessage(mGameObjectName, "__VK_OnSendMessage", msg);
		}
	}
	
	/**
	 * While paused, only the outcome is kept and the error text is lost; onResume later sends the
	 * text "onResume" instead.
	 */
	private void sendLoginFailed(String error)
	{
		if (mIsGamePaused)
		{
			mPendingAction = PENDING_ACTION_LOGIN_FAILED;
		}
		else
		{
			mPendingAction = 0;
			
			if ((mGameObjectName != null) && !mGameObjectName.isEmpty()) 
			{
				UnityPlayer.UnitySendMessage(mGameObjectName, "__VK_LoginFailed", error);
			}
		}
	}
	
	private void sendLoginSuccess()
	{
		// Deferred exactly like a failure, and delivered by onResume.
		if (mIsGamePaused)
		{
			mPendingAction = PENDING_ACTION_LOGIN_SUCCESS;
		}
		else
		{
			mPendingAction = 0;
			
			if ((mGameObjectName != null) && !mGameObjectName.isEmpty()) 
			{
				UnityPlayer.UnitySendMessage(mGameObjectName, "__VK_LoginSuccess", "");
			}
		}
	}
	

	protected ShareVK mAdapter;
	
	/**
	 * Messages API extended with the "send" method.
	 */
	private class VKApiMessagesExtension extends VKApiMessages 
	{
		/**
		 * Builds a messages.send request through the inherited prepareRequest; the caller must
		 * execute it.
		 */
		public VKRequest send(VKParameters parameters) 
		{
			return prepareRequest("send", parameters);
		}
	}
	
	/**
	 * Returns without any Unity callback when there is no current token.
	 */
	public void SendMessage(Map<String, Object> parameters)
	{
		// Check isLogin
		if (VKAccessToken.currentToken() == null)
		{
			return;
		}
		
		// The request uses this copy, so the "result" and "msg" keys that the callbacks later add
		// do not reach the request.
		final Map<String, Object> sendParameters = new HashMap<String, Object>(parameters);
		
		mSendMessageParameters.clear();
		
		mSendMessageParameters = parameters;
		
		((Activity)mContext).runOnUiThread(new Runnable() 
        {
			@Override         
            public void run()
            {
                try
				{
					VKParameters params = new VKParameters(sendParameters);	
					VKRequest request   = new VKApiMessagesExtension().send(params); 
					request.executeWithListener(mSendMessageListener);
				}
				catch (Throwable e)
				{
					if (Utile.isDebug())
	                {
	                    Utile.LogError(TAG, "SendMessage, error: " + e.toString());
	                }
				}
            }
        });
	}
	
	
	/**
	 * No login check is made here; the dialog is built and shown on the UI thread.
	 */
	public void Share(HashMap<String, String> dictionary)
	{
		mShareDictionary.clear();
		
		mShareDictionary = dictionary;
				
		((Activity)mContext).runOnUiThread(new Runnable() 
        {
			@Override         
            public void run()
            {
                try
				{
                	// May be null when "url" is missing or cannot be decoded.
                	Bitmap bitmap   = getPhoto();
                	VKPhotoArray pa = new VKPhotoArray();
                	// A fixed, already uploaded photo is attached along with the bitmap.
                	pa.add(new VKApiPhoto("photo-47200925_314622346"));
                	
                	FragmentManager fm = ((Activity)mContext).getFragmentManager();
                	mVKShareDialogBuilder = new VKShareDialogBuilder();
                	
                	mVKShareDialogBuilder.setText(mShareDictionary.get("description"));
                	mVKShareDialogBuilder.setUploadedPhotos(pa);
                	// The decoded bitmap is attached for upload as a PNG.
                	mVKShareDialogBuilder.setAttachmentImages(new VKUploadImage[]{
	                 	    new VKUploadImage(bitmap, VKImageParameters.pngImage())
                	});
                	
                	mVKShareDialogBuilder.setAttachmentLink(mShareDictionary.get("title"), mShareDictionary.get("link"));
                	
                	mVKShareDialogBuilder.setShareDialogListener(mShareDialogListener);
                	// The result arrives through mShareDialogListener, which forwards it to Unity.
                	mVKShareDialogBuilder.show(fm, "VK_SHARE_DIALOG");

				}
				catch (Throwable e)
				{
					if (Utile.isDebug())
	                {
	                    Utile.LogError(TAG, "Share, error: " + e.toString());
	                }
				}
            }
        });     
	}
	


	/**
	 * Returns without any Unity callback when there is no current token.
	 */
	public void VKGetFriendList()
	{
		// Check isLogin
		if (VKAccessToken.currentToken() == null)
		{
			return;
		}
		
		((Activity)mContext).runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
                try 
                {
                    VKApi.friends().get(VKParameters.from("fields", "id"))
                    .executeWithListener(mFriendRequestListener);
                } 
                catch (Throwable e) 
                {
                	if (Utile.isDebug())
                    {
                        Utile.LogError(TAG, "VKGetFriendList, error: " + e.toString());
                    }
                }
            }
        });
	}
	
	/**
	 * Only the first call takes effect; later calls are ignored even when their values differ.
	 */
	public void configDeveloperInfo(final String iappID, final String iappSecret, final String iapiVer)
	{
		if (mIsInited)
		{
			return;
		}				
				
		if (Utile.isDebug())
		{
			// The secret is masked in the log; only the app id and API version are printed.
			Utile.LogDebug(TAG + "configDeveloperInfo, appId: " + iappID
										+ ", appSecret: ***"
										+ ", apiVer: " + iapiVer);
		}
    
		mIsInited 		= true;
		mAppKey 		= iappID;
		mAppSecret 		= iappSecret;
		mApiVer 		= iapiVer;
        
		((Activity)mContext).runOnUiThread(new Runnable() 
        {
            @SuppressWarnings("deprecation")
			@Override         
            public void run()
            {
                try 
                {
                	// Tracking starts before initialization, so token changes made during
                	// initialization are also seen.
                	mVkAccessTokenTracker.startTracking();
				 	// Integer.parseInt throws on a non-numeric app id, and control then falls to
				 	// the default initialize, which takes none of these values.
				 	VKSdk.customInitialize(mContext, Integer.parseInt(mAppKey), mApiVer);
                } 
                catch (Throwable e)
				{
					if (Utile.isDebug())
					{
						Utile.LogWarn(TAG + "configDeveloperInfo, customInitialize, error: " + e.toString());
					}
					
					// Fall back to the default initialization
	                try 
	                {
	                	VKSdk.initialize(mContext);
	                } 
	                catch (Throwable e1)
					{
						if (Utile.isDebug())
						{
							Utile.LogWarn(TAG + "configDeveloperInfo, initialize, error: " + e1.toString());
						}
					}
				}
            }
        });
	}
	
	/**
	 * Returns an empty string for an unknown key or before login.
	 */
	public String getValue(String key)
	{
		if (mDictinaryData != null)
		{
			if(mDictinaryData.containsKey(key))
			{
				return mDictinaryData.get(key);
			}
		}
		
		return "";
	}
	
	/**
	 * Takes one of three paths: replay a stored success, fetch the profile when a valid token
	 * exists, or open the SDK login UI.
	 */
	public void login()
	{
		if (mIsLoginSuccess)
		{	
			if (Utile.isDebug())
            {
                Utile.LogDebug("ShareVKlogin, is login, sendLoginSuccess");
            }
			
	    	sendLoginSuccess();
		}
		else
		{			
			// A valid, unexpired token without a stored profile (for example after a restart) gets
			// its profile without showing the login UI.
			if (isLoggedIn())
			{
				if (Utile.isDebug())
	            {
	                Utile.LogDebug("ShareVKlogin, is login, getUserInformation");
	            }
				
				getUserInformation();
				return;
			}
			
			((Activity)mContext).runOnUiThread(new Runnable() 
	        {
				@Override         
	            public void run()
	            {
					try 
					{
						if (Utile.isDebug())
			            {
			                Utile.LogDebug("ShareVKlogin");
			            }
						
						// The result comes back through onActivityResult, which the host activity
						// must forward.
						VKSdk.login((Activity)mContext, sMyScope);
					}
					catch (Throwable e)
					{
						if (Utile.isDebug())
			            {
			                Utile.LogError("ShareVKlogin, error: " + e.toString());
			            }
					}
				}
			});
		}
	}
	
	/**
	 * Local state is cleared before the SDK call, so the plugin counts as logged out even if
	 * VKSdk.logout throws; Unity is not notified.
	 */
	public void logout()
	{
		// Alway logout 
		mDictinaryData.clear();
		mShareDictionary.clear();
		mSendMessageParameters.clear();
		mIsLoginSuccess = false;
		
		try
		{
			VKSdk.logout();
			
			if (Utile.isDebug())
            {
                Utile.LogDebug("ShareVKlogout");
            }
		}
		catch (Throwable e)
		{
			if (Utile.isDebug())
            {
                Utile.LogError("ShareVKlogout, error: " + e.toString());
            }
		}
	}
	
	/**
	 * Passes results to the SDK with mActivityResultCallback; returns the SDK's value, or false if
	 * it throws.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
	{	
		boolean isLogin	  = false;
		try 
		{
			isLogin = VKSdk.onActivityResult(requestCode, resultCode, data, mActivityResultCallback);
		} 
		catch (Throwable e) 
		{
			if (Utile.isDebug())
            {
                Utile.LogError("ShareVKonActivityResult, error: " + e.toString());
            }
		}
		
		return isLogin;
    }
	
	public void onPause()
	{
		// While set, login outcomes are stored in mPendingAction instead of being sent.
		mIsGamePaused = true;
	}
	
	public void onResume() 
	{
		try
		{
			// Cleared first, so the send methods below deliver at once instead of deferring again.
			mIsGamePaused = false;
		
			if (PENDING_ACTION_LOGIN_SUCCESS == mPendingAction) 
			{
				sendLoginSuccess();
				mPendingAction = 0;
			}
			if (PENDING_ACTION_LOGIN_FAILED == mPendingAction) 
			{
				sendLoginFailed("onResume");
				mPendingAction = 0;
			}
		} 
		catch (Throwable e) 
		{
			// Do nothing	
		}
	}
	
	/**
	 * Should be set before other calls; callbacks sent while it is empty are lost.
	 */
	public void setGameObjectName(String gameObjectName)
	{
		mGameObjectName 		= gameObjectName;
	}
}
