package com.privotix.unityplugin;

import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.privotix.unityplugin.ShareYouTube.OnCreateBroadCastCallback.Broadcast;
import com.privotix.unityplugin.ShareYouTube.OnCreateBroadCastCallback.LiveStream;

/**
 * One live event: a YouTube broadcast and the RTMP address ("ingestion address/stream name") that
 * its bound stream takes.
 */
public class EventData {
    private static final String WATCH_URI = "https://www.youtube.com/watch?v=";

    private LiveBroadcast mEvent;
    private String mIngestionAddress;
    private Broadcast mBroadcast;
    private LiveStream mLiveStream;

    public EventData() {
    }

    /** A broadcast just created, with the stream created for it. */
    public EventData(Broadcast broadcast, LiveStream liveStream) {
        mBroadcast = broadcast;
        mLiveStream = liveStream;
        setEvent(broadcast.resource);
        IngestionInfo info = liveStream.resource.getCdn().getIngestionInfo();
        setIngestionAddress(info.getIngestionAddress() + "/" + info.getStreamName());
    }

    public void setEvent(LiveBroadcast event) {
        mEvent = event;
    }

    public void setIngestionAddress(String ingestionAddress) {
        mIngestionAddress = ingestionAddress;
    }

    Broadcast getBroadcast() {
        return mBroadcast;
    }

    LiveStream getLiveStream() {
        return mLiveStream;
    }

    public String getId() {
        return mEvent.getId();
    }

    public String getTitle() {
        return mEvent.getSnippet().getTitle();
    }

    public String getThumbUri() {
        ThumbnailDetails thumbnails = mEvent.getSnippet().getThumbnails();
        return thumbnails != null && thumbnails.getDefault() != null ? thumbnails.getDefault().getUrl() : "";
    }

    public String getIngestionAddress() {
        return mIngestionAddress;
    }

    public String getWatchUri() {
        return WATCH_URI + mEvent.getId();
    }
}
