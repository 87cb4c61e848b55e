/*
 * Wraps the YouTube Data API client for a plugin: it creates, lists, starts and ends live
 * broadcasts, and reads or edits videos, playlists, subscriptions and search results. Each request
 * is built on a YouTube client the caller passes in and run with a blocking execute(), so most API
 * failures reach the caller as IOException. The list and search methods read their inputs from a
 * string-keyed map, fill in default part, fields and maxResults values, and page through results
 * at most 50 per request until the cap is met or no next-page token remains. Live events follow an
 * order: createLiveEvent inserts and binds a broadcast and a stream, startEvent moves it to live,
 * and endEvent completes it. Both startEvent and endEvent then rewrite the video's metadata
 * through updateVideo, starting from the shared default parameters.
 */
package com.privotix.unityplugin;

import android.util.Log;

import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Caption;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamListResponse;
import com.google.api.services.youtube.model.LiveStreamSnippet;
import com.google.api.services.youtube.model.MonitorStreamInfo;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.SubscriptionListResponse;
import com.google.api.services.youtube.model.SubscriptionSnippet;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Holds no instance state: every method is static, and all but rootUrl and getDefaultParameters
 * take the YouTube client as their first argument.
 */
public class YouTubeApi
{
    /**
     * Log tag used by every log call in this class.
     */
    static final String TAG = "YouTubeApi";
    /**
     * Gates the debug, info and warning logs and a few error logs; the error logs for a missing
     * required parameter are written whatever its value.
     */
    public static boolean DEBUG = true;

    public static final String BROADCAST_ID_KEY = "broadcastId";
    public static final String RTMP_URL_KEY = "rtmpUrl";
    /**
     * Scheduled-start offset for new broadcasts: 5 * 1000 = 5000 ms, so a broadcast created at
     * 12:00:00 UTC is scheduled for 12:00:05 UTC.
     */
    private static final int FUTURE_DATE_OFFSET_MILLIS = (5 * 1000);
    /**
     * Read by createLiveEvent when it builds the broadcast status; as a mutable static, a change
     * applies to every broadcast created afterwards.
     */
    public static String PrivacyStatus = "private"; // Possible values are: private, public, unlisted
    /**
     * Read by createLiveEvent as the CDN format of the new live stream; like PrivacyStatus it is
     * shared, mutable state.
     */
    public static String CdnFormat = "720p"; // 240p, 360p, 480p, 720p, 1080p, 1440p, or 2160p
    /**
     * OAuth scopes: the profile scope plus three YouTube scopes.
     */
    public static final String[] SCOPES = {
            "profile",
            "https://www.googleapis.com/auth/youtube",
            "https://www.googleapis.com/auth/youtubepartner",
            "https://www.googleapis.com/auth/youtube.force-ssl"
    };
    /**
     * Built lazily by getDefaultParameters and then shared by every caller that receives it; null
     * until the first call.
     */
    private static Map<String, Object> defaultParameters = null;

    /**
     * Where the API client sends its requests: the "youtube.root.url" setting when given (a local
     * stand-in of the API), else YouTube's own address.
     */
    public static String rootUrl()
    {
        return System.getProperty("youtube.root.url", YouTube.DEFAULT_ROOT_URL);
    }

    /**
     * Subscribes to the channel under "channelId" in params by inserting a subscription whose
     * snippet holds only a channel resource id. Without a channelId it logs an error and returns
     * an empty Subscription instead of throwing, so callers must inspect the result rather than
     * catch.
     */
    public static Subscription addSubscription(YouTube youtube, Map<String, Object> params) throws java.io.IOException
    {
        Subscription res = new Subscription();
        String channelId = "";

        if(params.containsKey("channelId"))
        {
            channelId = params.get("channelId").toString();
        }

        if(channelId == null || channelId.isEmpty())
        {
            Log.e(TAG,  "addSubscription, channelId is null or empty");
        }
        else
        {
            ResourceId resourceId = new ResourceId();
            resourceId.setChannelId(channelId);
            resourceId.setKind("youtube#channel");

            SubscriptionSnippet subscriptionSnippet = new SubscriptionSnippet();
            subscriptionSnippet.setResourceId(resourceId);

            Subscription subscription = new Subscription();
            subscription.setSnippet(subscriptionSnippet);

            // The resource returned by the server, not the request object, is what gets logged and
            // returned, so it carries the fields the server filled in.
            res = youtube.subscriptions().insert("snippet", subscription).execute();

            if(DEBUG) Log.d(TAG, "addSubscription, channelId: " + res.getSnippet().getChannelId() + ", title: " + res.getSnippet().getTitle() + ", description: " + res.getSnippet().getDescription());
        }

        return res;
    }

    /**
     * Builds a ready-to-stream event in three API calls whose order matters: insert the broadcast,
     * insert an RTMP stream, then bind the stream to the broadcast. The bind needs both returned
     * ids, so it must come after both inserts. The result wraps both created resources in
     * EventData.
     */
    public static EventData createLiveEvent(YouTube youtube, String title, String description, Map<String, Object> params) throws java.io.IOException
    {
        // The formatted string is used only in the log message below; the API receives the
        // DateTime built from the same Date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Scheduled start time slightly in the future
        long epoch = System.currentTimeMillis() + FUTURE_DATE_OFFSET_MILLIS;
        Date date = new Date();
        date.setTime(epoch);
        String startTimeString = dateFormat.format(date);
        if(DEBUG) Log.i(TAG, String.format("createLiveEvent: title='%s', description='%s', date='%s'.", title, description, startTimeString));

        // Create a snippet with the title and scheduled start time.
        LiveBroadcastSnippet broadcastSnippet = new LiveBroadcastSnippet();
        broadcastSnippet.setTitle(title);
        broadcastSnippet.setDescription(description);
        // The scheduled start is the current time plus 5 s, just ahead of the insert request sent
        // below.
        broadcastSnippet.setScheduledStartTime(new DateTime(date));

        // Disable the monitor stream and set the broadcast's privacy status to PrivacyStatus
        LiveBroadcastContentDetails contentDetails = new LiveBroadcastContentDetails();
        MonitorStreamInfo monitorStreamInfo = new MonitorStreamInfo();
        monitorStreamInfo.setEnableMonitorStream(false);
        contentDetails.setMonitorStream(monitorStreamInfo);
        LiveBroadcastStatus status = new LiveBroadcastStatus();
        // Privacy comes from the shared PrivacyStatus field, which defaults to "private".
        status.setPrivacyStatus(PrivacyStatus);

        // Create the API request to insert the broadcast with
        // liveBroadcasts.insert.
        LiveBroadcast broadcast = new LiveBroadcast();
        broadcast.setKind("youtube#liveBroadcast");
        broadcast.setSnippet(broadcastSnippet);
        broadcast.setStatus(status);
        broadcast.setContentDetails(contentDetails);

        // The part list names which of the filled sections the server stores and returns.
        YouTube.LiveBroadcasts.Insert liveBroadcastInsert = youtube.liveBroadcasts().insert("snippet,status,contentDetails", broadcast);

        // execute() blocks until the server answers and throws IOException on failure, so a failed
        // broadcast insert stops the method before any stream is created.
        LiveBroadcast returnedBroadcast = liveBroadcastInsert.execute();

        // Create a snippet with format and ingestion type.
        LiveStreamSnippet streamSnippet = new LiveStreamSnippet();
        streamSnippet.setTitle(title);
        streamSnippet.setDescription(description);

        CdnSettings cdnSettings = new CdnSettings();
        cdnSettings.setFormat(CdnFormat);
        // The ingestion type is fixed to rtmp here; only the format comes from CdnFormat.
        cdnSettings.setIngestionType("rtmp");

        LiveStream stream = new LiveStream();
        stream.setKind("youtube#liveStream");
        stream.setSnippet(streamSnippet);
        stream.setCdn(cdnSettings);

        // Create the API request to insert the stream with liveStreams.insert.
        YouTube.LiveStreams.Insert liveStreamInsert = youtube.liveStreams().insert("snippet,cdn", stream);

        // Create an object that contains the live video stream API response.
        LiveStream returnedStream = liveStreamInsert.execute();

        String broadcastId = returnedBroadcast.getId();
        if(DEBUG) Log.i(TAG,  "createLiveEvent, broadcastId: " + broadcastId);

        // Create the API request to bind the broadcast and live video stream.
        YouTube.LiveBroadcasts.Bind liveBroadcastBind = youtube.liveBroadcasts().bind(broadcastId, "id,contentDetails");

        // The bind request was built with the broadcast id, and the stream id is attached to it
        // next; execute() must come after setStreamId.
        String streamId = returnedStream.getId();
        if(DEBUG) Log.i(TAG,  "createLiveEvent, streamId: " + streamId);

        // Set the bound video stream ID and send the request to bind the
        // video stream to the broadcast.
        liveBroadcastBind.setStreamId(streamId);
        // The bind response is discarded, so the EventData below wraps the two insert responses.
        liveBroadcastBind.execute();
        return new EventData(new ShareYouTube.OnCreateBroadCastCallback.Broadcast(returnedBroadcast),
                new ShareYouTube.OnCreateBroadCastCallback.LiveStream(returnedStream));
    }

    /**
     * The caption tracks of a video.
     */
    public static List<Caption> getCaptions(YouTube youtube, String videoId) throws java.io.IOException
    {
        // The videoId is sent as given, unlike getAudiences, which strips a watch URI.
        return youtube.captions().list("snippet", videoId).execute().getItems();
    }

    /**
     * Returns a video's concurrent-viewer count as a string. The result is "0" when no video
     * matches, the video has no live streaming details, or it reports no concurrent viewers.
     */
    public static String getAudiences(YouTube youtube, String videoId) throws java.io.IOException
    {
        String result = "0";
        // The caller hands the watch URI ("...watch?v=ID"); a bare ID passes unchanged.
        YouTube.Videos.List request = youtube.videos().list("liveStreamingDetails");
        // lastIndexOf returns -1 when there is no '=', so substring(0) keeps the whole string; for
        // "...watch?v=abc" it yields "abc".
        request.setId(videoId.substring(videoId.lastIndexOf('=') + 1));
        List<Video> videos = request.execute().getItems();
        // Each null check guards the next getter, so a missing live-details section leaves the "0"
        // default instead of throwing.
        if (!videos.isEmpty() && videos.get(0).getLiveStreamingDetails() != null
                && videos.get(0).getLiveStreamingDetails().getConcurrentViewers() != null)
        {
            result = videos.get(0).getLiveStreamingDetails().getConcurrentViewers().toString();
        }

        return result;
    }

    /**
     * Returns the single shared map, creating it on the first call with privacyStatus public and
     * categoryId 20. Callers get the live instance, so a put on it changes the defaults later seen
     * by startEvent and by updateVideo with null parameters; endEvent copies it before adding a
     * key.
     */
    public static Map<String, Object> getDefaultParameters()
    {
        if(defaultParameters == null)
        {
            defaultParameters = new HashMap<String, Object>();
            defaultParameters.put("privacyStatus", "public"); // private, public, unlisted
            defaultParameters.put("categoryId", "20"); // Gaming
        }

        return defaultParameters;
    }

    /**
     * Looks up one stream's cdn part and joins its ingestion address and stream name with a slash:
     * address A and name N give "A/N". Returns "" when the id matches no stream.
     */
    public static String getIngestionAddress(YouTube youtube, String streamId) throws java.io.IOException
    {
        String ingestionAddress = "";
        YouTube.LiveStreams.List liveStreams = youtube.liveStreams().list("cdn");
        liveStreams.setId(streamId);
        LiveStreamListResponse returnedListResponse = liveStreams.execute();
        List<LiveStream> returnedList = returnedListResponse.getItems();

        if (!returnedList.isEmpty())
        {
            LiveStream firstStream = returnedList.get(0);
            CdnSettings cdnSettings = firstStream.getCdn();
            IngestionInfo ingestionInfo = cdnSettings.getIngestionInfo();
            ingestionAddress = ingestionInfo.getIngestionAddress() + "/" + ingestionInfo.getStreamName();
        }

        return ingestionAddress;
    }

    /**
     * Lists broadcasts with the given status in one request of up to maxResults, and pairs each
     * with its ingestion address. Each broadcast with a bound stream costs one more
     * getIngestionAddress request, so N bound broadcasts mean N + 1 calls in all.
     */
    public static List<EventData> getLiveEvents(YouTube youtube, boolean mine, String broadcastStatus, long maxResults) throws java.io.IOException
    {
        if(DEBUG) Log.i(TAG, "Requesting live events, isMine: " + mine + ", status: " + broadcastStatus + ", maxResults: " + maxResults);

        YouTube.LiveBroadcasts.List liveBroadcast = youtube.liveBroadcasts().list("id,snippet,contentDetails");
        liveBroadcast.setBroadcastStatus(broadcastStatus);
        liveBroadcast.setMaxResults(maxResults);

        LiveBroadcastListResponse returnedListResponse = liveBroadcast.execute();
        List<LiveBroadcast> returnedList = returnedListResponse.getItems();

        // Sized to the returned page; the output keeps the server's order, one EventData per
        // broadcast.
        List<EventData> eventList = new ArrayList<>(returnedList.size());

        for(LiveBroadcast event : returnedList)
        {
            EventData eventData = new EventData();

            eventData.setEvent(event);

            // This read relies on the request above asking for contentDetails.
            String boundStreamId = event.getContentDetails().getBoundStreamId();

            // An unbound broadcast keeps whatever ingestion address a new EventData holds, and no
            // extra request is made for it.
            if(boundStreamId != null)
            {
                eventData.setIngestionAddress(getIngestionAddress(youtube, boundStreamId));
            }

            eventList.add(eventData);
        }

        return eventList;
    }

    /**
     * Fetches the items of the playlist under "playlistId", following page tokens until the list
     * is exhausted or maxResults items are collected. The optional keys part, fields and
     * maxResults override the defaults. Without a playlistId it logs an error and returns an empty
     * list.
     */
    public static List<PlaylistItem> getPlaylistItems(YouTube youtube, Map<String, Object> params) throws java.io.IOException
    {
        List<PlaylistItem> results = new ArrayList<PlaylistItem>();
        String playlistId = "";

        if(params.containsKey("playlistId"))
        {
            playlistId = params.get("playlistId").toString();
        }

        if(playlistId == null || playlistId.isEmpty())
        {
            Log.e(TAG, "getPlaylistItems, playlistId is null or empty");
        }
        else
        {
            String part = "";

            if(params.containsKey("part"))
            {
                part = params.get("part").toString();
            }

            if(part == null || part.isEmpty())
            {
                part = "id,snippet,status,contentDetails";
            }

            String fields = "";

            if(params.containsKey("fields"))
            {
                fields = params.get("fields").toString();
            }

            if(fields == null || fields.isEmpty())
            {
                fields = "items(id,snippet,status,contentDetails)";
            }

            int maxResults = 1000;

            if(params.containsKey("maxResults"))
            {
                try
                {
                    // Any parse failure, such as "ten", is swallowed and leaves maxResults at
                    // 1000.
                    maxResults = Integer.parseInt(params.get("maxResults").toString());
                }
                catch(Throwable ignore) {}
            }

            // Zero or a negative number also becomes 1000, so the cap is always positive.
            if(maxResults <= 0)
            {
                maxResults = 1000;
            }

            // max value 50 per page
            int pageSize = maxResults;
            // Each request asks for at most 50 items; maxResults 30 gives one request for 30,
            // while 120 gives pages of 50.
            if(pageSize > 50)
            {
                pageSize = 50;
            }

            YouTube.PlaylistItems.List playlistItemsList = youtube.playlistItems().list(part);
            playlistItemsList.setPlaylistId(playlistId);
            playlistItemsList.setFields(fields);
            playlistItemsList.setMaxResults((long) pageSize);
            // The token starts empty for the first request and afterwards holds the token from the
            // previous response.
            String pageToken = "";

            do {
                playlistItemsList.setPageToken(pageToken);
                PlaylistItemListResponse returnedListResponse = playlistItemsList.execute();
                results.addAll(returnedListResponse.getItems());

                if(DEBUG) Log.d(TAG, "getPlaylistItems, playlistId: " + playlistId + ", part: " + part + ", fields: " + fields + ", response: " + returnedListResponse.toPrettyString());

                // A null token means the last page was read, and it ends the loop.
                pageToken = returnedListResponse.getNextPageToken();

                // Checked after each page, so the last page can overshoot: for maxResults 120,
                // three pages of 50 give 150 items, and the trim keeps items 0 to 119.
                if(results.size() >= maxResults)
                {
                    // subList returns a view of the first maxResults elements, backed by the
                    // accumulated list.
                    results = results.subList(0, maxResults);
                    break;
                }
            } while(pageToken != null);
        }

        return results;
    }

    /**
     * Lists the playlists filtered by the channel id under "channelId", with the same defaults,
     * cap and paging as getPlaylistItems. A missing or empty channelId logs an error and returns
     * an empty list without a request.
     */
    public static List<Playlist> getPlaylists(YouTube youtube, Map<String, Object> params) throws java.io.IOException
    {
        List<Playlist> results = new ArrayList<Playlist>();
        String channelId = "";

        if(params.containsKey("channelId"))
        {
            channelId = params.get("channelId").toString();
        }

        if(channelId == null || channelId.isEmpty())
        {
            Log.e(TAG,  "getPlaylists, channelId is null or empty");
        }
        else
        {
            String part = "";

            if(params.containsKey("part"))
            {
                part = params.get("part").toString();
            }

            if(part == null || part.isEmpty())
            {
                part = "id,snippet,status,contentDetails";
            }

            String fields = "";

            if(params.containsKey("fields"))
            {
                fields = params.get("fields").toString();
            }

            if(fields == null || fields.isEmpty())
            {
                fields = "items(id,snippet,status,contentDetails)";
            }

            int maxResults = 1000;

            if(params.containsKey("maxResults"))
            {
                try
                {
                    maxResults = Integer.parseInt(params.get("maxResults").toString());
                }
                catch(Throwable ignore) {}
            }

            if(maxResults <= 0)
            {
                maxResults = 1000;
            }

            // max value 50 per page
            int pageSize = maxResults;
            if(pageSize > 50)
            {
                pageSize = 50;
            }

            YouTube.Playlists.List playlistsList = youtube.playlists().list(part);
            // The channel id is the only filter set on this request.
            playlistsList.setChannelId(channelId);
            playlistsList.setFields(fields);
            playlistsList.setMaxResults((long) pageSize);
            String pageToken = "";

            do {
                playlistsList.setPageToken(pageToken);
                PlaylistListResponse returnedListResponse = playlistsList.execute();
                results.addAll(returnedListResponse.getItems());

                if(DEBUG) Log.d(TAG, "getPlaylists, channelId: " + channelId + ", part: " + part + ", fields: " + fields + ", response: " + returnedListResponse.toPrettyString());

                pageToken = returnedListResponse.getNextPageToken();

                // For maxResults 75 the first page gives 50, the second brings 100, and the trim
                // leaves 75.
                if(results.size() >= maxResults)
                {
                    results = results.subList(0, maxResults);
                    break;
                }
            } while(pageToken != null);
        }

        return results;
    }

    /**
     * Lists the subscriptions of the channel under "channelId", paging like the other list
     * methods. By default it requests the id and snippet parts, trimmed to each subscription's id,
     * title and subscribed channel id.
     */
    public static List<Subscription> getSubscriptions(YouTube youtube, Map<String, Object> params) throws java.io.IOException
    {
        List<Subscription> results = new ArrayList<Subscription>();
        String channelId = "";

        if(params.containsKey("channelId"))
        {
            channelId = params.get("channelId").toString();
        }

        if(channelId == null || channelId.isEmpty())
        {
            Log.e(TAG,  "getSubscriptions, channelId is null or empty");
        }
        else
        {
            String part = "";

            if(params.containsKey("part"))
            {
                part = params.get("part").toString();
            }

            if(part == null || part.isEmpty())
            {
                part = "id,snippet";
            }

            String fields = "";

            if(params.containsKey("fields"))
            {
                fields = params.get("fields").toString();
            }

            if(fields == null || fields.isEmpty())
            {
                // snippet/resourceId/channelId is the channel being subscribed to, the same
                // resource shape addSubscription inserts.
                fields = "items(id,snippet/title,snippet/resourceId/channelId)";
            }

            int maxResults = 1000;

            if(params.containsKey("maxResults"))
            {
                try
                {
                    maxResults = Integer.parseInt(params.get("maxResults").toString());
                }
                catch(Throwable ignore) {}
            }

            if(maxResults <= 0)
            {
                maxResults = 1000;
            }

            // max value 50 per page
            int pageSize = maxResults;
            if(pageSize > 50)
            {
                pageSize = 50;
            }

            // channelId is required above and is set on this request as its filter.
            YouTube.Subscriptions.List subscriptionsList = youtube.subscriptions().list(part);
            subscriptionsList.setChannelId(channelId);
            subscriptionsList.setFields(fields);
            subscriptionsList.setMaxResults((long) pageSize);
            String pageToken = "";

            do {
                subscriptionsList.setPageToken(pageToken);
                SubscriptionListResponse returnedListResponse = subscriptionsList.execute();
                results.addAll(returnedListResponse.getItems());

                if(DEBUG) Log.d(TAG, "getSubscriptions, channelId: " + channelId + ", part: " + part + ", fields: " + fields + ", response: " + returnedListResponse.toPrettyString());

                pageToken = returnedListResponse.getNextPageToken();

                if(results.size() >= maxResults)
                {
                    results = results.subList(0, maxResults);
                    break;
                }
            } while(pageToken != null);
        }

        return results;
    }

    /**
     * Fetches video resources for the string under "videoId", paging like the other list methods.
     * By default it asks for the id, snippet and statistics parts, trimmed by the field mask to
     * title, channel title, standard thumbnail URL and view count.
     */
    public static List<Video> getVideo(YouTube youtube, Map<String, Object> params) throws java.io.IOException
    {
        List<Video> results = new ArrayList<Video>();
        String videoId = "";

        if(params.containsKey("videoId"))
        {
            videoId = params.get("videoId").toString();
        }

        if(videoId == null || videoId.isEmpty())
        {
            Log.e(TAG,  "getVideo, videoId is null or empty");
        }
        else
        {
            String part = "";

            if(params.containsKey("part"))
            {
                part = params.get("part").toString();
            }

            if(part == null || part.isEmpty())
            {
                part = "id,snippet,statistics";
            }

            String fields = "";

            if(params.containsKey("fields"))
            {
                fields = params.get("fields").toString();
            }

            if(fields == null || fields.isEmpty())
            {
                fields = "items(id,snippet/title,snippet/channelTitle,snippet/thumbnails/standard/url,statistics/viewCount)";
            }

            int maxResults = 1000;

            if(params.containsKey("maxResults"))
            {
                try
                {
                    maxResults = Integer.parseInt(params.get("maxResults").toString());
                }
                catch(Throwable ignore) {}
            }

            if(maxResults <= 0)
            {
                maxResults = 1000;
            }

            // max value 50 per page
            int pageSize = maxResults;
            if(pageSize > 50)
            {
                pageSize = 50;
            }

            YouTube.Videos.List videosList = youtube.videos().list(part);
            // The value is sent as given; unlike getAudiences, no watch URI is stripped.
            videosList.setId(videoId);
            videosList.setFields(fields);
            videosList.setMaxResults((long) pageSize);
            String pageToken = "";

            do {
                videosList.setPageToken(pageToken);
                VideoListResponse returnedListResponse = videosList.execute();
                results.addAll(returnedListResponse.getItems());

                if(DEBUG) Log.d(TAG, "getVideo, id: " + videoId + ", part: " + part + ", fields: " + fields + ", response: " + returnedListResponse.toPrettyString());

                pageToken = returnedListResponse.getNextPageToken();

                if(results.size() >= maxResults)
                {
                    results = results.subList(0, maxResults);
                    break;
                }
            } while(pageToken != null);
        }

        return results;
    }

    /**
     * Searches one channel for playlists. The value under "key" is set on the request with setKey,
     * and both key and channelId are required. Key is checked first; a missing one logs an error
     * naming it and yields an empty list without any request.
     */
    public static List<SearchResult> searchPlaylists(YouTube youtube, Map<String, Object> params) throws java.io.IOException
    {
        List<SearchResult> results = new ArrayList<SearchResult>();
        String key = "";

        if(params.containsKey("key"))
        {
            key = params.get("key").toString();
        }

        if(key == null || key.isEmpty())
        {
            Log.e(TAG,  "searchPlaylists, key is null or empty");
        }
        else
        {
            String channelId = "";

            if(params.containsKey("channelId"))
            {
                channelId = params.get("channelId").toString();
            }

            // Reached only with a non-empty key, so this error means the key was present but the
            // channel was not.
            if(channelId == null || channelId.isEmpty())
            {
                Log.e(TAG,  "searchPlaylists, channelId is null or empty");
            }
            else
            {
                String part = "";

                if(params.containsKey("part"))
                {
                    part = params.get("part").toString();
                }

                if(part == null || part.isEmpty())
                {
                    part = "id,snippet";
                }

                String fields = "";

                if(params.containsKey("fields"))
                {
                    fields = params.get("fields").toString();
                }

                if(fields == null || fields.isEmpty())
                {
                    fields = "items(id/kind,id/playlistId,snippet/title,snippet/thumbnails/default/url)";
                }

                int maxResults = 1000;

                if(params.containsKey("maxResults"))
                {
                    try
                    {
                        maxResults = Integer.parseInt(params.get("maxResults").toString());
                    }
                    catch(Throwable ignore) {}
                }

                if(maxResults <= 0)
                {
                    maxResults = 1000;
                }

                // max value 50 per page
                int pageSize = maxResults;
                if(pageSize > 50)
                {
                    pageSize = 50;
                }

                YouTube.Search.List searchList = youtube.search().list(part);
                searchList.setKey(key);
                searchList.setChannelId(channelId);
                // setType limits the results to playlists, and the default field mask reads
                // id/playlistId to match.
                searchList.setType("playlist");
                searchList.setFields(fields);
                searchList.setMaxResults((long) pageSize);
                String pageToken = "";

                do
                {
                    searchList.setPageToken(pageToken);
                    SearchListResponse returnedListResponse = searchList.execute();
                    results.addAll(returnedListResponse.getItems());

                    if(DEBUG) Log.d(TAG, "searchPlaylists, channelId: " + channelId + ", part: " + part + ", fields: " + fields + ", response: " + returnedListResponse.toPrettyString());

                    pageToken = returnedListResponse.getNextPageToken();

                    if(results.size() >= maxResults)
                    {
                        results = results.subList(0, maxResults);
                        break;
                    }
                } while(pageToken != null);
            }
        }

        return results;
    }

    /**
     * Searches one channel for videos with the same key and channelId rules as searchPlaylists,
     * plus an optional "eventType" filter. Results are capped and paged like the other list
     * methods.
     */
    public static List<SearchResult> searchVideos(YouTube youtube, Map<String, Object> params) throws java.io.IOException
    {
        List<SearchResult> results = new ArrayList<SearchResult>();
        String key = "";

        if(params.containsKey("key"))
        {
            key = params.get("key").toString();
        }

        if(key == null || key.isEmpty())
        {
            Log.e(TAG,  "searchVideos, key is null or empty");
        }
        else
        {
            String channelId = "";

            if(params.containsKey("channelId"))
            {
                channelId = params.get("channelId").toString();
            }

            if(channelId == null || channelId.isEmpty())
            {
                Log.e(TAG,  "searchVideos, channelId is null or empty");
            }
            else
            {
                String part = "";

                if(params.containsKey("part"))
                {
                    part = params.get("part").toString();
                }

                if(part == null || part.isEmpty())
                {
                    part = "id,snippet";
                }

                String fields = "";

                if(params.containsKey("fields"))
                {
                    fields = params.get("fields").toString();
                }

                if(fields == null || fields.isEmpty())
                {
                    fields = "items(id/kind,id/videoId,snippet/title,snippet/thumbnails/default/url)";
                }

                int maxResults = 1000;

                if(params.containsKey("maxResults"))
                {
                    try
                    {
                        maxResults = Integer.parseInt(params.get("maxResults").toString());
                    }
                    catch(Throwable ignore) {}
                }

                if(maxResults <= 0)
                {
                    maxResults = 1000;
                }

                // eventType is optional; when the key is absent, an empty string is sent with the
                // request.
                String eventType = "";

                if(params.containsKey("eventType"))
                {
                    eventType = params.get("eventType").toString();
                }
                if(eventType == null)
                {
                    eventType = "";
                }

                // max value 50 per page
                int pageSize = maxResults;
                if(pageSize > 50)
                {
                    pageSize = 50;
                }

                YouTube.Search.List searchList = youtube.search().list(part);
                searchList.setKey(key);
                searchList.setChannelId(channelId);
                searchList.setType("video");
                // The event type is set on every request, including the empty string when none was
                // given.
                searchList.setEventType(eventType);
                searchList.setFields(fields);
                searchList.setMaxResults((long) pageSize);
                String pageToken = "";

                do {
                    searchList.setPageToken(pageToken);
                    SearchListResponse searchResponse = searchList.execute();
                    results.addAll(searchResponse.getItems());

                    if (DEBUG) Log.d(TAG, "searchVideos, channelId: " + channelId + ", eventType: " + eventType + ", part: " + part + ", fields: " + fields + ", response: " + searchResponse.toPrettyString());

                    pageToken = searchResponse.getNextPageToken();

                    if(results.size() >= maxResults)
                    {
                        results = results.subList(0, maxResults);
                        break;
                    }
                } while(pageToken != null);
            }
        }

        return results;
    }

    /**
     * Switches a broadcast to live after a 10-second pause, then rewrites the video with the
     * default parameters (public, category 20). An interrupted sleep is logged and the transition
     * still goes ahead. A failed transition throws, while a failed metadata update is only logged,
     * so callers see errors from the transition alone.
     */
    public static void startEvent(YouTube youtube, String videoId) throws java.io.IOException
    {
        // Wait before switching the broadcast to live
        try
        {
            Thread.sleep(10000);
        }
        catch(InterruptedException e)
        {
            if(DEBUG) Log.e(TAG, "startEvent: " + e.toString());
        }

        // The same videoId is passed as the broadcast id here and as the video id to updateVideo.
        YouTube.LiveBroadcasts.Transition liveBroadcastStart = youtube.liveBroadcasts().transition("live", videoId, "status");
        liveBroadcastStart.execute();

        try
        {
            // The shared map is passed directly; updateVideo only reads its entries.
            Map<String, Object> parameters = getDefaultParameters();
            updateVideo(youtube, videoId, parameters);
        }
        catch(Throwable t)
        {
            if(DEBUG) Log.e(TAG, "startEvent, updateVideo: " + t.toString());
        }
    }

    /**
     * Completes a broadcast, then makes up to two attempts to set the video public, category 20
     * and embeddable. The complete transition runs once, and its failure throws before any update.
     * Each attempt waits one second first; a success stops the loop, and an interrupted wait
     * abandons the remaining attempts.
     */
    public static void endEvent(YouTube youtube, String videoId) throws java.io.IOException
    {
        final int tryCount = 2;
        int t = tryCount;

        YouTube.LiveBroadcasts.Transition liveBroadcastEnd = youtube.liveBroadcasts().transition("complete", videoId, "status");
        liveBroadcastEnd.execute();

        // t-- > 0 tests first, then decrements: with tryCount 2 the body runs with t = 1 and then
        // t = 0, which is the count the error log shows.
        while(t-- > 0)
        {
            try
            {
                // Wait a moment before each update attempt
                Thread.sleep(1000);

                try
                {
                    Map<String, Object> parameters = new HashMap<String, Object>(getDefaultParameters());
                    // This is a copy of the shared default map, so the put below does not change
                    // the defaults used by startEvent or updateVideo with null parameters.
                    parameters.put("embeddable", "true"); // Allow embedding after the broadcast ends
                    updateVideo(youtube, videoId, parameters);

                    // Update succeeded
                    break;
                }
                catch(Throwable t2)
                {
                    if(DEBUG) Log.e(TAG, "endEvent tryCount: " + t+ ", updateVideo: " + t2.toString());
                }
            }
            catch(InterruptedException e)
            {
                if(DEBUG) Log.e(TAG, "endEvent: " + e.toString());
                // Breaks rather than retrying, so an interrupt ends the method without a further
                // update.
                break;
            }
        }
    }

    /**
     * Calls subscriptions().delete with the string under "channelId" as its id argument, returning
     * true once execute() returns. A missing or empty value logs an error and returns false
     * without a request; an API failure throws instead of returning false.
     */
    public static boolean deleteSubscription(YouTube youtube, Map<String, Object> params) throws java.io.IOException
    {
        boolean result = false;
        String channelId = "";

        if(params.containsKey("channelId"))
        {
            channelId = params.get("channelId").toString();
        }

        if(channelId == null || channelId.isEmpty())
        {
            Log.e(TAG,  "deleteSubscription, channelId is null or empty");
        }
        else
        {
            YouTube.Subscriptions.Delete subscriptionDelete = youtube.subscriptions().delete(channelId);
            subscriptionDelete.execute();
            if(DEBUG) Log.d(TAG, "deleteSubscription, channelId: " + channelId);
            result = true;
        }

        return result;
    }

    /**
     * Reads the video's snippet and status, merges the recognised entries of parameters over them,
     * and writes both parts back in one videos.update call; a null map means the shared defaults.
     * The recognised keys are title, description, embeddable, privacyStatus, categoryId, addTags
     * and removeTags, and any other key is ignored. If no video matches the id, it logs and
     * returns without writing.
     */
    public static void updateVideo(YouTube youtube, String videoId, Map<String, Object> parameters) throws java.io.IOException
    {
        if (parameters == null)
        {
            parameters = getDefaultParameters();
        }

        // Retrieve the video resource.
        YouTube.Videos.List listVideosRequest = youtube.videos()
                .list("snippet,status");
        // The snippet and status parts are requested. When the returned video carries no status, privacy
        // falls back to "public" and embeddable to false, and the update writes those values back.
        listVideosRequest.setId(videoId);
        VideoListResponse listResponse = listVideosRequest.execute();

        // Since the API request specified a unique video ID, the response
        // contains exactly one video resource. If the response does not
        // contain a video, then the specified video ID was not found.
        List<Video> videoList = listResponse.getItems();
        if (videoList.isEmpty())
        {
            if(DEBUG) Log.i(TAG, "updateVideo, Can't find a video with ID: " + videoId);
            return;
        }
        // Only the first item is used; the request asks for a single id.
        Video video = videoList.get(0);
        VideoSnippet videoSnippet = video.getSnippet();

        // These locals start from the server's values and are overwritten by the loop; all of them
        // are written back at the end, so every one is sent whether changed or not.
        String existTitle = videoSnippet.getTitle();
        String existDescription = videoSnippet.getDescription();
        String existPrivacyStatus = "public"; // private, public, unlisted
        boolean existEmbeddable = false;
        VideoStatus videoStatus = video.getStatus();

        // A missing status is replaced by a fresh object, so the merged privacy and embeddable
        // values still have somewhere to go.
        if(videoStatus == null)
        {
            videoStatus = new VideoStatus();
        }
        else
        {
            existPrivacyStatus = videoStatus.getPrivacyStatus();
            if(DEBUG) Log.w(TAG, "updateVideo, existPrivacyStatus: " + existPrivacyStatus);

            existEmbeddable = videoStatus.getEmbeddable();
            if(DEBUG) Log.w(TAG, "updateVideo, existEmbeddable: " + existEmbeddable);
        }

        String existCategoryId = videoSnippet.getCategoryId();
        if(DEBUG) Log.w(TAG, "updateVideo, existCategoryId: " + existCategoryId);

        String key;
        String value;

        // Entries are applied in the map's iteration order; for a HashMap that order is
        // unspecified, so a tag named in both addTags and removeTags may end up present or absent.
        for (Map.Entry<String, Object> entry : parameters.entrySet())
        {
            key = entry.getKey();
            // Each value is cast to String, so a value of any other type makes this line throw
            // ClassCastException.
            value = (String)entry.getValue();

            if(key.equals("title"))
            {
                if(value == null || value.isEmpty())
                {
                    // Keep exist value
                }
                else
                {
                    existTitle = value;
                    if(DEBUG) Log.w(TAG, "updateVideo, title: " + existTitle);
                }
            }
            else if(key.equals("description"))
            {
                if(value == null || value.isEmpty())
                {
                    // Keep exist value
                }
                else
                {
                    existDescription = value;
                    if(DEBUG) Log.w(TAG, "updateVideo, description: " + existDescription);
                }
            }
            else if(key.equals("embeddable"))
            {
                if(value == null || value.isEmpty())
                {
                    // Keep exist value
                }
                else
                {
                    // "true" and "false" match case-insensitively, "1" and "0" exactly; any other
                    // text, such as "yes", leaves the earlier value in place, though it is still
                    // logged.
                    if(value.contentEquals("1") || value.toLowerCase().contentEquals("true"))
                    {
                        existEmbeddable = true;
                    }
                    else if(value.contentEquals("0") || value.toLowerCase().contentEquals("false"))
                    {
                        existEmbeddable = false;
                    }

                    if(DEBUG) Log.w(TAG, "updateVideo, embeddable: " + existEmbeddable);
                }
            }
            else if(key.equals("privacyStatus"))
            {
                if(value == null || value.isEmpty())
                {
                    // Keep exist value
                }
                else
                {
                    existPrivacyStatus = value;
                    if(DEBUG) Log.w(TAG, "updateVideo, privacyStatus: " + existPrivacyStatus);
                }
            }
            else if(key.equals("categoryId"))
            {
                if(value == null || value.isEmpty())
                {
                    // Keep exist value
                }
                else
                {
                    existCategoryId = value;
                    if(DEBUG) Log.w(TAG, "updateVideo, categoryId: " + existCategoryId);
                }
            }
            else if(key.equals("addTags"))
            {
                // Tags are edited on the snippet itself, so the list set below is the one the
                // update sends.
                List<String> existTags = videoSnippet.getTags();

                if(existTags == null)
                {
                    existTags = new ArrayList<String>(0);
                }
                else
                {
                    if(DEBUG) Log.w(TAG, "updateVideo, addTags, existTags: " + existTags);
                }

                // Splitting "b,c,,c" gives b, c, an empty string and c. Empties are skipped, and
                // each tag is compared with the growing list, so existing tags [a, b] become [a,
                // b, c].
                String addedTags[] = value.split(",");
                boolean encounterEqual;
                String addedTag;

                for(int index = 0; index < addedTags.length; ++index)
                {
                    addedTag = addedTags[index];

                    if(addedTag != null && !addedTag.isEmpty())
                    {
                        encounterEqual = false;

                        for(int index2 = 0; index2 < existTags.size(); ++index2)
                        {
                            if(addedTag.contentEquals(existTags.get(index2)))
                            {
                                encounterEqual = true;
                                break;
                            }
                        }

                        if(!encounterEqual)
                        {
                            if(DEBUG) Log.w(TAG, "updateVideo, addTag: " + addedTag);
                            existTags.add(addedTag);
                        }
                    }
                }

                videoSnippet.setTags(existTags);
            }
            else if(key.equals("removeTags"))
            {
                // With no existing tags, removeTags changes nothing and the snippet's tags stay
                // null.
                List<String> existTags = videoSnippet.getTags();

                if(existTags != null)
                {
                    if(DEBUG) Log.w(TAG, "updateVideo, removeTags, existTags: " + existTags);

                    // Matching is exact and case-sensitive via contentEquals, so removing "A"
                    // leaves a stored "a".
                    String removedTags[] = value.split(",");
                    boolean encounterEqual;
                    String removedTag;

                    for(int index = 0; index < removedTags.length; ++index)
                    {
                        removedTag = removedTags[index];

                        if(removedTag != null && !removedTag.isEmpty())
                        {
                            encounterEqual = false;

                            for(int index2 = 0; index2 < existTags.size(); ++index2)
                            {
                                if(removedTag.contentEquals(existTags.get(index2)))
                                {
                                    encounterEqual = true;
                                    break;
                                }
                            }

                            if(encounterEqual)
                            {
                                if(DEBUG) Log.w(TAG, "updateVideo, removeTag: " + removedTag);
                                // List.remove(Object) drops only the first equal entry, so a tag
                                // stored twice keeps one copy.
                                existTags.remove(removedTag);
                            }
                        }
                    }

                    videoSnippet.setTags(existTags);
                }
            }
        }

        // The merged scalars are copied onto the fetched snippet, which already holds any tag
        // edits and the fields this method does not touch.
        videoSnippet.setTitle(existTitle);
        videoSnippet.setDescription(existDescription);
        videoSnippet.setCategoryId(existCategoryId);

        video.setSnippet(videoSnippet);

        // Privacy and embeddable are always set, so a video with no status before gets "public"
        // and false unless parameters said otherwise.
        videoStatus.setPrivacyStatus(existPrivacyStatus);
        videoStatus.setEmbeddable(existEmbeddable);
        video.setStatus(videoStatus);

        // Update the video resource by calling the videos.update() method.
        YouTube.Videos.Update updateVideosRequest = youtube.videos()
                .update("snippet,status", video);
        // The server's response, not the local video, is what the debug logs below print.
        Video response = updateVideosRequest.execute();

        if(DEBUG) Log.w(TAG, "updateVideo, response, title: " + response.getSnippet().getTitle());
        if(DEBUG) Log.w(TAG, "updateVideo, response, description: " + response.getSnippet().getDescription());
        if(DEBUG) Log.w(TAG, "updateVideo, response, categoryId: " + response.getSnippet().getCategoryId());
        if(DEBUG) Log.w(TAG, "updateVideo, response, tags: " + response.getSnippet().getTags());
        if(DEBUG) Log.w(TAG, "updateVideo, response, privacyStatus: " + response.getStatus().getPrivacyStatus());
        if(DEBUG) Log.w(TAG, "updateVideo, response, embeddable: " + response.getStatus().getEmbeddable());
    }
}
