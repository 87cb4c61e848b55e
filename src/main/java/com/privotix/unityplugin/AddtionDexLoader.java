package com.privotix.unityplugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * Copies an apk from the assets into the data directory when it has changed, then makes its
 * classes visible through the app class loader.
 */
public class AddtionDexLoader {

    final private static String TAG = "MobaGame-AddtionDexLoader";

    final private static boolean mConfigUseNewMechanism = true;

    /**
     * Never throws: every failure is caught and at most logged. The asset's checksum is read from
     * a companion asset named outputApk + ".md5".
     */
    public static void Load(Context context, String outputApk) {
        if (Utile.isDebug()) {
            long threadId = Thread.currentThread().getId();
            Utile.LogDebug(TAG, "Load, context: " + context + ", threadId: " + threadId + ", apkName: " + outputApk);
        }
        try {
            ApplicationInfo applicationInfo = context.getApplicationContext().getApplicationInfo();

            InputStream apkInputStream;
            try {
                // A missing asset ends the call before any file, record or class loader is
                // touched.
                apkInputStream = context.getApplicationContext().getAssets().open(outputApk);
            } catch (Throwable t) {
                // Nothing to load without the apk asset.
                return;
            }
            FileOutputStream apkFileOutputStream = null;

            String outputApkVersion = "";
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                outputApkVersion = packageInfo.versionName;
                if (Utile.isDebug())
                    Utile.LogDebug(TAG, "Load, outputApkVersion: " + outputApkVersion);
            } catch (Throwable t) {
                if (Utile.isDebug())
                    Utile.LogWarn(TAG, "Load, versionName Throwable: " + t.toString());
            }

            String outputApkFileMD5 = "";
            InputStream outputApkFileMD5Stream = null;
            BufferedReader outputApkFileMD5BufferedReader = null;
            try {
                outputApkFileMD5Stream = context.getApplicationContext().getAssets().open(outputApk + ".md5");
                try {
                    String line;

                    outputApkFileMD5BufferedReader = new BufferedReader(new InputStreamReader(outputApkFileMD5Stream));
                    while (((line = outputApkFileMD5BufferedReader.readLine()) != null)) {
                        // Only a line of exactly 32 characters is taken as the checksum, and the
                        // last such line wins. It is lower-cased so comparisons ignore case.
                        if (line.length() == 32) {
                            outputApkFileMD5 = line.toLowerCase();
                            if (Utile.isDebug())
                                Utile.LogDebug(TAG, "Load, outputApkFileMD5: " + outputApkFileMD5);
                        }
                    }
                } catch (Throwable t) {
                    if (Utile.isDebug())
                        Utile.LogWarn(TAG, "Load, read md5 file Throwable: " + t.toString());
                } finally {
                    if (outputApkFileMD5BufferedReader != null) {
                        try {
                            outputApkFileMD5BufferedReader.close();
                        } catch (Throwable t) {
                            if (Utile.isDebug())
                                Utile.LogWarn(TAG, "Load, close md5 file BufferedReader Throwable: " + t.toString());
                        }
                    }
                }
            } catch (Throwable t) {
                if (Utile.isDebug())
                    Utile.LogWarn(TAG, "Load, open md5 file Throwable: " + t.toString());
            }
            if (outputApkFileMD5Stream != null) {
                try {
                    outputApkFileMD5Stream.close();
                } catch (Throwable t) {
                    if (Utile.isDebug())
                        Utile.LogWarn(TAG, "Load, close md5 file Throwable: " + t.toString());
                }
            }

            File outputApkFile = new File(new File(applicationInfo.dataDir), outputApk);
            boolean needCreateOutputApkFile = false;
            String lastOutputApkFileMD5 = "";
            try {
                if (!outputApkFile.exists()) {
                    needCreateOutputApkFile = true;
                } else {
                    // The MD5 comparison decides when available; otherwise the size, and if that fails, the version.
                    boolean needCompareSize = true;
                    boolean needCompareVersion = true;
                    needCreateOutputApkFile = true;
                    // A stored checksum alone decides when both it and the asset's checksum are
                    // present: the apk is recopied only if they differ.
                    if (outputApkFileMD5 != null && outputApkFileMD5.length() == 32) {
                        lastOutputApkFileMD5 = Utile.readFromFile(context, "lastOutputApkFileMD5");
                        if (Utile.isDebug())
                            Utile.LogDebug(TAG, "Load, lastOutputApkFileMD5: " + lastOutputApkFileMD5);
                        if (lastOutputApkFileMD5 != null && !lastOutputApkFileMD5.isEmpty()) {
                            needCreateOutputApkFile = !lastOutputApkFileMD5.toLowerCase().contentEquals(outputApkFileMD5.toLowerCase());
                            needCompareSize = false;
                            needCompareVersion = false;
                        }
                    }
                    if (needCompareSize) {
                        try {
                            long outputApkOldSize = outputApkFile.length();
                            // available() stands in for the asset's size. Equal sizes skip the
                            // copy. The version check below runs only if this size comparison
                            // throws.
                            long outputApkNewSize = apkInputStream.available();
                            if (Utile.isDebug())
                                Utile.LogDebug(TAG, "Load, apk file old size: " + outputApkOldSize + ", new size: " + outputApkNewSize);
                            if (outputApkOldSize == outputApkNewSize)
                                needCreateOutputApkFile = false;
                            needCompareVersion = false;
                        } catch (Throwable t) {
                            if (Utile.isDebug())
                                Utile.LogWarn(TAG, "Load, apk file available Throwable: " + t.toString());
                        }
                    }
                    if (needCompareVersion && outputApkVersion != null && !outputApkVersion.isEmpty()) {
                        String lastOutputApkVersion = Utile.readFromFile(context, "lastOutputApkVersion");
                        if (Utile.isDebug())
                            Utile.LogDebug(TAG, "Load, lastOutputApkVersion: " + lastOutputApkVersion);
                        // A matching stored version name skips the copy. With no stored or current
                        // version, the copy stays forced.
                        if (lastOutputApkVersion != null && !lastOutputApkVersion.isEmpty() && lastOutputApkVersion.contentEquals(outputApkVersion))
                            needCreateOutputApkFile = false;
                    }
                }
            } catch (Throwable t) {
                if (Utile.isDebug())
                    Utile.LogWarn(TAG, "Load, 1, exists outputApkFile Throwable: " + t.toString());
                // Any error while deciding forces a fresh copy.
                needCreateOutputApkFile = true;
            }

            File optimizedDirectory = new File(new File(applicationInfo.dataDir), "opt");

            if (!needCreateOutputApkFile) {
                // The copy was skipped on size or version grounds but no checksum was stored yet.
                // Storing it now lets the next call decide by checksum.
                if (outputApkFileMD5 != null && outputApkFileMD5.length() == 32) {
                    if (lastOutputApkFileMD5 == null || lastOutputApkFileMD5.isEmpty())
                        Utile.writeToFile(context, "lastOutputApkFileMD5", outputApkFileMD5);
                }
            } else {
                // create outputApkFile, delete first.
                {
                    if (Utile.isDebug())
                        Utile.LogDebug(TAG, "Load, use outputApkFile, try to delete...");
                    try {
                        // The old file is deleted before rewriting. A failed delete is only
                        // logged, and FileOutputStream then overwrites the file.
                        if (outputApkFile.exists()) {
                            if (outputApkFile.delete()) {
                                if (Utile.isDebug())
                                    Utile.LogDebug(TAG, "Load, delete outputApkFile");
                            } else {
                                if (Utile.isDebug()) {
                                    Utile.LogError(TAG, "Load, can't delete outputApkFile");
                                    if (Utile.isDebug()) {
                                        Utile.toastMakeText(context, "Load, can't delete outputApkFile");
                                    }
                                }
                            }
                        }
                    } catch (Throwable t) {
                        if (Utile.isDebug()) {
                            Utile.LogError(TAG, "Load, delete outputApkFile Throwable: " + t.toString());
                            if (Utile.isDebug()) {
                                Utile.toastMakeText(context, "Load, delete outputApkFile Throwable: " + t.toString());
                            }
                        }
                    }
                }

                if (apkInputStream != null) {
                    try {
                        byte[] buffer = new byte[8192];
                        int bytes;
                        outputApkFile = new File(new File(applicationInfo.dataDir), outputApk);
                        apkFileOutputStream = new FileOutputStream(outputApkFile);
                        long beginTime = 0;
                        if (Utile.isDebug()) {
                            beginTime = System.currentTimeMillis();
                            Utile.LogDebug(TAG, "Load, copy apk file beign time: " + beginTime);
                        }
                        while ((bytes = apkInputStream.read(buffer)) != -1) {
                            apkFileOutputStream.write(buffer, 0, bytes);
                        }
                        apkFileOutputStream.flush();
                        if (Utile.isDebug()) {
                            long deltaTime = System.currentTimeMillis() - beginTime;
                            Utile.LogDebug(TAG, "Load, copy apk file delta time: " + deltaTime + " ms");
                        }
                        // Version and checksum are recorded only after the whole asset has been
                        // written and flushed without throwing.
                        if (outputApkVersion != null && !outputApkVersion.isEmpty()) {
                            Utile.writeToFile(context, "lastOutputApkVersion", outputApkVersion);
                        }
                        if (outputApkFileMD5 != null && outputApkFileMD5.length() == 32) {
                            Utile.writeToFile(context, "lastOutputApkFileMD5", outputApkFileMD5);
                        }
                        if (Utile.isDebug())
                            Utile.LogDebug(TAG, "Load, outputApkVersion: " + outputApkVersion + ", outputApkFileMD5: " + outputApkFileMD5 + ", outputApkFile: " + outputApkFile.getAbsolutePath());

                        // The "opt" directory is removed after a fresh copy so optimized output
                        // from the previous apk is not reused.
                        try {
                            if (optimizedDirectory.exists()) {
                                Utile.DeleteDir(optimizedDirectory);
                                if (!optimizedDirectory.exists()) {
                                    if (Utile.isDebug())
                                        Utile.LogDebug(TAG, "Load, delete opt dir");
                                } else {
                                    if (Utile.isDebug()) {
                                        Utile.LogError(TAG, "Load, can't delete opt dir");
                                        if (Utile.isDebug()) {
                                            Utile.toastMakeText(context, "Load, can't delete opt dir");
                                        }
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            if (Utile.isDebug()) {
                                Utile.LogError(TAG, "Load, delete opt dir Throwable: " + t.toString());
                                if (Utile.isDebug()) {
                                    Utile.toastMakeText(context, "Load, delete opt dir Throwable: " + t.toString());
                                }
                            }
                        }
                    } catch (Throwable t) {
                        try {
                            outputApkFile.delete();
                        } catch (Throwable t2) {
                            if (Utile.isDebug())
                                Utile.LogWarn(TAG, "Load, delete partial outputApkFile Throwable: " + t2.toString());
                        }
                        if (Utile.isDebug()) {
                            Utile.LogError(TAG, "Load, outputApkFile Throwable: " + t.toString());
                            if (Utile.isDebug()) {
                                Utile.toastMakeText(context, "Load, outputApkFile Throwable: " + t.toString());
                            }
                        }
                    }
                }
            }

            // Both streams are closed here, after the skip and copy paths join, so each path
            // releases them. The asset stream stays open until now because the size comparison
            // reads from it.
            if (apkFileOutputStream != null) {
                try {
                    apkFileOutputStream.close();
                } catch (Throwable t) {
                    if (Utile.isDebug())
                        Utile.LogWarn(TAG, "Load, close apkFileOutputStream Throwable: " + t.toString());
                }
            }
            if (apkInputStream != null) {
                try {
                    apkInputStream.close();
                } catch (Throwable t) {
                    if (Utile.isDebug())
                        Utile.LogWarn(TAG, "Load, close apkInputStream Throwable: " + t.toString());
                }
            }

            // Loading runs whenever the file exists; a partly written copy is removed before
            // this point.
            boolean outputApkFileExists = false;
            try {
                outputApkFileExists = outputApkFile.exists();
            } catch (Throwable t) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "Load, 2, exists outputApkFile Throwable: " + t.toString());
                    if (Utile.isDebug()) {
                        Utile.toastMakeText(context, "Load, 2, exists outputApkFile Throwable: " + t.toString());
                    }
                }
            }

            if (outputApkFileExists) {
                try {
                    boolean useNewMechanism = canUseNewMechanism(context);

                    if (Utile.isDebug())
                        Utile.LogDebug(TAG, "Load, useNewMechanism: " + useNewMechanism);

                    long beginTime = System.currentTimeMillis();
                    ClassLoader dexClassLoader;

                    try {
                        if (!optimizedDirectory.exists()) {
                            // If mkdir throws, dataDir itself becomes the optimized directory. A
                            // false return from mkdir is not handled here.
                            optimizedDirectory.mkdir();
                        }
                    } catch (Throwable t) {
                        optimizedDirectory = new File(applicationInfo.dataDir);
                        if (Utile.isDebug()) {
                            Utile.LogError(TAG, "Load, mk opt dir Throwable: " + t.toString());
                            if (Utile.isDebug()) {
                                Utile.toastMakeText(context, "Load, mk opt dir Throwable: " + t.toString());
                            }
                        }
                    }

                    boolean doLoadDexFailure = true;
                    // The app's native library directory lets classes from the apk load the app's
                    // native libraries.
                    String librarySearchPath = applicationInfo.nativeLibraryDir;
                    ClassLoader pathClassLoader = context.getApplicationContext().getClassLoader();
                    if (Utile.isDebug()) {
                        Utile.LogDebug(TAG, "Load, pathClassLoaderParent: " + pathClassLoader.getParent().toString());
                        Utile.LogDebug(TAG, "Load, pathClassLoader: " + pathClassLoader.toString());
                    }
                    if (useNewMechanism) {
                        // Parented to the app loader, so classes the apk shares with the app
                        // resolve to the app's copies.
                        dexClassLoader = new DexClassLoader(outputApkFile.getAbsolutePath(), optimizedDirectory.getAbsolutePath(), librarySearchPath, pathClassLoader);
                        doLoadDexFailure = true;
                        try {
                            long combineArrayBeginTime = 0;
                            if (Utile.isDebug())
                                combineArrayBeginTime = System.currentTimeMillis();

                            // A null result is recorded but execution continues. getDexElements
                            // then throws NullPointerException on the null pathList, and the catch
                            // below records that too.
                            Object pathClassLoaderPathList = getPathList(pathClassLoader);
                            if (pathClassLoaderPathList == null) {
                                setNewMechanismError(context, "pathClassLoaderPathList is null");
                            }

                            Object pathClassLoaderDexElements = getDexElements(pathClassLoaderPathList);
                            if (pathClassLoaderDexElements == null) {
                                setNewMechanismError(context, "pathClassLoaderDexElements is null");
                            }

                            Object dexClassLoaderPathList = getPathList(dexClassLoader);
                            if (dexClassLoaderPathList == null) {
                                setNewMechanismError(context, "dexClassLoaderPathList is null");
                            }

                            Object dexClassLoaderDexElements = getDexElements(dexClassLoaderPathList);
                            if (dexClassLoaderDexElements == null) {
                                setNewMechanismError(context, "dexClassLoaderDexElements is null");
                            }

                            if (pathClassLoaderDexElements != null && dexClassLoaderDexElements != null) {
                                // The added apk's dex elements go before the app's own, so the app
                                // class loader finds a class in the apk before one of the same
                                // name in the app.
                                Object combineArrayToPathClassLoaderDexElements = combineArray(dexClassLoaderDexElements, pathClassLoaderDexElements);
                                if (combineArrayToPathClassLoaderDexElements == null) {
                                    setNewMechanismError(context, "combineArray pathClassLoaderDexElements is null");
                                    doLoadDexFailure = true;
                                } else {
                                    Class<?> pathClassLoaderPathListClass = pathClassLoaderPathList.getClass();
                                    // After this write, the app loader's pathList holds the apk's
                                    // elements first and the app's own after them.
                                    if (setField(pathClassLoaderPathList, pathClassLoaderPathListClass, "dexElements", combineArrayToPathClassLoaderDexElements)) {
                                        doLoadDexFailure = false;
                                    } else {
                                        setNewMechanismError(context, "set combineArray pathClassLoaderDexElements false");
                                        doLoadDexFailure = true;
                                    }
                                }

                                // The result of this second merge decides whether the fallback is needed.
                                Object combineArrayToDexClassLoaderDexElements = combineArray(pathClassLoaderDexElements, dexClassLoaderDexElements);
                                // Because doLoadDexFailure is overwritten here, a failure of the
                                // first merge alone does not trigger the fallback below.
                                if (combineArrayToDexClassLoaderDexElements == null) {
                                    setNewMechanismError(context, "combineArray dexClassLoaderDexElements is null");
                                    doLoadDexFailure = true;
                                } else {
                                    Class<?> dexClassLoaderPathListClass = dexClassLoaderPathList.getClass();
                                    // Unlike the app loader, the apk's own loader holds the app's
                                    // elements first and its own after them.
                                    if (setField(dexClassLoaderPathList, dexClassLoaderPathListClass, "dexElements", combineArrayToDexClassLoaderDexElements)) {
                                        doLoadDexFailure = false;
                                    } else {
                                        setNewMechanismError(context, "set combineArray dexClassLoaderDexElements false");
                                        doLoadDexFailure = true;
                                    }
                                }

                                if (Utile.isDebug()) {
                                    long deltaTime = System.currentTimeMillis() - combineArrayBeginTime;
                                    Utile.LogDebug(TAG, "Load, merge dexElements completed. deltaTime: " + deltaTime + " milliseconds");
                                    Utile.LogDebug(TAG, "Load, pathClassLoaderParent: " + pathClassLoader.getParent().toString());
                                    Utile.LogDebug(TAG, "Load, pathClassLoader: " + pathClassLoader.toString());
                                    Utile.LogDebug(TAG, "Load, dexClassLoaderParent: " + dexClassLoader.getParent().toString());
                                    Utile.LogDebug(TAG, "Load, dexClassLoader: " + dexClassLoader.toString());
                                }
                            }
                        } catch (Throwable t) {
                            // Any error text stored here makes canUseNewMechanism return false on
                            // later calls, so later loads take the parent-insertion path.
                            setNewMechanismError(context, t.toString());
                            if (Utile.isDebug()) {
                                Utile.LogError(TAG, "Load, merge dexElements Throwable: " + t.toString());
                                if (Utile.isDebug()) {
                                    Utile.toastMakeText(context, "Load, merge dexElements Throwable: " + t.toString());
                                }
                            }
                        }
                    } else
                        dexClassLoader = null;

                    // Runs when the merge is disabled, errors out or fails. The new loader takes
                    // over the app loader's old parent and is then made its parent. Parent-first
                    // delegation then finds the apk's classes before the app's own.
                    if (doLoadDexFailure) {
                        dexClassLoader = new DexClassLoader(outputApkFile.getAbsolutePath(), optimizedDirectory.getAbsolutePath(), librarySearchPath, pathClassLoader.getParent());
                        // Set classloader parent.
                        try {
                            Field parentField = ClassLoader.class.getDeclaredField("parent");
                            parentField.setAccessible(true);
                            // Writes the private parent field of java.lang.ClassLoader on the app
                            // loader. If the write fails, the apk loader exists but nothing
                            // delegates to it.
                            parentField.set(pathClassLoader, dexClassLoader);
                        } catch (Throwable t) {
                            if (Utile.isDebug()) {
                                Utile.LogError(TAG, "Load, set parent Throwable: " + t.toString());
                                if (Utile.isDebug()) {
                                    Utile.toastMakeText(context, "Load, set parent Throwable: " + t.toString());
                                }
                            }
                        }
                    }


                    if (Utile.isDebug()) {
                        long deltaTime = System.currentTimeMillis() - beginTime;
                        Utile.LogDebug(TAG, "Load, load dex completed. deltaTime: " + deltaTime + " milliseconds");
                        Utile.LogDebug(TAG, "Load, pathClassLoaderParent: " + pathClassLoader.getParent().toString());
                        Utile.LogDebug(TAG, "Load, pathClassLoader: " + pathClassLoader.toString());
                        Utile.LogDebug(TAG, "Load, dexClassLoaderParent: " + dexClassLoader.getParent().toString());
                        Utile.LogDebug(TAG, "Load, dexClassLoader: " + dexClassLoader.toString());
                    }
                } catch (Throwable t) {
                    if (Utile.isDebug()) {
                        Utile.LogError(TAG, "Load, ClassLoader Throwable: " + t.toString());
                        if (Utile.isDebug()) {
                            Utile.toastMakeText(context, "Load, ClassLoader Throwable: " + t.toString());
                        }
                    }
                }
            }
        } catch (Throwable t) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "Load, Throwable: " + t.toString());
                if (Utile.isDebug()) {
                    Utile.toastMakeText(context, "Load, Throwable: " + t.toString());
                }
            }
        }
    }

    /**
     * For a null context this returns a fixed non-empty text instead of reading the record.
     */
    public static String getNewMechanismError(Context context) {
        if (context == null)
            return "context == null";
        return Utile.readFromFile(context, "NewMechanismError");
    }

    /**
     * A null context drops the error silently.
     */
    private static void setNewMechanismError(Context context, String newMechanismError) {
        if (context == null)
            return;
        Utile.writeToFile(context, "NewMechanismError", newMechanismError);
    }

    /**
     * The merge is attempted only when mConfigUseNewMechanism is true and no error text reads back
     * from "NewMechanismError". A null context disables it.
     */
    private static boolean canUseNewMechanism(Context context) {
        if (context == null)
            return false;
        boolean useNewMechanism = false;
        String newMechanismError = getNewMechanismError(context);
        if (newMechanismError == null || newMechanismError.isEmpty())
            useNewMechanism = mConfigUseNewMechanism;
        return useNewMechanism;
    }

    /**
     * Reads the "pathList" field declared on BaseDexClassLoader. Returns null on any failure,
     * including a loader that is not a BaseDexClassLoader.
     */
    private static Object getPathList(ClassLoader classLoader) {
        try {
            final String BaseDexClassLoaderClassName = "dalvik.system.BaseDexClassLoader";
            Class<?> classLoaderClass = Class.forName(BaseDexClassLoaderClassName);
            return getField(classLoader, classLoaderClass, "pathList");
        } catch (Throwable t) {
            if (Utile.isDebug())
                Utile.LogError(TAG, "getPathList, Throwable: " + t.toString());
        }
        return null;
    }

    private static Object getDexElements(Object pathList) {
        // Uses the runtime class of pathList and throws if pathList is null.
        Class<?> pathListClass = pathList.getClass();
        return getField(pathList, pathListClass, "dexElements");
    }

    /**
     * Looks only at fields declared on cl itself, not inherited ones. Returns null on any failure,
     * so null cannot be told apart from a null field value.
     */
    private static Object getField(Object obj, Class<?> cl, String field) {
        try {
            Field declaredField = cl.getDeclaredField(field);
            declaredField.setAccessible(true);
            return declaredField.get(obj);
        } catch (Throwable t) {
            if (Utile.isDebug())
                Utile.LogError(TAG, "getField, Throwable: " + t.toString());
        }
        return null;
    }

    /**
     * Returns true only when the write went through. Like getField, it needs the field declared on
     * cl itself.
     */
    private static boolean setField(Object obj, Class<?> cl, String field, Object value) {
        try {
            Field declaredField = cl.getDeclaredField(field);
            declaredField.setAccessible(true);
            declaredField.set(obj, value);
            return true;
        } catch (Throwable t) {
            if (Utile.isDebug())
                Utile.LogError(TAG, "setField, Throwable: " + t.toString());
        }
        return false;
    }

    /**
     * Returns lhs's elements followed by rhs's, in a new array typed by lhs's component type. If
     * one side is null the other is returned as is, and null if both are. Example: lengths 2 and 3
     * give length 5, lhs at 0..1 and rhs at 2..4. Returns null if allocation or copying throws.
     */
    private static Object combineArray(Object arrayLhs, Object arrayRhs) {
        if (arrayLhs == null && arrayRhs == null)
            return null;
        if (arrayLhs == null)
            return arrayRhs;
        if (arrayRhs == null)
            return arrayLhs;
        Object result = null;
        try {
            Class<?> componentType = arrayLhs.getClass().getComponentType();
            int lhsLength = Array.getLength(arrayLhs);
            int rhsLength = Array.getLength(arrayRhs);
            int totalLength = lhsLength + rhsLength;
            result = Array.newInstance(componentType, totalLength);
            System.arraycopy(arrayLhs, 0, result, 0, lhsLength);
            System.arraycopy(arrayRhs, 0, result, lhsLength, rhsLength);
        } catch (Throwable t) {
            if (Utile.isDebug())
                Utile.LogError(TAG, "combineArray, Throwable: " + t.toString());
        }
        return result;
    }
}
