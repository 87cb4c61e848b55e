/*
 * Builds an application/x-www-form-urlencoded query string from name-value pairs, encoding each
 * name and value with URLEncoder in the given charset.
 */
package gsdk.impl.webview.isolate;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class UrlQueryBuilder {

    private static final String PARAM_SEPARATOR = "&";
    private static final String KEY_VALUE_SEPARATOR = "=";
    private static final String DEFAULT_CHARSET = "ISO-8859-1";

    /**
     * Pairs are joined with & in list order, a null value becomes an empty one and an empty list
     * gives an empty string. Example: (q, "a b") and (x, null) give q=a+b&x=.
     */
    public static String buildQuery(List<Pair<String, String>> nameValuePairs, String charset) {
        final StringBuilder result = new StringBuilder();
        for (Pair<String, String> pair : nameValuePairs) {
            final String encodedName = encodeComponent(pair.first, charset);
            final String encodedValue = pair.second != null ? encodeComponent(pair.second, charset) : "";
            if (result.length() > 0) {
                result.append(PARAM_SEPARATOR);
            }
            result.append(encodedName);
            result.append(KEY_VALUE_SEPARATOR);
            result.append(encodedValue);
        }
        return result.toString();
    }

    /**
     * Encode a String using the {@link URLEncoder} class
     *
     * @param text    The String to encode
     * @param charset The charset to use
     * @return The encoded String
     */
    private static String encodeComponent(final String text, final String charset) {
        try {
            // A null charset falls back to ISO-8859-1; an unsupported charset name surfaces as
            // IllegalArgumentException, so callers handle no checked exception.
            return URLEncoder.encode(text, charset == null ? DEFAULT_CHARSET : charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

}
