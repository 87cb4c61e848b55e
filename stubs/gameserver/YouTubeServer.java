// Stand-in for YouTube's Data API v3 servers, which a run cannot reach: an HTTP server on a
// loopback port that answers the endpoints the app calls (liveBroadcasts insert/list/bind/
// transition, liveStreams insert/list, videos list/update, subscriptions insert/list/delete,
// search list, captions list) from what it is sent, keeping broadcasts, streams and subscriptions
// in memory. The caller's account comes from the bearer token that the phone's sign-in stand-in
// issues ("stand-in." + Base64url of the account name); search takes an API key instead. Each
// request prints as "YOUTUBE <method> <path>?<query>". The app reaches it through the
// youtube.root.url setting (see url()).
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class YouTubeServer implements AutoCloseable {
    private static final String TOKEN_PREFIX = "stand-in.";

    private final HttpServer server;
    private final Map<String, JsonObject> broadcasts = new LinkedHashMap<>();
    private final Map<String, JsonObject> streams = new LinkedHashMap<>();
    private final Map<String, JsonObject> subscriptions = new LinkedHashMap<>();
    /** Each request as printed, in order. */
    public final List<String> requests = new ArrayList<>();

    /** Port 0 takes a free port. */
    public YouTubeServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/youtube/v3/", this::handle);
        server.start();
    }

    /** The API's root URL here, for the youtube.root.url setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The bearer token for an account, as the phone's sign-in stand-in issues it. */
    public static String tokenFor(String account) {
        return TOKEN_PREFIX + Base64.getUrlEncoder().encodeToString(account.getBytes(StandardCharsets.UTF_8));
    }

    /** The channel id of an account. */
    public static String channelOf(String account) {
        return "UC" + Integer.toHexString(account.hashCode());
    }

    private static final class Failure extends Exception {
        final int code;

        Failure(int code, String reason, String message) {
            super(reason + ": " + message);
            this.code = code;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String resource = exchange.getRequestURI().getPath().substring("/youtube/v3/".length());
        String method = exchange.getRequestMethod();
        String request = method + " " + resource + (query == null ? "" : "?" + query);
        System.out.println("YOUTUBE " + request);
        requests.add(request);
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        JsonObject answer;
        try {
            answer = answer(method + " " + resource, params, body.isEmpty() ? null : JsonParser.parseString(body).getAsJsonObject(),
                    exchange.getRequestHeaders().getFirst("Authorization"));
            if (answer == null) {
                code = 204;
            }
        } catch (Failure e) {
            code = e.code;
            answer = error(e.code, e.getMessage());
        }
        byte[] out = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, code == 204 ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static JsonObject error(int code, String message) {
        JsonObject reason = new JsonObject();
        reason.addProperty("reason", message.substring(0, message.indexOf(':')));
        reason.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(reason);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.add("errors", errors);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer;
    }

    private JsonObject answer(String call, Map<String, String> params, JsonObject body, String authorization) throws Failure {
        boolean keyed = !params.getOrDefault("key", "").isEmpty();
        if (call.equals("GET search")) {
            if (!keyed) {
                throw new Failure(403, "forbidden", "The request has no API key");
            }
            return search(params);
        }
        if (call.equals("GET videos") && keyed) {
            return list(videos(params.get("id")), params);
        }
        String account = account(authorization);
        switch (call) {
            case "POST liveBroadcasts":
                return insertBroadcast(account, body);
            case "POST liveStreams":
                return insertStream(account, body);
            case "POST liveBroadcasts/bind":
                return bind(account, params);
            case "POST liveBroadcasts/transition":
                return transition(account, params);
            case "GET liveBroadcasts":
                return listBroadcasts(account, params);
            case "GET liveStreams":
                return list(mine(streams, account, params.get("id")), params);
            case "GET videos":
                return list(videos(params.get("id")), params);
            case "PUT videos":
                return updateVideo(account, body);
            case "POST subscriptions":
                return subscribe(account, body);
            case "GET subscriptions":
                return list(mine(subscriptions, account, null), params);
            case "DELETE subscriptions":
                if (mine(subscriptions, account, params.get("id")).isEmpty()) {
                    throw new Failure(404, "subscriptionNotFound", "No subscription " + params.get("id"));
                }
                subscriptions.remove(params.get("id"));
                return null;
            case "GET captions":
                owned(account, params.get("videoId"));
                return list(new ArrayList<>(), params);
            default:
                throw new Failure(404, "notFound", call);
        }
    }

    private static String account(String authorization) throws Failure {
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
        if (!token.startsWith(TOKEN_PREFIX)) {
            throw new Failure(401, "authError", "Login Required");
        }
        return new String(Base64.getUrlDecoder().decode(token.substring(TOKEN_PREFIX.length())), StandardCharsets.UTF_8);
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 11);
    }

    private static JsonObject object(JsonObject parent, String name) {
        if (!parent.has(name) || !parent.get(name).isJsonObject()) {
            parent.add(name, new JsonObject());
        }
        return parent.getAsJsonObject(name);
    }

    private JsonObject insertBroadcast(String account, JsonObject body) throws Failure {
        if (body == null || !object(body, "snippet").has("title")) {
            throw new Failure(400, "titleRequired", "The broadcast needs a title");
        }
        String id = newId();
        body.addProperty("id", id);
        JsonObject snippet = object(body, "snippet");
        snippet.addProperty("channelId", channelOf(account));
        JsonObject thumb = new JsonObject();
        thumb.addProperty("url", url() + "vi/" + id + "/default.jpg");
        object(snippet, "thumbnails").add("default", thumb);
        object(body, "status").addProperty("lifeCycleStatus", "created");
        body.addProperty("owner", account);
        broadcasts.put(id, body);
        return shown(body);
    }

    private JsonObject insertStream(String account, JsonObject body) throws Failure {
        if (body == null || !object(body, "cdn").has("ingestionType")) {
            throw new Failure(400, "ingestionTypeRequired", "The stream needs cdn.ingestionType");
        }
        String id = newId();
        body.addProperty("id", id);
        JsonObject ingestion = object(object(body, "cdn"), "ingestionInfo");
        ingestion.addProperty("ingestionAddress", "rtmp://127.0.0.1/live2");
        ingestion.addProperty("streamName", newId() + "-" + newId());
        body.addProperty("owner", account);
        streams.put(id, body);
        return shown(body);
    }

    private JsonObject owned(String account, String id) throws Failure {
        JsonObject broadcast = broadcasts.get(id);
        if (broadcast == null || !broadcast.get("owner").getAsString().equals(account)) {
            throw new Failure(404, "liveBroadcastNotFound", "No broadcast " + id);
        }
        return broadcast;
    }

    private JsonObject bind(String account, Map<String, String> params) throws Failure {
        JsonObject broadcast = owned(account, params.get("id"));
        String streamId = params.get("streamId");
        if (mine(streams, account, streamId).isEmpty()) {
            throw new Failure(404, "liveStreamNotFound", "No stream " + streamId);
        }
        object(broadcast, "contentDetails").addProperty("boundStreamId", streamId);
        object(broadcast, "status").addProperty("lifeCycleStatus", "ready");
        return shown(broadcast);
    }

    private JsonObject transition(String account, Map<String, String> params) throws Failure {
        JsonObject broadcast = owned(account, params.get("id"));
        String status = object(broadcast, "status").get("lifeCycleStatus").getAsString();
        String to = params.getOrDefault("broadcastStatus", "");
        boolean allowed = to.equals("live") ? !status.equals("created") && !status.equals("complete") && !status.equals("live")
                : to.equals("complete") ? !status.equals("complete") : to.equals("testing") && status.equals("ready");
        if (!allowed) {
            throw new Failure(403, "invalidTransition", "Cannot go from " + status + " to " + to);
        }
        object(broadcast, "status").addProperty("lifeCycleStatus", to);
        return shown(broadcast);
    }

    private JsonObject listBroadcasts(String account, Map<String, String> params) throws Failure {
        String wanted = params.getOrDefault("broadcastStatus", "all");
        if (!wanted.matches("all|upcoming|active|completed")) {
            throw new Failure(400, "invalidValue", "broadcastStatus " + wanted);
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject broadcast : mine(broadcasts, account, null)) {
            if (wanted.equals("all") || wanted.equals(phase(broadcast))) {
                items.add(broadcast);
            }
        }
        return list(items, params);
    }

    /** upcoming, active or completed, as liveBroadcasts.list and search name a lifecycle status. */
    private static String phase(JsonObject broadcast) {
        String status = broadcast.getAsJsonObject("status").get("lifeCycleStatus").getAsString();
        return status.equals("live") ? "active" : status.equals("complete") ? "completed" : "upcoming";
    }

    private static List<JsonObject> mine(Map<String, JsonObject> kept, String account, String id) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : kept.values()) {
            if (item.get("owner").getAsString().equals(account) && (id == null || id.equals(item.get("id").getAsString()))) {
                items.add(item);
            }
        }
        return items;
    }

    /** A broadcast seen as the video it makes. */
    private static JsonObject video(JsonObject broadcast) {
        JsonObject video = broadcast.has("video") ? broadcast.getAsJsonObject("video") : new JsonObject();
        if (!broadcast.has("video")) {
            video.addProperty("id", broadcast.get("id").getAsString());
            video.add("snippet", broadcast.getAsJsonObject("snippet").deepCopy());
            JsonObject status = new JsonObject();
            status.add("privacyStatus", broadcast.getAsJsonObject("status").get("privacyStatus"));
            status.addProperty("embeddable", false);
            video.add("status", status);
            broadcast.add("video", video);
        }
        JsonObject statistics = new JsonObject();
        statistics.addProperty("viewCount", "0");
        video.add("statistics", statistics);
        if (phase(broadcast).equals("active")) {
            // nobody watches a stream that this server never receives
            JsonObject live = new JsonObject();
            live.addProperty("concurrentViewers", "0");
            video.add("liveStreamingDetails", live);
        }
        return video;
    }

    private List<JsonObject> videos(String ids) {
        List<JsonObject> items = new ArrayList<>();
        for (String id : (ids == null ? "" : ids).split(",")) {
            if (broadcasts.containsKey(id)) {
                items.add(video(broadcasts.get(id)));
            }
        }
        return items;
    }

    private JsonObject updateVideo(String account, JsonObject body) throws Failure {
        JsonObject broadcast = owned(account, body == null || !body.has("id") ? null : body.get("id").getAsString());
        JsonObject video = video(broadcast);
        video.add("snippet", body.get("snippet"));
        video.add("status", body.get("status"));
        return video;
    }

    private JsonObject subscribe(String account, JsonObject body) throws Failure {
        JsonElement channel = body == null ? null : object(object(body, "snippet"), "resourceId").get("channelId");
        if (channel == null) {
            throw new Failure(400, "subscriptionForbidden", "No channel to subscribe to");
        }
        for (JsonObject kept : mine(subscriptions, account, null)) {
            if (kept.getAsJsonObject("snippet").getAsJsonObject("resourceId").get("channelId").equals(channel)) {
                throw new Failure(400, "subscriptionDuplicate", "Already subscribed to " + channel.getAsString());
            }
        }
        String id = newId();
        body.addProperty("id", id);
        JsonObject snippet = body.getAsJsonObject("snippet");
        snippet.addProperty("channelId", channelOf(account));
        snippet.addProperty("title", "Channel " + channel.getAsString());
        body.addProperty("owner", account);
        subscriptions.put(id, body);
        return shown(body);
    }

    private JsonObject search(Map<String, String> params) {
        String eventType = params.getOrDefault("eventType", "");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject broadcast : broadcasts.values()) {
            JsonObject snippet = broadcast.getAsJsonObject("snippet");
            String phase = phase(broadcast).equals("active") ? "live" : phase(broadcast);
            if (snippet.get("channelId").getAsString().equals(params.get("channelId"))
                    && (eventType.isEmpty() || eventType.equals(phase))) {
                JsonObject id = new JsonObject();
                id.addProperty("kind", "youtube#video");
                id.addProperty("videoId", broadcast.get("id").getAsString());
                JsonObject item = new JsonObject();
                item.addProperty("kind", "youtube#searchResult");
                item.add("id", id);
                item.add("snippet", snippet);
                items.add(item);
            }
        }
        return list(items, params);
    }

    /** An item as the API shows it, without what this server keeps beside it. */
    private static JsonObject shown(JsonObject item) {
        JsonObject copy = item.deepCopy();
        copy.remove("owner");
        copy.remove("video");
        return copy;
    }

    /** One page of items: pageToken is the offset, maxResults (5 if not given) the size. */
    private static JsonObject list(List<JsonObject> items, Map<String, String> params) {
        int from = params.getOrDefault("pageToken", "").isEmpty() ? 0 : Integer.parseInt(params.get("pageToken"));
        int size = Integer.parseInt(params.getOrDefault("maxResults", "5"));
        JsonArray page = new JsonArray();
        for (JsonObject item : items.subList(Math.min(from, items.size()), Math.min(from + size, items.size()))) {
            page.add(shown(item));
        }
        JsonObject answer = new JsonObject();
        answer.add("items", page);
        if (from + size < items.size()) {
            answer.addProperty("nextPageToken", String.valueOf(from + size));
        }
        return answer;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
