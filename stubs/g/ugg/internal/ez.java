// Stand-in for the maker's RN-framework library (g.ugg.internal, not served by any registry): the page-url route hand-off to the host.
package g.ugg.internal;

import com.bytedance.react.framework.core.BRNManager;

/**
 * Hands a page url to the host's route parser before the page opens.
 */
public class ez {
    public static void a(String url) {
        BRNManager.newInstance().parserRoute(url);
    }
}
