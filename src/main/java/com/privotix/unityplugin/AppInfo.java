/*
 * Keeps application metadata for the whole process in static fields, and persists launch counters
 * and identifiers across runs. Init reads the installed package version, then parses version.xml
 * and realversion.xml from the packaged assets to fill server endpoints, channel, the sandbox flag
 * and engine versions. InitActivity then loads or creates identifiers and counters, using a
 * private SharedPreferences file and small files in the app's private storage. Most getters return
 * fields directly, while the account-id, area and external-version getters reload from storage
 * when their cached value is unset. Init should run first, because InitActivity reads the
 * mIsDebugMode it sets and getUSAreaInfo and getExternalRealVersion use the mContext it stores.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlPullParser;

public class AppInfo
{
    /**
     * Log tag passed to every log call in this class, including the Utile logging helpers.
     */
    private static final String TAG = "MobaGame-AppInfo";
    
    /**
     * Filled by Init from PackageInfo; keeps 0 and the empty string when the package lookup
     * throws.
     */
    private static int mAPKVersionCode = 0;
    private static String mAPKVersionName = "";
    /**
     * Set when the adjust attribute of version.xml equals "sand", or when InitActivity finds
     * ForceDebug.dat; most verbose logging in this class is printed only while it is true.
     */
    private static boolean mIsDebugMode = false;
    /**
     * Dotted version from version.xml; mStreamClientVersion is the same text with every dot
     * removed, so 1.2.3 becomes 123.
     */
    private static String mStreamVersion = "";
    private static String mStreamClientVersion = "";
    
    /**
     * Default endpoints read from the root element of version.xml; getUSAreaInfo can later
     * overwrite mReportIP and mReportPort with the global or US pair.
     */
    private static String mLogIP = "";
    private static int mLogPort = 0;
    private static String mLoginIP = "";
    private static int mLoginPort = 0;
    private static String mReportIP = "";
    private static int mReportPort = 0;
    /**
     * Holds "nil" until Init reads the channel attribute; Init compares it with and_usa_lite and
     * and_taptap_test, and isCNAvailable searches it for substrings.
     */
    private static String mChannel = "nil";
    private static String mAdjust = "";
    
    private static String mReportIPAgent = "";
    /**
     * Cached area code: 0 means nothing cached yet, 1 selects the global report endpoint and 2 the
     * US one; the AtomicInteger makes each get and set atomic across threads.
     */
    private static AtomicInteger sUSAreaInfo = new AtomicInteger(0);
    private static String mGetVersionUrl = "";
    
    /**
     * Optional regional endpoints. Each one changes only when its attribute is non-empty and, for
     * ports, parses as an int; otherwise it keeps "" or 0.
     */
    private static String mLoginIPUS = "";
    private static int mLoginPortUS = 0;
    private static String mReportIPUS = "";
    private static int mReportPortUS = 0;
    private static String mLoginIPGlobal = "";
    private static int mLoginPortGlobal = 0;
    private static String mReportIPGlobal = "";
    private static int mReportPortGlobal = 0;
    
    private static String mPkgEnv = "";
    
    /**
     * Dotted version from the packaged realversion.xml; getClientGameVersion keeps its first three
     * of five parts.
     */
    private static String mStreamRealVersion = "";
    
    private static String mEngineVersion = "";
    private static String mEngineInnerVersion = "";
    private static String mEngineBuildVersion = "";
    private static String mSaRev = "";
    
    /**
     * Becomes true when the packaged asset bin/Data/Managed/Metadata/global-first-metadata.dat can
     * be opened during Init.
     */
    private static boolean mIsSOSplit = false;
    
    private static String mOSVersion = "";
    private static String mGPSAdId = "";
    
    /**
     * Holds SystemClock.elapsedRealtime taken in Init, so it counts milliseconds since boot and
     * can only be compared with other elapsedRealtime readings.
     */
    private static long mAppBeginTime = 0;
    // Wall-clock time of the process start; reports carry the time elapsed since.
    public static long mCurrentStartTime = System.currentTimeMillis();
    /**
     * Build ids of the previous and the current APK; InitActivity compares them to decide whether
     * the install launch count restarts.
     */
    private static String mLastAPKUUId = "";
    private static String mAPKUUId = "";
    private static long mInstallLaunchCount = 0;
    /**
     * Random UUID persisted in the private file __app_uuid__, so it stays the same across launches
     * until that file is lost or holds an invalid value.
     */
    private static String mAppUUID = "";
    private static long mAppClickId = 0;
    private static String mSceneName = "";
    // Main Activity: pid-tid-threadId
    // Game Process: pid-tid-threadId1&pid-tid-threadId2
    private static String mSceneProcessId = "";
    /**
     * A new random UUID on each Init call and never persisted, so it tells runs apart while
     * mAppUUID stays stable.
     */
    private static String mSceneSessionId = "";
    private static String mExtractUUId = "";
    
    private static boolean mIsExtractAll = false;
    private static String mExternalRealVersion = "";
    
    /**
     * Parsed from the __Game_LoginCount__ preference and increased by one in memory; stays 0 when
     * the key is missing.
     */
    private static int mGameLoginCount = 0;
    
    /**
     * Loaded from the __SDKOverrideZoneId__ and __SDKOverrideAccountId__ preferences; a value of 0
     * or below counts as unset and makes the getters try to load it again.
     */
    private static long mCSharpZoneId = 0L;
    private static long mCSharpAccountId = 0L;
    
    private static int mCClass = 1011;
    private static int mIfCClass = 0;
    /**
     * Persisted counter with separate storage keys for the game process and the java-only process;
     * InitActivity and reload both increase it.
     */
    private static long mLaunchCount = 0;

    /**
     * Read from UnityPlayerPrefs keys native_login_zone_id and native_login_account_id, falling
     * back to 0 when absent.
     */
    private static long mNativeZoneId = 0L;
    private static long mNativeAccountId = 0L;

    /**
     * Named values for sExtractType; setExtractType stores any int without checking it against
     * them.
     */
    public static final int s_extract_type_none = 0;
    public static final int s_extract_type_install = 1;
    public static final int s_extract_type_others = 2;
    
    /**
     * Cache rebuilt by getClientGameVersion and cleared by reload.
     */
    private static String mClientGameVersion = "";
    
    private static int sExtractType = 0;
    private static int sExtractTime = 0;
    private static int sPreDownloadType = 0;
    
    /**
     * mContext is set by Init and mActivity by InitActivity; the lazy getters pass them on to the
     * storage helpers, so calls made before those methods pass null.
     */
    private static Context mContext = null;
    private static Activity mActivity = null;
    
    /**
     * Set by Init from an exact match of mChannel; a single Init call sets at most one of the two.
     */
    private static boolean sChannelLite = false; // and_usa_lite
    private static boolean sChannelTaptest = false; // and_taptap_test
    
    // Get APK complete version: code(name)
    public static String getAPKVersion()
    {
        String version = "" + mAPKVersionCode;
        
        // A null or empty name leaves only the code: versionCode 42 with name 1.0 gives 42(1.0),
        // and with no name gives 42.
        if (mAPKVersionName != null && !mAPKVersionName.isEmpty())
        {
            version += "(" + mAPKVersionName + ")";
        }
        
        return version;
    }

    // Get the APK version code
    public static int getAPKVersionCode()
    {
        return mAPKVersionCode;
    }

    // Get the APK version name
    public static String getAPKVersionName()
    {
        return mAPKVersionName;
    }

    // Get the Sandbox mode
    public static boolean isDebugMode()
    {
        return mIsDebugMode;
    }

    // Get the client stream version number xxx.xxx.xxx
    public static String getVersion()
    {
        return mStreamVersion;
    }
    
    // Get the client stream version number xxxxxxxxx
    public static String getClientVersion()
    {
        return mStreamClientVersion;
    }

    // Get the logback address ip
    public static String getLogIP()
    {
        return mLogIP;
    }

    // Get the logback address port
    public static int getLogPort()
    {
        return mLogPort;
    }

    // Get the login address ip
    public static String getLoginIP()
    {
        return mLoginIP;
    }

    // Get the login address port
    public static int getLoginPort()
    {
        return mLoginPort;
    }
    
    // Get the report address ip
    public static String getReportIP()
    {
        return mReportIP;
    }

    // Get the report address port
    public static int getReportPort()
    {
        return mReportPort;
    }
    
    // Get the channel name
    // default channel code: nil
    public static String getChannel()
    {
        return mChannel;
    }
    
    // Get the adjust environment
    // dev sand
    public static String getAdjust()
    {
        return mAdjust;
    }
    
    // For US Logic, read data only on demand
    public static int getUSAreaInfo()
    {
        // Once a positive area is cached, the method returns early, so the endpoint switch below
        // runs only on the call that first reads that area.
        if (sUSAreaInfo.get() > 0)
        {
            return sUSAreaInfo.get();
        }
        
        int ret = 0;
        
        try
        {

            // Reads the stored area through UnityPlayerPrefs with the mContext saved by Init; a
            // result of 0 is not cached, so every later call reads storage again.
            ret = UnityPlayerPrefs.getInt(mContext, "__is_cache_usa_area__", 0);
            
            if (ret > 0)
            {
                sUSAreaInfo.set(ret);
            }
            
        }
        catch (Throwable t)
        {
            // A failed read leaves ret at 0, so neither endpoint changes and the method returns 0.
            if (mIsDebugMode)
            {
                Log.e(TAG, "getUSAreaInfo, Exception:" + t);
            }
        }

        // Area 1 moves reporting to the global endpoint and 2 to the US endpoint; any other value
        // keeps the version.xml defaults. These are shared fields, so later getReportIP and
        // getReportPort calls return the switched endpoint.
        if (ret == 1)
        {
            mReportIP = mReportIPGlobal;
            mReportPort = mReportPortGlobal;
        }
        else if (ret == 2)
        {
            mReportIP = mReportIPUS;
            mReportPort = mReportPortUS;
        }

        if (mIsDebugMode)
        {
            Log.e(TAG, "getUSAreaInfo, ret:" + ret);
        }

        return ret;
    }

    // Get the report proxy address ip
    public static String getReportIPAgent()
    {
        return mReportIPAgent;
    }

    public static String getGetVersionUrl(){
        return mGetVersionUrl;
    }
    public static String getLoginIPUS()
    {
        return mLoginIPUS;
    }

    public static int getLoginPortUS()
    {
        return mLoginPortUS;
    }

    public static String getReportIPUS()
    {
        return mReportIPUS;
    }

    public static int getReportPortUS()
    {
        return mReportPortUS;
    }

    public static String getLoginIPGlobal()
    {
        return mLoginIPGlobal;
    }

    public static int getmLoginPortGlobal()
    {
        return mLoginPortGlobal;
    }

    public static String getReportIPGlobal()
    {
        return mReportIPGlobal;
    }
    
    public static int getReportPortGlobal()
    {
        return mReportPortGlobal;
    }
    
    // Get the pkg_env
    public static String getPkgEnv()
    {
        return mPkgEnv;
    }

    // Get the client stream real version number
    public static String getRealVersion()
    {
        return mStreamRealVersion;
    }
    
    // Get the Engine Version
    public static String getEngineVersion()
    {
        return mEngineVersion;
    }
    // Get the Engine Inner Version
    public static String getEngineInnerVersion()
    {
        return mEngineInnerVersion;
    }
    
    // Get the Engine Full Version
    public static String getEngineFullVersion(){
        String engine_version = getEngineVersion();
        String inner_version = getEngineInnerVersion();
        
        // Null parts become empty, so the result contains the dash in every case: engine 2019 and
        // inner 7 give 2019-7, and two missing values give just -.
        if (engine_version == null)
            engine_version = "";
        if (inner_version == null)
            inner_version = "";
        
        return engine_version + '-' + inner_version;
    }
    
    // Get the engine build version
    public static String getEngineBuildVersion(){
        return mEngineBuildVersion;
    }
    
    // Get the sa revision version
    public static String getSaRev(){
        return mSaRev;
    }
    
    // Get whether the SO split metadata is packaged
    public static boolean isSOSplit()
    {
        return mIsSOSplit;
    }
    
    // Get the OS version number
    public static String getOSVersion()
    {
        return mOSVersion;
    }

    // Set the GPS Ad Id
    public static void setGPSAdId(String gpsAdId)
    {
        // A null id is ignored and the previous value is kept, while an empty string is accepted.
        // Only the in-memory field changes; InitActivity loads the starting value from the
        // __GPSAdId__ preference.
        if (gpsAdId == null)
        {
            return;
        }
        mGPSAdId = gpsAdId;
    }

    // Get the GPS Ad Id
    public static String getGPSAdId()
    {
        return mGPSAdId;
    }

    // Get the app begin time
    public static long getAppBeginTime()
    {
        return mAppBeginTime;
    }
    
    // Set the app begin time
    public static void setAppBeginTime(long appBeginTime)
    {
        // Init passes elapsedRealtime here; the value is echoed to the log only in debug mode.
        mAppBeginTime = appBeginTime;
        if (mIsDebugMode)
        {
            Log.d(TAG, "setAppBeginTime: " + mAppBeginTime);
        }
    }

    // Get last APK UUId
    public static String getLastAPKUUId()
    {
        return mLastAPKUUId;
    }

    // Get APK UUId
    public static String getAPKUUId()
    {
        return mAPKUUId;
    }
    
    // Get Install UUID, same as the App UUID
    @Deprecated(since = "1.8.88")
    public static String getInstallUUID(Activity activity)
    {
        // Delegates to getAppUUID, so it returns the UUID that InitActivity read or created.
        return getAppUUID(activity);
    }

    // Get InstallLaunchCount, add 1 at startup, reset to 1 when the APK changes
    public static long getInstallLaunchCount()
    {
        return mInstallLaunchCount;
    }

    // Get the App UUID, generated on first startup
    public static String getAppUUID(Activity activity)
    {
        // Returns the value prepared by InitActivity, which is empty before that method runs.
        return mAppUUID;
    }

    // Get the AppClickId, add 1 at startup
    public static long getAppClickId()
    {
        return mAppClickId;
    }

    // Get the Scene name
    public static String getSceneName()
    {
        return mSceneName;
    }

    // Get the Scene process id
    public static String getSceneProcessId()
    {
        return mSceneProcessId;
    }

    // Get the Scene session id
    public static String getSceneSessionId()
    {
        return mSceneSessionId;
    }
    
    // Set the ExtractUUID
    public static void setExtractUUId(String extractUUId)
    {
        // Null is accepted here; getExtractUUId then falls back to the stored preference and turns
        // a remaining null into the empty string.
        mExtractUUId = extractUUId;
    }
    
    // Get the ExtractUUID
    public static String getExtractUUId(Activity activity)
    {
        // The preference is consulted only when the cached value is null or empty, so a value set
        // through setExtractUUId takes priority over the stored one.
        if (mExtractUUId == null || mExtractUUId.isEmpty())
        {
            try
            {
                // A null activity throws inside this try and is logged; the method then returns
                // the empty string.
                mExtractUUId = Utile.GetSharedPreferences(activity.getApplicationContext(), "__Extracted_UUID__", "");
            }
            catch(Throwable e)
            {
                Log.e(TAG, "getExtractUUId, Throwable: " + e.toString());
            }
        }
        
        if (mExtractUUId == null)
        {
            mExtractUUId = "";
        }
        
        return mExtractUUId;
    }
    
    // Set extract all
    public static void setExtractAll(boolean extractAll)
    {
        mIsExtractAll = extractAll;
    }
    
    // Get extract all
    public static boolean getExtractAll(Activity activity)
    {
        return mIsExtractAll;
    }
    
    // Get Client Version
    public static String getExternalClientVersion()
    {
        // Returns the real version from the default external assets directory
        return getExternalRealVersion(null);
    }
    
    // Get Client Version
    public static String getExternalRealVersion(String assetsPath)
    {
        // Reads the realversion attribute from realversion.xml under an assets directory, and
        // falls back to the packaged stream real version when the file is missing or yields
        // nothing.
        FileInputStream fileInputStream = null;
        
        try
        {
            // Default to the external assets directory
            if (assetsPath == null || assetsPath.isEmpty())
            {
                // The default directory is dragon2017/assets under the app-specific external files
                // directory. getExternalFilesDir may return null, and the resulting exception is
                // caught below, so the fallback applies.
                assetsPath = mContext.getExternalFilesDir("").getAbsolutePath() + "/dragon2017/assets/";
            }
            
            String mutableVersionFile = assetsPath;
            
            // The separator is added only when missing, so both /x/assets and /x/assets/ lead to
            // /x/assets/version/android/realversion.xml.
            if (!mutableVersionFile.endsWith("/"))
            {
                mutableVersionFile += "/";
            }
            
            mutableVersionFile += "version/android/realversion.xml";
            
            // Check the incrementally updated version file
            File file = new File(mutableVersionFile);
            // A missing file is not treated as an error: parsing is skipped and
            // mExternalRealVersion keeps whatever an earlier call stored.
            if (file.exists())
            {
                fileInputStream = new FileInputStream(file);
                
                // Parse xml
                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setInput(fileInputStream, "UTF-8");
                
                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT)
                {
                    if (eventType == XmlPullParser.START_TAG)
                    {
                        String nodeName = xmlPullParser.getName();
                        // Each root start tag overwrites the value; getAttributeValue returns null
                        // when the attribute is absent, and the fallback below handles that case.
                        if (nodeName.equals("root"))
                        {
                            mExternalRealVersion = xmlPullParser.getAttributeValue(null, "realversion");
                        }
                    }
                    eventType = xmlPullParser.next();
                }
            }
        }
        catch(Throwable e)
        {
            Log.e(TAG, "getExternalRealVersion, Throwable: " + e.toString());
        }
        finally
        {
            // The stream is closed here whether the parse finished or threw, and a failed close is
            // logged.
            if (fileInputStream != null)
            {
                try
                {
                    fileInputStream.close();
                }
                catch(Throwable e)
                {
                    Log.e(TAG, "getExternalRealVersion, close, Throwable: " + e.toString());
                }
            }
        }
        
        // When nothing was read, the packaged version from Init is stored as the result, so later
        // calls made without an external file keep returning it.
        if (mExternalRealVersion == null || mExternalRealVersion.isEmpty())
        {
            mExternalRealVersion = mStreamRealVersion;
            if (mIsDebugMode)
            {
                Log.w(TAG, "getExternalClientVersion: " + mExternalRealVersion);
            }
        }
        
        return mExternalRealVersion;
    }

    // Get the Game Login Count
    @Deprecated
    public static int getGameLoginCount() {
        return mGameLoginCount;
    }
    
    // Set the CClass
    public static void setCClass(int cclass)
    {
        mCClass = cclass;
    }
    
    // Get the CClass
    public static int getCClass() {
        return mCClass;
    }
    
    // Set the IfCClass
    public static void setIfCClass(int IfCClass)
    {
        mIfCClass = IfCClass;
    }
    
    // Get the IfCClass
    public static int getIfCClass() {
        return mIfCClass;
    }

    public static void setExtractType(int type) {
        // Stored as given, with no check against the s_extract_type_* constants.
        sExtractType = type;
    }

    public static int getExtractType() {
        return sExtractType;
    }

    public static void setExtractTime(int type) {
        sExtractTime = type;
    }
    
    public static int getExtractTime() {
        return sExtractTime;
    }

    public static void setPreDownloadType(int type) {
        sPreDownloadType = type;
    }
    
    public static int getPreDownloadType() {
        return sPreDownloadType;
    }

    public static long getCSharpZoneId() {
        // A value of 0 or below triggers a reload from preferences through mActivity, so storage
        // is read again on each call until a positive id is found.
        if (mCSharpZoneId <= 0) {
            InitCSharpAccountInfo(mActivity);
        }
        return mCSharpZoneId;
    }

    public static long getCSharpAccountId() {
        // Uses the same lazy rule as getCSharpZoneId; the loader fills both ids in one call.
        if (mCSharpAccountId <= 0) {
            InitCSharpAccountInfo(mActivity);
        }

        return mCSharpAccountId;
    }

    /**
     * Counts another launch without running InitActivity again. It increases the in-memory launch
     * counter, writes it to the file cache and to preferences under the key for this process kind,
     * rereads the native account ids and clears the cached client game version.
     */
    public static void reload(Activity activity, boolean isGameProcess)
    {
        try
        {
            // Increases the value that InitActivity loaded; if InitActivity never ran, the count
            // starts from 0, so the first reload writes 1.
            mLaunchCount += 1;
            
            String launchCountKey = "__LaunchCount";
            // The game process uses __LaunchCount__ and the other process uses
            // __LaunchCount_javaonly__, the same keys that InitActivity reads.
            if (!isGameProcess)
            {
                launchCountKey += "_javaonly";
            }
            launchCountKey += "__";
            
            // The file cache is written first, and InitActivity reads the count back from this
            // file; the preference entry is a second copy.
            writeFileCache(activity, launchCountKey, "" + mLaunchCount);
            
            SharedPreferences.Editor editor = getSharedPrefs(activity).edit();
            editor.putLong(launchCountKey, mLaunchCount);
            // commit writes synchronously and returns false when it fails; apply then queues an
            // asynchronous write that reports no result.
            if (!editor.commit())
            {
                editor.apply();
            }
            
            if (mIsDebugMode)
            {
                Log.d(TAG, "reload, isGameProcess: " + isGameProcess + ", set LaunchCount: " + mLaunchCount);
            }
        }
        catch(Throwable e)
        {
            Log.e(TAG, "reload, Throwable: " + e.toString());
        }

        // Native ids are reread on each reload, whereas the getters reload only when the id is
        // unset.
        InitNativeAccountInfo(activity);

        // Cleared so that a getClientGameVersion call that throws before assigning returns the
        // empty string rather than a value computed before reload.
        mClientGameVersion = "";

    }

    public static long getLaunchCount() {
        return mLaunchCount;
    }

    public static long getNativeZoneId() {
        // An id of 0 or below triggers a reread through mActivity; the loader replaces both native
        // ids.
        if (mNativeZoneId <= 0) {
            InitNativeAccountInfo(mActivity);
        }
        return mNativeZoneId;
    }

    public static long getNativeAccountId() {
        if (mNativeAccountId <= 0) {
            InitNativeAccountInfo(mActivity);
        }

        return mNativeAccountId;

    }

    // Get ClientGameVersion
    public static String getClientGameVersion()
    {
        // ClientGameVersion = first three parts of the stream real version + last two parts of the external real version
        
        try
        {
            // Each check that fails sets the cache to empty, so the result is empty unless both
            // versions split into exactly five dot-separated parts.
            if (mStreamRealVersion != null && !mStreamRealVersion.isEmpty())
            {
                // split takes a regular expression, so the dot is escaped; a bare "." would match
                // every character.
                String[] streamRealVersionNumbers = mStreamRealVersion.split("\\.");
                if (streamRealVersionNumbers != null && streamRealVersionNumbers.length == 5)
                {
                    // The external file is read again on every call, and that read falls back to
                    // the stream version, so without an external file both halves come from the
                    // stream version.
                    String externalRealVersion = getExternalRealVersion(null);
                    if (externalRealVersion != null && !externalRealVersion.isEmpty())
                    {
                        String[] externalRealVersionNumbers = externalRealVersion.split("\\.");
                        if (externalRealVersionNumbers != null && externalRealVersionNumbers.length == 5)
                        {
                            // For example, stream 2.0.1.0.0 and external 1.9.9.7.8 give 2.0.1.7.8:
                            // the first three parts come from the stream version and the last two
                            // from the external version.
                            mClientGameVersion = streamRealVersionNumbers[0] + "."
                                               + streamRealVersionNumbers[1] + "."
                                               + streamRealVersionNumbers[2] + "."
                                               + externalRealVersionNumbers[3] + "."
                                               + externalRealVersionNumbers[4];
                        }
                        else
                        {
                            if (mIsDebugMode)
                            {
                                Log.e(TAG, "getClientGameVersion: externalRealVersionNumbers is null or empty");
                            }
                            mClientGameVersion = "";
                        }
                    }
                    else
                    {
                        if (mIsDebugMode)
                        {
                            Log.e(TAG, "getClientGameVersion: externalRealVersion is null or empty");
                        }
                        mClientGameVersion = "";
                    }
                }
                else
                {
                    if (mIsDebugMode)
                    {
                        Log.e(TAG, "getClientGameVersion: streamRealVersionNumbers is null or empty");
                    }
                    mClientGameVersion = "";
                }
            }
            else
            {
                if (mIsDebugMode)
                {
                    Log.e(TAG, "getClientGameVersion: streamRealVersion is null or empty");
                }
                mClientGameVersion = "";
            }
        }
        catch(Throwable e)
        {
            // A throw leaves mClientGameVersion as it was before this call; reload clears it to
            // the empty string.
            Log.e(TAG, "getClientGameVersion, Throwable: " + e.toString());
        }
        
        if (mClientGameVersion == null)
        {
            mClientGameVersion = "";
        }
        
        if (mIsDebugMode)
        {
            Log.d(TAG, "getClientGameVersion: " + mClientGameVersion);
        }
        
        return mClientGameVersion;
    }

    // Whether the channel is one of the CN channels
    public static boolean isCNAvailable() {
        try {
            if (mIsDebugMode) {
                Log.d(TAG, "isCNAvailable getChannel: " + AppInfo.getChannel());
            }
            // Substring matching, so any channel that contains one of the three codes qualifies,
            // for example and_cnqd01_x. A null channel throws inside the try, and the method
            // returns false.
            if (AppInfo.getChannel().contains("and_dfjz")
               || AppInfo.getChannel().contains("and_cnqd01")
               || AppInfo.getChannel().contains("and_cnqd02")) {

                if (mIsDebugMode) {
                    Log.d(TAG, "isCNAvailable CN ");
                }
                return true;
            } else {
                return false;
            }
        }catch (Exception e) {
            return false;
        }
    }

    /**
     * Loads each id only while it is 0 or below, so an id that is already positive is kept. An
     * empty stored string leaves the id unchanged, and a non-numeric string throws
     * NumberFormatException, which is logged in debug mode and leaves that id unset. Separate try
     * blocks let one id load when the other fails.
     */
    public static void InitCSharpAccountInfo(Activity activity)
    {
        try
        {
            if (mCSharpZoneId <= 0)
            {
                String zoneId = Utile.GetSharedPreferences(activity, "__SDKOverrideZoneId__", "");
                if (zoneId != null && !zoneId.isEmpty())
                {
                    mCSharpZoneId = Long.parseLong(zoneId);
                }
            }
        }
        catch(Throwable e)
        {
            if (mIsDebugMode)
            {
                Log.e(TAG, "InitCSharpAccountInfo, __SDKOverrideZoneId__, Throwable: " + e.toString());
            }
        }

        try
        {
            if (mCSharpAccountId <= 0)
            {
                String accountId = Utile.GetSharedPreferences(activity, "__SDKOverrideAccountId__", "");
                if (accountId != null && !accountId.isEmpty())
                {
                    mCSharpAccountId = Long.parseLong(accountId);
                }
            }
        }
        catch(Throwable e)
        {
            if (mIsDebugMode)
            {
                Log.e(TAG, "InitCSharpAccountInfo, __SDKOverrideAccountId__, Throwable: " + e.toString());
            }
        }
    }

    /**
     * Unlike the CSharp loader, this overwrites both ids on each call, with 0 when a key is
     * absent; separate try blocks keep one failed read from skipping the other.
     */
    public static void InitNativeAccountInfo(Activity activity) {
        try
        {
            mNativeZoneId = UnityPlayerPrefs.getLong(activity, "native_login_zone_id", 0L);
        }
        catch(Throwable e)
        {
            if (mIsDebugMode)
            {
                Log.e(TAG, "InitNativeAccountInfo, native_login_zone_id, Throwable: " + e.toString());
            }
        }

        try
        {
            mNativeAccountId = UnityPlayerPrefs.getLong(activity, "native_login_account_id", 0L);
        }
        catch(Throwable e)
        {
            if (mIsDebugMode)
            {
                Log.e(TAG, "InitNativeAccountInfo, native_login_account_id, Throwable: " + e.toString());
            }
        }
    }

    // Initialize
    public static void Init(Context context, boolean isGameProcess)
    {
        // The outer try catches whatever the inner blocks let through, so failures are logged
        // instead of thrown, and fields that could not be filled keep their defaults or earlier
        // values.
        try
        {
            // Saved for the lazy readers getUSAreaInfo and getExternalRealVersion, which need a
            // context after Init returns.
            mContext = context;
            
            // The result is discarded; the call opens the private __SharedPreference__ file before
            // InitActivity needs it.
            getSharedPrefs(context);
            
            // Get the installed version number information
            try
            {
                // Flags 0 are enough because only the version code and name are read.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                mAPKVersionCode = packageInfo.versionCode;
                mAPKVersionName = packageInfo.versionName;
            }
            catch(Throwable e)
            {
                Log.e(TAG, "Init, isGameProcess: " + isGameProcess + ", APKVersion, Throwable: " + e.toString());
            }
            
            // Read the stream version information from the packaged assets
            XmlPullParser xmlPullParser = Xml.newPullParser();
            InputStream versionStream = null;
            try
            {
                InputStream inputStream = context.getAssets().open("version/android/version.xml");
                versionStream = inputStream;
                xmlPullParser.setInput(inputStream, "UTF-8");
                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT)
                {
                    if (eventType == XmlPullParser.START_TAG)
                    {
                        String nodeName = xmlPullParser.getName();
                        if (nodeName.equals("root"))
                        {
                            // The order of these reads matters: mStreamClientVersion is derived
                            // from mStreamVersion, and mIsDebugMode from mAdjust.
                            mStreamVersion = xmlPullParser.getAttributeValue(null, "version");
                            // A missing version attribute makes replace throw, which ends this
                            // parse and leaves the fields after it at their defaults.
                            mStreamClientVersion = mStreamVersion.replace(".", "");
                            mLogIP = xmlPullParser.getAttributeValue(null, "logip");
                            // Integer.parseInt throws on a missing or non-numeric port, and that
                            // ends the whole parse, so later attributes such as channel and adjust
                            // are not read.
                            mLogPort = Integer.parseInt(xmlPullParser.getAttributeValue(null, "logport"));
                            mLoginIP = xmlPullParser.getAttributeValue(null, "loginip");
                            mLoginPort = Integer.parseInt(xmlPullParser.getAttributeValue(null, "loginport"));
                            mReportIP = xmlPullParser.getAttributeValue(null, "reportip");
                            mReportPort = Integer.parseInt(xmlPullParser.getAttributeValue(null, "reportport"));
                            mChannel = xmlPullParser.getAttributeValue(null, "channel");
                            mAdjust = xmlPullParser.getAttributeValue(null, "adjust");
                            // Only the exact value "sand" turns debug mode on; "dev" or any other
                            // value leaves it off.
                            mIsDebugMode = "sand".equals(mAdjust);
                            mReportIPAgent = xmlPullParser.getAttributeValue(null, "reportip_agent");
                            mGetVersionUrl = xmlPullParser.getAttributeValue(null, "get_version_url");
                            
                            // Regional endpoints are optional: each is assigned only when
                            // non-empty, and a bad port is logged without ending the parse, unlike
                            // the required ports above.
                            String val = xmlPullParser.getAttributeValue(null, "loginip_us");
                            if (!TextUtils.isEmpty(val))
                            {
                                mLoginIPUS = val;
                            }

                            val = xmlPullParser.getAttributeValue(null, "loginport_us");
                            if (!TextUtils.isEmpty(val))
                            {
                                try
                                {
                                    mLoginPortUS = Integer.parseInt(val);
                                }
                                catch(Throwable tmp)
                                {
                                    Log.e(TAG, "Init, parser loginport_us error");
                                }
                            }
                            
                            val = xmlPullParser.getAttributeValue(null, "reportip_us");
                            if (!TextUtils.isEmpty(val))
                            {
                                mReportIPUS = val;
                            }

                            val = xmlPullParser.getAttributeValue(null, "reportport_us");
                            if (!TextUtils.isEmpty(val))
                            {
                                try
                                {
                                    mReportPortUS = Integer.parseInt(val);
                                }
                                catch(Throwable tmp)
                                {
                                    Log.e(TAG, "Init, parser reportport_us error");
                                }
                            }

                            val = xmlPullParser.getAttributeValue(null, "loginip_global");
                            if (!TextUtils.isEmpty(val))
                            {
                                mLoginIPGlobal = val;
                            }

                            val = xmlPullParser.getAttributeValue(null, "loginport_global");
                            if (!TextUtils.isEmpty(val))
                            {
                                try
                                {
                                    mLoginPortGlobal = Integer.parseInt(val);
                                }
                                catch(Throwable tmp)
                                {
                                    Log.e(TAG, "Init, parser loginport_global error");
                                }
                            }

                            val = xmlPullParser.getAttributeValue(null, "reportip_global");
                            if (!TextUtils.isEmpty(val))
                            {
                                mReportIPGlobal = val;
                            }

                            val = xmlPullParser.getAttributeValue(null, "reportport_global");
                            if (!TextUtils.isEmpty(val))
                            {
                                try
                                {
                                    mReportPortGlobal = Integer.parseInt(val);
                                }
                                catch(Throwable tmp)
                                {
                                    Log.e(TAG, "Init, parser reportport_global error");
                                }
                            }

                            // An absent pkg_env becomes the empty string rather than null.
                            mPkgEnv = xmlPullParser.getAttributeValue(null, "pkg_env");
                            if (mPkgEnv == null)
                            {
                                mPkgEnv = "";
                            }
                        }
                    }
                    eventType = xmlPullParser.next();
                }
                
                // The stream is closed again in finally; calling close on an already closed stream
                // has no effect under the Closeable contract.
                inputStream.close();
            }
            catch(Exception e)
            {
                // Only Exception is caught here; an Error passes the finally block to the outer
                // catch, which ends Init without running the steps below.
                Log.e(TAG, "Init, isGameProcess: " + isGameProcess + ", version, Throwable: " + e.toString());
            }
            finally
            {
                if (versionStream != null)
                {
                    try
                    {
                        versionStream.close();
                    }
                    catch(Throwable e)
                    {
                    }
                }
            }
            // The same parser is reused, and setInput resets its state for the new stream.
            InputStream realVersionStream = null;
            try
            {
                InputStream inputStream = context.getResources().getAssets().open("version/android/realversion.xml");
                realVersionStream = inputStream;
                xmlPullParser.setInput(inputStream, "UTF-8");
                int eventType = xmlPullParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT)
                {
                    if (eventType == XmlPullParser.START_TAG)
                    {
                        String nodeName = xmlPullParser.getName();
                        if (nodeName.equals("root"))
                        {
                            // Reads the packaged copy; getExternalRealVersion reads a file with
                            // the same relative path under external storage.
                            mStreamRealVersion = xmlPullParser.getAttributeValue(null, "realversion");
                            mEngineVersion = xmlPullParser.getAttributeValue(null, "engineVer");
                            mEngineInnerVersion = xmlPullParser.getAttributeValue(null, "engineInnerVer");
                            mEngineBuildVersion = xmlPullParser.getAttributeValue(null, "engineBuildVer");
                            mSaRev = xmlPullParser.getAttributeValue(null, "saRev");
                        }
                    }
                    eventType = xmlPullParser.next();
                }

                inputStream.close();
            }
            catch(Throwable e)
            {
                Log.e(TAG, "Init, isGameProcess: " + isGameProcess + ", realversion, Throwable: " + e.toString());
            }
            finally
            {
                if (realVersionStream != null)
                {
                    try
                    {
                        realVersionStream.close();
                    }
                    catch(Throwable e)
                    {
                    }
                }
            }
            
            // The parser returns null for missing attributes; these are turned into empty strings
            // so that joined strings such as the override-install key do not contain the text
            // null.
            if (mStreamRealVersion == null)
                mStreamRealVersion = "";
            
            if (mEngineVersion == null)
                mEngineVersion = "";
            if (mEngineInnerVersion == null)
                mEngineInnerVersion = "";
            if (mEngineBuildVersion == null)
                mEngineBuildVersion = "";
            if (mSaRev == null)
                mSaRev = "";
            
            try
            {
                // Check whether the split metadata file exists
                InputStream inputStream = context.getResources().getAssets().open("bin/Data/Managed/Metadata/global-first-metadata.dat");
                // AssetManager.open throws when the asset is absent, and the silent catch leaves
                // mIsSOSplit false; on success the stream is closed at once, since only its
                // existence matters.
                if (inputStream != null)
                {
                    mIsSOSplit = true;
                    inputStream.close();
                }
            }
            catch(Throwable e)
            {
            }
            
            // Get the system version number
            try
            {
                // The user-visible release string of the platform, for example 13.
                mOSVersion = Build.VERSION.RELEASE;
            }
            catch(Throwable e)
            {
                Log.e(TAG, "Init, isGameProcess: " + isGameProcess + ", OSVersion, Throwable: " + e.toString());
            }

            // Initialization
            long curTimeMillis = SystemClock.elapsedRealtime();
            // The value is milliseconds since boot from elapsedRealtime, not wall-clock time.
            setAppBeginTime(curTimeMillis);
            
            // Generate a session id for this running
            try
            {
                // A new UUID is made on each Init call, so every run gets its own session id.
                String uuid = UUID.randomUUID().toString();
                mSceneSessionId = uuid;
            }
            catch(Throwable e)
            {
                Log.e(TAG, "Init, isGameProcess: " + isGameProcess + ", SceneSessionId, Throwable: " + e.toString());
            }
            
            // Exact, case-sensitive comparison, so a channel such as and_usa_lite_x sets neither
            // flag.
            if ("and_usa_lite".equals(mChannel))
            {
                sChannelLite = true;
            }
            else if ("and_taptap_test".equals(mChannel))
            {
                sChannelTaptest = true;
            }
            
            // Detailed information
            if (mIsDebugMode)
            {
                StringBuilder appInfoStr = new StringBuilder();
                appInfoStr.append("Init, isGameProcess: " + isGameProcess + ", sandbox: " + mIsDebugMode + ", channel: " + mChannel + ", isSOSplit: " + mIsSOSplit + ", pkgEnv: " + mPkgEnv);
                appInfoStr.append("\n, APKVersionCode: " + mAPKVersionCode
                                + ", streamVersion: " + mStreamVersion
                                + ", streamClientVersion: " + mStreamClientVersion
                                + ", streamRealVersion: " + mStreamRealVersion
                                + ", engineVersion: " + mEngineVersion + "(" + mEngineInnerVersion + ")"
                                + ", engineBuildVersion: " + mEngineBuildVersion
                                + ", saRev: " + mSaRev);
                appInfoStr.append("\n, OSVersion: " + mOSVersion);
                appInfoStr.append("\n, AppBeginTime: " + mAppBeginTime
                                + ", SceneProcessId: " + mSceneProcessId
                                + ", SceneSessionId: " + mSceneSessionId);
                
                // Summaries from the main process go to the verbose level and those from the game
                // process to the debug level.
                if (!isGameProcess)
                {
                    Log.v(TAG, appInfoStr.toString());
                }
                else
                {
                    Log.d(TAG, appInfoStr.toString());
                }
            }
        }
        catch(Throwable e)
        {
            Log.e(TAG, "Init, isGameProcess: " + isGameProcess + ", Throwable: " + e.toString());
        }
    }
    
    // Initialize the activity part
    public static void InitActivity(Activity activity, boolean isGameProcess)
    {
        // Saved for the lazy account-id getters, which pass it to the loaders.
        mActivity = activity;
        
        try
        {
            // Skipped when version.xml already enabled debug mode; otherwise, a ForceDebug.dat
            // file in the external assets directory turns debug on for the rest of the process,
            // whatever the file contains.
            if (!mIsDebugMode)
            {
                // A ForceDebug.dat file in the external assets directory turns on debug mode
                String checkForceDebugPath = activity.getExternalFilesDir("").getAbsolutePath();
                checkForceDebugPath += "/dragon2017/assets/ForceDebug.dat";
                File checkForceDebugFile = new File(checkForceDebugPath);
                if (checkForceDebugFile.exists())
                {
                    mIsDebugMode = true;
                    Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", checkForceDebug: " + mIsDebugMode);
                }
            }
        }
        catch(Throwable e)
        {
            Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", checkForceDebug, Throwable: " + e.toString());
        }
        
        try
        {
            // Sharedpreferences
            SharedPreferences sharedPrefs = getSharedPrefs(activity);

            // Get LastAPKUUId
            try
            {
                // The key includes the process flag, such as __LAST_APK_UUID_true__ for the game
                // process, so each process tracks APK changes on its own.
                String lastAPKUUIdKey = "__LAST_APK_UUID_" + isGameProcess + "__";
                mLastAPKUUId = sharedPrefs.getString(lastAPKUUIdKey, "");
            }
            catch(Throwable e)
            {
                Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", LastAPKUUId, Throwable: " + e.toString());
            }

            // Get APKUUId
            try
            {
                String unityMetaDataBuildId = "unity.build-id";
                String unityApplicationName = activity.getPackageName();
                // GET_META_DATA is needed to fill metaData; when the manifest has no meta-data,
                // metaData is null and the resulting exception is caught below, leaving mAPKUUId
                // empty.
                ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(unityApplicationName, PackageManager.GET_META_DATA);
                String apkuuIdInMetaData = applicationInfo.metaData.getString(unityMetaDataBuildId);
                if (apkuuIdInMetaData != null && apkuuIdInMetaData.length() > 0)
                {
                    mAPKUUId = apkuuIdInMetaData;
                    // A changed build id is saved at once, but mLastAPKUUId still holds the old id
                    // until the install-count step below compares the two and replaces it.
                    if (!mAPKUUId.contentEquals(mLastAPKUUId))
                    {
                        String lastAPKUUIdKey = "__LAST_APK_UUID_" + isGameProcess + "__";

                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putString(lastAPKUUIdKey, mAPKUUId);
                        editor.commit();

                        Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", APKUUId: " + mAPKUUId + ", LastAPKUUId: " + mLastAPKUUId);
                    }
                }
                else
                {
                    Log.w(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", can not get APKUUId from " + unityMetaDataBuildId);
                }
            }
            catch(Throwable e)
            {
                Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", APKUUId, Throwable: " + e.toString());
            }
            
            // Get GPSAdId
            try
            {
                mGPSAdId = sharedPrefs.getString("__GPSAdId__", "");
            }
            catch(Throwable e)
            {
                Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", GPSAdId, Throwable: " + e.toString());
            }
            
            try
            {
                // Used only to choose between the reset and increment debug messages.
                boolean isLastAPKUUIdExist = true;
                
                String installLaunchCountKey = "__InstallLaunchCount";
                if (!isGameProcess)
                {
                    installLaunchCountKey += "_javaonly";
                }
                installLaunchCountKey += "__";
                
                mInstallLaunchCount = sharedPrefs.getLong(installLaunchCountKey, 0L);
                
                if (mIsDebugMode)
                {
                    Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", get InstallLaunchCount: " + mInstallLaunchCount);
                }
                
                // Compared against the id read before the update above. A new build id restarts
                // the count at 1, and the same id adds one, so a stored 5 becomes 6. When no build
                // id is found, both ids are empty, they compare equal and the count keeps growing.
                if (!mAPKUUId.contentEquals(mLastAPKUUId))
                {
                    isLastAPKUUIdExist = false;
                    mLastAPKUUId = mAPKUUId;

                    mInstallLaunchCount = 1;
                }
                else
                {
                    mInstallLaunchCount += 1;
                }
                
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putLong(installLaunchCountKey, mInstallLaunchCount);
                if (!editor.commit())
                {
                    editor.apply();
                }
                
                if (mIsDebugMode)
                {
                    if (!isLastAPKUUIdExist)
                    {
                        Log.w(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", reset InstallLaunchCount: " + mInstallLaunchCount);
                    }
                    else
                    {
                        Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", set InstallLaunchCount: " + mInstallLaunchCount);
                    }
                }
            }
            catch(Throwable e)
            {
                Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", InstallLaunchCount, Throwable: " + e.toString());
            }
            
            // ReadAppUUID
            try
            {
                // Read from the app's private file cache
                final String file_cache_app_uuid = "__app_uuid__";
                // Values longer than 40 characters are discarded and replaced, while a standard
                // 36-character UUID string fits the limit.
                mAppUUID = readFileCache(activity, file_cache_app_uuid);
                if (mAppUUID != null && !(mAppUUID.length() <= 40))
                {
                    if (mIsDebugMode)
                    {
                        Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", AppUUID exceeds the limit length: " + mAppUUID);
                    }
                    mAppUUID = "";
                }
                // readFileCache returns the empty string when a read fails, so an unreadable file
                // also leads to a new UUID that overwrites it.
                if (mAppUUID == null || mAppUUID.isEmpty())
                {
                    mAppUUID = UUID.randomUUID().toString();
                    writeFileCache(activity, file_cache_app_uuid, mAppUUID);
                    
                    if (mIsDebugMode)
                    {
                        Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", random AppUUID: " + mAppUUID);
                    }
                }
                else
                {
                    if (mIsDebugMode)
                    {
                        Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", get AppUUID: " + mAppUUID);
                    }
                }
                
                // Store into UnityPlayerPrefs
                UnityPlayerPrefs.setString(activity, file_cache_app_uuid, mAppUUID);
            }
            catch(Throwable e)
            {
                Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", AppUUID, Throwable: " + e.toString());
            }
            
            try
            {
                // The key is __app_clickid__ for the game process and __app_clickid_javaonly__ for
                // the other process.
                String clickIdKey = "__app_clickid";
                if (!isGameProcess)
                {
                    clickIdKey += "_javaonly";
                }
                clickIdKey += "__";
                
                String clickId = readFileCache(activity, clickIdKey);
                
                if (mIsDebugMode)
                {
                    Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", get AppClickId: " + clickId);
                }
                
                // An unparsable stored value is logged and ignored, leaving the in-memory id
                // unchanged before the increment; in a fresh process this makes the id 1.
                if (clickId != null && !clickId.isEmpty())
                {
                    try
                    {
                        mAppClickId = Long.parseLong(clickId);
                    }
                    catch(Throwable parseLongThrowable)
                    {
                        if (mIsDebugMode)
                        {
                            Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", AppClickId: " + clickId + ", parseLong Throwable: " + parseLongThrowable.toString());
                        }
                    }
                }
                
                // The increment happens before the write, so the stored value is this launch's id
                // and the next launch continues from it.
                mAppClickId += 1;
                writeFileCache(activity, clickIdKey, "" + mAppClickId);
                
                if (mIsDebugMode)
                {
                    Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", set AppClickId: " + mAppClickId);
                }
                
                // Copies the new id under the same key through UnityPlayerPrefs; this class reads
                // back only the file cache.
                UnityPlayerPrefs.setString(activity, clickIdKey, "" + mAppClickId);
            }
            catch(Throwable e)
            {
                Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", AppClickId, Throwable: " + e.toString());
            }
            
            try
            {
                // Called to load mExtractUUId from preferences; the returned value itself is not
                // needed here.
                getExtractUUId(activity);
            }
            catch(Throwable e)
            {
                Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", ExtractUUId, Throwable: " + e.toString());
            }
            
            // Get or set pid-tid information
            try
            {
                // Builds pid-tid-threadId, such as 1234-1234-2. The main process stores its own
                // id, and the game process puts the stored main id in front, giving
                // 1234-1234-2&5678-5678-2.
                int pid = android.os.Process.myPid();
                int tid = android.os.Process.myTid();
                long threadId = Thread.currentThread().getId();
                String tmpPidTidStr = pid + "-" + tid + "-" + threadId;
                
                mSceneProcessId = tmpPidTidStr;
                
                // The game-process branch needs this main-process branch to have run earlier;
                // without a stored id, the game process keeps only its own triple.
                if (!isGameProcess)
                {
                    String MainProcessIdKey = "__Main_ProcessId__";
                    
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    
                    // Store the main process id
                    editor.putString(MainProcessIdKey, mSceneProcessId);
                    
                    editor.commit();
                }
                else
                {
                    String MainProcessIdKey = "__Main_ProcessId__";
                    
                    // Read the main process id
                    String mainProcessId = sharedPrefs.getString(MainProcessIdKey, "");
                    
                    // Put it together
                    if (mainProcessId != null && !mainProcessId.isEmpty())
                    {
                        mSceneProcessId = mainProcessId + "&" + mSceneProcessId;
                    }
                }
            }
            catch(Throwable e)
            {
                Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", SceneProcessId, Throwable: " + e.toString());
            }
            
            try
            {
                // getSimpleName is empty for anonymous classes, and then the activity's local
                // class name is used.
                mSceneName = activity.getClass().getSimpleName();
            }
            catch(Throwable e)
            {
                Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", SceneName, Throwable: " + e.toString());
            }
            if (mSceneName == null || mSceneName.isEmpty())
            {
                mSceneName = activity.getLocalClassName();
            }
            
            try
            {
                // When present, the value is parsed and increased in memory only, and nothing is
                // written back here; a non-numeric value throws before the assignment and the
                // count stays as it was.
                String tmpGameLoginCount = sharedPrefs.getString("__Game_LoginCount__", "");
                if (tmpGameLoginCount != null && !tmpGameLoginCount.isEmpty())
                {
                    mGameLoginCount = Integer.parseInt(tmpGameLoginCount);
                    mGameLoginCount += 1;
                }
            }
            catch(Throwable e)
            {
                Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", GameLoginCount, Throwable: " + e.toString());
            }

            try
            {
                // Same key scheme as reload, so both methods update one counter for each process
                // kind.
                String launchCountKey = "__LaunchCount";
                if (!isGameProcess)
                {
                    launchCountKey += "_javaonly";
                }
                launchCountKey += "__";
                
                String launchCount = readFileCache(activity, launchCountKey);
                
                if (mIsDebugMode)
                {
                    Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", get LaunchCount: " + launchCount);
                }
                
                if (launchCount != null && !launchCount.isEmpty())
                {
                    try
                    {
                        // The loaded value replaces the in-memory count; a failed parse keeps it,
                        // and the increment below still happens.
                        mLaunchCount = Long.parseLong(launchCount);
                    }
                    catch(Throwable parseLongThrowable)
                    {
                        if (mIsDebugMode)
                        {
                            Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", LaunchCount: " + launchCount + ", parseLong Throwable: " + parseLongThrowable.toString());
                        }
                    }
                }
                
                // For example, a file holding 9 gives 10, which is written to the file cache and
                // then to preferences.
                mLaunchCount += 1;
                writeFileCache(activity, launchCountKey, "" + mLaunchCount);
                
                if (mIsDebugMode)
                {
                    Log.d(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", set LaunchCount: " + mLaunchCount);
                }
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putLong(launchCountKey, mLaunchCount);
                if (!editor.commit())
                {
                    editor.apply();
                }
                
            }
            catch(Throwable e)
            {
                Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", LaunchCount, Throwable: " + e.toString());
            }

            // Account ids load last: CSharp ids keep any positive value already cached, while
            // native ids are reread on each call.
            InitCSharpAccountInfo(activity);
            InitNativeAccountInfo(activity);
            
            if (mIsDebugMode)
            {
                StringBuilder appInfoStr = new StringBuilder();
                appInfoStr.append("InitActivity, isGameProcess: " + isGameProcess + ", sandbox: " + mIsDebugMode + ", channel: " + mChannel + ", isSOSplit: " + mIsSOSplit + ", pkgEnv: " + mPkgEnv);
                appInfoStr.append("\n, APKVersionCode: " + mAPKVersionCode
                                + ", streamVersion: " + mStreamVersion
                                + ", streamClientVersion: " + mStreamClientVersion
                                + ", streamRealVersion: " + mStreamRealVersion
                                + ", engineVersion: " + mEngineVersion + "(" + mEngineInnerVersion + ")"
                                + ", engineBuildVersion: " + mEngineBuildVersion
                                + ", saRev: " + mSaRev);
                appInfoStr.append("\n, OSVersion: " + mOSVersion
                                + ", GPSAdId: " + mGPSAdId);
                appInfoStr.append("\n, APKUUId: " + mAPKUUId
                                + ", LastAPKUUId: " + mLastAPKUUId);
                appInfoStr.append("\n, AppUUID: " + mAppUUID
                                + ", ExtractUUId: " + mExtractUUId);
                appInfoStr.append("\n, AppBeginTime: " + mAppBeginTime
                                + ", SceneProcessId: " + mSceneProcessId
                                + ", SceneSessionId: " + mSceneSessionId
                                + ", SceneName: " + mSceneName);
                appInfoStr.append("\n, AppClickId: " + mAppClickId
                                + ", LaunchCount: " + mLaunchCount
                                + ", GameLoginCount: " + mGameLoginCount
                                + ", InstallLaunchCount: " + mInstallLaunchCount);
                appInfoStr.append("\n, NativeZoneId: " + mNativeZoneId + ", NativeAccountId: " + mNativeAccountId);
                appInfoStr.append("\n, CSharpZoneId: " + mCSharpZoneId + ", CSharpAccountId: " + mCSharpAccountId);
                if (!isGameProcess)
                {
                    Log.v(TAG, appInfoStr.toString());
                }
                else
                {
                    Log.d(TAG, appInfoStr.toString());
                }
            }
        }
        catch(Throwable e)
        {
            Log.e(TAG, "InitActivity, isGameProcess: " + isGameProcess + ", Throwable: " + e.toString());
        }
    }
    
    /**
     * Opens the private preference file __SharedPreference__, using the application context when
     * one exists, so callers that pass different contexts share the same file.
     */
    public static SharedPreferences getSharedPrefs(Context context)
    {
        SharedPreferences ret = null;
        
        String SharedPreferencesKey = "__SharedPreference__";
        try
        {
            // A null context throws here, and the catch falls back to the context returned by
            // Utile.getApplicationContext.
            Context appCtx = context.getApplicationContext();
            if (appCtx != null) {
                context = appCtx;
            }
            
            ret = context.getSharedPreferences(SharedPreferencesKey, Context.MODE_PRIVATE);
        }
        catch(Throwable e)
        {
            Log.e(TAG, "getSharedPrefs, Throwable: " + e.toString());
            ret = Utile.getApplicationContext().getSharedPreferences(SharedPreferencesKey, Context.MODE_PRIVATE);
        }

        return ret;
    }

    /**
     * Returns true when the cached key is missing, longer than 256 characters, or different from
     * getOverrideInstallUUID, which means the build id, APK version, channel, real version, engine
     * version or split flag changed since setOverrideInstall last wrote it.
     */
    public static boolean checkOverrideInstall(Activity activity, boolean isGameProcess)
    {
        boolean ret = false;

        try
        {
            String cachedVersion = readFileCache(activity, "__CheckOverrideInstall_Cached_UUID__");
            // A cached value over 256 characters is treated as empty, and that counts as an
            // override install.
            if (cachedVersion != null && !(cachedVersion.length() <= 256))
            {
                if (mIsDebugMode)
                {
                    Log.e(TAG, "checkOverrideInstall, isGameProcess: " + isGameProcess + ", cached UUID exceeds the length limit: " + cachedVersion);
                }
                cachedVersion = "";
            }

            if (cachedVersion == null || cachedVersion.isEmpty())
            {
                Log.w(TAG, "checkOverrideInstall, isGameProcess: " + isGameProcess + ", cached UUId is null or empty");

                // No cached UUID is treated as an override install
                ret = true;
            }
            else
            {
                String tmpOverrideInstallUUID = getOverrideInstallUUID(isGameProcess);
                // A change in any single component, such as a new APK version code, makes the
                // strings differ.
                if (!cachedVersion.contentEquals(tmpOverrideInstallUUID))
                {
                    Log.w(TAG, "checkOverrideInstall, isGameProcess: " + isGameProcess + ", cached UUId: " + cachedVersion + ", now UUId: " + tmpOverrideInstallUUID);
                    ret = true;
                }
            }
        }
        catch(Throwable e)
        {
            // A throw leaves ret false, so a failed check reads as no override install.
            Log.e(TAG, "isGameProcess: " + isGameProcess + ", checkOverrideInstall, Throwable: " + e.toString());
        }

        return ret;
    }

    /**
     * Joins the components with underscores, for example abc_42(1.0)_and_x_1.2.3.4.5_2019-7_1. The
     * build id is empty before InitActivity runs and the version fields are empty before Init, so
     * the key depends on both having run.
     */
    public static String getOverrideInstallUUID(boolean isGameProcess)
    {
        String tmpOverrideInstallUUID = "";

        try
        {
            // APKUUId
            String APKUUID = getAPKUUId();
            // APK version code(name)
            String APKVer = getAPKVersion();
            // Channel
            String Channel = getChannel();
            // Real Version
            String RealVer = getRealVersion();
            // Engine Version
            String engineVer = getEngineFullVersion();
            // SO Split
            boolean cppSplit = isSOSplit();

            tmpOverrideInstallUUID = APKUUID + "_" + APKVer + "_" + Channel + "_" + RealVer + "_" + engineVer + "_" + (cppSplit ? "1" : "0");
        }
        catch(Throwable e)
        {
            Log.e(TAG, "isGameProcess: " + isGameProcess + ", getOverrideInstallUUID, Throwable: " + e.toString());
        }

        return tmpOverrideInstallUUID;
    }

    /**
     * A null or empty argument stores the current key; when the write succeeds,
     * checkOverrideInstall returns false until one of the components changes.
     */
    public static void setOverrideInstall(Activity activity, String overrideInstallUUID, boolean isGameProcess)
    {
        if (overrideInstallUUID == null || overrideInstallUUID.isEmpty())
        {
            overrideInstallUUID = getOverrideInstallUUID(isGameProcess);
        }

        try
        {
            writeFileCache(activity, "__CheckOverrideInstall_Cached_UUID__", overrideInstallUUID);
            
            if (mIsDebugMode)
            {
                Log.d(TAG, "setOverrideInstall, isGameProcess: " + isGameProcess + ", uuid: " + overrideInstallUUID);
            }
        }
        catch(Throwable e)
        {
            Log.e(TAG, "isGameProcess: " + isGameProcess + ", setOverrideInstall, Throwable: " + e.toString());
        }
    }

    public static boolean isChannelLite()
    {
        return sChannelLite;
    }

    public static boolean isChannelTaptest()
    {
        return sChannelTaptest;
    }
    
    /**
     * Reaches ActivityThread through reflection. currentActivityThread is static, so it is invoked
     * with a null receiver, and getApplication is then called on the returned instance. Any
     * failure, such as a missing or blocked method, is logged and null is returned.
     */
    public static Application getApplication() {
        Application app = null;
        try {
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Object atObject = atClass.getMethod("currentActivityThread").invoke(null, (Object[])null);
            Method getApplicationMethod = atClass.getMethod("getApplication");
            Object t = getApplicationMethod.invoke(atObject, (Object[])null);
            app = (Application)t;
        } catch (Throwable e) {
            Log.e(TAG, "getApplication, Throwable: " + e.toString());
        }
        
        return app;
    }
    
    public static Context getApplicationContext() {
        Context appContext = null;
        
        try {
            Application app = getApplication();
            // A null app throws a NullPointerException here, which is caught, so the method
            // returns null.
            appContext = app.getApplicationContext();
        } catch (Throwable e) {
            Log.e(TAG, "getApplicationContext, Throwable: " + e.toString());
        }
        return appContext;
    }
    
    /**
     * Reads the whole private file named by key from the app's files directory. A null or empty
     * key, a missing or empty file, or a read failure yields the empty string, so the result is
     * never null.
     */
    public static String readFileCache(Context context, String key)
    {
        String tmpValue = "";
        
        if (key == null || key.isEmpty())
        {
            if (mIsDebugMode)
            {
                Utile.LogError(TAG, "readFileCache, key is null or empty");
            }
            return tmpValue;
        }
        
        if (context == null)
        {
            if (mIsDebugMode)
            {
                Utile.LogError(TAG, "readFileCache, context is null");
            }
            // A null context falls back to the context from Utile.getApplicationContext; a null
            // fallback throws inside the try below and yields the empty string.
            context = Utile.getApplicationContext();
        }
        
        FileInputStream fileInputStream = null;
        try
        {
            fileInputStream = context.getApplicationContext().openFileInput(key);
            // The buffer size comes from available(), and one read call fills it; key names such
            // as __app_uuid__ serve directly as file names.
            int len = fileInputStream.available();
            if (len > 0)
            {
                byte[] bytes = new byte[len];
                fileInputStream.read(bytes);
                // Decodes with the platform default charset, which is the same charset getBytes
                // uses in writeFileCache.
                tmpValue = new String(bytes);
            }
        }
        catch (Throwable e)
        {
            if (mIsDebugMode)
            {
                Utile.LogWarn(TAG, "readFileCache, key: " + key + ", Throwable: " + e.toString());
            }
        }
        finally
        {
            if (fileInputStream != null)
            {
                try
                {
                    fileInputStream.close();
                }
                catch(Throwable e)
                {
                }
            }
        }
        
        return tmpValue;
    }
    
    /**
     * Replaces the file's whole content, because openFileOutput in MODE_PRIVATE truncates rather
     * than appends. A null value becomes an empty file, and a null or empty key returns false
     * without touching storage.
     */
    public static boolean writeFileCache(Context context, String key, String value)
    {
        boolean tmpRet = false;
        
        if (key == null || key.isEmpty())
        {
            if (mIsDebugMode)
            {
                Utile.LogError(TAG, "writeFileCache, key is null or empty");
            }
            return tmpRet;
        }
        
        if (value == null)
            value = "";
        
        if (context == null)
        {
            if (mIsDebugMode)
            {
                Utile.LogError(TAG, "writeFileCache, context is null");
            }
            context = Utile.getApplicationContext();
        }
        
        FileOutputStream fileOutputStream = null;
        try
        {
            fileOutputStream = context.getApplicationContext().openFileOutput(key, Context.MODE_PRIVATE);
            fileOutputStream.write(value.getBytes());
            fileOutputStream.flush();
            // true means the write and flush finished; a later failure in close does not change
            // it.
            tmpRet = true;
        }
        catch (Throwable e)
        {
            if (mIsDebugMode)
            {
                Utile.LogWarn(TAG, "writeFileCache, key: " + key + ", Throwable: " + e.toString());
            }
        }
        finally
        {
            if (fileOutputStream != null)
            {
                try
                {
                    fileOutputStream.close();
                }
                catch(Throwable e)
                {
                }
            }
        }
        
        return tmpRet;
    }
}
