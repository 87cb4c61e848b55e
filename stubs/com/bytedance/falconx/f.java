package com.bytedance.falconx;

import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in (offline-package engine, the maker's and not served): serves a request from the
 * offline packages already on disk. A URL that one of the config's patterns finds is answered by
 * the file {@code <cache dir>/<channel>/<rest of the URL after the match>} (query and fragment
 * left out) of the first cache dir that holds it; any other request gives null, which leaves it to
 * the WebView. Packages are not downloaded.
 */
public final class f {

    private final g_2 config;

    public f(g_2 config) {
        this.config = config;
    }

    public WebResourceResponse a(WebView view, String url) {
        if (url == null) {
            return null;
        }
        String path = url.replaceFirst("[?#].*$", "");
        for (Pattern pattern : config.patterns) {
            Matcher matcher = pattern.matcher(path);
            if (!matcher.find()) {
                continue;
            }
            String rest = path.substring(matcher.end());
            for (Uri dir : config.cacheDirs) {
                File file = new File(new File(dir.getPath(), config.channel), rest);
                if (file.isFile()) {
                    return open(file);
                }
            }
        }
        return null;
    }

    private static WebResourceResponse open(File file) {
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        try {
            return new WebResourceResponse(mime != null ? mime : "application/octet-stream",
                    "UTF-8", new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }
}
