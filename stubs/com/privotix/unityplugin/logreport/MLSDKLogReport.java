// Stand-in for the maker's log-report SDK (Java side of its native libmlsdk_logreport), reduced
// to the calls MLSDKLogReportInit makes. It keeps the settings per app id; init succeeds once the
// library is loaded, a persistent directory is set and a device id is given; send appends each
// report, with the user info, to <persistentDir>/mlsdk_logreport/<appId>.log and prints it. It
// talks to no log gate.
package com.privotix.unityplugin.logreport;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MLSDKLogReport {
    private static boolean sSOLoaded = false;
    private static final Map<Integer, String> sPersistentDirs = new HashMap<>();
    private static final Map<Integer, String> sUserInfo = new HashMap<>();
    private static final Map<Integer, Boolean> sInitialized = new HashMap<>();

    public static void setSOLoaded() {
        sSOLoaded = true;
    }

    public static void setLogcatEnabled(boolean enabled, int level) {
    }

    public static void setLogcatFileEnabled(boolean enabled, int level) {
    }

    public static synchronized void setPersistentDir(int appId, String dir) {
        sPersistentDirs.put(appId, dir);
    }

    public static void setEnvironment(int appId, int environment, List<String> domainPortPairs, List<String> ipPortPairs) {
        System.out.println("MLSDKLogReport " + appId + " environment " + environment + " " + domainPortPairs + " " + ipPortPairs);
    }

    public static void changeConfig(int appId, HashMap<String, Object> config) {
        System.out.println("MLSDKLogReport " + appId + " config " + config);
    }

    public static synchronized void setUserInfo(int appId, int zoneId, long accountId, int roleId, String deviceId) {
        sUserInfo.put(appId, zoneId + "|" + accountId + "|" + roleId + "|" + deviceId);
    }

    public static synchronized boolean init(int appId, String appKey, String deviceId, List<String> domainPortPairs,
                                            List<String> ipPortPairs, boolean useDataFileCache) {
        boolean ok = sSOLoaded && sPersistentDirs.containsKey(appId) && deviceId != null && !deviceId.isEmpty();
        sInitialized.put(appId, ok);
        return ok;
    }

    public static synchronized boolean send(int appId, String url, String value, boolean immediately) {
        if (!Boolean.TRUE.equals(sInitialized.get(appId))) {
            return false;
        }
        String line = url + " " + sUserInfo.get(appId) + " " + value;
        System.out.println("MLSDKLogReport " + appId + " " + line);
        File file = new File(sPersistentDirs.get(appId), "mlsdk_logreport/" + appId + ".log");
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(line + "\n");
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
