package com.bytedance.ttgame.module.crash;

import android.util.Pair;

import java.util.List;
import java.util.Map;

/** A network client the crash module's requests can go through instead of its own. */
public interface INetworkClient {
    String get(String url, Map<String, String> headers);

    String post(String url, List<Pair<String, String>> params, Map<String, String> headers);

    String post(String url, byte[] body, Map<String, String> headers);
}
