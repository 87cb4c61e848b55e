package com.bytedance.falconx;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Stand-in (offline-package engine, the maker's and not served): the engine's config, made by its
 * builder a_2 (e region, b host, c access key, a URL patterns, b cache dirs, d channel, a build).
 * Region and host name the update server, which is not rebuilt: they are only kept.
 */
public final class g_2 {

    final String region;
    final String host;
    final String accessKey;
    final List<Pattern> patterns;
    final List<Uri> cacheDirs;
    final String channel;

    private g_2(a_2 builder) {
        region = builder.region;
        host = builder.host;
        accessKey = builder.accessKey;
        patterns = new ArrayList<>(builder.patterns);
        cacheDirs = new ArrayList<>(builder.cacheDirs);
        channel = builder.channel;
    }

    public static final class a_2 {
        private String region;
        private String host;
        private String accessKey;
        private List<Pattern> patterns = new ArrayList<>();
        private List<Uri> cacheDirs = new ArrayList<>();
        private String channel = "";

        public a_2(Context context) {
        }

        public a_2 e(String region) { this.region = region; return this; }

        public a_2 b(String host) { this.host = host; return this; }

        public a_2 c(String accessKey) { this.accessKey = accessKey; return this; }

        public a_2 a(List<Pattern> patterns) { this.patterns = patterns; return this; }

        public a_2 b(List<Uri> cacheDirs) { this.cacheDirs = cacheDirs; return this; }

        public a_2 d(String channel) { this.channel = channel; return this; }

        public g_2 a() {
            return new g_2(this);
        }
    }
}
