package com.bytedance.react.framework.player.depend;

import com.bytedance.ttgame.gamelive.framework.network.HttpResponse;
import com.bytedance.ttgame.gamelive.framework.network.INetworkDepend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The live SDK's HTTP requests, run synchronously on the caller's (background) thread.
 */
public class NetworkDepend implements INetworkDepend {

    @Override
    public HttpResponse doGet(String url, Map<String, String> header) {
        return request("GET", url, header, null);
    }

    @Override
    public HttpResponse doPost(String url, Map<String, String> header, byte[] data) {
        return request("POST", url, header, data);
    }

    private static HttpResponse request(String method, String url, Map<String, String> header, byte[] data) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (header != null) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (data != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data);
                }
            }
            int code = connection.getResponseCode();
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getKey() != null && !entry.getValue().isEmpty()) {
                    headers.put(entry.getKey(), entry.getValue().get(0));
                }
            }
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new HttpResponse(code, headers, in != null ? readAll(in) : null);
        } catch (IOException e) {
            // Null sends RealRequestTask to the callback form, which reports an empty response.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
