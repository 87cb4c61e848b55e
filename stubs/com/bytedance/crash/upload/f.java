// Stand-in for the maker's crash SDK (Npth, not served): sends a report as a JSON POST to the Java
// crash upload URL set in the ConfigManager. The setting npth.upload.host (a system property, e.g.
// http://127.0.0.1:17030) replaces that URL's scheme, host and port, so uploads reach the
// crash-upload stand-in server on this machine; without it nothing is sent.
package com.bytedance.crash.upload;

import android.util.Log;

import com.bytedance.crash.CrashType;
import com.bytedance.crash.Npth;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class f {
    private static final f INSTANCE = new f();

    public static f getInstance() {
        return INSTANCE;
    }

    public boolean uploadGame(JSONObject json) {
        String configured = Npth.getConfigManager().getJavaCrashUploadUrl();
        String host = System.getProperty("npth.upload.host");
        if (configured == null || host == null) {
            Log.w("Npth", "upload skipped, url: " + configured + ", npth.upload.host: " + host);
            return false;
        }
        try {
            URL url = new URL(host + new URL(configured).getFile());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            CrashUploadHandler handler = CrashUploadHandler.get();
            if (code / 100 == 2 && handler != null) {
                handler.afterUploadOne(CrashType.GAME, new CrashUploadHandler.CrashInfo(configured, code));
            }
            return code / 100 == 2;
        } catch (Exception e) {
            Log.e("Npth", "upload failed: " + e);
            return false;
        }
    }
}
