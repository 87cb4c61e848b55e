/*
 * Static helpers that copy a file or an input stream into a named file under a directory, detect
 * an image's format from its first bytes, test strings for emptiness and read the app's label.
 * saveFileFromPath opens the source and hands the stream to saveStream, which creates the
 * directory, copies in 1024-byte chunks and closes both streams. getImageTypeFromPath wraps a path
 * in a File for getImageType, which compares up to 8 leading bytes against the magic constants
 * through matchesMagic. Failures are logged or printed and come back as false, UNKNOWN or an empty
 * string; nothing is thrown to the caller.
 */
package gsdk.impl.webview.isolate;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * File utils
 */
public final class FileUtils {
    /**
     * Leading-byte signatures checked by getImageType; each is at most 8 bytes long, the size of
     * the buffer it is compared with.
     */
    private static final byte[] GIF87A_MAGIC = new byte[]{71, 73, 70, 56, 55, 97};
    private static final byte[] GIF89A_MAGIC = new byte[]{71, 73, 70, 56, 57, 97};
    private static final byte[] JPG_MAGIC = new byte[]{-1, -40, -1};
    private static final byte[] PNG_MAGIC = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};

    private static final String TAG = "FileUtils";

    private FileUtils() {

    }

    /**
     * copy file
     */
    public static boolean saveFileFromPath(String fromPath, String desDir, String desFileName) {
        // Empty arguments return false before any file is opened. The source stream is also closed
        // here in finally, so it is released when opening fails or saveStream returns early;
        // result stays false on any exception.
        if (isEmpty(fromPath) || isEmpty(desDir) || isEmpty(desFileName)) {
            return false;
        }
        FileInputStream fis = null;
        boolean result = false;
        try {
            fis = new FileInputStream(fromPath);
            result = saveStream(fis, desDir, desFileName);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * save stream
     */
    public static boolean saveStream(InputStream inS, String desDir, String desFileName) {
        // Past this check the caller's stream is closed by this method on every path, success or
        // failure, because the finally block also runs on the early mkdirs return.
        if (inS == null) {
            return false;
        }

        boolean result = false;
        FileOutputStream fos = null;
        try {
            File file = new File(desDir);
            // An existing directory is reused; if it is missing and mkdirs fails, false is
            // returned without creating the file.
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    return false;
                }
            }
            File imgFile = new File(file, desFileName);
            // FileOutputStream truncates an existing file of that name, so a repeated save
            // overwrites it.
            fos = new FileOutputStream(imgFile);
            int len;
            byte[] buffer = new byte[1024];
            while (-1 != (len = inS.read(buffer))) {
                fos.write(buffer, 0, len);
            }
            // Both streams are closed inside the try and their variables nulled so the finally
            // block skips them; result becomes true only after both closes succeed.
            fos.flush();
            fos.close();
            fos = null;
            inS.close();
            inS = null;
            result = true;
        } catch (Exception e) {
            // After a failure mid-copy the destination file can remain on disk holding the bytes
            // written so far, while false is returned.
            Log.d(TAG, "save inputstream error: " + e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ig) {
                }
            }
            if (inS != null) {
                try {
                    inS.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /***
     * get pic type
     *
     * @param path
     *            path
     * @return pic format
     */
    public static ImageType getImageTypeFromPath(String path) {
        // Null or empty paths map to UNKNOWN without touching the file system.
        if (!isEmpty(path)) {
            File f = new File(path);
            return getImageType(f);
        } else {
            return ImageType.UNKNOWN;
        }
    }

    /***
     * get pic type
     *
     * @param f file
     * @return pic format
     */
    public static ImageType getImageType(File f) {
        // Missing files, read errors and unmatched headers all yield UNKNOWN.
        ImageType type = ImageType.UNKNOWN;
        if (f != null && f.exists()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(f);
                final byte[] buff = new byte[8];
                // One read may fill fewer than 8 bytes; positions it does not fill stay zero and
                // are still compared.
                in.read(buff);

                // GIF89A is tried before GIF87A and both map to GIF; JPG_MAGIC needs only its 3
                // bytes to match, PNG_MAGIC all 8.
                if (matchesMagic(buff, GIF89A_MAGIC)) {
                    type = ImageType.GIF;
                } else if(matchesMagic(buff, GIF87A_MAGIC)) {
                    type = ImageType.GIF;
                } else if(matchesMagic(buff, JPG_MAGIC)) {
                    type = ImageType.JPG;
                } else if(matchesMagic(buff, PNG_MAGIC)) {
                    type = ImageType.PNG;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return type;
    }

    /**
     * Check if the buff match certain magic
     */
    private static boolean matchesMagic(byte[] buff, byte[] magic) {
        // Compares only the first magic.length bytes, so buff must be at least that long; extra
        // bytes in buff are ignored.
        if (buff != null && magic != null) {
            for (int i = 0; i < magic.length; i++) {
                if (buff[i] != magic[i]) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断string是否为空或者size=0
     */
    public static boolean isEmpty(String str) {
        if (str == null || str.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Resolves the label resource id from the package's ApplicationInfo and looks it up in the
     * app's resources; any failure prints the stack trace and returns an empty string.
     */
    public static String getAppName(Context context) {
        try {
            int stringId = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            return context.getResources().getString(stringId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 支持的图片类型
     */
    public static enum ImageType {
        /**
         * UNKNOWN is the default result of getImageType; the other three come only from a header
         * match.
         */
        UNKNOWN, JPG, PNG, GIF
    }
}
