// Stand-in for the maker's RN-framework library (g.ugg.internal, not served by any registry): lookup of a module's downloaded folder.
package g.ugg.internal;

import java.io.File;

/**
 * Finds a module's downloaded folder.
 */
public class cw {
    /** root/dir/module when that folder exists, else null. */
    public static String b(File root, String dir, String module) {
        File folder = new File(new File(root, dir), module);
        return folder.exists() ? folder.getPath() : null;
    }
}
