/*
 * Static bridge that Unity calls to sign in to YouTube, prepare a live event and push the device
 * stream to that event's ingestion address over RTMP. It shares two lazily built singletons,
 * shareYouTube for the account and event work and shareStream for the encoder and pusher, which
 * Init, Setup and Fini manage. The needed order is Init to store the context, then Setup to build
 * both instances, then SetCallback to name the receiving game object. After that, ConnectYouTube
 * or CreateLive selects a current event, StartLive streams to it and StopLive ends it. Each
 * asynchronous outcome goes back to Unity as a single string through UnitySendMessage: an empty
 * string on success, otherwise an error text.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.easydarwin.easyrtmp.push.EasyRTMP;

/**
 * Every public method is static and works on the shared fields below, so only one YouTube session
 * and one stream exist per process.
 */
public class YouTubeStreamManager {
    /**
     * Null until Setup runs and null again after Fini, so each entry point checks it before use
     * and reports ERROR_UNINIT or a neutral default when it is missing.
     */
    static ShareYouTube shareYouTube;
    private static ShareStream shareStream;
    /**
     * Set only when Init succeeds; Setup returns early while it is null, so neither instance can
     * be built after a failed Init.
     */
    private static Context mContext = null;
    private static String mAppKey = "";
    private static String mAppName = "";
    
    /**
     * Receiver of every UnitySendMessage; while it is null or empty, each on*Callback method drops
     * its result without notice.
     */
    private static String mGameObjectName;
    
    /**
     * Separates whole events in the GetLiveEvents reply, while the member separator below splits
     * fields within one event.
     */
    private final static String EVENT_DATA_SEPERATOR = "EVENT_DATA_SEPERATOR";
    private final static String EVENT_DATA_MEMBER_SEPERATOR = "_EVENT_DATA_MEMBER_SEPERATOR_";
    /**
     * These key names are matched by GetEventDataValue and also used as field prefixes by
     * serializeEvent, so renaming one changes both the lookup and the wire format.
     */
    private final static String EVENT_DATA_KEY_ID = "id";
    private final static String EVENT_DATA_KEY_TITLE = "title";
    private final static String EVENT_DATA_KEY_THUMBURI = "thumbUri";
    private final static String EVENT_DATA_KEY_INGESTIONADDRESS = "ingestionAddress";
    private final static String EVENT_DATA_KEY_WATCHURI = "watchUri";

	/**
	 * These strings are the message text Unity receives on failure; a success sends an empty
	 * string instead.
	 */
	private final static String ERROR_UNINIT = "ERROR_UNINIT";
	private final static String ERROR_NO_ACCOUNT = "ERROR_NO_ACCOUNT";
	private final static String ERROR_CONNECT_FAILED = "ERROR_CONNECT_FAILED";
	private final static String ERROR_NO_EVENTDATA = "ERROR_NO_EVENTDATA";
	private final static String ERROR_START_STREAM_FAILED = "ERROR_START_STREAM_FAILED";
    
    static boolean mDebug = false;
    
	private static final String TAG = "YouTubeStreamManager";

	/**
	 * Init return codes; the value 21 is both the error code and the minimum Build.VERSION.SDK_INT
	 * that Init accepts.
	 */
	private static final int INIT_ERROR_NO = 0;
	private static final int INIT_ERROR_EASY_RTMP_LIBRARY_SO = 1;
	private static final int INIT_ERROR_BUILD_VERSION_CODE_LOW = 21;
	private static final int INIT_ERROR_BUILD_VERSION_CODE_HIGH = 24;

	/**
	 * Treats a null or empty chosen account as a failure with ERROR_NO_ACCOUNT; any non-empty name
	 * sends an empty success message.
	 */
	public static void ChooseYouTubeAccountWithCallback() {
		if (shareYouTube != null) {
			ShareYouTube.OnChooseAccountCallback callback = new ShareYouTube.OnChooseAccountCallback() {
				@Override
				public void onChoose(String account) {
					boolean result = false;
					if (account != null && !account.isEmpty()) {
						result = true;
					}
					onChooseYouTubeAccountCallback(result, result ? "" : ERROR_NO_ACCOUNT);
				}	
			};
			shareYouTube.chooseAccount(callback);
		} else {
			if (YouTubeStreamManager.mDebug) {
				Log.e(TAG, "ChooseYouTubeAccountWithCallback, shareYouTube is null");
			}
			onChooseYouTubeAccountCallback(false, ERROR_UNINIT);
		}
	}
    
    /**
     * Without a manager this reports ERROR_CONNECT_FAILED, not ERROR_UNINIT, so Unity cannot tell
     * a missing Setup from a failed connection here.
     */
    public static void ConnectYouTube() {
    	if (shareYouTube != null) {
    		ShareYouTube.OnConnectCallback callback = new ShareYouTube.OnConnectCallback() {
				@Override
				public void onConnect(boolean result) {
					if (YouTubeStreamManager.mDebug) {
						Log.d(TAG, "ConnectYouTube, OnConnectCallback: " + result);
					}
					onConnectYouTubeCallback(result, result ? "" : ERROR_CONNECT_FAILED);
				}
			};
			shareYouTube.connect(callback);
    	} else {
    		if (YouTubeStreamManager.mDebug) {
				Log.e(TAG, "ConnectYouTube, shareYouTube is null");
			}
    		onConnectYouTubeCallback(false, ERROR_CONNECT_FAILED);
    	}
    }
    
    /**
     * Supplies a parameter map with categoryId "20" and a fixed addTags value, then delegates to
     * the three-argument overload.
     */
    public static void CreateLive(final String title, final String description) {
    	Map<String, Object> defaultParameters = new HashMap<String, Object>();
		defaultParameters.put("categoryId", "20");
		defaultParameters.put("addTags", "Mobile Legends: Bang Bang");
    	CreateLive(title, description, defaultParameters);
    }
    
    /**
     * Resolves a current live event in stages: if not connected it connects and then re-enters
     * itself; if connected and an event is already current it reports success at once; otherwise
     * it fetches upcoming events and reuses the first one, or creates a new broadcast if there are
     * none.
     */
    public static void CreateLive(final String title, final String description, final Map<String, Object> parameters) {
    	if (shareYouTube == null) {
			if (YouTubeStreamManager.mDebug) {
				Log.e(TAG, "CreateLive, shareYouTube is null");
			}
			// shareYouTube未初始化，模拟开播失败
			onCreateLiveCallback(false, ERROR_UNINIT);
			
		} else {
			if (shareYouTube.isConnected()) {
				EventData currentEvent = shareYouTube.getCurrentLiveEventData();
				// A current event left by an earlier call short-circuits everything, so the title,
				// description and parameters are ignored in that case.
				if (currentEvent == null) {
					ShareYouTube.OnGetLiveEventsCallback callback = new ShareYouTube.OnGetLiveEventsCallback() {
						@Override
						public void onGet(List<EventData> eventData) {
							boolean hasEvent = eventData != null && !eventData.isEmpty();
							if (YouTubeStreamManager.mDebug) {
								Log.d(TAG, "CreateLive, has live event: " + hasEvent);
							}
							if (hasEvent) {
								// Only the first returned event is used; with a limit of 2, a
								// second upcoming event is never chosen.
								EventData event = eventData.get(0);
								shareYouTube.setCurrentLiveEventData(event);
								if (YouTubeStreamManager.mDebug) {
									Log.d(TAG, "CreateLive, use exist id: " 
											+ event.getId() 
											+ ", watchUri: " + event.getWatchUri() 
											+ ", url: " + event.getIngestionAddress());
								}
								onCreateLiveCallback(true, "");
							} else {
								// A broadcast is created only when the lookup returned a null or
								// empty list, and its result arrives through a second nested
								// callback.
								shareYouTube.createBroadCast(title, description, parameters, new ShareYouTube.OnCreateBroadCastCallback() {
									@Override
									public void onCreate(Broadcast broadcast, LiveStream liveStream) {
										String result = "ERROR";
										EventData event = null;
										if (YouTubeStreamManager.mDebug) {
											Log.d(TAG, "CreateLive, OnCreateBroadCastCallback: " + (broadcast != null));
										}
										// Both objects must be non-null to build EventData; if
										// either is missing, the message stays "ERROR" and no
										// current event is set.
										if (broadcast != null && liveStream != null) {
											event = new EventData(broadcast, liveStream);
											shareYouTube.setCurrentLiveEventData(event);
											if (YouTubeStreamManager.mDebug) {
												Log.d(TAG, "CreateLive, use new id: " 
														+ event.getId() 
														+ ", watchUri: " + event.getWatchUri() 
														+ ", url: " + event.getIngestionAddress());
											}
											result = "";
										}
										onCreateLiveCallback(event != null, result);
									}
								});
							}
						}
					};
					if (YouTubeStreamManager.mDebug) {
						Log.d(TAG, "CreateLive, getLiveEvents...");
					}
					// The forced fetch asks for at most 2 events, and its outcome is handled
					// entirely by the callback above.
					shareYouTube.getLiveEvents(true, "upcoming"/*只获取未开始的直播频道*/, 2L, callback);
					
				} else {
					if (YouTubeStreamManager.mDebug) {
						Log.d(TAG, "CreateLive, title:" + title + ", description: " + description);
					}
					onCreateLiveCallback(true, "");
				}
				
			} else {
				ShareYouTube.OnConnectCallback callback = new ShareYouTube.OnConnectCallback() {
					@Override
					public void onConnect(boolean result) {
						if (YouTubeStreamManager.mDebug) {
							Log.d(TAG, "CreateLive, OnConnectCallback: " + result);
						}
						if (result) {
							// Once connected, this retries with the same title, description
							// and parameters that were passed in.
							CreateLive(title, description, parameters);
						} else {
							onCreateLiveCallback(false, ERROR_CONNECT_FAILED);
						}
					}
				};
				if (YouTubeStreamManager.mDebug) {
					Log.d(TAG, "CreateLive, connect...");
				}
				// This flag is set on the manager before connecting, so it takes effect for the
				// connection this call starts.
				shareYouTube.setNeedLoadLiveEventsData(true);
				shareYouTube.connect(callback);
			}
		}
    }

	public static void DisconnectYouTube() {
		if (shareYouTube != null) {
			shareYouTube.disconnect();
		} else {
			if (YouTubeStreamManager.mDebug) {
				Log.e(TAG, "DisconnectYouTube, shareYouTube is null");
			}
		}
	}
    
    /**
     * Ends the current event with no callback, stops the stream and drops both instances, but
     * keeps mContext and the app fields, so a later Setup can rebuild without another Init.
     */
    public static void Fini() {
    	if (shareYouTube != null) {
    		shareYouTube.endCurrentLiveEvent(null);
    		shareYouTube = null;
    	}
    	if (shareStream != null) {
    		shareStream.stop();
    		shareStream = null;
    	}
    	if (YouTubeStreamManager.mDebug) {
			Log.d(TAG, "Fini");
		}
    }
    
    /**
     * Reports 0 when Setup has not run, which Unity cannot tell apart from a real audience of
     * zero.
     */
    public static void GetAudiences() {
    	if (shareYouTube != null) {
    		ShareYouTube.OnGetAudiencesCallback callback = new ShareYouTube.OnGetAudiencesCallback() {
				@Override
				public void onGetAudiences(long audiencesCount) {
					onGetAudiencesCallback(audiencesCount);
				}
			};
			shareYouTube.getAudiences(callback);
    	} else {
    		onGetAudiencesCallback(0L);
    	}
    }
    
    public static String GetCredentialAccountName() {
    	String result = "";
    	if (shareYouTube != null) {
    		result = shareYouTube.getCredentialAccountName();
    	} else {
    		if (YouTubeStreamManager.mDebug) {
				Log.e(TAG, "GetCredentialAccountName, shareYouTube is null");
			}
    	}
    	return result;
    }
    
	/**
	 * Returns a field of the current event by exact, case-sensitive key match; for example
	 * "watchUri" returns getWatchUri() but "WatchUri" falls through to the not-defined branch. A
	 * null or empty key, an unknown key, a missing manager or no current event all return "".
	 */
	public static String GetEventDataValue(String key) {
    	String result = "";
    	
    	if (key != null && !key.isEmpty()) {
    		if (shareYouTube != null) {
        		EventData eventData = shareYouTube.getCurrentLiveEventData();
        		if (eventData != null) {
        			if (key.contentEquals(EVENT_DATA_KEY_ID)) {
    	    			result = eventData.getId();
    	    		} else if (key.contentEquals(EVENT_DATA_KEY_TITLE)) {
    	    			result = eventData.getTitle();
    	    		} else if (key.contentEquals(EVENT_DATA_KEY_THUMBURI)) {
    	    			result = eventData.getThumbUri();
    	    		} else if (key.contentEquals(EVENT_DATA_KEY_INGESTIONADDRESS)) {
    	    			result = eventData.getIngestionAddress();
    	    		} else if (key.contentEquals(EVENT_DATA_KEY_WATCHURI)) {
    	    			result = eventData.getWatchUri();
    	    		} else {
    	    			if (YouTubeStreamManager.mDebug) {
    	    				Log.e(TAG, "GetEventDataValue, key: " + key + ", not defined");
    	    			}
    	    		}
        		} else {
        			if (YouTubeStreamManager.mDebug) {
        				Log.e(TAG, "GetEventDataValue, key: " + key  + ", current live event is null");
        			}
        		}
        	} else {
        		if (YouTubeStreamManager.mDebug) {
    				Log.e(TAG, "GetEventDataValue, key: " + key + ", shareYouTube is null");
    			}
        	}
    	}
    	return result;
    }
	
	/**
	 * Sends the fetched events to Unity as one string. A null list counts as failure, whose empty
	 * message is then replaced with the generic error text. An empty list counts as success with
	 * an empty message.
	 */
	public static void GetLiveEvents(boolean isForce, String status, long maxResult) {
		if (shareYouTube != null) {
			ShareYouTube.OnGetLiveEventsCallback callback = new ShareYouTube.OnGetLiveEventsCallback() {
				@Override
				public void onGet(List<EventData> eventData) {
					if (YouTubeStreamManager.mDebug) {
						Log.d(TAG, "GetLiveEvents, final stop callback");
					}
					boolean result = eventData != null;
					String msg = "";
					if (eventData != null) {
						if (!eventData.isEmpty()) {
							// The index keeps the separator between events only; two events give
							// serialized A, then EVENT_DATA_SEPERATOR, then serialized B, with no
							// trailing separator.
							int i = 0;
							for (EventData data : eventData) {
								msg += serializeEvent(data);
								if (i < (eventData.size() - 1)) {
									msg += EVENT_DATA_SEPERATOR;
								}
								i++;
							}	
						}
					}
					onGetLiveEventsCallback(result, msg);
				}
			};
			shareYouTube.getLiveEvents(isForce, status, maxResult, callback);
		} else {
			if (YouTubeStreamManager.mDebug) {
				Log.e(TAG, "GetLiveEvents, shareYouTube is null");
			}
			onGetLiveEventsCallback(false, ERROR_UNINIT);
		}
	}
	
	/**
	 * Returns 0 when no manager exists, otherwise the state value reported by the manager as-is.
	 */
	public static int GetLiveState() {
		int state = 0;
		if (shareYouTube != null) {
			state = shareYouTube.getCurrentLiveState();
		} else {
			if (YouTubeStreamManager.mDebug) {
				Log.e(TAG, "GetLiveState, shareYouTube is null");
			}
		}
		return state;
	}

	public static String GetYouTubeAccountName() {
		String accountName = "";
		if (shareYouTube != null) {
			accountName = shareYouTube.getAccountName();
		} else {
			if (YouTubeStreamManager.mDebug) {
				Log.e(TAG, "GetYouTubeAccountName, shareYouTube is null");
			}
		}
		return accountName;
	}
	
	/**
	 * The error starts at 21 so that any SDK below 21 returns it unchanged; on 21 and above, a
	 * failed EasyRTMP.isValidate gives 1, and only a passing check stores the activity, key and
	 * name and returns 0.
	 */
	public static int Init(Activity activity, String appKey, String appName) {
		int error = INIT_ERROR_BUILD_VERSION_CODE_LOW;	
		
		if (YouTubeStreamManager.mDebug) {
			Log.d(TAG, "Init, android build version: " + Build.VERSION.SDK_INT + ", appKey: " + appKey + ", appName: " + appName);
		}
		if (Build.VERSION.SDK_INT >= INIT_ERROR_BUILD_VERSION_CODE_LOW) {
			if (!EasyRTMP.isValidate()) {
				error = INIT_ERROR_EASY_RTMP_LIBRARY_SO;
			} else {
				YouTubeStreamManager.mContext = activity;
				YouTubeStreamManager.mAppKey = appKey;
				YouTubeStreamManager.mAppName = appName;
				error = INIT_ERROR_NO;
			}
		}
		return error;
	}

	/**
	 * Passes the key straight to EasyRTMP and touches no field here, so it does not depend on Init
	 * or Setup having run.
	 */
	public static void InitEasyRTMP(String key) {
		EasyRTMP.setKey(key);
	}
	
	public static boolean IsConnected() {
		boolean result = false;
		if (shareYouTube != null) {
			result = shareYouTube.isConnected();
		} else {
			if (YouTubeStreamManager.mDebug) {
				Log.w(TAG, "IsConnected, shareYouTube is null");
			}
		}
		return result;
	}
	
	/**
	 * Reports false when Setup has not run, the same as a stopped stream.
	 */
	public static boolean IsStreaming() {
		boolean result = false;
		if (shareStream != null) {
			result = shareStream.isStreaming();
		} else {
			if (YouTubeStreamManager.mDebug) {
				Log.e(TAG, "IsStreaming, shareStream is null");
			}
		}
		return result;
	}
	
	public static void PauseLive() {
		if (YouTubeStreamManager.mDebug) {
			Log.d(TAG, "PauseLive");
		}
		if (shareStream != null) {
			shareStream.pause();
		}
	}
	
	public static void ResumeLive() {
		if (YouTubeStreamManager.mDebug) {
			Log.d(TAG, "ResumeLive");
		}
		if (shareStream != null) {
			shareStream.resume();
		}
	}
	
	/**
	 * The StreamService setters here and below are static and are applied even when no shareStream
	 * exists yet.
	 */
	public static void SetBitrate(int value) {
		if (YouTubeStreamManager.mDebug) {
			Log.d(TAG, "SetBitrate: " + value);
		}
		StreamService.setBitrate(value);
	}
	
	
	/**
	 * Calls that finish before this is set send nothing, because every on*Callback checks
	 * mGameObjectName first.
	 */
	public static void SetCallback(String gameObjectName) {
		mGameObjectName = gameObjectName;
	}
	
	/**
	 * Null or empty input leaves the current YouTubeApi.CdnFormat unchanged.
	 */
	public static void SetCdnFormat(String format) {
		if (format != null && !format.isEmpty()) {
			YouTubeApi.CdnFormat = format;
		}
	}
	
	public static void SetCredentialAccountName(String accountName) {
		if (shareYouTube != null) {
			shareYouTube.setCredentialAccountName(accountName);
		} else {
			if (YouTubeStreamManager.mDebug) {
				Log.e(TAG, "SetCredentialAccountName, shareYouTube is null");
			}
		}
	}
	
	/**
	 * One switch turns logging on or off here, in YouTubeApi and in ShareYouTube together.
	 */
	public static void SetDebug(boolean on) {
		mDebug = on;
		YouTubeApi.DEBUG = on;
		ShareYouTube.SetDebug(on);
	}
	
	public static void SetFPS(int value) {
		if (YouTubeStreamManager.mDebug) {
			Log.d(TAG, "SetFPS: " + value);
		}
		StreamService.setFPS(value);
	}
	
	public static void SetIFrameInterval(int value) {
		if (YouTubeStreamManager.mDebug) {
			Log.d(TAG, "SetIFrameInterval: " + value);
		}
		StreamService.setIFrameInterval(value);
	}
	
	public static void SetMicrophoneMute(boolean on) {
		if (shareStream != null) {
			shareStream.setMicrophoneMute(on);
		}
	}
	
	public static void SetNeedLoadLiveEventsData(boolean need) {
		if (shareYouTube != null) {
			shareYouTube.setNeedLoadLiveEventsData(need);
		}
	}
	
	/**
	 * 视频隐私状态
	 */
	public static void SetPrivacyStatus(String privacyStatus) {
		// Null or empty input is ignored, so the previous YouTubeApi.PrivacyStatus stays in
		// effect.
		if (privacyStatus != null && !privacyStatus.isEmpty()) {
			YouTubeApi.PrivacyStatus = privacyStatus;
		}
	}
	
	public static void SetScreenScale(float value) {
		if (YouTubeStreamManager.mDebug) {
			Log.d(TAG, "SetScreenScale: " + value);
		}
		StreamService.setScreenScale(value);
	}
    
    /**
     * Builds only the instances that are missing, so repeated calls keep existing ones; it does
     * nothing until Init has stored a context.
     */
    public static void Setup() {
    	if (mContext == null) {
    		if (YouTubeStreamManager.mDebug) {
    			Log.e(TAG, "Setup, context is null");
    		}
    		return;
    	}
    	
    	// The setup details are logged only on the first build, when both instances are absent.
    	if (shareYouTube == null && shareStream == null) {
    		if (YouTubeStreamManager.mDebug) {
    			Log.d(TAG, "Setup, appKey: " + mAppKey + ", appName: " + mAppName);
    		}
    	}
    	
    	if (shareYouTube == null) {
    		shareYouTube = ShareYouTube.getShareYouTube(mContext, mAppKey, mAppName);
    		shareYouTube.setAppName(mAppName);
    	}

        if (shareStream == null) {
        	shareStream = new ShareStream(mContext);
        }
    }
    
    /**
     * Streams only when both instances exist, a current event is set and
     * FacebookManager.IsStreaming() is false; each failed precondition reports its own error code.
     * The stream is started with the event id and its ingestion address.
     */
    public static void StartLive() {
    	if (shareYouTube == null) {
			if (YouTubeStreamManager.mDebug) {
				Log.e(TAG, "StartLive, shareYouTube is null");
			}
			onStartLiveCallback(false, ERROR_UNINIT);
			
		} else if (shareStream == null) {
			if (YouTubeStreamManager.mDebug) {
				Log.e(TAG, "StartLive, shareStream is null");
			}
			onStartLiveCallback(false, ERROR_UNINIT);
			
		} else {
			final EventData liveData = shareYouTube.getCurrentLiveEventData();
	    	
	    	if (liveData == null) {
	    		if (YouTubeStreamManager.mDebug) {
					Log.e(TAG, "StartLive, live event data is null");
				}
	    		onStartLiveCallback(false, ERROR_NO_EVENTDATA);
	    	} else {
	        	if (YouTubeStreamManager.mDebug) {
					Log.d(TAG, "StartLive, id: " + liveData.getId() 
							+ ", title: " + liveData.getTitle() 
							+ ", ingestionAddress: " + liveData.getIngestionAddress()
							+ ", watchUri: " + liveData.getWatchUri());
				}
	    		// A Facebook stream in progress blocks this one and reports
	    		// ERROR_START_STREAM_FAILED.
	    		if (FacebookManager.IsStreaming()) {
	    			if (YouTubeStreamManager.mDebug) {
	    				Log.e(TAG, "StartLive, facebook live use ");
	    			}
	    			onStartLiveCallback(false, ERROR_START_STREAM_FAILED);
	    		} else {
	    			ShareStream.OnStartCallback callback = new ShareStream.OnStartCallback() {
	        			@Override
	        			public void onStart(boolean result) {
	        				// Captions are requested only after a successful start.
	        				if (result) {
	        					shareYouTube.applyVideoCaption(new ShareYouTube.OnApplyVideoCaptionCallback() {
									@Override
									public void onApplied(List<Caption> items) {
										// shareStream is checked again because Fini or another
										// caller may have cleared it before the captions arrive;
										// only the first caption's id and language are inserted.
										if (items != null && !items.isEmpty() && shareStream != null) {
											String id = items.get(0).id;
											String langNativeName = items.get(0).snippet.language;
											if (YouTubeStreamManager.mDebug) {
												Log.d(TAG, "StartLive, onApplied, id: " + id + ", language: " + langNativeName);
											}
											shareStream.setInsertCaptions(id, langNativeName);
										}
									}
								});
	        				}
	        				if (YouTubeStreamManager.mDebug) {
	    						Log.d(TAG, "StartLive, final start callback");
	    					}
	        				// On failure the message is empty, so onStartLiveCallback replaces it
	        				// with its generic error text, for example onStartLive with false and
	        				// "" sends "YouTubeStreamManager, onStartLiveCallback, error:
	        				// undefined error".
	        				onStartLiveCallback(result, "");
	        			}
	        		};
	        	    shareStream.start(liveData.getId(), liveData.getIngestionAddress(), callback);
	    		}
	    	}
		}
    }
    
    /**
     * Ends the current event, reporting through its callback, and stops the stream at once in
     * either case. isStop stays true only when no end callback is pending, and then ERROR_UNINIT
     * is reported after the stream stops.
     */
    public static void StopLive() {
    	if (YouTubeStreamManager.mDebug) {
			Log.d(TAG, "StopLive");
		}
    	boolean isStop = true;
		if (shareYouTube != null) {
			ShareYouTube.OnEndEventCallback callback = new ShareYouTube.OnEndEventCallback() {
				@Override
				public void onEnd(boolean result, String error) {
					if (YouTubeStreamManager.mDebug) {
						Log.d(TAG, "StopLive, success: " + result + ", error: " + error);
					}
					onStopLiveCallback(result, error);
				}
			};
			shareYouTube.endCurrentLiveEvent(callback);
			isStop = false;
		} else {
			if (YouTubeStreamManager.mDebug) {
				Log.e(TAG, "StartLive, shareYouTube is null");
			}
		}
		
		if (shareStream != null) {
    		shareStream.stop();
    	} else {
	    	if (YouTubeStreamManager.mDebug) {
				Log.e(TAG, "StartLive, shareStream is null");
			}
    	}
    	
    	if (isStop) {
    		if (YouTubeStreamManager.mDebug) {
    			Log.d(TAG, "StartLive, final stop callback");
    		}
    		onStopLiveCallback(false, ERROR_UNINIT);
    	}
    }
    
	/**
	 * A null map is replaced by YouTubeApi defaults plus the fixed addTags value; a caller's map
	 * is passed to updateVideo as given.
	 */
	public static void UpdateVideo(String videoId, Map<String, Object> parameters) {
		if (shareYouTube != null) {
			if (parameters == null) {
				parameters = YouTubeApi.getDefaultParameters();
				parameters.put("addTags", "Mobile Legends: Bang Bang");
			}
			shareYouTube.updateVideo(videoId, parameters);
		} else {
			if (YouTubeStreamManager.mDebug) {
				Log.e(TAG, "UpdateVideo, videoId: " + videoId + ", shareYouTube is null");
			}
		}
	}
    
	/**
	 * Lets other classes reach the singletons; either getter returns null before Setup or after
	 * Fini.
	 */
	public static ShareStream getShareStream() {
		return shareStream;
	}
	
	public static ShareYouTube getShareYouTube() {
		return shareYouTube;
	}
	
	/**
	 * Forwards each activity result to both instances, YouTube first; results are dropped for any
	 * instance Setup has not yet built.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (YouTubeStreamManager.mDebug) {
			Log.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
		}
		
		if (shareYouTube != null) {
			shareYouTube.onActivityResult(requestCode, resultCode, data);
		}
		if (shareStream != null) {
			shareStream.onActivityResult(requestCode, resultCode, data);
		}
	}
    
	/**
	 * The on*Callback methods share one pattern: they drop the result without a receiver, turn a
	 * failure with an empty message into a generic error text, and send only the message, so Unity
	 * tells success from failure by whether the message is empty.
	 */
	private static void onChooseYouTubeAccountCallback(boolean result, String msg) {
		if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
			if (!result && (msg == null || msg.isEmpty())) {
				msg = new String("YouTubeStreamManager, onChooseYouTubeAccountCallback, error: undefined error");
			}
			if (YouTubeStreamManager.mDebug) {
        		Log.d(TAG, "onChooseYouTubeAccountCallback, success: " + result + ", errorMsg: " + msg);
        	}
			UnityPlayer.UnitySendMessage(mGameObjectName, "OnChooseYouTubeAccount", msg);
		}
	}
	
	private static void onConnectYouTubeCallback(boolean result, String msg) {
		if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
			if (!result && (msg == null || msg.isEmpty())) {
				msg = new String("YouTubeStreamManager, onConnectYouTubeCallback, error: undefined error");
			}
			if (YouTubeStreamManager.mDebug) {
        		Log.d(TAG, "onConnectYouTubeCallback, success: " + result + ", errorMsg: " + msg);
        	}
			UnityPlayer.UnitySendMessage(mGameObjectName, "OnConnectYouTube", msg);
		}
	}

	/**
	 * Package-private, so other classes in this package can report create results through the same
	 * path.
	 */
	static void onCreateLiveCallback(boolean result, String msg) {
		if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
			if (!result && (msg == null || msg.isEmpty())) {
				msg = new String("YouTubeStreamManager, onCreateLiveCallback, error: undefined error");
			}
			if (YouTubeStreamManager.mDebug) {
        		Log.d(TAG, "onCreateLiveCallback, success: " + result + ", errorMsg: " + msg);
        	}
			UnityPlayer.UnitySendMessage(mGameObjectName, "OnCreateLive", msg);
		}
	}
	
	/**
	 * Sends the count as a decimal string, for example 1520 becomes "1520"; an audience of zero is
	 * also sent as "0".
	 */
	private static void onGetAudiencesCallback(long audiencesCount) {
		if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
			UnityPlayer.UnitySendMessage(mGameObjectName, "OnGetAudiences", String.valueOf(audiencesCount));
		}
	}
	
	private static void onGetLiveEventsCallback(boolean result, String msg) {
		if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
			if (!result && (msg == null || msg.isEmpty())) {
				msg = new String("YouTubeStreamManager, onGetLiveEventsCallback, error: undefined error");
			}
			if (YouTubeStreamManager.mDebug) {
        		Log.d(TAG, "onGetLiveEventsCallback, success: " + result + ", errorMsg: " + msg);
        	}
			UnityPlayer.UnitySendMessage(mGameObjectName, "OnGetLiveEvents", msg);
		}
	}

	/**
	 * Package-private, like onCreateLiveCallback, so start results from elsewhere in the package
	 * reach Unity the same way.
	 */
	static void onStartLiveCallback(boolean result, String msg) {
		if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
			if (!result && (msg == null || msg.isEmpty())) {
				msg = new String("YouTubeStreamManager, onStartLiveCallback, error: undefined error");
			}
			if (YouTubeStreamManager.mDebug) {
        		Log.d(TAG, "onStartLiveCallback, success: " + result + ", errorMsg: " + msg);
        	}
			UnityPlayer.UnitySendMessage(mGameObjectName, "OnStartLive", msg);
		}
	}
	
	private static void onStopLiveCallback(boolean result, String msg) {
		if (mGameObjectName != null && !mGameObjectName.isEmpty()) {
			if (!result && (msg == null || msg.isEmpty())) {
				msg = new String("YouTubeStreamManager, onStopLiveCallback, error: undefined error");
			}
			if (YouTubeStreamManager.mDebug) {
        		Log.d(TAG, "onStopLiveCallback, success: " + result + ", errorMsg: " + msg);
        	}
			UnityPlayer.UnitySendMessage(mGameObjectName, "OnStopLive", msg);
		}
	}
	
	/**
	 * Each field is written as its key followed directly by its value with no separator between
	 * them; for example id "abc" produces "idabc" followed by the member separator. A null event
	 * yields "", and a null field value appears as the text "null" through string concatenation.
	 */
	private static String serializeEvent(EventData eventData) {
		if (eventData == null) {
			return "";
		}
		String msg = new String("");
		msg += EVENT_DATA_KEY_ID + eventData.getId() + EVENT_DATA_MEMBER_SEPERATOR;
		msg += EVENT_DATA_KEY_TITLE + eventData.getTitle() + EVENT_DATA_MEMBER_SEPERATOR;
		msg += EVENT_DATA_KEY_THUMBURI + eventData.getThumbUri() + EVENT_DATA_MEMBER_SEPERATOR;
		msg += EVENT_DATA_KEY_INGESTIONADDRESS + eventData.getIngestionAddress() + EVENT_DATA_MEMBER_SEPERATOR;
		// The last field has no trailing member separator, so splitting on it gives exactly five
		// parts.
		msg += EVENT_DATA_KEY_WATCHURI + eventData.getWatchUri();
		return msg;
	}
}
