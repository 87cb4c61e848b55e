// Stand-in for VK's API server (api.vk.com), its sign-in page (oauth.vk.com) and its photo upload
// server, which a run cannot reach: one HTTPS server on port 443 of a loopback address of its
// own, which the phone's hosts file points those names at, serving the run's certificate. It
// answers the methods the app's VK calls reach (users.get, friends.get, messages.send, the SDK's
// stats.trackVisitor after a sign-in, and the share dialog's photos.getById,
// photos.getWallUploadServer, the upload, photos.saveWallPhoto and wall.post) from the users of a
// data file (the first one is the phone's VK user, whom the sign-in page signs in with a token
// made for the run), the photos on VK that it lists, and what it is sent, keeping the sent
// messages, photos and posts in memory.
// Each call prints as "VK <method> <params>".
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class VKServer implements AutoCloseable {
    private final HttpsServer server;
    private final SSLContext context;
    private final Map<Long, JsonObject> users = new HashMap<>();
    private final long phoneUser;
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, Integer> uploads = new HashMap<>();
    private final Map<String, JsonObject> photos = new HashMap<>();
    /** The messages sent and the wall posts made, as kept. */
    public final List<JsonObject> messages = new ArrayList<>();
    public final List<JsonObject> posts = new ArrayList<>();

    /** Serves on port 443 of a free loopback address (127.x.y.z) with the users of the data file. */
    public VKServer(File data) throws Exception {
        JsonObject file = JsonParser.parseString(Files.readString(data.toPath())).getAsJsonObject();
        JsonArray listed = file.getAsJsonArray("users");
        for (JsonElement user : listed) {
            users.put(user.getAsJsonObject().get("id").getAsLong(), user.getAsJsonObject());
        }
        phoneUser = listed.get(0).getAsJsonObject().get("id").getAsLong();
        for (JsonElement photo : file.getAsJsonArray("photos")) {
            photos.put(photo.getAsJsonObject().get("owner_id") + "_" + photo.getAsJsonObject().get("id"), photo.getAsJsonObject());
        }
        context = RunCertificate.context();
        Random random = new Random();
        HttpsServer bound = null;
        for (int tries = 0; bound == null; tries++) {
            InetAddress address = InetAddress.getByAddress(new byte[]{127, (byte) (1 + random.nextInt(254)),
                    (byte) random.nextInt(256), (byte) (1 + random.nextInt(254))});
            try {
                bound = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            } catch (BindException e) {
                // another run holds that address: take another (port 443 needs the right to bind it)
                if (tries == 20) {
                    throw e;
                }
            }
        }
        server = bound;
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/authorize", this::signIn);
        server.createContext("/method/", this::method);
        server.createContext("/upload/", this::upload);
        server.start();
    }

    /** The loopback address it serves on, for the phone's hosts file. */
    public String address() {
        return server.getAddress().getAddress().getHostAddress();
    }

    /** Sockets that trust the run's certificate, as a phone that has it installed. */
    public SSLSocketFactory clientSocketFactory() {
        return context.getSocketFactory();
    }

    private static Map<String, String> form(String query) {
        Map<String, String> params = new TreeMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] field = pair.split("=", 2);
                params.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
                        field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    /** The sign-in page: the phone's VK user is signed in and sent back to redirect_uri with a token made for the run. */
    private synchronized void signIn(HttpExchange exchange) throws IOException {
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phoneUser);
        System.out.println("VK sign-in " + phoneUser + " client " + params.get("client_id") + " scope " + params.get("scope"));
        exchange.getResponseHeaders().set("Location", params.getOrDefault("redirect_uri", "https://oauth.vk.com/blank.html")
                + "#access_token=" + token + "&expires_in=86400&user_id=" + phoneUser);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /** The photo upload server: takes the multipart image and answers what photos.saveWallPhoto is handed. */
    private synchronized void upload(HttpExchange exchange) throws IOException {
        int size = exchange.getRequestBody().readAllBytes().length;
        String photo = UUID.randomUUID().toString().replace("-", "");
        uploads.put(photo, size);
        System.out.println("VK upload " + exchange.getRequestURI().getPath() + " " + size + " bytes");
        JsonObject answer = new JsonObject();
        answer.addProperty("server", 1);
        answer.addProperty("photo", photo);
        answer.addProperty("hash", Integer.toHexString(photo.hashCode()));
        send(exchange, answer);
    }

    private static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private synchronized void method(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/method/".length());
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Map<String, String> shown = new TreeMap<>(params);
        shown.keySet().removeAll(List.of("access_token", "sig", "v", "lang", "https"));
        if (!name.equals("messages.send")) {
            // messages.send prints a line for each message it sends
            System.out.println("VK " + name + " " + shown);
        }
        JsonObject answer = new JsonObject();
        try {
            Long user = tokens.get(params.get("access_token"));
            if (user == null) {
                throw new ApiError(5, "User authorization failed: invalid access_token");
            }
            answer.add("response", answer(name, params, user, shown));
        } catch (ApiError e) {
            System.out.println("VK error " + e.code + " " + e.getMessage());
            JsonObject error = new JsonObject();
            error.addProperty("error_code", e.code);
            error.addProperty("error_msg", e.getMessage());
            JsonArray request = new JsonArray();
            for (Map.Entry<String, String> param : shown.entrySet()) {
                JsonObject pair = new JsonObject();
                pair.addProperty("key", param.getKey());
                pair.addProperty("value", param.getValue());
                request.add(pair);
            }
            error.add("request_params", request);
            answer.add("error", error);
        }
        send(exchange, answer);
    }

    private JsonElement answer(String name, Map<String, String> params, long user, Map<String, String> shown) throws ApiError {
        switch (name) {
            case "users.get": {
                JsonArray found = new JsonArray();
                for (String id : params.getOrDefault("user_ids", String.valueOf(user)).split(",")) {
                    found.add(user(id.trim(), params.get("fields")));
                }
                return found;
            }
            case "friends.get": {
                JsonObject owner = user(params.getOrDefault("user_id", String.valueOf(user)), null);
                JsonArray items = new JsonArray();
                for (JsonElement friend : users.get(owner.get("id").getAsLong()).getAsJsonArray("friends")) {
                    items.add(params.containsKey("fields") ? user(friend.getAsString(), params.get("fields")) : friend);
                }
                JsonObject list = new JsonObject();
                list.addProperty("count", items.size());
                list.add("items", items);
                return list;
            }
            case "messages.send": {
                String to = params.getOrDefault("user_ids", params.getOrDefault("user_id", params.getOrDefault("peer_id", ""))).trim();
                if (to.isEmpty()) {
                    System.out.println("VK messages.send " + shown);
                    throw new ApiError(100, "One of the parameters specified was missing or invalid: user_id is undefined");
                }
                JsonArray sent = new JsonArray();
                for (String peer : to.split(",")) {
                    JsonObject message = new JsonObject();
                    message.addProperty("id", messages.size() + 1);
                    message.addProperty("from_id", user);
                    message.addProperty("peer_id", Long.parseLong(peer.trim()));
                    message.addProperty("text", params.getOrDefault("message", ""));
                    messages.add(message);
                    Map<String, String> line = new TreeMap<>(shown);
                    line.keySet().removeAll(List.of("user_ids", "peer_id"));
                    line.put("user_id", peer.trim());
                    System.out.println("VK messages.send " + line);
                    JsonObject result = new JsonObject();
                    result.addProperty("peer_id", Long.parseLong(peer.trim()));
                    result.addProperty("message_id", messages.size());
                    sent.add(result);
                }
                return params.containsKey("user_ids") ? sent : sent.get(0).getAsJsonObject().get("message_id");
            }
            case "photos.getWallUploadServer": {
                JsonObject server = new JsonObject();
                server.addProperty("upload_url", "https://api.vk.com/upload/photo?user_id=" + user);
                server.addProperty("user_id", user);
                return server;
            }
            case "photos.saveWallPhoto": {
                Integer size = uploads.remove(params.getOrDefault("photo", ""));
                if (size == null || !Integer.toHexString(params.get("photo").hashCode()).equals(params.get("hash"))) {
                    throw new ApiError(100, "One of the parameters specified was missing or invalid: photo is undefined");
                }
                JsonObject photo = new JsonObject();
                photo.addProperty("id", 1000 + photos.size());
                photo.addProperty("owner_id", user);
                photo.addProperty("album_id", -14);
                photo.addProperty("date", System.currentTimeMillis() / 1000);
                photo.addProperty("text", "");
                photos.put(user + "_" + photo.get("id").getAsString(), photo);
                JsonArray saved = new JsonArray();
                saved.add(photo);
                return saved;
            }
            case "photos.getById": {
                JsonArray found = new JsonArray();
                for (String id : params.getOrDefault("photos", "").split(",")) {
                    if (photos.containsKey(id.trim())) {
                        found.add(photos.get(id.trim()));
                    }
                }
                return found;
            }
            case "wall.post": {
                for (String attachment : params.getOrDefault("attachments", "").split(",")) {
                    if (attachment.startsWith("photo") && !photos.containsKey(attachment.substring("photo".length()))) {
                        throw new ApiError(100, "One of the parameters specified was missing or invalid: attachments " + attachment);
                    }
                }
                JsonObject post = new JsonObject();
                post.addProperty("id", posts.size() + 1);
                post.addProperty("owner_id", Long.parseLong(params.getOrDefault("owner_id", String.valueOf(user))));
                post.addProperty("from_id", user);
                post.addProperty("text", params.getOrDefault("message", ""));
                post.addProperty("attachments", params.getOrDefault("attachments", ""));
                posts.add(post);
                JsonObject result = new JsonObject();
                result.addProperty("post_id", posts.size());
                return result;
            }
            case "stats.trackVisitor":
                return new JsonPrimitive(1);
            default:
                throw new ApiError(3, "Unknown method passed");
        }
    }

    /** A user of the data file as users.get gives one: id, names and the asked fields that it has. */
    private JsonObject user(String id, String fields) throws ApiError {
        JsonObject stored;
        try {
            stored = users.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            stored = null;
        }
        if (stored == null) {
            throw new ApiError(113, "Invalid user id");
        }
        JsonObject user = new JsonObject();
        for (String field : ("id,first_name,last_name," + (fields == null ? "" : fields)).split(",")) {
            if (!field.isEmpty() && stored.has(field) && !field.equals("friends")) {
                user.add(field, stored.get(field));
            }
        }
        return user;
    }

    private static void send(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
