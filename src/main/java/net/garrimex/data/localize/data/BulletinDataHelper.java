/*
 * Fetches bulletins from the server, keeps only those inside their effective time window that have
 * a title or content, and records which bulletin IDs have already been shown. Overlapping fetch
 * calls are coalesced: callbacks queue under fetchLock, only the first call sends a request, and
 * the response is delivered to every queued callback. The popup path narrows the fetched list to
 * IDs not yet stored and stores them at once. markBulletinsAsRead reports unseen IDs to the server
 * and stores them only after that request succeeds. Shown IDs are kept as a JSON array string in
 * SpUtil, under a key specific to the app and the device.
 */
package net.garrimex.data.localize.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.garrimex.common.ApiEndpoints;
import net.garrimex.common.AppInfo2;
import net.garrimex.common.ConfigDefaults;
import net.garrimex.common.SessionState;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.http.util.interceptor.signing.ServerClock;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.model.init.AnnouncementEntity;
import net.garrimex.utils.GarriMexLog;
import net.garrimex.utils.ListUtil;
import net.garrimex.utils.SpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public enum BulletinDataHelper {
    INSTANCE;

    /**
     * Combined with the app ID and device ID in readIdsStorageKey, so each app and device pair
     * keeps its own record of shown bulletins.
     */
    private static final String READ_IDS_STORAGE_PREFIX = "announcement_shown_";

    /**
     * Guards both pendingCallbacks and fetchInFlight, and both are always changed together under
     * this lock.
     */
    private final Object fetchLock = new Object();

    private final ArrayList<BulletinDataCallback> pendingCallbacks = new ArrayList<>();

    /**
     * True from the moment a request is sent until its response drains the queue or
     * cancelInFlightFetch clears it.
     */
    private boolean fetchInFlight;

    /**
     * Fetching is skipped only when both configuration flags are false.
     */
    public static boolean avoidFetchingBulletinList() {
        return !ConfigDefaults.HelpCenterSettings.showTaskCenter && !ConfigDefaults.FeedbackSettings.showFeedbackAgain;
    }

    /**
     * Storing the unread IDs happens inside takeUnreadBulletinsForPopup, so a second call after
     * the first succeeds returns only bulletins that arrived in between.
     */
    public void fetchUnreadBulletinsForPopup(final BulletinDataCallback callback) {
        if (callback == null) {
            return;
        }
        fetchValidBulletins(new BulletinDataCallback() {
            @Override
            public void onSuccess(List<AnnouncementEntity> bulletins) {
                callback.onSuccess(takeUnreadBulletinsForPopup(bulletins));
            }

            @Override
            public void onFailure(String message, int code, String detail) {
                callback.onFailure(message, code, detail);
            }
        });
    }

    /**
     * A null callback is ignored. When fetching is disabled, the callback receives an empty list
     * synchronously on the caller's thread.
     */
    public void fetchValidBulletins(BulletinDataCallback callback) {
        if (callback == null) {
            return;
        }

        if (avoidFetchingBulletinList()) {
            callback.onSuccess(new ArrayList<AnnouncementEntity>());
            return;
        }

        synchronized (fetchLock) {
            // The callback is queued before the in-flight check, so a caller that arrives during
            // an active request is served by that request's response.
            pendingCallbacks.add(callback);
            if (fetchInFlight) {
                return;
            }
            fetchInFlight = true;
        }

        // The request is issued outside the lock, so callers queuing meanwhile never wait on
        // network work.
        GarriMexRequest.getInstance().requestPostByJson(ApiEndpoints.bulletinListPath, new JSONObject(), new ReqCallback<String>() {
            @Override
            public void onAsyncReqSuccess(String response) {
                List<AnnouncementEntity> validBulletins;
                try {
                    validBulletins = parseValidBulletinsFromResponse(response);
                } catch (Exception e) {
                    GarriMexLog.e("Failed to parse bulletin list: " + e.getMessage());
                    // A parse failure is reported to every queued callback with code -1 and the
                    // exception message as the detail.
                    drainCallbacksWithFailure("Failed to parse bulletin list", -1, e.getMessage());
                    return;
                }
                drainCallbacksWithSuccess(validBulletins);
            }

            @Override
            public void onAsyncFailure(String errorMessage, int errorCode, String errorDetail) {
                GarriMexLog.e("Bulletin list request failed: " + errorDetail);
                drainCallbacksWithFailure(errorMessage, errorCode, errorDetail);
            }
        });
    }

    /**
     * Dropped callbacks are never invoked, and the next fetchValidBulletins call sends a new
     * request.
     */
    public void cancelInFlightFetch() {
        synchronized (fetchLock) {
            fetchInFlight = false;
            pendingCallbacks.clear();
        }
    }

    /**
     * The queue is copied and cleared under the lock, and the callbacks run outside it. A callback
     * can therefore call fetchValidBulletins again and start a new request without deadlock. Every
     * callback receives the same list instance.
     */
    private void drainCallbacksWithSuccess(List<AnnouncementEntity> bulletins) {
        ArrayList<BulletinDataCallback> copy;
        synchronized (fetchLock) {
            copy = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            fetchInFlight = false;
        }
        List<AnnouncementEntity> payload = bulletins != null ? bulletins : new ArrayList<>();
        for (BulletinDataCallback cb : copy) {
            if (cb != null) {
                cb.onSuccess(payload);
            }
        }
    }

    private void drainCallbacksWithFailure(String errorMessage, int errorCode, String errorDetail) {
        ArrayList<BulletinDataCallback> copy;
        synchronized (fetchLock) {
            copy = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            fetchInFlight = false;
        }
        for (BulletinDataCallback cb : copy) {
            if (cb != null) {
                cb.onFailure(errorMessage, errorCode, errorDetail);
            }
        }
    }

    /**
     * Does nothing while showFeedbackAgain is on. Otherwise it sends only the IDs that are
     * non-empty and not yet stored. For example, with {a} stored and bulletins a, b and one with
     * an empty ID, only [b] is sent.
     */
    public void markBulletinsAsRead(List<AnnouncementEntity> bulletins) {
        if (ConfigDefaults.FeedbackSettings.showFeedbackAgain) {
            return;
        }
        if (ListUtil.isListEmpty(bulletins)) {
            return;
        }

        final Set<String> shownIds = getPersistedShownBulletinIds();
        List<String> newIds = new ArrayList<>();
        for (AnnouncementEntity b : bulletins) {
            if (b != null && !TextUtils.isEmpty(b.getId()) && !shownIds.contains(b.getId())) {
                newIds.add(b.getId());
            }
        }
        if (newIds.isEmpty()) {
            return;
        }

        final List<String> bulletinIds = newIds;

        JSONObject requestBody = new JSONObject();
        JsonHelper.put(requestBody, "bulletinIds", JsonHelper.wrap(bulletinIds));

        GarriMexRequest.getInstance().requestPostByJson(ApiEndpoints.bulletinViewPath, requestBody, new ReqCallback<String>() {
            @Override
            public void onAsyncReqSuccess(String response) {
                // Storage is reread when the response arrives, so IDs stored by other paths in the
                // meantime are kept when the merged set is written back.
                Set<String> merged = getPersistedShownBulletinIds();
                merged.addAll(bulletinIds);
                persistShownBulletinIds(merged);
            }

            @Override
            public void onAsyncFailure(String errorMessage, int errorCode, String errorDetail) {
                GarriMexLog.e("Bulletin view request failed: " + errorDetail);
            }
        });
    }

    /**
     * Each item is tested against the server-synchronised clock from ServerClock. Start and end
     * times are read from several alias keys, with 0 when none is present. Items outside their
     * window are dropped, as are items with neither content nor title. An item with an empty ID is
     * still kept here, but the popup and mark-as-read paths skip it.
     */
    public List<AnnouncementEntity> parseValidBulletinsFromResponse(String response) {
        List<AnnouncementEntity> validBulletins = new ArrayList<>();
        JSONArray bulletinArray = parseResponseArray(response);
        if (bulletinArray == null || bulletinArray.length() == 0) {
            return validBulletins;
        }

        long normalizedServerUtcMs = ServerClock.getServerTimeMillis();
        for (int i = 0; i < bulletinArray.length(); i++) {
            JSONObject item = JsonHelper.getJsonObject(bulletinArray, i);
            if (item == null) {
                continue;
            }

            // For example, {"startAt":1000,"endAt":5000} with a server time of 3000 falls inside
            // the window and is kept, while a server time of 6000 drops it.
            long effectiveStartTime = firstLong(item, 0L, "effectiveStartTime", "startTime", "startAt");
            long effectiveEndTime = firstLong(item, 0L, "effectiveEndTime", "endTime", "endAt", "expireAt");
            boolean fallsInEffectiveWindow = isInEffectiveRange(
                    normalizedServerUtcMs,
                    effectiveStartTime,
                    effectiveEndTime
            );
            if (!fallsInEffectiveWindow) {
                continue;
            }

            AnnouncementEntity bulletin = new AnnouncementEntity();
            bulletin.setId(firstString(item, "id", "announcementId"));
            bulletin.setTitle(firstString(item, "title", "name"));
            bulletin.setContent(firstString(item, "content", "description", "text"));

            if (TextUtils.isEmpty(bulletin.getContent()) && TextUtils.isEmpty(bulletin.getTitle())) {
                continue;
            }

            validBulletins.add(bulletin);
        }
        return validBulletins;
    }

    /**
     * The IDs of the returned bulletins are stored straight away, before any display or server
     * report. Storage is written only when at least one unread bulletin was found. Entries with a
     * null or empty ID are never returned.
     */
    public List<AnnouncementEntity> takeUnreadBulletinsForPopup(List<AnnouncementEntity> fetchedBulletins) {
        if (ListUtil.isListEmpty(fetchedBulletins)) {
            return new ArrayList<>();
        }

        Set<String> shownIds = getPersistedShownBulletinIds();

        List<AnnouncementEntity> unreadBulletins = new ArrayList<>();
        Set<String> newShownIds = new HashSet<>(shownIds);
        for (AnnouncementEntity bulletin : fetchedBulletins) {
            if (bulletin == null || TextUtils.isEmpty(bulletin.getId())) {
                continue;
            }
            if (!shownIds.contains(bulletin.getId())) {
                unreadBulletins.add(bulletin);
                newShownIds.add(bulletin.getId());
            }
        }
        if (!unreadBulletins.isEmpty()) {
            persistShownBulletinIds(newShownIds);
        }
        return unreadBulletins;
    }

    /**
     * Returns the value of the first key whose string is non-empty, or an empty string when no key
     * has one.
     */
    private String firstString(JSONObject object, String... keys) {
        for (String key : keys) {
            String value = JsonHelper.optString(object, key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * Long.MIN_VALUE marks a key that is absent or not numeric, so a later alias is tried. A key
     * that is present with value 0 still wins. For example, {"endTime":0,"expireAt":9} gives 0.
     */
    private long firstLong(JSONObject object, long fallback, String... keys) {
        for (String key : keys) {
            long value = object.optLong(key, Long.MIN_VALUE);
            if (value != Long.MIN_VALUE) {
                return value;
            }
        }
        return fallback;
    }

    /**
     * Accepts several response shapes, checked in this order: a top-level array, a non-empty
     * "data" array, "data.list", "data.items", a root "list", and then a root "items". Any parse
     * error, or a missing array, yields an empty array.
     */
    private JSONArray parseResponseArray(String response) {
        try {
            if (TextUtils.isEmpty(response)) {
                return new JSONArray();
            }

            String trimmed = response.trim();
            if (trimmed.startsWith("[")) {
                return new JSONArray(response);
            }

            JSONObject root = new JSONObject(response);

            JSONArray dataArray = JsonHelper.getJsonArray(root, "data");
            if (dataArray != null && dataArray.length() > 0) {
                return dataArray;
            }
            JSONObject dataObject = JsonHelper.getJsonObject(root, "data");
            if (dataObject != null) {
                JSONArray listFromData = JsonHelper.getJsonArray(dataObject, "list");
                if (listFromData != null && listFromData.length() > 0) {
                    return listFromData;
                }
                JSONArray itemsFromData = JsonHelper.getJsonArray(dataObject, "items");
                if (itemsFromData != null && itemsFromData.length() > 0) {
                    return itemsFromData;
                }
            }

            JSONArray listArray = JsonHelper.getJsonArray(root, "list");
            if (listArray != null && listArray.length() > 0) {
                return listArray;
            }

            JSONArray itemsArray = JsonHelper.getJsonArray(root, "items");
            return itemsArray != null ? itemsArray : new JSONArray();
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * Both bounds are inclusive. For example, a start of 1000, an end of 5000 and a time of 5000
     * counts as inside the window.
     */
    private boolean isInEffectiveRange(long normalizedServerUtcMs, long effectiveStartTime, long effectiveEndTime) {
        // A zero start or end time leaves that side of the range open.
        if (effectiveStartTime == 0 && effectiveEndTime == 0) {
            return true;
        }
        if (effectiveStartTime == 0) {
            return normalizedServerUtcMs <= effectiveEndTime;
        }
        if (effectiveEndTime == 0) {
            return normalizedServerUtcMs >= effectiveStartTime;
        }
        return normalizedServerUtcMs >= effectiveStartTime && normalizedServerUtcMs <= effectiveEndTime;
    }

    /**
     * Shown IDs are normally stored as a JSON array string. If parsing fails, the raw value is
     * split on commas instead, so "a, b,," gives {a, b}.
     */
    private Set<String> getPersistedShownBulletinIds() {
        String raw = SpUtil.getInstance().getString(readIdsStorageKey(), "");
        Set<String> ids = new HashSet<>();
        if (TextUtils.isEmpty(raw)) {
            return ids;
        }
        try {
            ids.addAll(JsonHelper.toJavaList(raw, String.class));
        } catch (Exception e) {
            GarriMexLog.e("Failed to parse shown bulletin IDs: " + e.getMessage());
            for (String id : raw.split(",")) {
                if (!TextUtils.isEmpty(id.trim())) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    /**
     * A write failure is only logged, so the same bulletins may be treated as unread on a later
     * fetch.
     */
    private void persistShownBulletinIds(Set<String> ids) {
        try {
            JSONArray array = JsonHelper.wrap(ids);
            SpUtil.getInstance().put(readIdsStorageKey(), array.toString());
        } catch (Exception e) {
            GarriMexLog.e("Failed to save shown bulletin IDs: " + e.getMessage());
        }
    }

    private String readIdsStorageKey() {
        return READ_IDS_STORAGE_PREFIX + AppInfo2.appId + "_" + SessionState.deviceId;
    }

    public interface BulletinDataCallback {
        void onSuccess(List<AnnouncementEntity> bulletins);

        void onFailure(String errorMessage, int errorCode, String errorDetail);
    }
}
