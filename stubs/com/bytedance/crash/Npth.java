// Stand-in for the maker's crash SDK (Npth, not served). It keeps what it is given (context,
// common params, upload URLs, filter, user data sources, tags, script callback, sdk and library
// ids, ANR switches) and sends each reported game crash, with those fields, to the crash upload
// URL (see upload.f). Native and ANR capture are not stood in for.
package com.bytedance.crash;

import android.content.Context;
import android.util.Log;

import com.bytedance.crash.runtime.ConfigManager;
import com.bytedance.crash.runtime.n;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Npth {
    private static final ConfigManager sConfigManager = new ConfigManager();
    private static final List<Object[]> sAttachUserData = new ArrayList<>();
    private static final Map<String, String> sTags = new HashMap<>();
    private static final Map<String, String> sSdks = new HashMap<>();
    private static final Map<String, String> sLibUuids = new HashMap<>();
    private static volatile ICrashFilter sCrashFilter;
    private static volatile IScriptCallback sScriptCallback;
    private static volatile String sNativeLibraryDir;
    private static volatile boolean sNewAnrMonitor;
    private static volatile boolean sAnrCheck;

    public static void init(Context context, ICommonParams params, boolean javaCrash, boolean nativeCrash, boolean anr) {
        NpthBus.sContext = context;
        NpthBus.sCommonParams = params;
        Log.d("Npth", "init, java: " + javaCrash + ", native: " + nativeCrash + ", anr: " + anr
                + ", upload: " + sConfigManager.getJavaCrashUploadUrl());
    }

    public static ConfigManager getConfigManager() {
        return sConfigManager;
    }

    public static void setCrashFilter(ICrashFilter filter) {
        sCrashFilter = filter;
    }

    public static void addAttachUserData(AttachUserData data, CrashType type) {
        synchronized (sAttachUserData) {
            sAttachUserData.add(new Object[]{data, type});
        }
    }

    public static void addAttachLongUserData(AttachUserData data, CrashType type) {
        addAttachUserData(data, type);
    }

    /** The fields of every source registered for this type or for ALL. */
    public static Map<String, String> collectUserData(CrashType type) {
        List<Object[]> sources;
        synchronized (sAttachUserData) {
            sources = new ArrayList<>(sAttachUserData);
        }
        Map<String, String> data = new HashMap<>();
        for (Object[] source : sources) {
            if (source[1] == CrashType.ALL || source[1] == type) {
                Map<? extends String, ? extends String> fields = ((AttachUserData) source[0]).getUserData(type);
                if (fields != null) {
                    data.putAll(fields);
                }
            }
        }
        return data;
    }

    public static void addTags(Map<String, String> tags) {
        synchronized (sTags) {
            sTags.putAll(tags);
        }
    }

    public static Map<String, String> getTags() {
        synchronized (sTags) {
            return new HashMap<>(sTags);
        }
    }

    public static void setScriptStackCallback(IScriptCallback callback) {
        sScriptCallback = callback;
    }

    public static IScriptCallback getScriptStackCallback() {
        return sScriptCallback;
    }

    public static void setOpenNewAnrMonitor(boolean open) {
        sNewAnrMonitor = open;
    }

    public static void setANRCheckEnable(boolean enable) {
        sAnrCheck = enable;
    }

    public static void registerSdk(int sdkId, String version) {
        synchronized (sSdks) {
            sSdks.put(String.valueOf(sdkId), version);
        }
    }

    public static Map<String, String> getSdks() {
        synchronized (sSdks) {
            return new HashMap<>(sSdks);
        }
    }

    public static void registerLibUuid(String soName, String buildId) {
        synchronized (sLibUuids) {
            sLibUuids.put(soName, buildId);
        }
    }

    public static void setNativeLibraryDir(String dir) {
        sNativeLibraryDir = dir;
    }

    /** A game (script) crash: goes through the Java crash filter, then is sent. */
    public static void reportGameException(final String name, final String reason, final String content) {
        n.getDefaultHandler().post(() -> {
            ICrashFilter filter = sCrashFilter;
            if (filter != null && !filter.onJavaCrashFilter(new RuntimeException(reason), Thread.currentThread())) {
                return;
            }
            com.bytedance.crash.entity.b_2 entity = com.bytedance.crash.entity.b_2.wrapGame(NpthBus.getApplicationContext(), name, reason, content);
            entity = com.bytedance.crash.runtime.assembly.d.getInstance().assemblyCrash(CrashType.GAME, entity);
            com.bytedance.crash.upload.f.getInstance().uploadGame(entity.getJson());
        });
    }
}
