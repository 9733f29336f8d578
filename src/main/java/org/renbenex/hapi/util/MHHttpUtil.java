/*
 * Builds form-style query strings from a map or a list of pairs, and makes cookies scoped to a
 * URL's host. Both string builders go through append, which URL-encodes each key and value. It
 * puts '&' only between pairs and turns a null value into an empty one.
 */
package org.renbenex.hapi.util;

import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.renbenex.hapi.MHC;
import org.renbenex.hapi.MHHapiException;

/**
 * HTTP helpers: query strings and cookies.
 */
public class MHHttpUtil {

    private static final String UTF_8 = "UTF-8";

    /**
     * URL-encoded UTF-8 "k=v&k2=v2", keys in sorted order, no leading "?". Null or empty gives "".
     */
    public static String convertToString(Map<String, String> params) throws MHHapiException {
        return convertToString(params, null);
    }

    /**
     * Same as {@link #convertToString(Map)} in the given encoding; null means UTF-8.
     */
    public static String convertToString(Map<String, String> params, String encoding) throws MHHapiException {
        StringBuilder result = new StringBuilder();
        if (params == null)
            return "";
        try {
            // Copying into a TreeMap sorts the keys, so the same map always gives the same string:
            // {b=2, a=1} gives "a=1&b=2". A null key makes the TreeMap throw NullPointerException.
            for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
                append(result, entry.getKey(), entry.getValue(), encoding == null ? UTF_8 : encoding);
            }
        } catch (UnsupportedEncodingException e) {
            // An unknown encoding name is turned into a client-protocol MHHapiException instead of
            // the checked encoding exception.
            throw MHHapiException.getHapiException(e, MHC.statusCode.CLIENT_PROTOCOL_EXCEPTION);
        }
        return result.toString();
    }

    /**
     * Same format as {@link #convertToString(Map)}, in the list's order.
     */
    public static String getQuery(List<NameValuePair> pairs) {
        StringBuilder result = new StringBuilder();
        try {
            for (NameValuePair pair : pairs) {
                append(result, pair.getName(), pair.getValue(), UTF_8);
            }
        } catch (UnsupportedEncodingException e) {
            // Java platforms are required to support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return result.toString();
    }

    private static void append(StringBuilder result, String key, String value, String encoding)
            throws UnsupportedEncodingException {
        // The first pair gets no separator, so the result never starts with '&'.
        if (result.length() > 0)
            result.append('&');
        result.append(URLEncoder.encode(key, encoding)).append('=')
                .append(URLEncoder.encode(value == null ? "" : value, encoding));
    }

    /**
     * A cookie for the host of baseUrl, valid on every path.
     */
    public static HttpCookie getCookie(String baseUrl, String name, String value) {
        HttpCookie cookie = new HttpCookie(name, value);
        // getHost is null when the string has no authority part, such as a bare host name; the
        // whole string is then used as the domain.
        String host = URI.create(baseUrl).getHost();
        cookie.setDomain(host != null ? host : baseUrl);
        cookie.setPath("/");
        // Version 0 selects the original Netscape cookie format rather than the RFC 2965 one.
        cookie.setVersion(0);
        return cookie;
    }
}
