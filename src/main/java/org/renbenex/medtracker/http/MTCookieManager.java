package org.renbenex.medtracker.http;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTHttpUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * The app's one cookie store is the WebView's (android.webkit.CookieManager). The static methods
 * read and change it; an instance is the java.net.CookieHandler that lets HttpURLConnection
 * requests send and receive the same cookies. It must be installed once at start-up with
 * CookieHandler.setDefault(new MTCookieManager()), before the first request.
 */
public class MTCookieManager extends CookieHandler {

    /**
     * Appended after an empty value, this gives an expiry in the past, so the store drops the
     * cookie instead of keeping it.
     */
    protected static final String EXPIRED = "; Expires=Wed, 31 Dec 1999 23:59:59 GMT";

    /**
     * True if the store holds a cookie of that name with a value for the url (a host alone means
     * http://host).
     */
    public static boolean cookieExists(String name, String url) {
        String rawCookies = CookieManager.getInstance().getCookie(url);
        Map<String, List<String>> cookieMap = MTHttpUtil.getRawCookieMap(rawCookies);

        // Only names are compared. They are trimmed first, so spaces left around a name in the raw
        // string do not stop a match.
        for (Map.Entry<String, List<String>> cookie : cookieMap.entrySet()) {
            if (cookie.getKey().trim().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static void addCookie(String name, String value, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Only name=value is written, with no further attributes, and it is tied to the given url.
        cookieManager.setCookie(url, name + "=" + value);
        cookieManager.flush();
    }

    /**
     * The raw cookie string ("a=1; b=2") sent to the current domain, or to the server when there
     * is no current domain. Null when there is none.
     */
    public static String getCookies() {
        return CookieManager.getInstance().getCookie(getCurrentBaseUrl());
    }

    /**
     * Removes every cookie, then sets the app's own cookies (app_id, guid, locale) again.
     */
    @SuppressWarnings("deprecation")
    public static void resetCookies() {
        MTDebug.log("Reset all cookies");
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.flush();
        MTHttpUtil.setCookies();
    }

    /**
     * Removes the cookies of the domain, then sets the app's own cookies for it again.
     */
    public static void resetCookies(MTDomain domain) {
        MTHttpUtil.deleteCookies(domain);
        MTHttpUtil.setCookies(domain);
    }

    /**
     * Removes the session cookie (R.string.auth_cookie) of the domain.
     */
    public static void deleteAuthCookies(MTDomain domain) {
        if (domain != null && domain.getHostname() != null) {
            CookieManager cookieManager = CookieManager.getInstance();
            String hostname = domain.getHostname().replace("https://", "").replace("http://", "");
            cookieManager.setCookie("https://" + hostname, MTValues.getAuthCookie() + "=" + EXPIRED);
            cookieManager.flush();
        }
    }

    protected static String getCurrentBaseUrl() {
        MTDomain domain = MTAppDomainManager.getSharedManager().getCurrentDomain();

        // An empty hostname counts as no domain, and the fallback server URL is used as it is.
        if (domain != null && !TextUtils.isEmpty(domain.getHostname())) {
            return "https://" + domain.getHostname().replace("https://", "").replace("http://", "");
        }
        return RenbeNex.getServerURL();
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
        Map<String, List<String>> cookieHeaders = new HashMap<String, List<String>>();
        // The whole raw string goes into a single Cookie header value. When the store has nothing
        // for the uri, the map stays empty and no Cookie header is sent.
        String cookies = CookieManager.getInstance().getCookie(uri.toString());

        if (!TextUtils.isEmpty(cookies)) {
            cookieHeaders.put("Cookie", Collections.singletonList(cookies));
        }
        return cookieHeaders;
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) {
        CookieManager cookieManager = CookieManager.getInstance();

        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            String key = header.getKey();

            // Calling equalsIgnoreCase on the constant also skips the null key that
            // HttpURLConnection uses for the status line.
            if ("Set-Cookie".equalsIgnoreCase(key) || "Set-Cookie2".equalsIgnoreCase(key)) {
                for (String cookie : header.getValue()) {
                    // Each header value is handed to the store whole, attributes included, under
                    // the request's uri.
                    cookieManager.setCookie(uri.toString(), cookie);
                }
            }
        }
        cookieManager.flush();
    }
}
