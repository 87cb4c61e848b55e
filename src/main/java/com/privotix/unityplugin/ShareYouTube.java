/*
 * Wraps Google sign-in through GoogleApiClient and an OAuth2 GoogleAccountCredential around calls
 * to the YouTube Data API, as one process-wide instance that a host activity drives. Each public
 * request stores a one-shot callback in its own field and starts an AsyncTask. That task builds a
 * YouTube client from the shared transport, JSON factory and credential, calls YouTubeApi, and
 * hands the result to a private method that calls the stored callback and then clears it. Live
 * broadcasting keeps a current broadcast and its state in memory and mirrors them into default
 * SharedPreferences under account-prefixed keys, so an unended broadcast can be restored for the
 * same account. getLiveEvents, createLiveEvent and createBroadCast do nothing until an account is
 * chosen through connect or chooseAccount. The host must forward its onActivityResult here for
 * account picking, authorization and streamer results to take effect.
 */
package com.privotix.unityplugin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Caption;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both GoogleApiClient listener interfaces itself. createGoogleApiClient registers this
 * instance for connection and failure events, so a connect() started here finishes in onConnected
 * or onConnectionFailed.
 */
public class ShareYouTube
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    static final String TAG = "ShareYouTube";


    /**
     * Serves as the fallback title and the default mAppName. onFirstFetchLiveEvents also uses it
     * as the substring that marks a fetched broadcast as eligible to become current.
     */
    public static final String DEFAULT_TITLE = "Mobile Legends: Bang Bang";
    /**
     * Fallback description; checkCurrentLiveEvent also puts it on every restored broadcast,
     * because no description is stored in preferences.
     */
    public static final String DEFAULT_DESCRIPTION = "Mobile Legends: Bang Bang";

    /**
     * Values of mCurrentLiveState and of the stored UNENDED_LIVESTATE entry: INVALID with no
     * current broadcast, UPCOMING once one is created, restored or set, and LIVE after
     * startCurrentLiveEvent succeeds for it.
     */
    public static final int STATE_INVALID = 0;
    public static final int STATE_UPCOMING = 1;
    public static final int STATE_LIVE = 2;

    /**
     * Only these three status strings pass getLiveEvents' check, compared case-sensitively; any
     * other value is replaced by EVENT_STATUS_UPCOMING.
     */
    public static final String EVENT_STATUS_UPCOMING = "upcoming";
    public static final String EVENT_STATUS_LIVE = "live";
    public static final String EVENT_STATUS_COMPLETE = "complete";

    /**
     * Suffixes of the SharedPreferences keys for the unended broadcast. Each is prefixed with the
     * chosen account name and an underscore, so account "acct" stores its id under
     * "acct_UNENDED_LIVEID" and two accounts never share a record.
     */
    private static final String UNENDED_LIVEID = "UNENDED_LIVEID";
    private static final String UNENDED_LIVESTATE = "UNENDED_LIVESTATE";
    private static final String UNENDED_LIVEINGESTIONADDRESS = "UNENDED_LIVEINGESTIONADDRESS";
    private static final String UNENDED_LIVETITLE = "UNENDED_LIVETITLE";
    private static final String UNENDED_LIVETHUMBURI = "UNENDED_LIVETHUMBURI";

    /**
     * Messages shown in the tasks' ProgressDialog while a request runs.
     */
    private static final String EVENT_ENDING = "YouTube Ending...";
    private static final String EVENT_CREATING = "YouTube Creating...";
    private static final String EVENT_LIVING = "YouTube Living...";
    private static final String EVENT_LOADING = "YouTube Loading...";

    /**
     * Application name given to every YouTube client the tasks build. A null appName in the
     * constructor or in setAppName keeps the previous value.
     */
    private String mAppName = DEFAULT_TITLE;
    /**
     * Used for preferences, dialogs and toasts, and cast to Activity whenever an activity must be
     * started or a resolution shown, so it must be an Activity on those paths.
     */
    private Context mContext;
    private String mAccountKey;
    /**
     * Account the live-event requests act for and the prefix of every stored key. It is set in
     * onConnected from the credential and in onActivityResult from the account picker, and stays
     * null until one of them runs.
     */
    private String mChosenAccountName;
    /**
     * One-shot switch read by loadData. When true, the next connect or account pick resets live
     * state and refetches events, and loadData then sets it back to false.
     */
    private boolean mNeedLoadLiveEventsData = false;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Each callback field holds at most one pending callback. A later call of the same kind
     * replaces it, and the matching completion method clears it after calling it once.
     */
    private OnConnectCallback mOnConnectCallback;
    private OnChooseAccountCallback mOnChooseAccountCallback;
    private OnCreateLiveEventCallback mOnCreateLiveEventCallback;
    private OnStartCurrentLiveEventCallback mOnStartCurrentLiveEventCallback;
    private OnEndEventCallback mOnEndEventCallback;
    private OnGetAudiencesCallback mOnGetAudiencesCallback;
    private OnGetLiveEventsCallback mOnGetLiveEventsCallback;
    private OnAddSubscriptionCallback mOnAddSubscriptionCallback;
    private OnDeleteSubscriptionCallback mOnDeleteSubscriptionCallback;
    private OnGetSubscriptionCallback mOnGetSubscriptionCallback;
    private OnSearchVideoCallback mOnSearchVideoCallback;
    private OnGetVideoCallback mOnGetVideoCallback;
    private OnCreateBroadCastCallback mOnCreateBroadCastCallback;
    private OnApplyVideoCaptionCallback mOnApplyVideoCaptionCallback;

    /**
     * OAuth2 credential for YouTubeApi.SCOPES with exponential back-off; its selected account
     * decides which user the authenticated tasks act for.
     */
    private GoogleAccountCredential credential;
    /**
     * Shared by every YouTube client the tasks build; each task run builds its own client.
     */
    private final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    private final JsonFactory jsonFactory = new GsonFactory();

    /**
     * Baseline list from the first successful fetch after a reset. onCreateLiveEvents treats any
     * id not in it as a newly created broadcast.
     */
    private List<EventData> mFirstFetchedEvents;
    /**
     * Set once the baseline is captured, so later fetches do not replace it. It is cleared by
     * loadData and when the current broadcast ends.
     */
    private boolean mFirstFetch = false;

    /**
     * Broadcast that the start, end, audience and caption requests act on; null means none.
     */
    private EventData mCurrentLiveEventData = null;
    private int mCurrentLiveState = STATE_INVALID;

    /**
     * Static, so it is shared by the whole process. Besides logging, it decides whether the Play
     * services error dialog and the connection-failure toast are shown.
     */
    private static boolean mDebug = false;
    /**
     * Static. When false, the loading tasks skip their progress dialog; the create and start tasks
     * show theirs regardless.
     */
    private static boolean mShowProgressBar = false;

    /**
     * Call this before getShareYouTube if the constructor's log line should be printed.
     */
    public static void SetDebug(boolean debug) {
        mDebug = debug;
    }

    /**
     * Process-wide instance. Because it is static, it keeps its Context for as long as the class
     * stays loaded.
     */
    private static ShareYouTube mShareYouTube = null;

    /**
     * Creates the instance on the first call only. Later calls return that instance and ignore
     * their context, accountKey and appName, so use setAppName to change the name afterwards. The
     * method is not synchronized.
     */
    public static ShareYouTube getShareYouTube(final Context context, final String accountKey, final String appName) {
        if (mShareYouTube == null) {
            mShareYouTube = new ShareYouTube(context, accountKey, appName);
        }

        return mShareYouTube;
    }

    /**
     * Builds the sign-in client and the credential; nothing connects until connect() is called.
     * mAccountKey is only stored and logged here.
     */
    private ShareYouTube(final Context context, final String accountKey, final String appName) {
        if (mGoogleApiClient == null) {
            this.mContext = context;
            this.mAccountKey = accountKey;
            if (appName != null) {
                this.mAppName = appName;
            }
            if (mDebug) {
                Log.i(TAG, "ShareYouTube, accountKey: " + mAccountKey + ", appName: " + mAppName);
            }

            // Must come after mContext is assigned, because createGoogleApiClient builds the
            // client from it.
            mGoogleApiClient = createGoogleApiClient();
            // The credential starts with no account selected; onConnected and the account picker
            // set one later.
            this.credential = GoogleAccountCredential.usingOAuth2(mContext, Arrays.asList(YouTubeApi.SCOPES));
            this.credential.setBackOff(new ExponentialBackOff());
        }
    }

    public void setAppName(final String appName) {
        if (appName != null) {
            this.mAppName = appName;
        }
    }

    /**
     * Reuses whichever connect callback is stored. After a completed connect that field is null,
     * so this form reports no result.
     */
    public void connect() {
        connect(mOnConnectCallback);
    }

    public void connect(final OnConnectCallback onConnectCallback) {
        if (mDebug) {
            Log.i(TAG, "connect...");
        }

        // Stored before connecting because the result arrives later, in onConnected or
        // onConnectionFailed.
        mOnConnectCallback = onConnectCallback;
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect(2/*GoogleApiClient.SIGN_IN_MODE_OPTIONAL*/);
        }
    }

    public void disconnect() {
        if (mDebug) {
            Log.i(TAG, "disconnect...");
        }

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    public boolean isConnected() {
        return mGoogleApiClient != null ? mGoogleApiClient.isConnected() : false;
    }

    /**
     * Account selected in the credential, which may differ from getAccountName until onConnected
     * or the picker copies it over. Returns an empty string when there is no credential, and null
     * when the credential has no account selected.
     */
    public String getCredentialAccountName() {
        return credential != null ? credential.getSelectedAccountName() : "";
    }

    /**
     * Changes only the credential. mChosenAccountName, and so the stored-broadcast keys, keep the
     * previous name until the next onConnected.
     */
    public void setCredentialAccountName(final String accountName) {
        if (credential != null) {
            credential.setSelectedAccountName(accountName);
        }
    }

    /**
     * Returns an empty string rather than null before any account is known.
     */
    public String getAccountName() {
        return mChosenAccountName != null ? mChosenAccountName : "";
    }

    public void chooseAccount() {
        chooseAccount(mOnChooseAccountCallback);
    }

    /**
     * With a credential, this opens the account picker under request code 32 and the choice
     * arrives in onActivityResult. The callback is also answered by onConnected if a connection
     * completes first.
     */
    public void chooseAccount(final OnChooseAccountCallback callback) {
        if (mDebug) {
            Log.i(TAG, "chooseAccount...");
        }

        mOnChooseAccountCallback = callback;
        // Without a credential, the callback is answered at once with an empty name.
        if (credential == null) {
            if (mOnChooseAccountCallback != null) {
                mOnChooseAccountCallback.onChoose("");
                mOnChooseAccountCallback = null;
            }
        } else {
            startActivityForResult(credential.newChooseAccountIntent(), 32);
        }
    }

    /**
     * Set this before connect or chooseAccount so that the resulting loadData actually runs.
     */
    public void setNeedLoadLiveEventsData(final boolean need) {
        mNeedLoadLiveEventsData = need;
    }

    /**
     * Rebuilds mCurrentLiveEventData and mCurrentLiveState from the account's stored record and
     * returns true. It returns false and leaves state untouched when the context or account is
     * missing, when no id is stored, or when the stored ingestion address is empty.
     */
    private boolean checkCurrentLiveEvent() {
        boolean find = false;

        if (mContext != null && mChosenAccountName != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            final String liveId = preferences.getString(mChosenAccountName + "_" + UNENDED_LIVEID, null);
            if (liveId != null) {
                final String ingestionAddress = preferences.getString(mChosenAccountName + "_" + UNENDED_LIVEINGESTIONADDRESS, null);
                // An id alone is not enough: the record is restored only when a non-empty
                // ingestion address was stored with it.
                if (ingestionAddress != null && !ingestionAddress.isEmpty()) {
                    // Only the id, title, description and default thumbnail URL are rebuilt; every
                    // other broadcast field stays unset.
                    LiveBroadcast event = new LiveBroadcast();
                    event.setId(liveId);
                    LiveBroadcastSnippet snippet = new LiveBroadcastSnippet();
                    snippet.setTitle(preferences.getString(mChosenAccountName + "_" + UNENDED_LIVETITLE, DEFAULT_TITLE));
                    snippet.setDescription(DEFAULT_DESCRIPTION);
                    ThumbnailDetails thumbnailDetails = new ThumbnailDetails();
                    final String thumbUri = preferences.getString(mChosenAccountName + "_" + UNENDED_LIVETHUMBURI, "");
                    Thumbnail thumbnail = new Thumbnail();
                    thumbnail.setUrl(thumbUri);
                    thumbnailDetails.setDefault(thumbnail);
                    snippet.setThumbnails(thumbnailDetails);
                    event.setSnippet(snippet);

                    mCurrentLiveEventData = new EventData();
                    mCurrentLiveEventData.setEvent(event);
                    mCurrentLiveEventData.setIngestionAddress(ingestionAddress);
                    // A missing state entry defaults to STATE_UPCOMING.
                    mCurrentLiveState = preferences.getInt(mChosenAccountName + "_" + UNENDED_LIVESTATE, STATE_UPCOMING);

                    find = true;
                }
            }
        }

        return find;
    }

    public void getLiveEvents(final boolean isMine, final String status, final long maxResults) {
        getLiveEvents(isMine, status, maxResults, mOnGetLiveEventsCallback);
    }

    /**
     * Does nothing, and never calls the callback, unless both mChosenAccountName and the
     * credential's selected account are set.
     */
    public void getLiveEvents(final boolean isMine, final String status, final long maxResults, final OnGetLiveEventsCallback callback) {
        if (mChosenAccountName != null && credential != null && credential.getSelectedAccountName() != null) {
            if (mDebug) {
                Log.i(TAG, "getLiveEvents, isMine: " + isMine + ", status: " + status + ", maxResults: " + maxResults);
            }

            // Defaults used in case conversion fails. String.valueOf on a boolean or a long does
            // not throw, so the passed values are what gets sent.
            String paramIsMine = "true";
            String paramMaxResults = "50";
            try {
                paramIsMine = String.valueOf(isMine);
                paramMaxResults = String.valueOf(maxResults);
            } catch (Throwable e) {
                if (mDebug) {
                    Log.i(TAG, "getLiveEvents, parse params failed, " + e.toString());
                }
            }

            // Example: status "live" is kept, while null, "" or "Live" becomes "upcoming".
            String paramStatus = EVENT_STATUS_UPCOMING;
            if (status != null && !status.isEmpty() && (status.contentEquals(EVENT_STATUS_UPCOMING) || status.contentEquals(EVENT_STATUS_LIVE) || status.contentEquals(EVENT_STATUS_COMPLETE))) {
                paramStatus = status;
            }

            mOnGetLiveEventsCallback = callback;
            // Arguments travel as strings and GetLiveEventsTask parses them back. Each call gets a
            // new single-thread executor, so separate requests run in parallel.
            new GetLiveEventsTask().executeOnExecutor(Executors.newSingleThreadExecutor(), paramIsMine, paramStatus, paramMaxResults);
        }
    }

    //live event
    public void createLiveEvent(final String title, final String description, Map<String, Object> parameters) {
        createLiveEvent(title, description, parameters, mOnCreateLiveEventCallback);
    }

    /**
     * Without a chosen account nothing runs and the callback is not called. If the account has a
     * stored unended broadcast, it becomes current and success is reported with no network
     * request. Otherwise a new broadcast is created, and onCreateLiveEvents then finds it.
     */
    public void createLiveEvent(final String title, final String description, Map<String, Object> parameters, final OnCreateLiveEventCallback callback) {
        if (mChosenAccountName != null) {
            mOnCreateLiveEventCallback = callback;
            if (checkCurrentLiveEvent()) {
                if (mCurrentLiveEventData != null && mDebug) {
                    Log.i(TAG, "createLiveEvent, checkCurrentLiveEvent, state: " + mCurrentLiveState + ", id: " + mCurrentLiveEventData.getId() + ", title: " + mCurrentLiveEventData.getTitle() + ", ingestionAddress: " + mCurrentLiveEventData.getIngestionAddress());
                }
                if (mOnCreateLiveEventCallback != null) {
                    mOnCreateLiveEventCallback.onCreate(true, "");
                    mOnCreateLiveEventCallback = null;
                }
            } else {
                String paramTitle = title != null ? title : DEFAULT_TITLE;
                String paramDescription = description != null ? description : DEFAULT_DESCRIPTION;
                // Parameters are serialized to JSON because the task takes only strings;
                // CreateLiveEventTask turns them back into a map with Utils.jsonToMap.
                Map<String, Object> paramParameters = parameters != null ? parameters : YouTubeApi.getDefaultParameters();
                String parmString = new JSONObject(paramParameters).toString();
                if (mDebug) {
                    Log.i(TAG, "createLiveEvent, title: " + paramTitle + ", description: " + paramDescription + ", parameters: " + parmString);
                }
                new CreateLiveEventTask().executeOnExecutor(Executors.newSingleThreadExecutor(), paramTitle, paramDescription, parmString);
            }
        }
    }

    /**
     * Creates a broadcast and a stream bound to it, and hands both to the callback (nulls when the
     * requests failed). As with createLiveEvent, nothing happens without a chosen account.
     */
    public void createBroadCast(final String title, final String description, Map<String, Object> parameters, final OnCreateBroadCastCallback callback) {
        if (mChosenAccountName != null) {
            mOnCreateBroadCastCallback = callback;
            String paramTitle = title != null ? title : DEFAULT_TITLE;
            String paramDescription = description != null ? description : DEFAULT_DESCRIPTION;
            Map<String, Object> paramParameters = parameters != null ? parameters : YouTubeApi.getDefaultParameters();
            if (mDebug) {
                Log.i(TAG, "createBroadCast, title: " + paramTitle + ", description: " + paramDescription + ", parameters: " + paramParameters);
            }
            // Unlike createLiveEvent, the map goes to the task's constructor unserialized, and
            // this path touches neither the stored record nor mCurrentLiveEventData.
            new CreateBroadCastTask(paramParameters).executeOnExecutor(Executors.newSingleThreadExecutor(), paramTitle, paramDescription);
        }
    }

    /**
     * Makes the event the current one, upcoming, and stores it as the account's unended broadcast.
     */
    public void setCurrentLiveEventData(final EventData eventData) {
        // A null event sets the state to STATE_INVALID. saveLiveEventData ignores null, though, so
        // any record already stored stays in preferences.
        mCurrentLiveEventData = eventData;
        saveLiveEventData(eventData, STATE_UPCOMING);
        mCurrentLiveState = eventData != null ? STATE_UPCOMING : STATE_INVALID;
    }

    /**
     * Hands the caption tracks of the current broadcast's video to the callback; null without a
     * current event or when the request failed.
     */
    public void applyVideoCaption(final OnApplyVideoCaptionCallback callback) {
        // Stored first because the no-broadcast branch answers through onApplyVideoCaption, which
        // reads this field.
        mOnApplyVideoCaptionCallback = callback;
        if (mCurrentLiveEventData == null) {
            onApplyVideoCaption(null);
        } else {
            // The current broadcast's id is passed as the video id whose caption tracks are
            // listed.
            new ApplyVideoCaptionTask().executeOnExecutor(Executors.newSingleThreadExecutor(), mCurrentLiveEventData.getId());
        }
    }

    /**
     * Shared completion for both branches of applyVideoCaption: the callback is called once and
     * then cleared.
     */
    private void onApplyVideoCaption(final List<OnApplyVideoCaptionCallback.Caption> captions) {
        if (mOnApplyVideoCaptionCallback != null) {
            mOnApplyVideoCaptionCallback.onApplied(captions);
            mOnApplyVideoCaptionCallback = null;
        }
    }

    /**
     * Clears the account's stored record first, then ends the current broadcast remotely, so the
     * record is gone even if the remote end later fails. With no current broadcast, nothing is
     * requested and the callback is never called.
     */
    public void endCurrentLiveEvent(final OnEndEventCallback callback) {
        if (mContext != null && mChosenAccountName != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // apply() updates the in-memory preferences at once, so a checkCurrentLiveEvent right
            // after this already sees no record, even before the disk write finishes.
            preferences.edit()
                    .remove(mChosenAccountName + "_" + UNENDED_LIVEID)
                    .remove(mChosenAccountName + "_" + UNENDED_LIVETITLE)
                    .remove(mChosenAccountName + "_" + UNENDED_LIVETHUMBURI)
                    .remove(mChosenAccountName + "_" + UNENDED_LIVEINGESTIONADDRESS)
                    .remove(mChosenAccountName + "_" + UNENDED_LIVESTATE)
                    .apply();
        }

        // mCurrentLiveEventData itself is cleared later, by the Runnable that onEndEvent posts
        // after the request succeeds or fails with an IOException.
        if (mCurrentLiveEventData != null) {
            final String broadcastId = mCurrentLiveEventData.getId();
            if (mDebug) {
                Log.i(TAG, "endCurrentLiveEvent, id: " + broadcastId + ", title: " + mCurrentLiveEventData.getTitle());
            }

            endLiveEvent(broadcastId, callback);
        }
    }

    /**
     * A null id is ignored and the callback is not called. The callback goes into the single
     * mOnEndEventCallback field, so two overlapping end requests share it.
     */
    private void endLiveEvent(final String broadcastId, final OnEndEventCallback callback) {
        if (broadcastId != null) {
            if (mDebug) {
                Log.i(TAG, "endLiveEvent, broadcastId: " + broadcastId);
            }

            mOnEndEventCallback = callback;
            new EndEventTask().executeOnExecutor(Executors.newSingleThreadExecutor(), broadcastId);
        }

    }

    /**
     * Starting needs only a current broadcast, not a chosen account; with none, nothing happens
     * and the callback is not called. This task uses AsyncTask's default serial executor instead
     * of a fresh one.
     */
    public void startCurrentLiveEvent(final OnStartCurrentLiveEventCallback callback) {
        if (mCurrentLiveEventData != null) {
            if (mDebug) {
                Log.i(TAG, "startCurrentLiveEvent, state: " + mCurrentLiveState + ", id: " + mCurrentLiveEventData.getId() + ", title: " + mCurrentLiveEventData.getTitle());
            }

            mOnStartCurrentLiveEventCallback = callback;
            final String broadcastId = mCurrentLiveEventData.getId();
            new StartEventTask().execute(broadcastId);
        }
    }

    public void getAudiences() {
        getAudiences(mOnGetAudiencesCallback);
    }

    /**
     * With no current broadcast, the callback receives 0 immediately.
     */
    public void getAudiences(final OnGetAudiencesCallback callback) {
        mOnGetAudiencesCallback = callback;

        if (mCurrentLiveEventData == null) {
            if (mOnGetAudiencesCallback != null) {
                mOnGetAudiencesCallback.onGetAudiences(0);
                mOnGetAudiencesCallback = null;
            }
        } else {
            // Audiences are looked up by the broadcast's watch URI rather than by its id.
            String watchUri = mCurrentLiveEventData.getWatchUri();
            if (mDebug) {
                Log.i(TAG, "getAudiences, watchUri: " + watchUri);
            }

            new GetAudiencesEventTask().executeOnExecutor(Executors.newSingleThreadExecutor(), watchUri);
        }
    }

    /**
     * Fire and forget: there is no callback, and failures are logged only in debug mode.
     */
    public void updateVideo(final String videoId, Map<String, Object> parameters) {
        try {
            Map<String, Object> paramParameters = parameters != null ? parameters : YouTubeApi.getDefaultParameters();
            final String parmString = new JSONObject(paramParameters).toString();
            if (mDebug) {
                Log.i(TAG, "updateVideo, videoId: " + videoId + ", parameters: " + parmString);
            }

            new UpdateVideoEventTask().executeOnExecutor(Executors.newSingleThreadExecutor(), videoId, parmString);
        } catch (Throwable e) {
            if (mDebug) {
                Log.i(TAG, "updateVideo: " + e.toString());
            }
        }
    }

    //subscription
    public void addSubscription(final String channelId, Map<String, Object> parameters) {
        addSubscription(channelId, parameters, mOnAddSubscriptionCallback);
    }

    /**
     * The caller's map is modified in place: it gets "channelId", or "msg" when the id is empty.
     * After a request, the callback receives a new map parsed from the JSON copy, not the caller's
     * map.
     */
    public void addSubscription(final String channelId, Map<String, Object> parameters, final OnAddSubscriptionCallback callback) {
        if (parameters == null) {
            parameters = new HashMap<>();
        }

        mOnAddSubscriptionCallback = callback;
        // Empty input is answered synchronously through the same completion method, with result
        // "false" and a null subscription.
        if (channelId == null || channelId.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "addSubscription, channelId is null or empty");
            }

            parameters.put("msg", "channelId is null or empty");
            onAddSubscription("", parameters, null);
        } else {
            parameters.put("channelId", channelId);
            final String parmString = new JSONObject(parameters).toString();
            if (mDebug) {
                Log.i(TAG, "addSubscription, channelId: " + channelId + ", parameters: " + parmString);
            }

            new AddSubscriptionEventTask().executeOnExecutor(Executors.newSingleThreadExecutor(), channelId, parmString);
        }
    }

    public void deleteSubscription(final String subscriptionId, Map<String, Object> parameters) {
        deleteSubscription(subscriptionId, parameters, mOnDeleteSubscriptionCallback);
    }

    /**
     * The subscription id is validated, sent under the key "channelId" and returned to the
     * callback under that key; the log and "msg" texts also call it channelId.
     */
    public void deleteSubscription(final String subscriptionId, Map<String, Object> parameters, final OnDeleteSubscriptionCallback callback) {
        if (parameters == null) {
            parameters = new HashMap<>();
        }

        mOnDeleteSubscriptionCallback = callback;
        if (subscriptionId == null || subscriptionId.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "deleteSubscription, channelId is null or empty");
            }

            parameters.put("msg", "channelId is null or empty");
            onDeleteSubscription("", parameters, false);
        } else {
            parameters.put("channelId", subscriptionId);
            final String parmString = new JSONObject(parameters).toString();
            if (mDebug) {
                Log.i(TAG, "deleteSubscription, channelId: " + subscriptionId + ", parameters: " + parmString);
            }

            new DeleteSubscriptionEventTask().executeOnExecutor(Executors.newSingleThreadExecutor(), subscriptionId, parmString);
        }
    }

    public void getSubscriptions(final String accountName, Map<String, Object> parameters) {
        getSubscriptions(accountName, parameters, mOnGetSubscriptionCallback);
    }

    /**
     * The account name is handed to YouTubeApi.getSubscriptions under the key "channelId".
     */
    public void getSubscriptions(final String accountName, Map<String, Object> parameters, final OnGetSubscriptionCallback callback) {
        if (parameters == null) {
            parameters = new HashMap<>();
        }

        mOnGetSubscriptionCallback = callback;
        if (accountName == null || accountName.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "getSubscriptions, channelId is null or empty");
            }

            parameters.put("msg", "channelId is null or empty");
            onGetSubscription("", parameters, null);
        } else {
            parameters.put("channelId", accountName);
            final String parmString = new JSONObject(parameters).toString();
            if (mDebug) {
                Log.i(TAG, "getSubscriptions, channelId: " + accountName + ", parameters: " + parmString);
            }

            new GetSubscriptionEventTask().executeOnExecutor(Executors.newSingleThreadExecutor(), accountName, parmString);
        }
    }

    //search
    public void searchVideos(final String channelId, Map<String, Object> parameters) {
        searchVideos(channelId, parameters, mOnSearchVideoCallback);
    }

    /**
     * Results arrive through onSearchVideo with result "true" and the list, or "false" and null.
     */
    public void searchVideos(final String channelId, Map<String, Object> parameters, final OnSearchVideoCallback callback) {
        if (parameters == null) {
            parameters = new HashMap<>();
        }

        mOnSearchVideoCallback = callback;
        if (channelId == null || channelId.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "searchVideos, channelId is null or empty");
            }

            parameters.put("msg", "channelId is null or empty");
            onSearchVideo("", parameters, null);
        } else {
            parameters.put("channelId", channelId);
            final String parmString = new JSONObject(parameters).toString();
            if (mDebug) {
                Log.i(TAG, "searchVideos, channelId: " + channelId + ", parameters: " + parmString);
            }

            new SearchVideoEventTask().executeOnExecutor(Executors.newSingleThreadExecutor(), channelId, parmString);
        }
    }

    //get
    public void getVideo(final String videoId, Map<String, Object> parameters) {
        getVideo(videoId, parameters, mOnGetVideoCallback);
    }

    /**
     * Follows the same shape as the subscription calls but is keyed by "videoId". The id goes both
     * into the JSON and in as the task's first argument.
     */
    public void getVideo(final String videoId, Map<String, Object> parameters, final OnGetVideoCallback callback) {
        if (parameters == null) {
            parameters = new HashMap<>();
        }

        mOnGetVideoCallback = callback;
        if (videoId == null || videoId.isEmpty()) {
            if (mDebug) {
                Log.e(TAG, "getVideo, videoId is null or empty");
            }

            parameters.put("msg", "videoId is null or empty");
            onGetVideo("", parameters, null);
        } else {
            parameters.put("videoId", videoId);
            final String parmString = new JSONObject(parameters).toString();
            if (mDebug) {
                Log.i(TAG, "getVideo, videoId: " + videoId + ", parameters: " + parmString);
            }

            new GetVideoEventTask().executeOnExecutor(Executors.newSingleThreadExecutor(), videoId, parmString);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            String accoutName = credential.getSelectedAccountName();
            if (mDebug) {
                Log.w(TAG, "onConnected, getAccountName: " + accoutName);
            }
            // A null selection makes mChosenAccountName null, which blocks getLiveEvents,
            // createLiveEvent and createBroadCast.
            mChosenAccountName = accoutName;
        } catch (Throwable e) {
            if (mDebug) {
                Log.e(TAG, "onConnected, getAccountName, Throwable: " + e.toString());
            }
        }

        if (mOnConnectCallback != null) {
            mOnConnectCallback.onConnect(mChosenAccountName != null && !mChosenAccountName.isEmpty());
            mOnConnectCallback = null;
        } else {
            loadData();
        }

        if (mOnChooseAccountCallback != null) {
            mOnChooseAccountCallback.onChoose(mChosenAccountName != null ? mChosenAccountName : "");
            mOnChooseAccountCallback = null;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (mDebug) {
            Log.w(TAG, "onConnectionSuspended: " + cause);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        if (mOnConnectCallback != null) {
            mOnConnectCallback.onConnect(false);
            mOnConnectCallback = null;
        }

        if (result.hasResolution()) {
            if (mDebug) {
                String msg = String.format("Connection to Play Services Failed, error: %d, reason: %s", result.getErrorCode(), result.toString());
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                Log.e(TAG, "onConnectionFailed: " + msg);
            }
            try {
                // Requires mContext to be an Activity. The result comes back to the host activity,
                // which must forward it to onActivityResult.
                result.startResolutionForResult((Activity) mContext, 33);
            } catch (IntentSender.SendIntentException e) {
                if (mDebug) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The host activity must pass its own onActivityResult calls here; request codes not handled
     * below are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mDebug) {
            Log.i(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
        }

        switch (requestCode) {
            // The Play services error dialog has returned. On success, the picker opens if no
            // account is selected; otherwise availability is checked again, which may show or log
            // the error once more.
            case 30:
                if (mDebug) {
                    Log.i(TAG, "onActivityResult, requestCode: REQUEST_GOOGLE_PLAY_SERVICES");
                }
                if (resultCode == Activity.RESULT_OK) {
                    haveGooglePlayServices();
                } else {
                    checkGooglePlayServicesAvailable();
                }
                break;
            case 32:
                // Only RESULT_OK with extras carrying a non-null account name changes anything. A
                // cancelled picker keeps the previous account and leaves the choose-account
                // callback unanswered.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        if (mDebug) {
                            Log.i(TAG, "onActivityResult, requestCode: REQUEST_ACCOUNT_PICKER, accountName: " + accountName);
                        }

                        mChosenAccountName = accountName;

                        if (credential != null) {
                            credential.setSelectedAccountName(accountName);
                        }

                        // Runs before the choose-account callback, so the callback is called after
                        // whatever reset and refetch loadData has started.
                        loadData();

                        if (mOnChooseAccountCallback != null) {
                            mOnChooseAccountCallback.onChoose(mChosenAccountName != null ? mChosenAccountName : "");
                            mOnChooseAccountCallback = null;
                        }
                    } else {
                        if (mDebug) {
                            Log.e(TAG, "onActivityResult, requestCode: REQUEST_ACCOUNT_PICKER, accountName: null");
                        }
                    }
                }
                break;
            case 33:
                // Authorization was not granted: the account picker is opened again with the
                // stored choose-account callback.
                if (resultCode != Activity.RESULT_OK) {
                    if (mDebug) {
                        Log.i(TAG, "onActivityResult, requestCode: REQUEST_AUTHORIZATION");
                    }
                    chooseAccount();
                }
                break;
            case 34:
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    final String broadcastId = data.getStringExtra("broadcastId");
                    if (mDebug) {
                        Log.i(TAG, "onActivityResult, requestCode: REQUEST_STREAMER, broadcastId: " + broadcastId);
                    }
                    // The current broadcast is always ended, plus the returned one when it
                    // differs. Example: with current B1, a returned B2 ends both B1 and B2, while
                    // a returned B1 or no id ends only B1.
                    if (broadcastId != null) {
                        if (mCurrentLiveEventData != null && mCurrentLiveEventData.getId().contentEquals(broadcastId)) {
                            endCurrentLiveEvent(null);
                        } else {
                            endCurrentLiveEvent(null);
                            endLiveEvent(broadcastId, null);
                        }
                    } else {
                        endCurrentLiveEvent(null);
                    }
                }
                break;
        }
    }

    /**
     * Returns false, and shows or logs the error, only when Play services reports a
     * user-recoverable problem. Every other status code, including success, returns true.
     */
    private boolean checkGooglePlayServicesAvailable() {
        final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
            return false;
        }

        return true;
    }

    /**
     * Once Play services is available, the picker opens only if the credential has no account yet.
     */
    private void haveGooglePlayServices() {
        if (credential != null && credential.getSelectedAccountName() == null) {
            chooseAccount();
        }
    }

    /**
     * The dialog is shown only in debug mode. It is posted to the UI thread with request code 30,
     * so its result comes back to onActivityResult; otherwise the status is only logged.
     */
    private void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
        if (mDebug) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    Log.e(TAG, "showGooglePlayServicesAvailabilityErrorDialog, connectionStatusCode: " + connectionStatusCode);
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode, (Activity) mContext, 30);
                    dialog.show();
                }
            });
        } else {
            Log.e(TAG, "showGooglePlayServicesAvailabilityErrorDialog, connectionStatusCode: " + connectionStatusCode);
        }
    }

    /**
     * Called from the UI thread and also from the tasks' worker threads when they handle a
     * recoverable auth failure. It casts mContext to Activity, so a non-Activity context throws
     * ClassCastException here.
     */
    private void startActivityForResult(Intent intent, final int requestCode) {
        Activity activity = (Activity) mContext;
        if (activity != null) {
            if (mDebug) {
                Log.i(TAG, "startActivityForResult, requestCode: " + requestCode);
            }

            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Runs once per setNeedLoadLiveEventsData(true). It ends and forgets the stored broadcast,
     * clears the in-memory broadcast and baseline, then fetches up to two of the account's
     * upcoming events so their list becomes the new baseline.
     */
    private void loadData() {
        if (!mNeedLoadLiveEventsData) {
            if (mDebug) {
                Log.w(TAG, "loadData, mNeedLoadLiveEventsData: " + mNeedLoadLiveEventsData);
            }

            return;
        }

        mNeedLoadLiveEventsData = false;
        if (mDebug) {
            Log.w(TAG, "loadData, accountName: " + mChosenAccountName);
        }

        // Called before the reset below so that any current broadcast is still set and gets ended
        // remotely; the stored record is removed immediately.
        endCurrentLiveEvent(null);

        mCurrentLiveEventData = null;
        mCurrentLiveState = STATE_INVALID;
        mFirstFetchedEvents = null;
        mFirstFetch = false;
        // Passes the stored get-events callback, so a callback left by an earlier getLiveEvents
        // call receives this fetch's result.
        getLiveEvents(true, EVENT_STATUS_UPCOMING, 2, mOnGetLiveEventsCallback);
    }

    /**
     * Acts only on the first non-null list since the last reset and saves it as the baseline. A
     * stored unended broadcast for the account is restored as current; otherwise the first event
     * whose title contains DEFAULT_TITLE becomes current, unless one is already set. Later lists
     * change nothing here.
     */
    private void onFirstFetchLiveEvents(List<EventData> events) {
        if (events != null && !mFirstFetch) {
            mFirstFetch = true;
            mFirstFetchedEvents = events;
            if (!checkCurrentLiveEvent()) {
                for (int i = 0; i < mFirstFetchedEvents.size(); i++) {
                    EventData eventData = mFirstFetchedEvents.get(i);
                    if (mDebug) {
                        Log.i(TAG, "onFirstFetchLiveEvents, i: " + i + ", id: " + eventData.getId() + ", title: " + eventData.getTitle() + ", ingestionAddress: " + eventData.getIngestionAddress() + ", watchUri: " + eventData.getWatchUri());
                    }

                    // The null check keeps the earliest match. With titles ["X", DEFAULT_TITLE + "
                    // 1", DEFAULT_TITLE + " 2"], the event at index 1 is chosen.
                    if (mCurrentLiveEventData == null && eventData.getTitle().contains(DEFAULT_TITLE)) {
                        mCurrentLiveEventData = eventData;
                    }
                }
                if (mCurrentLiveEventData != null && mDebug) {
                    Log.i(TAG, "onFirstFetchLiveEvents, state: " + mCurrentLiveState + ", id: " + mCurrentLiveEventData.getId() + ", title: " + mCurrentLiveEventData.getTitle() + ", ingestionAddress: " + mCurrentLiveEventData.getIngestionAddress());
                }
            } else {
                if (mCurrentLiveEventData != null && mDebug) {
                    Log.i(TAG, "onFirstFetchLiveEvents, checkCurrentLiveEvent, state: " + mCurrentLiveState + ", id: " + mCurrentLiveEventData.getId() + ", title: " + mCurrentLiveEventData.getTitle() + ", ingestionAddress: " + mCurrentLiveEventData.getIngestionAddress());
                }
            }
        }
    }

    /**
     * Completes createLiveEvent; a null list means the create or the refetch failed, and the error
     * text is reported. Otherwise the current broadcast becomes the last fetched event whose id is
     * not in the baseline, or the last fetched event if all ids are known. That broadcast is
     * stored as upcoming before success is reported.
     */
    private void onCreateLiveEvents(List<EventData> events, final String errorMsg) {
        if (events != null) {
            if (mDebug) {
                Log.e(TAG, "onCreateLiveEvents");
            }
            // If no baseline existed yet, this list becomes it. Every id then matches, so the
            // fallback to the last event applies.
            onFirstFetchLiveEvents(events);

            int count = events.size();
            // Cleared so the loop below picks only from this list, replacing anything
            // onFirstFetchLiveEvents just restored.
            mCurrentLiveEventData = null;
            for (int index = 0; index < count; index++) {
                EventData eventData = events.get(index);
                boolean find = false;
                if (mFirstFetchedEvents != null) {
                    for (int i = 0; i < mFirstFetchedEvents.size(); i++) {
                        EventData data = mFirstFetchedEvents.get(i);
                        if (data.getId().contentEquals(eventData.getId())) {
                            find = true;
                            break;
                        }
                    }
                }
                // Later new events overwrite earlier ones. Example: baseline [A] and fetched [A,
                // B] give B. Baseline [A, B] and fetched [A, B] find nothing new, so the fallback
                // takes events.get(1), which is B.
                if (!find) {
                    mCurrentLiveEventData = eventData;
                    if (mDebug) {
                        Log.e(TAG, "onCreateLiveEvents, i: " + index + ", id: " + mCurrentLiveEventData.getId() + ", title: " + mCurrentLiveEventData.getTitle() + ", ingestionAddress: " + mCurrentLiveEventData.getIngestionAddress() + ", watchUri: " + mCurrentLiveEventData.getWatchUri());
                    }
                }
            }

            if (mCurrentLiveEventData == null && count > 0) {
                mCurrentLiveEventData = events.get(count - 1);
                if (mDebug) {
                    Log.e(TAG, "onCreateLiveEvents, id: " + mCurrentLiveEventData.getId() + ", title: " + mCurrentLiveEventData.getTitle() + ", ingestionAddress: " + mCurrentLiveEventData.getIngestionAddress() + ", watchUri: " + mCurrentLiveEventData.getWatchUri());
                }
            }

            // For an empty list, mCurrentLiveEventData is null, so saveLiveEventData writes
            // nothing, while the state below is still set to upcoming.
            saveLiveEventData(mCurrentLiveEventData, STATE_UPCOMING);
            mCurrentLiveState = STATE_UPCOMING;
            if (mOnCreateLiveEventCallback != null) {
                mOnCreateLiveEventCallback.onCreate(true, "");
                mOnCreateLiveEventCallback = null;
            }
        } else {
            if (mOnCreateLiveEventCallback != null) {
                mOnCreateLiveEventCallback.onCreate(false, errorMsg);
                mOnCreateLiveEventCallback = null;
            }
        }
    }

    /**
     * Runs on StartEventTask's worker thread. A success for the current broadcast's id marks it
     * live both in memory and in preferences, while a success for any other id is only logged. The
     * callback is answered for every non-null id, whether the start succeeded or not.
     */
    private void onStartEvent(final String id, final boolean success, final String msg) {
        if (mDebug) {
            Log.i(TAG, "onStartEvent, id: " + id + ", success: " + success + ", error: " + msg);
        }

        if (id != null) {
            if (success && mCurrentLiveEventData != null) {
                if (mCurrentLiveEventData.getId().contentEquals(id)) {
                    saveLiveEventData(mCurrentLiveEventData, STATE_LIVE);
                    mCurrentLiveState = STATE_LIVE;
                } else {
                    if (mDebug) {
                        Log.e(TAG, "onStartEvent, id: " + id + " not match to the current id: " + mCurrentLiveEventData.getId() + ", state: " + mCurrentLiveState);
                    }
                }
            }

            if (mOnStartCurrentLiveEventCallback != null) {
                mOnStartCurrentLiveEventCallback.onStart(success, msg);
                mOnStartCurrentLiveEventCallback = null;
            }
        }
    }

    /**
     * Called from EndEventTask.doInBackground, so this and the end callback run on the task's
     * worker thread, not the UI thread. The state reset is posted to the UI thread.
     */
    private void onEndEvent(final String id, final boolean success, final String error) {
        if (mDebug) {
            Log.i(TAG, "onEndEvent, broadcastId: " + id + ", success: " + success + ", error: " + error);
        }

        // The callback receives the outcome before the state reset below has run, because that
        // reset is posted to the UI thread.
        if (mOnEndEventCallback != null) {
            mOnEndEventCallback.onEnd(success, error);
            mOnEndEventCallback = null;
        }

        // Reset whether or not ending succeeded, so a failed end still forgets the current
        // broadcast and the first-fetch baseline, while the ended broadcast is still current.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // State is cleared only if the ended id is still the current one. Ending another
                // broadcast, as the streamer result can do, leaves a newer current broadcast in
                // place.
                if (mCurrentLiveEventData != null && id != null && mCurrentLiveEventData.getId().contentEquals(id)) {
                    mCurrentLiveEventData = null;
                    mCurrentLiveState = STATE_INVALID;
                    mFirstFetchedEvents = null;
                    mFirstFetch = false;
                }
            }
        });
    }

    /**
     * Writes the five record keys for the chosen account, replacing any earlier record for it.
     * Nothing is written for a null event, or when the context or account is missing.
     */
    private void saveLiveEventData(EventData eventData, int state) {
        if (eventData != null) {
            if (mDebug) {
                Log.i(TAG, "saveLiveEventData, state: " + state + ", id: " + eventData.getId() + ", title: " + eventData.getTitle() + ", ingestionAddress: " + eventData.getIngestionAddress());
            }

            if (mContext != null && mChosenAccountName != null) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                preferences.edit()
                        .putString(mChosenAccountName + "_" + UNENDED_LIVEID, eventData.getId())
                        .putString(mChosenAccountName + "_" + UNENDED_LIVETITLE, eventData.getTitle())
                        .putString(mChosenAccountName + "_" + UNENDED_LIVETHUMBURI, eventData.getThumbUri())
                        .putString(mChosenAccountName + "_" + UNENDED_LIVEINGESTIONADDRESS, eventData.getIngestionAddress())
                        .putInt(mChosenAccountName + "_" + UNENDED_LIVESTATE, state)
                        .apply();
            }
        }
    }

    /**
     * Requests email, id and profile on top of default sign-in, and registers this object for both
     * connection events. The YouTube clients get their authorization from the credential, not from
     * this client.
     */
    private GoogleApiClient createGoogleApiClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestProfile()
                .build();

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mContext);
        builder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);

        return builder.build();
    }

    /************** internal task **************/
    private class GetLiveEventsTask extends AsyncTask<String, Void, List<EventData>> {
        private ProgressDialog progressDialog;

        @Override
        protected List<EventData> doInBackground(String... params) {
            // A new client per run, built on the shared transport, JSON factory and credential.
            YouTube youTube = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(YouTubeApi.rootUrl()).setApplicationName(mAppName).build();
            List<EventData> eventData = null;
            try {
                boolean isMine = true;
                String status = EVENT_STATUS_UPCOMING;
                long maxResults = 50;
                // Arguments are positional: isMine, status, maxResults. A parse failure keeps the
                // defaults for any value not yet parsed. Boolean.parseBoolean never throws, so
                // only a bad maxResults such as "abc" falls back to 50.
                if (params != null) {
                    try {
                        if (params.length > 0) {
                            isMine = Boolean.parseBoolean(params[0]);
                        }
                        if (params.length > 1) {
                            status = params[1];
                        }
                        if (params.length > 2) {
                            maxResults = Long.parseLong(params[2]);
                        }
                    } catch (Throwable e) {
                        if (mDebug) {
                            Log.e(TAG, "GetLiveEventsTask, parse params error: " + e.toString());
                        }
                    }
                }

                eventData = YouTubeApi.getLiveEvents(youTube, isMine, status, maxResults);
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                startActivityForResult(userRecoverableException.getIntent(), 33);
            } catch (IOException e) {
                if (mDebug) {
                    Log.e(TAG, "GetLiveEventsTask, YouTubeApi error: " + e.toString());
                }
            }

            return eventData;
        }

        @Override
        protected void onPreExecute() {
            if (mShowProgressBar) {
                progressDialog = ProgressDialog.show(mContext, null, EVENT_LOADING, true);
            }
        }

        @Override
        protected void onPostExecute(List<EventData> eventData) {
            if (eventData != null && mDebug) {
                for (int i = 0; i < eventData.size(); i++) {
                    EventData data = eventData.get(i);
                    Log.i(TAG, "GetLiveEventsTask, i: " + i + ", id: " + data.getId() + ", title: " + data.getTitle() + ", ingestionAddress: " + data.getIngestionAddress() + ", watchUri: " + data.getWatchUri());
                }
            }
            onFirstFetchLiveEvents(eventData);

            if (mOnGetLiveEventsCallback != null) {
                mOnGetLiveEventsCallback.onGet(eventData);
                mOnGetLiveEventsCallback = null;
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Asks YouTubeApi.getAudiences for the viewer count of a watch URI; the count comes back as
     * text.
     */
    private class GetAudiencesEventTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            YouTube youTube = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(YouTubeApi.rootUrl()).setApplicationName(mAppName).build();

            String data = null;
            if (params.length >= 1) {
                String watchUri = params[0];
                try {
                    data = YouTubeApi.getAudiences(youTube, watchUri);
                } catch (UserRecoverableAuthIOException userRecoverableException) {
                    startActivityForResult(userRecoverableException.getIntent(), 33);
                } catch (IOException e) {
                    if (mDebug) {
                        Log.e(TAG, "GetAudiencesEventTask, error: " + e.toString());
                    }
                }
            }

            return data;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String data) {
            long audiences;
            // Null or empty text, as after any failure, counts as 0 viewers; otherwise the text is
            // read as a decimal long, so "42" gives 42.
            if (data != null && !data.isEmpty()) {
                audiences = Long.parseLong(data);
            } else {
                audiences = 0L;
            }

            onGetAudiencesEvent(audiences);
        }
    }

    /**
     * Shared completion for getAudiences: it calls the stored callback and then clears it.
     */
    private void onGetAudiencesEvent(final long audiences) {
        if (mOnGetAudiencesCallback != null) {
            mOnGetAudiencesCallback.onGetAudiences(audiences);
            mOnGetAudiencesCallback = null;
        }
    }

    /**
     * Creates a broadcast, then reads back the account's two upcoming events so that
     * onCreateLiveEvents can find the new one. errorMsg carries the exception text over to the UI
     * thread when the result is null.
     */
    private class CreateLiveEventTask extends AsyncTask<String, Void, List<EventData>> {
        private ProgressDialog progressDialog;
        private String errorMsg = "";

        @Override
        protected List<EventData> doInBackground(String... params) {
            YouTube youTube = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(YouTubeApi.rootUrl()).setApplicationName(mAppName).build();
            String title = DEFAULT_TITLE;
            String description = DEFAULT_DESCRIPTION;
            Map<String, Object> parameters = null;
            // Positional arguments: title, description and parameters JSON. Malformed JSON leaves
            // parameters null but keeps the title and description already read.
            try {
                if (params.length >= 1) {
                    title = params[0];
                    if (params.length >= 2) {
                        description = params[1];
                    }
                }

                if (params.length >= 3) {
                    final String parmString = params[2];
                    JSONObject parmsJson = new JSONObject(parmString);
                    parameters = Utils.jsonToMap(parmsJson);
                }
            } catch (JSONException e) {
                if (mDebug) {
                    Log.e(TAG, "CreateLiveEventTask, parameters error: " + e.toString());
                }
            }

            try {
                // The value returned by createLiveEvent is not used; the new broadcast is
                // identified by the follow-up fetch of at most two upcoming events.
                YouTubeApi.createLiveEvent(youTube, title, description, parameters);
                return YouTubeApi.getLiveEvents(youTube, true, EVENT_STATUS_UPCOMING, 2);
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                startActivityForResult(userRecoverableException.getIntent(), 33);
                errorMsg = userRecoverableException.toString();
            } catch (IOException e) {
                if (mDebug) {
                    Log.e(TAG, "CreateLiveEventTask, YouTubeApi error: " + e.toString());
                }
                errorMsg = e.toString();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Shown regardless of mShowProgressBar, and dismissed in onPostExecute after
            // onCreateLiveEvents has run.
            progressDialog = ProgressDialog.show(mContext, null, EVENT_CREATING, true);
        }

        @Override
        protected void onPostExecute(List<EventData> events) {
            if (events != null && mDebug) {
                for (int i = 0; i < events.size(); i++) {
                    EventData data = events.get(i);
                    Log.w(TAG, "CreateLiveEventTask, i: " + i + ", id: " + data.getId() + ", title: " + data.getTitle() + ", ingestionAddress: " + data.getIngestionAddress() + ", watchUri: " + data.getWatchUri());
                }
            }
            onCreateLiveEvents(events, errorMsg);

            progressDialog.dismiss();
        }
    }

    /**
     * Creates a broadcast together with its stream and passes both halves of the returned
     * EventData to the callback; both are null after any failure.
     */
    private class CreateBroadCastTask extends AsyncTask<String, Void, EventData> {
        private final Map<String, Object> parameters;
        private ProgressDialog progressDialog;

        CreateBroadCastTask(Map<String, Object> parameters) {
            this.parameters = parameters;
        }

        @Override
        protected EventData doInBackground(String... params) {
            YouTube youTube = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(YouTubeApi.rootUrl()).setApplicationName(mAppName).build();
            try {
                // Expects the title and description as the first two arguments, as createBroadCast
                // passes them.
                return YouTubeApi.createLiveEvent(youTube, params[0], params[1], parameters);
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                startActivityForResult(userRecoverableException.getIntent(), 33);
            } catch (IOException e) {
                if (mDebug) {
                    Log.e(TAG, "CreateBroadCastTask, YouTubeApi error: " + e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(mContext, null, EVENT_CREATING, true);
        }

        @Override
        protected void onPostExecute(EventData created) {
            if (mOnCreateBroadCastCallback != null) {
                mOnCreateBroadCastCallback.onCreate(created != null ? created.getBroadcast() : null, created != null ? created.getLiveStream() : null);
                mOnCreateBroadCastCallback = null;
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Lists a video's caption tracks and keeps only each track's id and language.
     */
    private class ApplyVideoCaptionTask extends AsyncTask<String, Void, List<OnApplyVideoCaptionCallback.Caption>> {

        @Override
        protected List<OnApplyVideoCaptionCallback.Caption> doInBackground(String... params) {
            YouTube youTube = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(YouTubeApi.rootUrl()).setApplicationName(mAppName).build();
            try {
                List<OnApplyVideoCaptionCallback.Caption> captions = new ArrayList<>();
                for (Caption item : YouTubeApi.getCaptions(youTube, params[0])) {
                    OnApplyVideoCaptionCallback.Caption caption = new OnApplyVideoCaptionCallback.Caption();
                    caption.id = item.getId();
                    caption.snippet.language = item.getSnippet().getLanguage();
                    captions.add(caption);
                }
                return captions;
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                startActivityForResult(userRecoverableException.getIntent(), 33);
            } catch (IOException e) {
                if (mDebug) {
                    Log.e(TAG, "ApplyVideoCaptionTask, YouTubeApi error: " + e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<OnApplyVideoCaptionCallback.Caption> captions) {
            onApplyVideoCaption(captions);
        }
    }

    /**
     * Updates a video's metadata from the JSON parameters; the outcome is not reported to anyone.
     */
    private class UpdateVideoEventTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            YouTube youTube = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(YouTubeApi.rootUrl()).setApplicationName(mAppName).build();
            String videoId = "";
            Map<String, Object> parameters = null;
            // Without arguments the id stays empty. Unparsable JSON leaves parameters null, and
            // the request is still sent.
            if (params.length >= 1) {
                videoId = params[0];
                if (params.length >= 2) {
                    try {
                        final String parmString = params[1];
                        JSONObject parmsJson = new JSONObject(parmString);
                        parameters = Utils.jsonToMap(parmsJson);
                    } catch (JSONException e) {
                        if (mDebug) {
                            Log.e(TAG, "UpdateVideoEventTask, error: " + e.toString());
                        }
                    }
                }
            }

            try {
                YouTubeApi.updateVideo(youTube, videoId, parameters);
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                startActivityForResult(userRecoverableException.getIntent(), 33);
            } catch (IOException e) {
                if (mDebug) {
                    Log.e(TAG, "UpdateVideoEventTask, error: " + e.toString());
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void data) {
        }
    }

    /**
     * Ends a broadcast by id and reports through onEndEvent from this worker thread. On a
     * recoverable auth failure only the consent screen is started, so neither onEndEvent nor the
     * end callback runs for that attempt.
     */
    private class EndEventTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            YouTube youTube = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(YouTubeApi.rootUrl()).setApplicationName(mAppName).build();

            if (params.length >= 1) {
                final String broadcastId = params[0];
                try {
                    YouTubeApi.endEvent(youTube, broadcastId);
                    onEndEvent(broadcastId, true, "");
                } catch (UserRecoverableAuthIOException userRecoverableException) {
                    startActivityForResult(userRecoverableException.getIntent(), 33);
                } catch (IOException e) {
                    if (mDebug) {
                        Log.e(TAG, "EndEventTask, YouTubeApi error: " + e.toString());
                    }
                    onEndEvent(broadcastId, false, e.toString());
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void data) {
        }
    }

    /**
     * Moves a broadcast to live through YouTubeApi.startEvent and reports through onStartEvent
     * from the worker thread. A recoverable auth failure starts the consent screen and skips
     * onStartEvent.
     */
    private class StartEventTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(String... params) {
            YouTube youTube = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(YouTubeApi.rootUrl()).setApplicationName(mAppName).build();

            if (params.length >= 1) {
                final String broadcastId = params[0];
                try {
                    YouTubeApi.startEvent(youTube, broadcastId);
                    onStartEvent(broadcastId, true, "");
                } catch (UserRecoverableAuthIOException userRecoverableException) {
                    startActivityForResult(userRecoverableException.getIntent(), 33);
                } catch (IOException e) {
                    if (mDebug) {
                        Log.e(TAG, "StartEventTask, YouTubeApi error: " + e.toString());
                    }
                    onStartEvent(broadcastId, false, e.toString());
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Always shown, and dismissed only after the request and the callback called from
            // doInBackground have finished.
            progressDialog = ProgressDialog.show(mContext, null, EVENT_LIVING, true);
        }

        @Override
        protected void onPostExecute(Void data) {
            progressDialog.dismiss();
        }
    }

    /***************************** subscription *********************************/
    private class AddSubscriptionEventTask extends AsyncTask<String, Void, Subscription> {
        private ProgressDialog progressDialog = null;
        String channelId = "";

        Map<String, Object> parameters = null;

        @Override
        protected Subscription doInBackground(String... params) {
            YouTube youTube = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(YouTubeApi.rootUrl()).setApplicationName(mAppName).build();
            try {
                if (params.length >= 1) {
                    channelId = params[0];
                }

                if (params.length >= 2) {
                    final String parmString = params[1];
                    JSONObject parmsJson = new JSONObject(parmString);
                    parameters = Utils.jsonToMap(parmsJson);
                }
            } catch (JSONException e) {
                if (mDebug) {
                    Log.e(TAG, "AddSubscriptionEventTask, parameters error: " + e.toString());
                }
            }

            try {
                // YouTubeApi.addSubscription receives only the parsed map; the channel id reaches
                // it through the "channelId" key that addSubscription added.
                return YouTubeApi.addSubscription(youTube, parameters);
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                startActivityForResult(userRecoverableException.getIntent(), 33);
            } catch (IOException e) {
                if (mDebug) {
                    Log.e(TAG, "AddSubscriptionEventTask, YouTubeApi error: " + e.toString());
                }
                parameters.put("msg", e.toString());
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            if (mShowProgressBar) {
                progressDialog = ProgressDialog.show(mContext, null, EVENT_LOADING, true);
            }
        }

        @Override
        protected void onPostExecute(Subscription subscription) {
            if (subscription != null && mDebug) {
                Log.w(TAG, "AddSubscriptionEventTask, channelId: " + channelId + ", id: " + subscription.getId() + ", title: " + subscription.getSnippet().getTitle() + ", description: " + subscription.getSnippet().getThumbnails());
            }

            // On success "msg" is set to an empty string, so the callback's map carries no
            // message.
            if (subscription != null) {
                parameters.put("msg", "");
            }
            onAddSubscription(channelId, parameters, subscription);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Completes an add, whether from the task or directly for an empty channel id. It sets
     * "channelId" and "result", which is "true" exactly when a subscription came back, then calls
     * the stored callback and clears it.
     */
    private void onAddSubscription(final String channelId, Map<String, Object> parameters, Subscription entity) {
        if (parameters == null) {
            parameters = new HashMap<>();
        }
        parameters.put("channelId", channelId);
        if (entity != null) {
            parameters.put("result", "true");
        } else {
            parameters.put("result", "false");
        }

        if (mOnAddSubscriptionCallback != null) {
            mOnAddSubscriptionCallback.onCallback(entity != null, parameters, entity);
            mOnAddSubscriptionCallback = null;
        }
    }

    /**
     * Works like AddSubscriptionEventTask but returns a boolean; each caught failure returns
     * false.
     */
    private class DeleteSubscriptionEventTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progressDialog = null;
        String channelId = "";
        Map<String, Object> parameters = null;

        @Override
        protected Boolean doInBackground(String... params) {
            YouTube youTube = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(YouTubeApi.rootUrl()).setApplicationName(mAppName).build();
            try {
                if (params.length >= 1) {
                    channelId = params[0];
                }

                if (params.length >= 2) {
                    final String parmString = params[1];
                    JSONObject parmsJson = new JSONObject(parmString);
                    parameters = Utils.jsonToMap(parmsJson);
                }
            } catch (JSONException e) {
                if (mDebug) {
                    Log.e(TAG, "DeleteSubscriptionEventTask, error: " + e.toString());
                }
            }

            try {
                return YouTubeApi.deleteSubscription(youTube, parameters);
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                startActivityForResult(userRecoverableException.getIntent(), 33);
            } catch (IOException e) {
                if (mDebug) {
                    Log.e(TAG, "DeleteSubscriptionEventTask, error: " + e.toString());
                }
                parameters.put("msg", e.toString());
            }

            return false;
        }

        @Override
        protected void onPreExecute() {
            if (mShowProgressBar) {
                progressDialog = ProgressDialog.show(mContext, null, EVENT_LOADING, true);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result && mDebug) {
                Log.w(TAG, "DeleteSubscriptionEventTask, channelId: " + channelId + ", result: " + result);
            }

            if (result) {
                parameters.put("msg", "");
            }
            onDeleteSubscription(channelId, parameters, result);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The callback's boolean entity argument is the same value as bSuccess.
     */
    private void onDeleteSubscription(final String channelId, Map<String, Object> parameters, boolean bSuccess) {
        if (parameters == null) {
            parameters = new HashMap<>();
        }
        parameters.put("channelId", channelId);
        if (bSuccess) {
            parameters.put("result", "true");
        } else {
            parameters.put("result", "false");
        }

        if (mOnDeleteSubscriptionCallback != null) {
            mOnDeleteSubscriptionCallback.onCallback(bSuccess, parameters, bSuccess);
            mOnDeleteSubscriptionCallback = null;
        }
    }

    /**
     * Lists subscriptions for the account passed as "channelId" in the parameters; a null list
     * means failure.
     */
    private class GetSubscriptionEventTask extends AsyncTask<String, Void, List<Subscription>> {
        private ProgressDialog progressDialog = null;
        String channelId = "";
        Map<String, Object> parameters = null;

        @Override
        protected List<Subscription> doInBackground(String... params) {
            YouTube youTube = new YouTube.Builder(transport, jsonFactory, credential).setRootUrl(YouTubeApi.rootUrl()).setApplicationName(mAppName).build();
            try {
                if (params.length >= 1) {
                    channelId = params[0];
                }

                if (params.length >= 2) {
                    final String parmString = params[1];
                    JSONObject parmsJson = new JSONObject(parmString);
                    parameters = Utils.jsonToMap(parmsJson);
                }
            } catch (JSONException e) {
                if (mDebug) {
                    Log.e(TAG, "GetSubscriptionEventTask, parameters error: " + e.toString());
                }
            }

            try {
                return YouTubeApi.getSubscriptions(youTube, parameters);
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                startActivityForResult(userRecoverableException.getIntent(), 33);
            } catch (IOException e) {
                if (mDebug) {
                    Log.e(TAG, "GetSubscriptionEventTask, YouTubeApi error: " + e.toString());
                }
                parameters.put("msg", e.toString());
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            if (mShowProgressBar) {
                progressDialog = ProgressDialog.show(mContext, null, EVENT_LOADING, true);
            }
        }

        @Override
        protected void onPostExecute(List<Subscription> subscription) {
            if (subscription != null && mDebug) {
                for (int i = 0; i < subscription.size(); i++) {
                    Subscription data = subscription.get(i);
                    Log.w(TAG, "GetSubscriptionEventTask, channelId: " + channelId + ", " + i + " / " + subscription.size() + ", id: " + data.getId() + ", title: " + data.getSnippet().getTitle() + ", description: " + data.getSnippet().getDescription());
                }
            }

            if (subscription != null) {
                parameters.put("msg", "");
            }
            onGetSubscription(channelId, parameters, subscription);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The result is "true" for any non-null list, including an empty one.
     */
    private void onGetSubscription(final String channelId, Map<String, Object> parameters, List<Subscription> entity) {
        if (parameters == null) {
            parameters = new HashMap<>();
        }
        parameters.put("channelId", channelId);
        if (entity != null) {
            parameters.put("result", "true");
        } else {
            parameters.put("result", "false");
        }

        if (mOnGetSubscriptionCallback != null) {
            mOnGetSubscriptionCallback.onCallback(entity != null, parameters, entity);
            mOnGetSubscriptionCallback = null;
        }
    }

    /***************************** search video *********************************/
    private class SearchVideoEventTask extends AsyncTask<String, Void, List<SearchResult>> {
        private ProgressDialog progressDialog = null;
        String channelId = "";
        Map<String, Object> parameters = null;

        @Override
        protected List<SearchResult> doInBackground(String... params) {
            // Built with a no-op HttpRequestInitializer instead of the credential, so this client
            // adds no account credential to search requests.
            YouTube youTube = new YouTube.Builder(transport, jsonFactory, new HttpRequestInitializer() {
                @Override
                public void initialize(HttpRequest arg0) throws IOException {

                }
            }).setRootUrl(YouTubeApi.rootUrl()).setApplicationName(mAppName).build();
            try {
                if (params.length >= 1) {
                    channelId = params[0];
                }

                if (params.length >= 2) {
                    final String parmString = params[1];
                    JSONObject parmsJson = new JSONObject(parmString);
                    parameters = Utils.jsonToMap(parmsJson);
                }
            } catch (JSONException e) {
                if (mDebug) {
                    Log.e(TAG, "SearchVideoEventTask, parameters error: " + e.toString());
                }
            }

            try {
                return YouTubeApi.searchVideos(youTube, parameters);
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                startActivityForResult(userRecoverableException.getIntent(), 33);
            } catch (IOException e) {
                if (mDebug) {
                    Log.e(TAG, "SearchVideoEventTask, YouTubeApi error: " + e.toString());
                }
                parameters.put("msg", e.toString());
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            if (mShowProgressBar) {
                progressDialog = ProgressDialog.show(mContext, null, EVENT_LOADING, true);
            }
        }

        @Override
        protected void onPostExecute(List<SearchResult> searchResult) {
            if (searchResult != null && mDebug) {
                for (int i = 0; i < searchResult.size(); i++) {
                    SearchResult data = searchResult.get(i);
                    Log.w(TAG, "SearchVideoEventTask, channelId: " + channelId + ", " + i + " / " + searchResult.size() + ", id: " + data.getId().getVideoId() + ", title: " + data.getSnippet().getTitle() + ", thumbnails: " + data.getSnippet().getThumbnails());
                }
            }

            if (searchResult != null) {
                parameters.put("msg", "");
            }
            onSearchVideo(channelId, parameters, searchResult);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Completes a search: it sets "channelId" and "result", then calls the stored callback and
     * clears it.
     */
    private void onSearchVideo(final String channelId, Map<String, Object> parameters, List<SearchResult> entity) {
        if (parameters == null) {
            parameters = new HashMap<>();
        }
        parameters.put("channelId", channelId);
        if (entity != null) {
            parameters.put("result", "true");
        } else {
            parameters.put("result", "false");
        }

        if (mOnSearchVideoCallback != null) {
            mOnSearchVideoCallback.onCallback(entity != null, parameters, entity);
            mOnSearchVideoCallback = null;
        }
    }

    /***************************** get video *********************************/
    private class GetVideoEventTask extends AsyncTask<String, Void, List<Video>> {
        private ProgressDialog progressDialog = null;
        String videoId = "";
        Map<String, Object> parameters = null;

        @Override
        protected List<Video> doInBackground(String... params) {
            YouTube youTube = new YouTube.Builder(transport, jsonFactory, new HttpRequestInitializer() {
                @Override
                public void initialize(HttpRequest arg0) throws IOException {

                }
            }).setRootUrl(YouTubeApi.rootUrl()).setApplicationName(mAppName).build();
            try {
                if (params.length >= 1) {
                    videoId = params[0];
                }

                if (params.length >= 2) {
                    final String parmString = params[1];
                    JSONObject parmsJson = new JSONObject(parmString);
                    parameters = Utils.jsonToMap(parmsJson);
                }
            } catch (JSONException e) {
                if (mDebug) {
                    Log.e(TAG, "GetVideoEventTask, parameters error: " + e.toString());
                }
            }

            try {
                return YouTubeApi.getVideo(youTube, parameters);
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                startActivityForResult(userRecoverableException.getIntent(), 33);
            } catch (IOException e) {
                if (mDebug) {
                    Log.e(TAG, "GetVideoEventTask, YouTubeApi error: " + e.toString());
                }
                parameters.put("msg", e.toString());
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            if (mShowProgressBar) {
                progressDialog = ProgressDialog.show(mContext, null, EVENT_LOADING, true);
            }
        }

        @Override
        protected void onPostExecute(List<Video> searchResult) {
            if (searchResult != null && mDebug) {
                for (int i = 0; i < searchResult.size(); i++) {
                    Video data = searchResult.get(i);
                    Log.w(TAG, "GetVideoEventTask, videoId: " + videoId + ", " + i + " / " + searchResult.size() + ", id: " + data.getId() + ", title: " + data.getSnippet().getTitle() + ", thumbnails: " + data.getSnippet().getThumbnails());
                }
            }

            if (searchResult != null) {
                parameters.put("msg", "");
            }
            onGetVideo(videoId, parameters, searchResult);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Same completion shape as the others, but keyed by "videoId".
     */
    private void onGetVideo(final String videoId, Map<String, Object> parameters, List<Video> entity) {
        if (parameters == null) {
            parameters = new HashMap<>();
        }
        parameters.put("videoId", videoId);
        if (entity != null) {
            parameters.put("result", "true");
        } else {
            parameters.put("result", "false");
        }

        if (mOnGetVideoCallback != null) {
            mOnGetVideoCallback.onCallback(entity != null, parameters, entity);
            mOnGetVideoCallback = null;
        }
    }

    /////////////////////////// callback interface ///////////////////////////
    public interface OnConnectCallback {
        void onConnect(final boolean bSuccess);
    }

    /**
     * Receives the account name, or an empty string when none is known.
     */
    public interface OnChooseAccountCallback {
        void onChoose(final String account);
    }

    /**
     * msg is empty on success and holds the exception text on failure.
     */
    public interface OnCreateLiveEventCallback {
        void onCreate(final boolean bSuccess, final String msg);
    }

    /**
     * Called on StartEventTask's worker thread, not on the UI thread.
     */
    public interface OnStartCurrentLiveEventCallback {
        void onStart(final boolean bSuccess, final String msg);
    }

    /**
     * Called on EndEventTask's worker thread, not on the UI thread.
     */
    public interface OnEndEventCallback {
        void onEnd(final boolean bSuccess, final String msg);
    }

    /**
     * Receives the count parsed from YouTubeApi.getAudiences, or 0 when there is no current
     * broadcast or the request failed.
     */
    public interface OnGetAudiencesCallback {
        void onGetAudiences(final long count);
    }

    /**
     * Receives the fetched list, or null when the request failed.
     */
    public interface OnGetLiveEventsCallback {
        void onGet(final List<EventData> data);
    }

    /**
     * params is the request's parameter map plus "channelId", "result" and possibly "msg"; entity
     * is null on failure.
     */
    public interface OnAddSubscriptionCallback {
        void onCallback(final boolean bSuccess, final Map<String, Object> params, final Subscription entity);
    }

    public interface OnDeleteSubscriptionCallback {
        void onCallback(final boolean bSuccess, final Map<String, Object> params, final boolean entity);
    }

    public interface OnGetSubscriptionCallback {
        void onCallback(final boolean bSuccess, final Map<String, Object> params, final List<Subscription> entity);
    }

    public interface OnSearchVideoCallback {
        void onCallback(final boolean bSuccess, final Map<String, Object> params, final List<SearchResult> entity);
    }

    public interface OnGetVideoCallback {
        void onCallback(final boolean bSuccess, final Map<String, Object> params, final List<Video> entity);
    }

    public interface OnCreateBroadCastCallback {
        void onCreate(final Broadcast broadcast, final LiveStream liveStream);

        /** The broadcast as liveBroadcasts.insert answered it. */
        class Broadcast {
            public final LiveBroadcast resource;

            public Broadcast(LiveBroadcast resource) {
                this.resource = resource;
            }
        }

        /** The stream as liveStreams.insert answered it. */
        class LiveStream {
            public final com.google.api.services.youtube.model.LiveStream resource;

            public LiveStream(com.google.api.services.youtube.model.LiveStream resource) {
                this.resource = resource;
            }
        }
    }

    public interface OnApplyVideoCaptionCallback {
        void onApplied(final List<Caption> items);

        /** A caption track of a video. */
        class Caption {
            public String id;
            public final Snippet snippet = new Snippet();

            /**
             * Holds only the language. An instance is created with each Caption, so snippet is
             * never null.
             */
            public static class Snippet {
                public String language;
            }
        }
    }

    /**
     * Returns the live object rather than a copy; it is null when no broadcast is current.
     */
    public EventData getCurrentLiveEventData() {
        return mCurrentLiveEventData;
    }

    /**
     * This class sets it only to the STATE_ constants or to the value read back from the stored
     * record.
     */
    public int getCurrentLiveState() {
        return mCurrentLiveState;
    }
}
