/*
 * Joins name and value pairs into a URL-encoded query string; GPSDKUtil.addCommonParams uses it to
 * build the part after ? or &.
 */
package com.bytedance.react.framework.core;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class NetworkUtils {
    private static final String PARAMETER_SEPARATOR = "&";
    private static final String NAME_VALUE_SEPARATOR = "=";
    private static final String DEFAULT_CONTENT_CHARSET = "ISO-8859-1";

    public static String format(
            final List<Pair<String,String>> parameters, final String charset) {
        final StringBuilder result = new StringBuilder();
        for (final Pair<String,String> parameter : parameters) {
            final String encodedName = encode(parameter.first, charset);
            final String value = parameter.second;
            final String encodedValue = value != null ? encode(value, charset) : "";
            // The separator goes only between pairs, so the result never starts or ends with &.
            if (result.length() > 0) {
                result.append(PARAMETER_SEPARATOR);
            }
            result.append(encodedName);
            result.append(NAME_VALUE_SEPARATOR);
            result.append(encodedValue);
        }
        return result.toString();
    }
    private static String encode(final String content, final String charset) {
        try {
            // A null charset falls back to ISO-8859-1. An unsupported charset name surfaces as
            // IllegalArgumentException.
            return URLEncoder.encode(content, charset != null ? charset : DEFAULT_CONTENT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
