// Stand-in for the game's activities backend (the gumiho host): an HTTP server on a loopback port
// that answers the endpoints IRnApi builds and serves the RN bundles, from a data folder:
//   bundles/<module>/...   each module's bundle folder, served zipped at /gumiho/bundle/<module>.zip
//                          and listed as a package (mode "2": full bundles); "common" is the common one
//   kv.json                the KV config (an object)
//   activities.json        the scenes with their activities (an array of {sceneId, sceneUrl,
//                          activities:[{activityId, activityUrl, inGameId, always_show_icon,
//                          min_package_version, max_package_version}]}), listed as they are for
//                          the activity lists v1/v2 and as the v3 rule list (rule/list)
//   notify.json            the red-dot notices (an array of {id, scene_id, notify:{type,count,custom}})
// Every request is printed as "GUMIHO <path> <body>". Notices and the rule list's scenes are those
// of the scene_id sent (the rule list's all scenes when none is); the fission url names the role_id
// sent.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GumihoServer implements AutoCloseable {
    /** Each key of an activity in activities.json, then its key in the rule list. */
    private static final String[] RULE_KEYS = {"activityId", "activity_id", "activityUrl", "activity_url",
            "inGameId", "in_game_id", "always_show_icon", "always_show_icon",
            "min_package_version", "min_package_version", "max_package_version", "max_package_version"};
    private final HttpServer server;
    private final File data;

    /** Port 0 takes a free port; see url(). */
    public GumihoServer(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (JSONException e) {
                send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    /** The base URL, for the game's gumihoHost. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("GUMIHO " + path + " " + body);
        if (path.startsWith("/gumiho/bundle/") && path.endsWith(".zip")) {
            File module = new File(data, "bundles/" + path.substring(15, path.length() - 4));
            if (!module.isDirectory()) {
                send(exchange, 404, new byte[0]);
                return;
            }
            send(exchange, 200, zip(module));
            return;
        }
        JSONObject sent = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        Object answer;
        switch (path) {
            case "/gumiho/api/gecko/packages": {
                JSONArray packages = new JSONArray();
                for (String module : modules()) {
                    packages.put(new JSONObject().put("gecko_channel_name", module).put("preload", 0)
                            .put("package_type", "common".equals(module) ? 1 : 0));
                }
                answer = new JSONObject().put("mode", "2").put("gumiho_conf_level", "default").put("packages", packages);
                break;
            }
            case "/gumiho/api/common_bundle":
                answer = new JSONObject().put("geckoCommonChannelName", "common");
                break;
            case "/gumiho/api/activity/list":
            case "/gumiho/api/activity/list_v2":
                answer = new JSONObject().put("scenes", read("activities.json", "[]"));
                break;
            case "/gumiho/api/kv_config":
                answer = read("kv.json", "{}");
                break;
            case "/gumiho/api/notify/list": {
                JSONArray all = (JSONArray) read("notify.json", "[]");
                JSONArray notices = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).optString("scene_id").equals(sent.optString("scene_id"))) {
                        notices.put(all.getJSONObject(i));
                    }
                }
                answer = notices;
                break;
            }
            case "/gumiho/api/rule/list":
                answer = ruleList(sent.optString("scene_id"));
                break;
            case "/gumiho/api/fission/url":
                answer = new JSONObject().put("url", url() + "fission?role_id=" + sent.optString("role_id"));
                break;
            default:
                send(exchange, 404, new byte[0]);
                return;
        }
        send(exchange, 200, new JSONObject().put("code", 0).put("message", "success").put("data", answer)
                .toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The activity list (v3): each scene id of activities.json (the scene sent, or all when none is)
     * with its activities in the keys BundlePullApi reads, each with its notice of notify.json.
     */
    private JSONObject ruleList(String sceneId) throws IOException, JSONException {
        JSONArray scenes = (JSONArray) read("activities.json", "[]");
        JSONArray notices = (JSONArray) read("notify.json", "[]");
        JSONObject answer = new JSONObject();
        for (int i = 0; i < scenes.length(); i++) {
            JSONObject scene = scenes.getJSONObject(i);
            if (!sceneId.isEmpty() && !sceneId.equals(scene.optString("sceneId"))) {
                continue;
            }
            JSONArray activities = scene.optJSONArray("activities");
            JSONArray rules = new JSONArray();
            for (int j = 0; activities != null && j < activities.length(); j++) {
                JSONObject activity = activities.getJSONObject(j);
                JSONObject rule = new JSONObject();
                for (int k = 0; k < RULE_KEYS.length; k += 2) {
                    if (activity.has(RULE_KEYS[k])) {
                        rule.put(RULE_KEYS[k + 1], activity.get(RULE_KEYS[k]));
                    }
                }
                for (int k = 0; k < notices.length(); k++) {
                    JSONObject notice = notices.getJSONObject(k);
                    if (notice.optString("id").equals(activity.optString("activityId"))
                            && notice.optString("scene_id").equals(scene.optString("sceneId"))) {
                        rule.put("notify", notice.getJSONObject("notify"));
                    }
                }
                rules.put(rule);
            }
            answer.put(scene.optString("sceneId"), rules);
        }
        return answer;
    }

    private String[] modules() {
        String[] modules = new File(data, "bundles").list();
        return modules == null ? new String[0] : modules;
    }

    private Object read(String name, String empty) throws IOException, JSONException {
        File file = new File(data, name);
        String text = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : empty;
        return text.trim().startsWith("[") ? new JSONArray(text) : new JSONObject(text);
    }

    private static byte[] zip(File module) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = module.listFiles();
            for (File file : files == null ? new File[0] : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] answer) throws IOException {
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
