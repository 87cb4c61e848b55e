/*
 * Reads an XML manifest of native libraries and data files and copies them out of a persistent
 * assets directory. Shared libraries go into the app's private library directory and data files
 * into a UnityData_NEW mirror; load then checks their MD5 and loads the native ones. A singleton
 * holds the shared state: the activity, the assets path, the app library path and the LibraryInfo
 * list. Callers run init first, because copy and load read the list and paths it fills, and both
 * return early when the list is empty. Entries under comlibs are filtered by the CPU-architecture
 * folder from getPrefixFolderNameByPlatform. When System.load fails, load adds the library
 * directory to the class loader's native search path and retries.
 */
package com.privotix.unityplugin.multilibrary;

import android.app.Activity;
import android.util.Log;
import android.util.Xml;

import com.privotix.unityplugin.CopySOResult;
import com.privotix.unityplugin.DeviceEnvironment;
import com.privotix.unityplugin.Utile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class MultiLibraryManager {

    private static final String TAG = "MultiLibraryManager";

    /**
     * Gates debug output and most error logs; some errors, such as missing files, MD5 mismatches
     * and unreadable manifest items, are logged regardless.
     */
    private boolean mLoggable = false;

    public void setLoggable(boolean loggable) {
        mLoggable = loggable;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // 单例

    // 私有化构造函数
    private MultiLibraryManager() {
        // The list is created once here and reused; init clears it rather than replacing it.
        mLibraryInfos = new ArrayList<>();
    }

    private static MultiLibraryManager mInstance = null;

    /**
     * Double-checked creation: the unlocked test skips the lock after the first call, and the
     * second test inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static MultiLibraryManager getInstance() {
        if (mInstance == null) {
            synchronized (MultiLibraryManager.class) {
                if (mInstance == null) {
                    mInstance = new MultiLibraryManager();
                }
            }
        }
        return mInstance;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // Load Library 1

    private Activity mActivity = null; //外部传入
    /**
     * Given a trailing '/' by init, because later code joins it to relative names by plain
     * concatenation, e.g. "<assets>/" + "UnityData/x".
     */
    private String mPersistentAssetsDataPath = ""; //外部传入
    /**
     * Looked up under Document/android/ inside the assets data path.
     */
    private final String mMD5XMLName = "SplitLibMD5.xml";

    /**
     * Filled by init through getAppLibDirectory and ends with '/', so copy and getAppLibraryPath
     * append bare file names such as "libfoo.so".
     */
    private String mAppLibPath = ""; // 程序动态链接库路径（内部维护）
    /**
     * Holds entries in manifest order followed by scanned UnityData files until load sorts it by
     * priority; init clears it on a manifest error so a half-read manifest does not leave a
     * partial list.
     */
    private ArrayList<LibraryInfo> mLibraryInfos; // 需要Load的Library列表（内部维护）

    // 是否有Library需要加载
    public boolean hasLibrary() {
        return mLibraryInfos != null && !mLibraryInfos.isEmpty();
    }

    // 初始化
    public boolean init(Activity activity, String assetsDataPath) {
        // Returns true only when the manifest was found, parsed and yielded at least one entry; a
        // missing manifest leaves the list empty and returns false without treating it as an
        // error.
        mActivity = activity;

        // check
        try {
            // A null path keeps the previous value (empty on the first call), which the existence
            // check below then treats as missing.
            if (assetsDataPath != null) {
                if (!assetsDataPath.endsWith("/")) {
                    assetsDataPath += "/";
                }
                mPersistentAssetsDataPath = assetsDataPath;
            }

            // Two passes: the first tests the given path and, if absent, swaps in a fallback under
            // the external files directory; the second only confirms that fallback, and if it is
            // also missing the loop just ends and no manifest is found.
            for (int i = 0; i < 2; i++) {
                try {
                    File pathFile = new File(mPersistentAssetsDataPath);
                    if (!pathFile.exists()) {
                        mPersistentAssetsDataPath = mActivity.getExternalFilesDir("").getAbsolutePath() + "/dragon2017/assets/";
                        if (mLoggable) {
                            Log.d(TAG, "init, check assetsDataPath from externalFilesDir:" + mPersistentAssetsDataPath);
                        }
                    } else {
                        if (mLoggable) {
                            Log.d(TAG, "init, assetsDataPath: " + mPersistentAssetsDataPath);
                        }
                        break;
                    }
                } catch (Throwable e) {
                    if (mLoggable) {
                        Log.e(TAG, "init, assetsDataPath, Throwable: " + e.toString());
                    }
                }
            }
        } catch (Throwable e) {
            if (mLoggable) {
                Log.e(TAG, "init, Throwable: " + e.toString());
            }
        }

        try {
            // Resolved before parsing so copy and load can build destination paths;
            // getAppLibDirectory logs its own failures instead of throwing.
            mAppLibPath = getAppLibDirectory(mActivity);

            // Clearing makes a repeated init rebuild the list instead of appending duplicates.
            mLibraryInfos.clear();

            InputStream fisXML = null;
            try {
                // read xml
                File xmlFilePath = new File(mPersistentAssetsDataPath, "Document/android/" + mMD5XMLName);
                if (xmlFilePath.exists()) {
                    fisXML = new FileInputStream(xmlFilePath);

                    //创建xml解析器
                    XmlPullParser pullParser = Xml.newPullParser();
                    pullParser.setInput(fisXML, "UTF-8");

                    //得到产生的事件
                    int iEventType = pullParser.getEventType();
                    // Only START_TAG events matter: the SOInformation tag is accepted and skipped,
                    // each item tag becomes at most one entry, and other tags are ignored.
                    while (iEventType != XmlPullParser.END_DOCUMENT) {
                        switch (iEventType) {
                            case XmlPullParser.START_TAG:
                                String strTag = pullParser.getName();
                                if (strTag.contentEquals("SOInformation")) {
                                    // do nothing
                                } else if (strTag.contentEquals("item")) {
                                    boolean bNeedAdd = true;
                                    String libraryName = pullParser.getAttributeValue(null, "name");
                                    // 针对跨平台的so库做特殊判断
                                    if (libraryName == null || libraryName.isEmpty()) {
                                        Log.e(TAG, "init, libraryName: null or empty");
                                        bNeedAdd = false;
                                    } else {
                                        // Shared libraries are kept only when their name contains
                                        // the current architecture folder, e.g. with "/arm64-v8a/"
                                        // an item "comlibs/armeabi-v7a/libx.bytes" is dropped; an
                                        // unknown architecture gives an empty prefix and then
                                        // every comlibs item is kept.
                                        if (libraryName.startsWith("comlibs")) { // 公共动态库
                                            String platformFolderName = getPrefixFolderNameByPlatform();
                                            if (platformFolderName != null && !platformFolderName.isEmpty() && !libraryName.contains(platformFolderName)) {
                                                bNeedAdd = false;
                                                if (mLoggable) {
                                                    Log.d(TAG, "init, ignore libraryName: " + libraryName);
                                                }
                                            }
                                        } else {
                                            // Metadata items given by bare name are rebased under
                                            // UnityData/Managed/Metadata/ so their path matches
                                            // the layout copy and load use.
                                            if (libraryName.contains("global-metadata") && !libraryName.startsWith("UnityData")) {
                                                libraryName = "UnityData/Managed/Metadata/" + libraryName;
                                            }
                                        }
                                    }
                                    if (bNeedAdd) {
                                        String libraryMD5 = pullParser.getAttributeValue(null, "md5");
                                        String libraryPriority = pullParser.getAttributeValue(null, "priority");
                                        // An item that passed filtering but lacks name, md5 or
                                        // priority invalidates the whole manifest: the list is
                                        // cleared and init returns false.
                                        if (null == libraryName || libraryName.isEmpty() ||
                                                libraryMD5 == null || libraryMD5.isEmpty() ||
                                                libraryPriority == null || libraryPriority.isEmpty()) {
                                            Log.e(TAG, "init, read library info failed, name: " + (libraryName == null ? "null" : libraryName));
                                            mLibraryInfos.clear();
                                            return false;
                                        }
                                        if (mLoggable) {
                                            Log.d(TAG, "init, libraryPriority: " + libraryPriority + ", libraryName: " + libraryName + ", libraryMD5: " + libraryMD5);
                                        }
                                        // A non-numeric priority makes parseInt throw, which the
                                        // catch below turns into the same clear-and-return-false
                                        // outcome.
                                        LibraryInfo info = new LibraryInfo(libraryName, libraryMD5, Integer.parseInt(libraryPriority));
                                        mLibraryInfos.add(info);
                                    }
                                }
                                break;
                        }
                        //用方法拿到下一个事件的类型
                        iEventType = pullParser.next();
                    }

                    // unity part
                    if (!mLibraryInfos.isEmpty()) {
                        // Runs only when the manifest gave at least one entry; every other file
                        // under UnityData/ is appended with an empty MD5 and priority 0, so copy
                        // mirrors it into UnityData_NEW while load does not check it.
                        List<File> unityDataFileList = getAllFiles(mPersistentAssetsDataPath + "UnityData/");
                        if (unityDataFileList != null) {
                            for (int i = 0; i < unityDataFileList.size(); i++) {
                                // Stripping the assets prefix gives a relative name, e.g.
                                // "<assets>/UnityData/a/b" becomes "UnityData/a/b", matching the
                                // manifest's naming.
                                String unityDataFilePath = unityDataFileList.get(i).getAbsolutePath().replace(mPersistentAssetsDataPath, "");
                                // Metadata is skipped here because the manifest already supplies
                                // it, with an MD5, under the rebased path.
                                if (unityDataFilePath.contains("global-metadata")) { // global-metadata 路径不一样
                                    continue;
                                }
                                if (mLoggable) {
                                    Log.d(TAG, "init, unityDataFilePath: " + unityDataFilePath);
                                }
                                LibraryInfo info = new LibraryInfo(unityDataFilePath, "", 0);
                                mLibraryInfos.add(info);
                            }
                        }
                    }
                } else {
                    if (mLoggable) {
                        Log.w(TAG, "init, not exists xml: " + xmlFilePath.getAbsolutePath());
                    }
                }
            } catch (Throwable e) {
                if (mLoggable) {
                    Log.e(TAG, "init, xml, Throwable: " + e.toString());
                }
                mLibraryInfos.clear();
                return false;
            } finally {
                // Closes the manifest stream on every exit from the parsing block, including the
                // early return false.
                try {
                    if (fisXML != null) {
                        fisXML.close();
                        fisXML = null;
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "init, xml close, Throwable: " + e.toString());
                }
            }
        } catch (Throwable e) {
            if (mLoggable) {
                Log.e(TAG, "init, Throwable: " + e.toString());
            }
        }
        // False when the manifest was missing, had no usable item, or an error cleared the list.
        return mLibraryInfos != null && !mLibraryInfos.isEmpty();
    }

    // 拷贝so库
    public CopySOResult copy() {
        // Copies entries in list order and stops at the first failure; the result carries an error
        // code chosen by the failing entry's kind, or the OK code once every copy succeeds.
        CopySOResult result = new CopySOResult();
        if (mLibraryInfos == null || mLibraryInfos.isEmpty()) {
            result.setError(CopySOResult.eErrorCode.kCopySO_Error_Files_Empty, TAG + ", LibraryInfo list is null or empty");
            return result;
        }
        try {
            String platformFolderName = getPrefixFolderNameByPlatform();
            // One 16 KB buffer is reused for every file instead of allocating one per copy.
            byte[] buffer = new byte[16 * 1024]; // 16K
            for (int i = 0; i < mLibraryInfos.size(); i++) {
                LibraryInfo info = mLibraryInfos.get(i);

                File sourceFile = null;
                File copyFile = null;
                // Shared libraries go to the app library directory with the architecture prefix
                // removed and .bytes renamed to .so, e.g. "comlibs/arm64-v8a/libfoo.bytes" with
                // prefix "/arm64-v8a/" becomes <appLib>/libfoo.so.
                if (info.getName().startsWith("comlibs")) {
                    sourceFile = new File(mPersistentAssetsDataPath + info.getName());
                    String libraryFileName = info.getName().replace("comlibs" + platformFolderName, "");
                    libraryFileName = libraryFileName.replace(".bytes", ".so");
                    copyFile = new File(mAppLibPath + libraryFileName);
                } else {
                    sourceFile = new File(mPersistentAssetsDataPath + info.getName());
                    // Data files are mirrored by swapping the UnityData/ segment for
                    // UnityData_NEW/, e.g. UnityData/a/b goes to <assets>/UnityData_NEW/a/b.
                    copyFile = new File(mPersistentAssetsDataPath + info.getName().replace("UnityData/", "UnityData_NEW/"));
                }

                // A null or empty return is treated as success; any other text is taken as the
                // error message.
                String strError = Utile.CopyFileWithBuffer(sourceFile, copyFile, buffer);
                if (strError != null && !strError.isEmpty()) {
                    String strErrorNext = TAG + ", copy, FROM: " + sourceFile.getAbsolutePath() + ", failed: [" + strError + "]";
                    if (mLoggable) {
                        Log.e(TAG, strErrorNext);
                    }
                    // The error code tells shared-library, metadata and other data-file failures
                    // apart, so callers can see which kind of file failed.
                    if (info.getName().startsWith("comlibs")) { // 公共动态库
                        result.setError(CopySOResult.eErrorCode.kCopySO_Error_Logic_Copy, strErrorNext);
                    } else {
                        if (info.getName().contains("global-metadata")) {
                            result.setError(CopySOResult.eErrorCode.kCopySO_Error_Metadata_Copy, strErrorNext);
                        } else {
                            result.setError(CopySOResult.eErrorCode.kCopySO_Error_File_Copy, strErrorNext);
                        }
                    }
                    return result;
                } else {
                    if (mLoggable) {
                        Log.d(TAG, "copy, FROM: " + sourceFile.getAbsolutePath() + ", TO: " + copyFile.getAbsolutePath());
                    }
                }
            }

            result.setError(CopySOResult.eErrorCode.kCopySO_Error_OK, "");
        } catch (Throwable e) {
            String strError = TAG + ", copy, Throwable: " + e.toString();
            if (mLoggable) {
                Log.e(TAG, strError);
            }
            // Any unexpected exception maps to the generic error code; files copied before it are
            // not removed here.
            result.setError(CopySOResult.eErrorCode.kCopySO_Error_Error, strError);
        }
        return result;
    }

    // Load Library 2

    // Load Library，0: 成功，-1: 没有library可加载，-2: 异常，-3: 动态库不存在，-4: 动态库md5校验失败，-5: metadata不存在，-6: metadata md5校验失败，-7/-8: 重新加载时动态库不存在/md5校验失败，-9: System.loadLibrary失败
    public int load() {
        // Reads shared libraries from the app library directory and metadata from UnityData_NEW,
        // not from the assets source, so copy must have placed them first.
        if (mLibraryInfos == null || mLibraryInfos.isEmpty()) {
            return -1;
        }

        try {
            // 按优先级进行降序排列
            class LibraryInfoComparator implements Comparator<LibraryInfo> {
                @Override
                public int compare(LibraryInfo info1, LibraryInfo info2) {
                    int result = 0;
                    try {
                        Integer pro1 = info1.getPriority();
                        Integer pro2 = info2.getPriority();
                        // Descending order: for priorities 5 and 2, Integer(2).compareTo(5) is -1,
                        // so the priority-5 entry comes first and scanned data files at priority 0
                        // come after positive priorities.
                        result = pro2.compareTo(pro1);
                    } catch (Throwable e) {
                        if (mLoggable) {
                            Log.e(TAG, "load, compare, Throwable: " + e.toString());
                        }
                    }
                    return result;
                }
            }

            // Collections.sort is stable, so entries with equal priority keep their manifest
            // order.
            Collections.sort(mLibraryInfos, new LibraryInfoComparator());

            byte[] buffer = new byte[16 * 1024]; // 16K

            // Set once any System.load fails; after that the first pass skips the remaining shared
            // libraries, including their existence and MD5 checks, and the retry pass below covers
            // them.
            boolean isNeedManual = false;
            for (int i = 0; i < mLibraryInfos.size(); i++) {
                LibraryInfo info = mLibraryInfos.get(i);
                if (info.getName().startsWith("comlibs")) { // 公共动态库
                    if (isNeedManual) {
                        //检测到有动态库系统加载时有异常，后面的动态库采用手动加载方式
                        continue;
                    }
                    // Each shared library must exist in the app library directory and match the
                    // manifest MD5, ignoring case, before it is loaded; the first miss ends the
                    // whole load with -3 or -4.
                    String appLibraryPath = getAppLibraryPath(info.getName());
                    File appLibraryPathFile = new File(appLibraryPath);
                    if (!appLibraryPathFile.exists()) {
                        Log.e(TAG, "load, not exists appLibraryPath: " + appLibraryPathFile.getAbsolutePath());
                        return -3;
                    }
                    String appLibraryMD5 = Utile.FileMD5(appLibraryPathFile.getAbsolutePath(), buffer);
                    if (appLibraryMD5 == null || !appLibraryMD5.equalsIgnoreCase(info.getMD5())) {
                        Log.e(TAG, "load, appLibraryPath: " + appLibraryPathFile.getAbsolutePath() + ", md5: " + (appLibraryMD5 == null ? "null" : appLibraryMD5) + ", libraryMD5: " + info.getMD5());
                        return -4;
                    }
                    // Entries whose name contains liblogic. are checked here but loaded by neither
                    // pass.
                    if (info.getName().contains("liblogic.")) {
                        if (mLoggable) {
                            Log.d(TAG, "load, by fake il2cpp, libraryPriority: " + info.getPriority() + ", appLibraryPath: " + appLibraryPath + ", libraryName: " + info.getName() + ", libraryMD5: " + info.getMD5());
                        }
                    } else {
                        if (mLoggable) {
                            Log.d(TAG, "load, by System.load, libraryPriority: " + info.getPriority() + ", appLibraryPath: " + appLibraryPath + ", libraryName: " + info.getName() + ", libraryMD5: " + info.getMD5());
                        }
                        try {
                            // A load failure is not fatal: it flags the retry and moves on to the
                            // next entry.
                            System.load(appLibraryPathFile.getAbsolutePath());
                        } catch (Throwable e) {
                            if (mLoggable) {
                                Log.e(TAG, "load, System.load Throwable: " + e.toString() + ", try again later...");
                            }
                            isNeedManual = true;
                            continue;
                        }
                    }
                } else { // 非动态库，不需要Load，这里只做检测
                    // Among non-library entries only metadata is checked, against its
                    // UnityData_NEW copy; other data files pass with no check.
                    if (info.getName().contains("global-metadata")) { // UnityData目录下重要的文件
                        String unityDataNEWPath = mPersistentAssetsDataPath + info.getName().replace("UnityData/", "UnityData_NEW/");
                        File unityDataNEWPathFile = new File(unityDataNEWPath);
                        if (!unityDataNEWPathFile.exists()) {
                            Log.e(TAG, "load, not exists unityDataNEWPath: " + unityDataNEWPathFile.getAbsolutePath());
                            return -5;
                        }
                        String unityDataNEWMD5 = Utile.FileMD5(unityDataNEWPathFile.getAbsolutePath(), buffer);
                        if (unityDataNEWMD5 == null || !unityDataNEWMD5.equalsIgnoreCase(info.getMD5())) {
                            Log.e(TAG, "load, unityDataNEWPath: " + unityDataNEWPathFile.getAbsolutePath() + ", md5: " + (unityDataNEWMD5 == null ? "null" : unityDataNEWMD5) + ", libraryMD5: " + info.getMD5());
                            return -6;
                        }
                        if (mLoggable) {
                            Log.d(TAG, "load, unityDataNEWPath: " + unityDataNEWPath + ", libraryName: " + info.getName() + ", libraryMD5: " + info.getMD5() + ", libraryPriority: " + info.getPriority());
                        }
                    }
                }
            }

            // Retry path: add the app library directory to the class loader's native library
            // search list, then reload the shared libraries by short name with System.loadLibrary.
            if (isNeedManual) {
                try {
                    // 把动态库目录手动插入到ClassLoader的native库搜索路径后再加载
                    // 反射代码
                    final String DEX_PATH_LIST_FIELD_NAME = "pathList";
                    final String NATIVE_LIBRARY_DIRECTORIES_FIELD_NAME = "nativeLibraryDirectories";
                    // Reaches BaseDexClassLoader's pathList and its nativeLibraryDirectories by
                    // reflection; if either field is absent, the exception lands in the outer
                    // catch and load returns -9.
                    Class<?> baseDexClassLoaderCls = Class.forName("dalvik.system.BaseDexClassLoader");
                    Field pathListFiled = baseDexClassLoaderCls.getDeclaredField(DEX_PATH_LIST_FIELD_NAME);
                    pathListFiled.setAccessible(true);
                    Object pathListObj = pathListFiled.get(mActivity.getClassLoader());
                    Field nativeLibDirFiled = pathListObj.getClass().getDeclaredField(NATIVE_LIBRARY_DIRECTORIES_FIELD_NAME);
                    nativeLibDirFiled.setAccessible(true);
                    Object nativeLibraryDirectories = nativeLibDirFiled.get(pathListObj);
                    try {
                        // The field is tried as a File[] first and, if the cast or set fails, as a
                        // List<File>; both ways build a new container with the directory added
                        // last, after the existing ones.
                        File[] libDirFiles = (File[]) nativeLibraryDirectories;
                        File[] newDirFiles = new File[libDirFiles.length + 1];
                        System.arraycopy(libDirFiles, 0, newDirFiles, 0, libDirFiles.length);
                        newDirFiles[newDirFiles.length - 1] = new File(getAppLibDirectory(mActivity));
                        nativeLibDirFiled.set(pathListObj, newDirFiles);
                    } catch (Throwable e) {
                        if (mLoggable) {
                            Log.w(TAG, "load, nativeLibraryDirectories(File[]) Throwable: " + e.toString() + ", try List<File>...");
                        }
                        try {
                            @SuppressWarnings("unchecked")
                            List<File> libDirList = (List<File>) nativeLibraryDirectories;
                            List<File> newDirList = new ArrayList<>(libDirList.size() + 1);
                            newDirList.addAll(libDirList);
                            newDirList.add(new File(getAppLibDirectory(mActivity)));
                            nativeLibDirFiled.set(pathListObj, newDirList);
                        } catch (Throwable e2) {
                            // If neither shape works the failure is only logged, and the
                            // loadLibrary calls below then run against the unchanged search path.
                            if (mLoggable) {
                                Log.e(TAG, "load, nativeLibraryDirectories(List<File>) Throwable: " + e2.toString());
                            }
                        }
                    }

                    // load again
                    for (int i = 0; i < mLibraryInfos.size(); i++) {
                        LibraryInfo info = mLibraryInfos.get(i);
                        if (info.getName().startsWith("comlibs") && !info.getName().contains("liblogic.")) { // 公共动态库
                            String appLibraryPath = getAppLibraryPath(info.getName());
                            File appLibraryPathFile = new File(appLibraryPath);
                            if (!appLibraryPathFile.exists()) {
                                Log.e(TAG, "load, not exists appLibraryPath: " + appLibraryPathFile.getAbsolutePath());
                                return -7;
                            }
                            String appLibraryMD5 = Utile.FileMD5(appLibraryPathFile.getAbsolutePath(), buffer);
                            if (appLibraryMD5 == null || !appLibraryMD5.equalsIgnoreCase(info.getMD5())) {
                                Log.e(TAG, "load, appLibraryPath: " + appLibraryPathFile.getAbsolutePath() + ", md5: " + (appLibraryMD5 == null ? "null" : appLibraryMD5) + ", libraryMD5: " + info.getMD5());
                                return -8;
                            }
                            // System.loadLibrary takes the bare name, so "libfoo.so" becomes
                            // "foo"; the ^ and $ anchors remove only a leading lib and a trailing
                            // .so.
                            String libraryName = appLibraryPathFile.getName().replaceFirst("^lib", "").replaceFirst("\\.so$", "");
                            if (mLoggable) {
                                Log.d(TAG, "load, by System.loadLibrary(" + libraryName + "), libraryPriority: " + info.getPriority() + ", appLibraryPath: " + appLibraryPath + ", libraryName: " + info.getName() + ", libraryMD5: " + info.getMD5());
                            }
                            System.loadLibrary(libraryName);
                        }
                    }
                } catch (Throwable e) {
                    if (mLoggable) {
                        Log.e(TAG, "load, System.loadLibrary Throwable: " + e.toString());
                    }
                    // Any reflection or loadLibrary failure in the retry ends load with -9.
                    return -9;
                }
            }
        } catch (Throwable e) {
            if (mLoggable) {
                Log.e(TAG, "load, Throwable: " + e.toString());
            }
            return -2;
        }
        return 0;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // Other

    private String getAppLibraryPath(String libraryName) {
        // Recomputes the library directory when init has not set it, so load can still build
        // paths.
        if (mAppLibPath == null || mAppLibPath.isEmpty()) {
            mAppLibPath = getAppLibDirectory(mActivity);
        }
        String platformFolderName = getPrefixFolderNameByPlatform();
        // Same mapping as copy: "comlibs/x86/liby.bytes" with prefix "/x86/" gives
        // <appLib>/liby.so.
        String libraryFileName = libraryName.replace("comlibs" + platformFolderName, "");
        libraryFileName = libraryFileName.replace(".bytes", ".so");
        return mAppLibPath + libraryFileName;
    }

    /**
     * Uses the app-private "libs" directory from getDir and falls back to "lib" only if "libs" is
     * missing and mkdir fails; a trailing '/' is always appended so callers can concatenate file
     * names.
     */
    private String getAppLibDirectory(Activity activity) {
        String strAppLibPath = "";
        try {
            strAppLibPath = activity.getDir("libs", Activity.MODE_PRIVATE).getAbsolutePath();
            File pathFile = new File(strAppLibPath);
            if (!pathFile.exists()) {
                if (!pathFile.mkdir()) {
                    strAppLibPath = activity.getDir("lib", Activity.MODE_PRIVATE).getAbsolutePath();
                    pathFile = new File(strAppLibPath);
                    if (!pathFile.exists()) {
                        if (!pathFile.mkdir()) {
                            Log.e(TAG, "getAppLibDirectory, can not get dir");
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "getAppLibDirectory, Throwable: " + e.toString());
        }

        if (!strAppLibPath.endsWith("/")) {
            strAppLibPath += "/";
        }

        if (mLoggable) {
            Log.d(TAG, "getAppLibDirectory: " + strAppLibPath);
        }

        return strAppLibPath;
    }

    private String getPrefixFolderNameByPlatform() {
        String strPrefixName = "";
        try {
            // Maps the native architecture code to the folder segment inside comlibs names: 1 to
            // /x86/, 2 to /armeabi-v7a/, 3 to /arm64-v8a/. Any other code, or an exception, yields
            // an empty string, and that turns off architecture filtering in init and getAllFiles.
            int iArch = DeviceEnvironment.NativeGetCPUArchitecture();
            if (iArch == 1) {
                strPrefixName = "/x86/";
            } else if (iArch == 2) {
                strPrefixName = "/armeabi-v7a/";
            } else if (iArch == 3) {
                strPrefixName = "/arm64-v8a/";
            } else {
                Log.e(TAG, "getPrefixFolderNameByPlatform, iType:" + iArch + ", not defined");
            }
        } catch (Throwable e) {
            if (mLoggable) {
                Log.e(TAG, "getPrefixFolderNameByPlatform, Throwable: " + e.toString());
            }
        }
        return strPrefixName;
    }

    /**
     * Recursively collects regular files under a directory, or the path itself if it is a file;
     * null, empty or missing paths and empty or unlistable directories give an empty list, and an
     * exception returns whatever this call gathered so far.
     */
    private List<File> getAllFiles(String strDirPath) {
        List<File> listResult = new ArrayList<>();

        try {
            if ((strDirPath == null) || (strDirPath.length() <= 0)) {
                return listResult;
            }

            File aFile = new File(strDirPath);
            if (!aFile.exists()) {
                return listResult;
            }

            if (aFile.isDirectory()) {
                File[] listFiles = aFile.listFiles();
                if (listFiles == null || listFiles.length <= 0) {
                    return listResult;
                }

                for (int i = 0; i < listFiles.length; ++i) {
                    List<File> listSub = getAllFiles(listFiles[i].getAbsolutePath());
                    listResult.addAll(listSub);
                }
            } else {
                String strPath = aFile.getAbsolutePath();
                boolean bNeedAdd = true;
                // A file whose path contains comlibs is kept only if the path also contains the
                // architecture folder; with an empty prefix, contains("") is true, so all such
                // files are kept.
                if (strPath.contains("comlibs")) { // 动态库文件过滤
                    String platformFolderName = getPrefixFolderNameByPlatform();
                    if (!strPath.contains(platformFolderName)) {
                        bNeedAdd = false;
                        if (mLoggable) {
                            Log.d(TAG, "getAllFiles, ignore file: " + strPath);
                        }
                    }
                }

                if (bNeedAdd) {
                    listResult.add(aFile);
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "getAllFiles, Throwable: " + e.toString());
        }
        return listResult;
    }
}
