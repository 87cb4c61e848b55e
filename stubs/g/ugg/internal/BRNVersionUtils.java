// Stand-in for the maker's RN-framework library (g.ugg.internal, not served by any registry): dotted version comparison.
package g.ugg.internal;

/**
 * Compares dotted versions number by number ("1.10" &gt; "1.9"); a missing part counts as 0.
 */
public class BRNVersionUtils {
    public static int compareVersion(String v1, String v2) {
        String[] a = v1 == null ? new String[0] : v1.split("\\.");
        String[] b = v2 == null ? new String[0] : v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? parse(a[i]) : 0;
            long y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static long parse(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
