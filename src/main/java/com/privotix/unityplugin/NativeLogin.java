/*
 * Bridges a Unity game's Java side to a dynamically loaded native login library. init copies the
 * library and can verify it, and start loads it. start then pushes app configuration, device
 * identifiers and OS details into native setters, calls nativeColdStart, and later calls reach
 * native code through getResult and the other wrappers. The static flags mInitialized,
 * mVerifyResult and mNLSOLoaded carry state from init to start, so init must run first. The
 * getters fall back to empty strings, -1 or cached values instead of throwing. Most of them strip
 * carriage returns, newlines and pipe characters. Native code can also schedule work on the UI
 * thread or main looper by passing an opaque pointer that comes back to a native callback.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.privotix.unityplugin.device.DeviceUtil;
import com.privotix.unityplugin.report.NLNodeTypeJ;
import com.privotix.unityplugin.report.client_loginv2_data;
import com.privotix.unityplugin.report.client_report_init;
import com.lanrevo.sdk.DeviceInformation;
import com.weltara.sdk.gsdk.base.UnityBridge;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class NativeLogin {

    public final static String TAG = "NativeLoginJ";
    public final static String LibName = "libnativelogin";

    /**
     * Gates most logging; start's two precondition failures and the scheduling methods' error
     * paths log even when this is false.
     */
    private static boolean mLoggable = false;
    /**
     * Set only by init when the library copy succeeds; start returns 0 while it is false, and
     * nothing here resets it.
     */
    private static boolean mInitialized = false;
    /**
     * Set by start after a successful load; nothing in this class clears it.
     */
    private static boolean mNLSOLoaded = false;
    /**
     * Defaults to success, so if init runs with verify false, start treats the library as
     * verified.
     */
    private static DynamicSOLoader.VerifyResult mVerifyResult = DynamicSOLoader.VerifyResult.kSucceeded;
    /**
     * Filled lazily by getCurrentActivity; once non-null it is never replaced, even if another
     * activity becomes current later.
     */
    private static Activity mCurrentActivity = null;
    /**
     * Cache for getDeviceID, reused only when longer than 15 characters; a shorter value is
     * fetched again on the next call.
     */
    private static String mDeviceID = "";
    /**
     * Read and written only while mDIDLock is held; once non-empty, getDeviceUniqueIdentifier
     * returns it without looking at player prefs again.
     */
    private static String mDeviceUniqueIdentifier = "";
    /**
     * Atomic so a flag set on one thread is seen by readers on another.
     */
    private static AtomicBoolean mIsSplashVideoFinished = new AtomicBoolean(false);

    public static void setLoggable(boolean enable) {
        mLoggable = enable;
    }

    /**
     * Copies or moves the library, passing directOrWithThread straight through, and optionally
     * verifies it. Every Throwable is swallowed, so callers learn the outcome only through
     * isInitialized and getVerifyResult.
     */
    public static void init(boolean directOrWithThread, boolean verify) {
        try {
            boolean copied = DynamicSOLoader.getInstance().copyOrMoveDynamicLibrary(LibName, directOrWithThread);
            if (copied) {
                mInitialized = true;
                // Step code 4170 is reported only when the copy succeeded.
                client_loginv2_data.ReportMiniStepForUnityEngine(UnityBridge.getCurrentActivity(),"kStartEngine4170", 4170);
            } else {
                if (mLoggable) {
                    Log.w(TAG, "init, copy, failed: " + LibName);
                }
            }
            // Verification runs even when the copy failed, and its result replaces the default
            // success value.
            if (verify) {
                mVerifyResult = DynamicSOLoader.getInstance().verifyDynamicLibrary(LibName);
            }
        } catch (Throwable t) {
            if (mLoggable) {
                Log.e(TAG, "init, Throwable: " + t.toString());
            }
        }
    }

    public static boolean isInitialized() {
        return mInitialized;
    }

    public static boolean isNLSOLoaded() {
        return mNLSOLoaded;
    }

    public static DynamicSOLoader.VerifyResult getVerifyResult() {
        return mVerifyResult;
    }

    /**
     * Returns 0 if init did not succeed, if verification did not succeed, or if anything in the
     * main block throws; it returns 2 only after nativeColdStart returns normally. Each stage
     * reports a numbered step code and a timed analysis span.
     */
    public static int start(String engineVersion) {
        if (!mInitialized) {
            Log.e(TAG, "start, not initialized");
            client_loginv2_data.ReportMiniStepForUnityEngine(UnityBridge.getCurrentActivity(),"kStartEngine4171", 4171);
            return 0;
        }
        if (mVerifyResult != DynamicSOLoader.VerifyResult.kSucceeded) {
            client_loginv2_data.ReportMiniStepForUnityEngine(UnityBridge.getCurrentActivity(),"kStartEngine4172", 4172);
            Log.e(TAG, "start, not verified");
            return 0;
        }
        try {
            client_loginv2_data.ReportMiniStepForUnityEngine(UnityBridge.getCurrentActivity(),"kStartEngine4173", 4173);
            // The analysis span covers only the load call, so its timing excludes the argument
            // setup that follows.
            client_report_init.analysisStart(NLNodeTypeJ.kNativeLogin_LoadNLSO);
            boolean ok = DynamicSOLoader.getInstance().loadDynamicLibrary(LibName);
            client_report_init.analysisEnd(NLNodeTypeJ.kNativeLogin_LoadNLSO);
            int code;
            // A failed load only changes the reported code to 4177; execution still continues into
            // the native setters below.
            if (ok) {
                mNLSOLoaded = true;
                code = 4176;
            } else {
                code = 4177;
            }
            // The label is built from the chosen code, for example "kStartEngine4176" after a
            // successful load.
            client_loginv2_data.ReportMiniStepForUnityEngine(UnityBridge.getCurrentActivity(),"kStartEngine" + code, code);

            // Kept in its own try so a failure to set the launch count does not stop the rest of
            // start.
            try {
                nativeSetLaunchCount((int)AppInfo.getLaunchCount());
            } catch (Throwable t) {
                if (mLoggable) {
                    Log.e(TAG, "start, nativeSetLaunchCount, Throwable: " + t.toString());
                }
            }

            // Any Throwable from the setters below, outside the inner try near the end, skips the
            // remaining setters and nativeColdStart and goes to the outer catch, which returns 0.
            client_report_init.analysisStart(NLNodeTypeJ.kNativeLogin_LoadSetArgs);
            nativeSetVersionXML(AppInfo.getVersion(),
                    AppInfo.getLogIP(),
                    AppInfo.getLogPort(),
                    AppInfo.getLoginIP(),
                    AppInfo.getLoginPort(),
                    AppInfo.getReportIP(),
                    AppInfo.getReportPort(),
                    AppInfo.getChannel(),
                    AppInfo.getAdjust(),
                    AppInfo.getReportIPAgent(),
                    AppInfo.getGetVersionUrl());
            // The caller's engineVersion goes only through getExternalRealVersion; the other
            // version strings come from AppInfo alone.
            nativeSetRealVersionXML(AppInfo.getExternalRealVersion(engineVersion),
                    AppInfo.getEngineVersion(),
                    AppInfo.getEngineInnerVersion(),
                    AppInfo.getEngineBuildVersion(),
                    AppInfo.getSaRev());
            // getDeviceUniqueIdentifier takes a lock and, when masking is on, polls until device
            // information is finished, so start can block here.
            nativeSetDeviceID(getDeviceID());
            nativeSetDeviceUniqueIdentifier(getDeviceUniqueIdentifier());
            nativeSetDeviceUniqueID(DeviceUtil.getDeviceUniqueID());
            nativeSetAndroidID(DeviceUtil.getAndroidID());
            nativeSetAdvertisingID(DeviceUtil.getAdvertisingID());
            nativeSetAppSetID(DeviceUtil.getAppSetID());
            nativeSetDRMID(DeviceUtil.getDRMID());
            nativeSetOAID(DeviceUtil.getOAID());
            nativeSetMacAddress(DeviceUtil.getMacAddress());
            // getAccountName supplies the device ID only when isChannelAvailable is true;
            // otherwise it sends an empty string.
            nativeSetAccountName(getAccountName());
            nativeSetAuthKey(getAuthKey());
            nativeSetCountry(getCountry());
            nativeSetDeviceInfo(getDeviceInfo());
            // The int is converted to text, so a failed lookup sends "-1".
            nativeSetAssetsTier("" + getAssetsTier());
            nativeSetAssetsRegionGroup("" + getAssetsRegionGroup());
            nativeSetBuildBrand(getBuildBrand());
            nativeSetBuildDevice(getBuildDevice());
            nativeSetDeviceModel(getDeviceModel());
            nativeSetDeviceName(getDeviceName());
            nativeSetOSName(getOSName());
            nativeSetOSVersion(getOSVersion());
            nativeSetOSLanguage(getOSLanguage());
            // The regional endpoints have their own try, so a failure skips only the remaining
            // regional values and the analysis span still closes.
            try {
                nativeSetLoginIPUS(AppInfo.getLoginIPUS());
                nativeSetLoginPortUS(AppInfo.getLoginPortUS());
                nativeSetLoginIPGlobal(AppInfo.getLoginIPGlobal());
                nativeSetLoginPortGlobal(AppInfo.getmLoginPortGlobal());
                nativeSetReportIPUS(AppInfo.getReportIPUS());
                nativeSetReportPortUS(AppInfo.getReportPortUS());
                nativeSetReportIPGlobal(AppInfo.getReportIPGlobal());
                nativeSetReportPortGlobal(AppInfo.getReportPortGlobal());
            } catch (Throwable t) {
                if (mLoggable) {
                    Log.e(TAG, "start, Exception:" + t);
                }
            }
            client_report_init.analysisEnd(NLNodeTypeJ.kNativeLogin_LoadSetArgs);
            client_loginv2_data.ReportMiniStepForUnityEngine(UnityBridge.getCurrentActivity(),"kStartEngine4178", 4178);
            client_report_init.analysisStart(NLNodeTypeJ.kNativeLogin_Login_Start_NL);
            // Native start runs only after every setter above, so native code can read the pushed
            // values when it begins.
            nativeColdStart();
            client_report_init.analysisEnd(NLNodeTypeJ.kNativeLogin_Login_Start_NL);
            client_loginv2_data.ReportMiniStepForUnityEngine(UnityBridge.getCurrentActivity(), "kStartEngine4174", 4174);
            return 2;
        } catch (Throwable t) {
            // Step code 4175 marks any Throwable escaping the main block, including one from
            // nativeColdStart itself.
            client_loginv2_data.ReportMiniStepForUnityEngine(UnityBridge.getCurrentActivity(), "kStartEngine4175", 4175);
            if (mLoggable) {
                Log.e(TAG, "start, Throwable: " + t.toString());
            }
            return 0;
        }
    }

    /**
     * Returns 0 when the native call throws, so a caller cannot tell that case from a native
     * result of 0.
     */
    public static int getResult() {
        int ret = 0;
        try {
            ret = nativeGetResult();
        } catch (Throwable t) {
            if (mLoggable) {
                Log.e(TAG, "getResult, Throwable: " + t.toString());
            }
        }
        return ret;
    }

    /**
     * Returns true only if the native notification returned without throwing.
     */
    public static boolean onLogicCopyFinished() {
        boolean ok = false;
        try {
            nativeOnLogicCopyFinished();
            ok = true;
        } catch (Throwable t) {
            if (mLoggable) {
                Log.e(TAG, "onLogicCopyFinished, Throwable: " + t.toString());
            }
        }
        return ok;
    }

    public static void setSplashVideoFinished(boolean isFinished) {
        mIsSplashVideoFinished.set(isFinished);
    }

    public static boolean isSplashVideoFinished() {
        return mIsSplashVideoFinished.get();
    }

    /**
     * Refreshes AppInfo for the current activity and pushes the launch count and version strings
     * again. Unlike start, it checks neither mInitialized nor mNLSOLoaded and relies on its try
     * blocks. Each push has its own try, so one failure does not skip the other.
     */
    public static void reload(String engineVersion) {
        if (mLoggable) {
            Log.e(TAG, "reload...");
        }
        // Runs outside any try, so a Throwable from AppInfo.reload propagates to the caller.
        AppInfo.reload(NativeLogin.getCurrentActivity(), true);
        try {
            nativeSetLaunchCount((int)AppInfo.getLaunchCount());
        } catch (Throwable t) {
            if (mLoggable) {
                Log.e(TAG, "reload, nativeSetLaunchCount, Throwable: " + t.toString());
            }
        }
        try {
            nativeSetRealVersionXML(AppInfo.getExternalRealVersion(engineVersion),
                    AppInfo.getEngineVersion(),
                    AppInfo.getEngineInnerVersion(),
                    AppInfo.getEngineBuildVersion(),
                    AppInfo.getSaRev());
        } catch (Throwable t) {
            if (mLoggable) {
                Log.e(TAG, "reload, nativeSetRealVersionXML: " + engineVersion + ", Throwable: " + t.toString());
            }
        }
    }

    /**
     * Starts as true and becomes false when the channel matches one of the listed names, ignoring
     * case, or when AppInfo.isCNAvailable is true. If reading the channel throws, it stays true.
     */
    public static boolean isChannelAvailable() {
        boolean ret = true;
        try {
            String channel = AppInfo.getChannel(); // and_vng and_ttcloud and_mlcloud
            if (channel.equalsIgnoreCase("and_vng")
                    || channel.equalsIgnoreCase("and_ttcloud")
                    || channel.equalsIgnoreCase("and_mlcloud")
                    || AppInfo.isCNAvailable()) {
                ret = false;
            }
        } catch (Throwable t) {
            if (mLoggable) {
                Log.e(TAG, "isChannelAvailable, Throwable: " + t.toString());
            }
        }
        if (mLoggable) {
            Log.d(TAG, "isChannelAvailable, ret: " + ret);
        }
        return ret;
    }

    /**
     * Uses the device ID as the account name only on channels where isChannelAvailable is true;
     * otherwise the result is empty.
     */
    public static String getAccountName() {
        String accountName = "";
        try {
            if (isChannelAvailable()) {
                accountName = getDeviceID();
            }
        } catch (Throwable t) {
            if (mLoggable) {
                Log.e(TAG, "getAccountName, Throwable: " + t.toString());
            }
        }
        if (mLoggable) {
            Log.d(TAG, "getAccountName, ret: " + accountName);
        }
        return accountName;
    }

    /**
     * The key comes from GamePluginLoader; the debug log prints "***" in place of a non-empty key.
     */
    public static String getAuthKey() {
        String key = "";
        try {
            key = GamePluginLoader.get().getAuthKey();
        } catch (Throwable t) {
            if (mLoggable) {
                Log.e(TAG, "getAuthKey, Throwable: " + t.toString());
            }
        }
        if (mLoggable) {
            Log.d(TAG, "getAuthKey, ret: " + (TextUtils.isEmpty(key) ? "" : "***"));
        }
        return key;
    }

    public static String getDeviceID() {
        // Example: a cached 10-character ID fails the length test and triggers a new buildDeviceId
        // call each time, while a 16-character one is returned directly.
        if (mDeviceID != null && !mDeviceID.isEmpty() && mDeviceID.length() > 15) {
            return mDeviceID;
        }
        try {
            // If buildDeviceId throws, the previous cached value, possibly empty, is returned
            // unchanged.
            mDeviceID = GamePluginLoader.get().buildDeviceId();
        } catch (Throwable t) {
            if (mLoggable) {
                Log.e(TAG, "getDeviceID, Throwable: " + t.toString());
            }
        }
        if (mLoggable) {
            Log.d(TAG, "getDeviceID, ret: " + mDeviceID);
        }
        return mDeviceID;
    }

    // Reuses the identifier saved by the java side or the C# side, otherwise builds and saves a new one
    private static final ReentrantLock mDIDLock = new ReentrantLock();
    /**
     * Each exit path unlocks: the early return, the masking branch and the final return. Catching
     * Throwable ensures the last unlock is reached after an exception. The lock makes concurrent
     * callers wait, so only one of them builds and saves a new identifier.
     */
    public static String getDeviceUniqueIdentifier() {
        mDIDLock.lock();
        if (mDeviceUniqueIdentifier != null && !mDeviceUniqueIdentifier.isEmpty()) {
            mDIDLock.unlock();
            return mDeviceUniqueIdentifier;
        }
        try {
            // When masking applies, saved values are ignored. The method sleeps in 8 ms steps,
            // with no time limit, until device information is finished, then builds a new
            // identifier and writes it under both prefs keys.
            if (DeviceInformationSettings.shouldMask()) {
                while(!DeviceInformation.IsFinished()) {
                    try {
                        Thread.sleep(8);
                    } catch (Throwable _t) {
                    }
                }
                // The identifier is the device unique ID, Android ID and advertising ID joined
                // together with no separator.
                mDeviceUniqueIdentifier = DeviceUtil.getDeviceUniqueID() + DeviceUtil.getAndroidID() + DeviceUtil.getAdvertisingID();
                UnityPlayerPrefs.setString(NativeLogin.getCurrentActivity(), "__Java_JsonDeviceID__", mDeviceUniqueIdentifier);
                UnityPlayerPrefs.setString(NativeLogin.getCurrentActivity(), "JsonDeviceID", mDeviceUniqueIdentifier);
                if (mLoggable) {
                    Log.e(TAG, "getDeviceUniqueIdentifier_us, ret: " + mDeviceUniqueIdentifier);
                }
                mDIDLock.unlock();
                return mDeviceUniqueIdentifier;
            }
            // shouldWait decides whether a value containing "0000000000000000none" is rejected; a
            // value containing "nonenone" is always rejected.
            boolean shouldWait = DeviceInformation.isDeviceInfoModuleInstalled();
            // The Java-side key is tried first; the second key is consulted only if this value is
            // empty or rejected.
            mDeviceUniqueIdentifier = UnityPlayerPrefs.getString(NativeLogin.getCurrentActivity(), "__Java_JsonDeviceID__");
            if (!TextUtils.isEmpty(mDeviceUniqueIdentifier)) {
                if (mDeviceUniqueIdentifier.contains("nonenone")) {
                    mDeviceUniqueIdentifier = null;
                } else {
                    if (shouldWait && mDeviceUniqueIdentifier.contains("0000000000000000none")) {
                        mDeviceUniqueIdentifier = null;
                    }
                }
            }
            // Reached with null or empty whenever the first key gave nothing usable, so the second
            // key acts as a fallback.
            if (mDeviceUniqueIdentifier == null || mDeviceUniqueIdentifier.isEmpty()) {
                mDeviceUniqueIdentifier = UnityPlayerPrefs.getString(NativeLogin.getCurrentActivity(), "JsonDeviceID");
                if (mDeviceUniqueIdentifier == null || mDeviceUniqueIdentifier.isEmpty()) {
                } else {
                    if (mDeviceUniqueIdentifier.contains("nonenone")) {
                        mDeviceUniqueIdentifier = null;
                    } else {
                        if (shouldWait && mDeviceUniqueIdentifier.contains("0000000000000000none")) {
                            mDeviceUniqueIdentifier = null;
                        } else {
                            if (mLoggable) {
                                Log.d(TAG, "getDeviceUniqueIdentifier, exists csharp: " + mDeviceUniqueIdentifier);
                            }
                        }
                    }
                }
            } else {
                if (mLoggable) {
                    Log.d(TAG, "getDeviceUniqueIdentifier, exists java: " + mDeviceUniqueIdentifier);
                }
            }
            // The same filter runs again on whichever value survived, so no value that the filter
            // rejects is kept.
            if (!TextUtils.isEmpty(mDeviceUniqueIdentifier)) {
                if (mDeviceUniqueIdentifier.contains("nonenone")) {
                    mDeviceUniqueIdentifier = null;
                } else {
                    if (shouldWait && mDeviceUniqueIdentifier.contains("0000000000000000none")) {
                        mDeviceUniqueIdentifier = null;
                    }
                }
            }
            // When both keys gave nothing usable, a new value is built and saved under both keys.
            // Example: the first key holds a value containing "nonenone" and the second key is
            // empty, so both are overwritten with the new value.
            if (mDeviceUniqueIdentifier == null || mDeviceUniqueIdentifier.isEmpty()) {
                mDeviceUniqueIdentifier = DeviceUtil.getDeviceUniqueID() + DeviceUtil.getAndroidID() + DeviceUtil.getAdvertisingID();
                UnityPlayerPrefs.setString(NativeLogin.getCurrentActivity(), "__Java_JsonDeviceID__", mDeviceUniqueIdentifier);
                UnityPlayerPrefs.setString(NativeLogin.getCurrentActivity(), "JsonDeviceID", mDeviceUniqueIdentifier);
                if (mLoggable) {
                    Log.d(TAG, "getDeviceUniqueIdentifier, save java and csharp: " + mDeviceUniqueIdentifier);
                }
            }
        } catch (Throwable t) {
            if (mLoggable) {
                Log.e(TAG, "getDeviceUniqueIdentifier, Throwable: " + t.toString());
            }
        }
        // After an exception, or if every source came back empty, the method can return null or an
        // empty string; callers must handle both.
        if (mDeviceUniqueIdentifier == null || mDeviceUniqueIdentifier.isEmpty()) {
            if (mLoggable) {
                Log.e(TAG, "getDeviceUniqueIdentifier, ret: " + mDeviceUniqueIdentifier);
            }
        }
        mDIDLock.unlock();
        return mDeviceUniqueIdentifier;
    }

    public static String getCountry() {
        String country = "";
        try {
            country = AndroidUtile.getCountry();
        } catch (Throwable t) {
            if (mLoggable) {
                Log.e(TAG, "getCountry, Throwable: " + t.toString());
            }
        }
        // Removes separators from the value. Example: "US|\n" becomes "US", and null becomes an
        // empty string.
        if (country != null) {
            country = country.replace("\r", "").replace("\n", "").replace("|", "");
        } else {
            country = "";
        }
        if (mLoggable) {
            Log.d(TAG, "getCountry, ret: " + country);
        }
        return country;
    }

    /**
     * Uses the full string from DeviceInformation unless both prefs flags equal 1, in which case
     * it builds a shorter query string. Both paths then get the simulator flag and the same
     * sanitizing.
     */
    public static String getDeviceInfo() {
        String deviceInfo = "";
        try {
            boolean optimize = false;
            if (UnityPlayerPrefs.getInt(NativeLogin.getCurrentActivity(), "Switch_Optimize_DeviceInfo", 0) == 1
                && UnityPlayerPrefs.getInt(NativeLogin.getCurrentActivity(), "Optimize_DeviceInfo", 0) == 1) {
                optimize = true;
            }
            if (!optimize) {
                deviceInfo = DeviceInformation.LazyGetAll();
            } else {
                final StringBuilder builder = new StringBuilder();

                builder.append("gps_adid=");
                String gaid = DeviceUtil.getAdvertisingID();
                // An advertising ID that is null, empty or exactly "none" leaves the value empty,
                // giving "gps_adid=&android_id=...".
                if (gaid != null && !gaid.isEmpty() && !gaid.contentEquals("none")) {
                    builder.append(gaid);
                } else {
                    builder.append("");
                }

                builder.append("&android_id=");
                builder.append(DeviceUtil.getAndroidID());
                builder.append("&idfa=");
                // The idfa and idfv fields are always sent empty on this path.
                builder.append("");
                builder.append("&idfv=");
                builder.append("");
                builder.append("&os_version=");
                builder.append(getOSVersion());
                builder.append("&device_name=");
                builder.append(getDeviceModel());

                deviceInfo = builder.toString();
            }
            // Example result of the short path:
            // "gps_adid=&android_id=A&idfa=&idfv=&os_version=V&device_name=M&issimulator=0". If
            // either emulator check returns true, it ends "issimulator=1".
            deviceInfo = deviceInfo + "&issimulator=" + ((Utils.CheckEmulator() || AndroidUtile.IsEmulatorX86()) ? "1" : "0");
        } catch (Throwable t) {
            if (mLoggable) {
                Log.e(TAG, "getDeviceInfo, Throwable: " + t.toString());
            }
        }
        // If an exception occurred part way, whatever was already assigned is still sanitized and
        // returned.
        if (deviceInfo != null) {
            deviceInfo = deviceInfo.replace("\r", "").replace("\n", "").replace("|", "");
        } else {
            deviceInfo = "";
        }
        if (mLoggable) {
            Log.d(TAG, "getDeviceInfo, ret: " + deviceInfo);
        }
        return deviceInfo;
    }

    public static int getAssetsTier() {
        // -1 stands for a failed lookup; a successful call returns whatever AndroidUtile reports.
        int tier = -1;
        try {
            tier = AndroidUtile.GetAssetsTier(NativeLogin.getCurrentActivity());
        } catch (Throwable t) {
            if (mLoggable) {
                Log.e(TAG, "getAssetsTier, Throwable: " + t.toString());
            }
        }
        if (mLoggable) {
            Log.d(TAG, "getAssetsTier, ret: " + tier);
        }
        return tier;
    }

    public static int getAssetsRegionGroup() {
        int group = -1;
        try {
            String assetsGroup = AndroidUtile.GetAssetsRegionGroup(NativeLogin.getCurrentActivity());
            // Stays -1 when the string is null, empty or not an integer; Integer.parseInt's
            // NumberFormatException is caught below. Example: "3" gives 3 and "x3" gives -1.
            if (assetsGroup != null && !assetsGroup.isEmpty()) {
                group = Integer.parseInt(assetsGroup);
            }
        } catch (Throwable t) {
            if (mLoggable) {
                Log.e(TAG, "getAssetsRegionGroup, Throwable: " + t.toString());
            }
        }
        if (mLoggable) {
            Log.d(TAG, "getAssetsRegionGroup, ret: " + group);
        }
        return group;
    }

    public static String getBuildBrand() {
        String brand = "";
        try {
            brand = Build.BRAND;
        } catch (Throwable t) {
            if (mLoggable) {
                Log.e(TAG, "getBuildBrand, Throwable: " + t.toString());
            }
        }
        if (brand != null) {
            brand = brand.replace("\r", "").replace("\n", "").replace("|", "");
        } else {
            brand = "";
        }
        if (mLoggable) {
            Log.d(TAG, "getBuildBrand, ret: " + brand);
        }
        return brand;
    }

    public static String getBuildDevice() {
        String device = "";
        try {
            device = Build.DEVICE;
        } catch (Throwable t) {
            if (mLoggable) {
                Log.e(TAG, "getBuildDevice, Throwable: " + t.toString());
            }
        }
        if (device != null) {
            device = device.replace("\r", "").replace("\n", "").replace("|", "");
        } else {
            device = "";
        }
        if (mLoggable) {
            Log.d(TAG, "getBuildDevice, ret: " + device);
        }
        return device;
    }

    public static String getDeviceModel() {
        String model = "";
        try {
            model = Build.MODEL;
        } catch (Throwable t) {
            if (mLoggable) {
                Log.e(TAG, "getDeviceModel, Throwable: " + t.toString());
            }
        }
        if (model != null) {
            model = model.replace("\r", "").replace("\n", "").replace("|", "");
        } else {
            model = "";
        }
        if (mLoggable) {
            Log.d(TAG, "getDeviceModel, ret: " + model);
        }
        return model;
    }

    /**
     * Reads Build.PRODUCT, not Build.MODEL, and lowercases the result, unlike the other Build
     * getters.
     */
    public static String getDeviceName() {
        String name = "";
        try {
            name = Build.PRODUCT;
        } catch (Throwable t) {
            if (mLoggable) {
                Log.e(TAG, "getDeviceName, Throwable: " + t.toString());
            }
        }
        if (name != null) {
            name = name.replace("\r", "").replace("\n", "").replace("|", "").toLowerCase();
        } else {
            name = "";
        }
        if (mLoggable) {
            Log.d(TAG, "getDeviceName, ret: " + name);
        }
        return name;
    }

    /**
     * Always returns "android"; the try and log only match the shape of the other getters.
     */
    public static String getOSName() {
        String osName = "";
        try {
            osName = "android";
        } catch (Throwable t) {
            if (mLoggable) {
                Log.e(TAG, "getOSName, Throwable: " + t.toString());
            }
        }
        if (mLoggable) {
            Log.d(TAG, "getOSName, ret: " + osName);
        }
        return osName;
    }

    public static String getOSVersion() {
        String version = "";
        try {
            version = AndroidUtile.getAndroidVersion();
        } catch (Throwable t) {
            if (mLoggable) {
                Log.e(TAG, "getOSVersion, Throwable: " + t.toString());
            }
        }
        if (version != null) {
            version = version.replace("\r", "").replace("\n", "").replace("|", "");
        } else {
            version = "";
        }
        if (mLoggable) {
            Log.d(TAG, "getOSVersion, ret: " + version);
        }
        return version;
    }

    public static String getOSLanguage() {
        String language = "";
        try {
            language = AndroidUtile.getCurrentLanguage();
        } catch (Throwable t) {
            if (mLoggable) {
                Log.e(TAG, "getOSLanguage, Throwable: " + t.toString());
            }
        }
        if (language != null) {
            language = language.replace("\r", "").replace("\n", "").replace("|", "");
        } else {
            language = "";
        }
        if (mLoggable) {
            Log.d(TAG, "getOSLanguage, ret: " + language);
        }
        return language;
    }

    /**
     * A null result from UnityBridge is not cached, so the next call asks again.
     */
    public static Activity getCurrentActivity() {
        if (mCurrentActivity != null) {
            return mCurrentActivity;
        }
        try {
            mCurrentActivity = UnityBridge.getCurrentActivity();
        } catch (Throwable t) {
            if (mLoggable) {
                Log.e(TAG, "getCurrentActivity, Throwable: " + t.toString());
            }
        }
        return mCurrentActivity;
    }

    public static void customerServiceClick() {
        try {
            nativeOnCustomerServiceClick();
        } catch (Throwable t) {
            if (mLoggable) {
                Log.e(TAG, "customerServiceClick, Throwable: " + t.toString());
            }
        }
    }

    /**
     * Native code passes an activity and an opaque pointer; the pointer is passed unchanged to
     * nativeRunOnUIThreadCallback on the UI thread. If activity is null or posting throws, the
     * error is logged and the callback never runs.
     */
    public static void runOnUIThreadFromNative(final Activity activity, final long runnablePtr) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mLoggable) {
                            Log.d(TAG, "runOnUIThreadFromNative, pid: " + android.os.Process.myPid()
                                    + ", tid: " + android.os.Process.myTid()
                                    + ", runnablePtr: " + runnablePtr
                                    + ", activity: " + activity.toString());
                        }
                        // Exceptions from the native callback are caught and logged so they do not
                        // propagate on the UI thread.
                        nativeRunOnUIThreadCallback(runnablePtr);
                    } catch (Throwable t) {
                        Log.e(TAG, "runOnUIThreadFromNative, run, Throwable: " + t.toString());
                    }
                }
            });
        } catch (Throwable t) {
            Log.e(TAG, "runOnUIThreadFromNative, Throwable: " + t.toString());
        }
    }

    /**
     * Creates a Handler on the main looper for each call and posts after delayMills milliseconds,
     * the unit Handler.postDelayed uses. The pointer is passed back to
     * nativePostOnMainLooperCallback, and errors are logged whatever mLoggable says.
     */
    public static void postOnMainLooperFromNative(long delayMills, final long runnablePtr) {
        try {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mLoggable) {
                            Log.d(TAG, "postOnMainLooperFromNative, pid: " + android.os.Process.myPid()
                                    + ", tid: " + android.os.Process.myTid()
                                    + ", runnablePtr: " + runnablePtr);
                        }
                        nativePostOnMainLooperCallback(runnablePtr);
                    } catch (Throwable t) {
                        Log.e(TAG, "postOnMainLooperFromNative, run, Throwable: " + t.toString());
                    }
                }
            }, delayMills);
        } catch (Throwable t) {
            Log.e(TAG, "postOnMainLooperFromNative, Throwable: " + t.toString());
        }
    }

    /**
     * These native methods are expected to resolve only after start has loaded the library, which
     * is why the wrappers above catch Throwable around them.
     */
    private static native void nativeSetLaunchCount(int count);
    public static native void nativeOnApplicationStart();
    public static native void nativeOnApplicationStop();
    public static native void nativeOnApplicationResume();
    public static native void nativeOnApplicationPause();
    public static native void nativeOnApplicationFocus(boolean hasFocus);
    private static native void nativeSetVersionXML(String version, String logIP, int logPort, String loginIP, int loginPort, String reportIP, int reportPort, String channel, String adjust, String reportIPAgent, String getVersionUrl);
    private static native void nativeSetRealVersionXML(String realVersion, String sdkVersion, String sdkInnerVersion, String sdkBuildVersion, String sdkSrVersion);
    private static native void nativeSetDeviceID(String deviceID);
    private static native void nativeSetDeviceUniqueIdentifier(String deviceUniqueIdentifier);
    private static native void nativeSetDeviceUniqueID(String deviceUniqueID);
    private static native void nativeSetAndroidID(String androidID);
    private static native void nativeSetAdvertisingID(String advertisingID);
    private static native void nativeSetAppSetID(String appSetID);
    private static native void nativeSetDRMID(String drmID);
    private static native void nativeSetOAID(String oaid);
    private static native void nativeSetMacAddress(String macAddress);
    private static native void nativeSetAccountName(String accountName);
    private static native void nativeSetAuthKey(String authKey);
    private static native void nativeSetCountry(String country);
    private static native void nativeSetDeviceInfo(String deviceInfo);
    private static native void nativeSetAssetsTier(String assetsTier);
    private static native void nativeSetAssetsRegionGroup(String assetsRegionGroup);
    private static native void nativeSetBuildBrand(String buildBrand);
    private static native void nativeSetBuildDevice(String buildDevice);
    private static native void nativeSetDeviceModel(String deviceModel);
    private static native void nativeSetDeviceName(String deviceName);
    private static native void nativeSetOSName(String osName);
    private static native void nativeSetOSVersion(String osVersion);
    private static native void nativeSetOSLanguage(String OSLanguage);
    public static native void nativeSetLoginIPUS(String val);
    public static native void nativeSetLoginPortUS(int val);
    public static native void nativeSetLoginIPGlobal(String val);
    public static native void nativeSetLoginPortGlobal(int val);
    public static native void nativeSetReportIPUS(String val);
    public static native void nativeSetReportPortUS(int val);
    public static native void nativeSetReportIPGlobal(String val);
    public static native void nativeSetReportPortGlobal(int val);
    /**
     * Called by start after all the setters above, and only from start.
     */
    private static native void nativeColdStart();
    private static native int nativeGetResult();
    private static native void nativePostOnMainLooperCallback(long runnablePtr);
    private static native void nativeRunOnUIThreadCallback(long runnablePtr);
    public static native int nativeIsReportEnable();
    public static native void SendReport(int info, int callstate);
    public static native void nativeOnNetworkProblemUrlOpen();
    private static native void nativeOnLogicCopyFinished();
    public static native void nativeOnNotificationClick(String actionId);
    public static native void nativeOnCustomerServiceClick();
}
