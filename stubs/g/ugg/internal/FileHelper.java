// Stand-in for the maker's RN-framework library (g.ugg.internal, not served by any registry): recursive delete.
package g.ugg.internal;

import java.io.File;

public class FileHelper {
    /** Deletes a file or a folder with its content. */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
