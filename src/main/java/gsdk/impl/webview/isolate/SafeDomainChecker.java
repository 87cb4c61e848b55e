/*
 * Decides whether a URL's host belongs to a whitelist cached from shared preferences. Each entry
 * is tried first as a domain suffix and then as a regular expression that must match the whole
 * host. The first match returns true; a null list, a URL without a host, no match or any exception
 * returns false, and each outcome is logged.
 */
package gsdk.impl.webview.isolate;

import com.bytedance.ttgame.gamelive.framework.util.SharedPrefsUtils;
import android.net.Uri;

import com.bytedance.ttgame.module.webview.api.WebViewService;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SafeDomainChecker {

    private static final String LOG_TAG = "gsdk_webview_service";
    public static final String WHITE_LIST_KEY = "bridge_white_list";
    /**
     * 本地缓存域名白名单列表
     */
    public static List<String> whitelist = null;

    public static boolean isSafeDomain(String url) {
        try {
            // The whitelist is read from the shared preferences only while the field is null. Once it is
            // set, calls just log it and never reload it.
            if (whitelist != null) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < whitelist.size(); i++) {
                    builder.append(whitelist.get(i));
                }
                WebViewService.Companion.getInstance().webviewLogPrint(LOG_TAG, "getWhitelist is" + builder.toString(), 1);
            } else {
                whitelist = SharedPrefsUtils.getStringList(WHITE_LIST_KEY, WebViewService.Companion.getApplication());
            }
            if (whitelist == null) {
                WebViewService.Companion.getInstance().webviewLogPrint(LOG_TAG, "isSafeDomain false", 3);
                return false;
            }

            // Uri.parse does not validate its input; a string with no authority part yields a null
            // host.
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (host == null) {
                WebViewService.Companion.getInstance().webviewLogPrint(LOG_TAG, "isSafeDomain false", 3);
                return false;
            }
            // Entries are tried in list order, and null entries are skipped.
            for (int i = 0; i < whitelist.size(); i++) {
                String regex = whitelist.get(i);
                if (regex != null) {
                    // Example: host a.example.com matches entry example.com through the suffix
                    // test, since it ends with .example.com, but not entry ample.com, which has no
                    // dot before it; that entry then gets the regex pass.
                    if (isHostOfDomain(host, regex)) {
                        WebViewService.Companion.getInstance().webviewLogPrint(LOG_TAG, "isSafeDomain true", 3);
                        return true;
                    }
                    // The regex must match the whole host. An entry that fails to compile is
                    // skipped, and the entries after it are still tried.
                    Pattern pattern;
                    try {
                        pattern = Pattern.compile(regex);
                    } catch (PatternSyntaxException e) {
                        continue;
                    }
                    // The regex runs on the host as parsed, not lowercased, unlike the suffix
                    // test.
                    Matcher matcher = pattern.matcher(host);
                    if (matcher.matches()) {
                        WebViewService.Companion.getInstance().webviewLogPrint(LOG_TAG, "isSafeDomain true", 3);
                        return true;
                    }
                }
            }
        } catch (Exception e) {

        }
        WebViewService.Companion.getInstance().webviewLogPrint(LOG_TAG, "isSafeDomain false", 3);
        return false;
    }

    /**
     * Lowercases both sides and trims the domain; a blank domain never matches. Requiring a dot
     * before the suffix keeps badexample.com from matching example.com.
     */
    private static boolean isHostOfDomain(String host, String domain) {
        String h = host.toLowerCase(java.util.Locale.ROOT);
        String d = domain.trim().toLowerCase(java.util.Locale.ROOT);
        if (d.isEmpty()) {
            return false;
        }
        return h.equals(d) || h.endsWith("." + d);
    }
}
