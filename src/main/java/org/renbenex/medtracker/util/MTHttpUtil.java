/*
 * Manages the WebView cookie store and parses cookie and response strings. The setCookies
 * overloads strip the scheme from each host and seed app_id, guid and locale cookies through
 * MTCookieManager, first for the server host and then for each domain the shared domain manager
 * returns, without overwriting cookies already present. The delete and clear methods expire
 * cookies by writing an empty value with an expiry in the past. Raw "name=value; ..." strings flow
 * through getRawCookieMap into getCookies to become HttpCookie objects, and through
 * getCookiesFromHeaderString into MTCookie objects for the debug printers. getResponseJSON turns a
 * response body into JSON and falls back to a status_code 1 object.
 */
package org.renbenex.medtracker.util;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.util.MHHttpUtil;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.http.MTCookieManager;

public class MTHttpUtil {
    /**
     * Logs, then expires every cookie stored for the domain's hostname; a null domain only
     * produces the log line.
     */
    public static void deleteCookies(MTDomain domain) {
        MTDebug.log("DELETE ALL COOKIES!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

        if (domain != null) {
            clearCookies(domain.getHostname());
        }
    }

    /**
     * Expires one cookie by setting it to an empty value with an expiry already past, so the
     * WebView store drops it; other cookies for the URL are left as they are.
     */
    public static void deleteCookie(String url, String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        String fullCookie = "";
        fullCookie += cookie;
        fullCookie += "=; Expires=Wed, 31 Dec 1999 23:59:59 GMT";
        cookieManager.setCookie(url, fullCookie);
    }

    public static void setCookies() {
        // Seeds the default server host before the per-domain hosts; a null domain list leaves
        // only that host seeded.
        setCookies((MTDomain) null);

        List<MTDomain> domains = MTAppDomainManager.getSharedManager().getDomains();

        if (domains != null) {
            for (MTDomain d : domains) {
                setCookies(d);
            }
        }
    }

    public static void setCookies(MTDomain domain) {
        if (domain != null) {
            setCookies(domain.getHostname());
        } else {
            // No domain given: fall back to the host of the RenbeNex server URL
            setCookies(RenbeNex.getServerURL().replace("https://", ""));
        }
    }

    public static void setCookies(String hostname) {
        if (hostname != null) {
            hostname = hostname.replace("http://", "");
            hostname = hostname.replace("https://", "");

            addCookieIfNotExist("app_id", MTValues.getAppID(), hostname);
            addCookieIfNotExist("guid", MTValues.getGuidCookieForHttp(), hostname);
            addCookieIfNotExist("locale", MTValues.getLocaleStr(), hostname);
        }
    }

    protected static void addCookieIfNotExist(String cookieName, String cookieValue, String url) {
        if (!MTCookieManager.cookieExists(cookieName, url)) {
            MTCookieManager.addCookie(cookieName, cookieValue, url);
        }
    }

    @SuppressWarnings("deprecation")
    public static void clearCookies(String domain) {
        // The sync manager must be created before CookieSyncManager.getInstance is used below,
        // which throws otherwise.
        CookieSyncManager.createInstance(MTApp.getContext());

        CookieManager cookieManager = CookieManager.getInstance();

        String cookiestring = cookieManager.getCookie(domain);

        if (cookiestring != null) {
            String[] cookies = cookiestring.split(";");

            // Expire every cookie of the domain by setting an empty value with a past date
            for (int i = 0; i < cookies.length; i++) {
                // Only the name before the first '=' is kept, and it is trimmed, so "a=1; b=2"
                // expires "a" and "b".
                String[] cookieparts = cookies[i].split("=");
                cookieManager.setCookie(domain, cookieparts[0].trim() + "=" + "; Expires=Wed, 31 Dec 1999 23:59:59 GMT");
            }
            // Pushes the expirations from memory to persistent storage.
            CookieSyncManager.getInstance().sync();

        }
    }

    /**
     * Returns the names in the order they appear with every space removed, e.g. "a=1; b=2" gives
     * [a, b]. Duplicate names are kept, and null or empty input gives an empty list.
     */
    public static List<String> getCookieNamesFromCookieString(String cookieString) {
        List<String> cookieNames = new ArrayList<String>();

        if ((cookieString != null) && !TextUtils.isEmpty(cookieString)) {
            String[] cookies = cookieString.split(";");

            for (String cookie : cookies) {
                String[] parts = cookie.split("=");

                if (parts.length >= 1) {
                    String cookieName = parts[0].replace(" ", "");

                    cookieNames.add(cookieName);
                }
            }
        }

        return cookieNames;
    }

    public static String getBaseUrlWithoutQueryParameter(String url) {
        String baseUrl = null;

        if (url == null) {
        } else if (url.indexOf("?") != -1) {
            baseUrl = url.substring(0, url.indexOf("?"));
        } else {
            baseUrl = url;
        }

        return baseUrl;
    }

    /**
     * Groups values by name so repeated names keep every value, e.g. "a=1;b=2;a=3" gives {a=[1,
     * 3], b=[2]}. Names are not trimmed. Pieces with no '=' or with an empty value such as "x="
     * are skipped, because split drops trailing empty strings and leaves only one element.
     */
    public static Map<String, List<String>> getRawCookieMap(String rawCookieString) {
        Map<String, List<String>> cookieMap = new HashMap<String, List<String>>();

        if (!TextUtils.isEmpty(rawCookieString)) {
            String[] nameValuePairs = rawCookieString.split(";");
            int nameValuePairLength = nameValuePairs.length;


            if (nameValuePairLength > 0) {
                for (int i = 0; i < nameValuePairLength; i++) {
                    String[] cookieNameValues = nameValuePairs[i].split("=");

                    if (cookieNameValues.length > 1) {
                        String key = cookieNameValues[0];
                        List<String> values = cookieMap.get(key);

                        if (values == null) {
                            values = new ArrayList<String>();
                        }

                        values.add(cookieNameValues[1]);
                        cookieMap.put(key, values);
                    }
                }
            }
        }

        return cookieMap;
    }

    /**
     * Builds one HttpCookie per name and value through MHHttpUtil.getCookie, all for baseUrl. The
     * iterator removes each entry after use, so the caller's map is empty when this returns.
     */
    public static List<HttpCookie> getCookies(Map<String, List<String>> cookieMap, String baseUrl) {
        List<HttpCookie> cookies = new ArrayList<HttpCookie>();

        Iterator<Map.Entry<String, List<String>>> it = cookieMap.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, List<String>> pairs = it.next();
            List<String> values = pairs.getValue();

            for (String value : values) {
                cookies.add(MHHttpUtil.getCookie(baseUrl, pairs.getKey(), value));
            }

            it.remove();
        }

        return cookies;
    }

    /**
     * Reads the whole cookie string from MTCookieManager, maps it, turns it into HttpCookies for
     * currentDomain, then returns the first value for the name that is not empty; null when none
     * matches.
     */
    public static String getCookieValueByNameAtCurrentDomain(String name, String currentDomain) {
        String rawCookies = MTCookieManager.getCookies();
        Map<String, List<String>> cookieMap = MTHttpUtil.getRawCookieMap(rawCookies);
        List<HttpCookie> cookies = MTHttpUtil.getCookies(cookieMap, currentDomain);

        for (HttpCookie c : cookies) {
            if (c.getName().equals(name)) {
                if (!c.getValue().isEmpty()) {
                    return c.getValue();
                }
            }
        }
        return null;
    }

    public static JSONObject getResponseJSON(String responseString) {
        // Starting from the failure object means both empty input and a parse error return
        // {"status_code":1} instead of null.
        JSONObject responseJSON = getDefaultFailureResponse();

        if (!TextUtils.isEmpty(responseString)) {
            try {
                responseJSON = JSONObjectInstrumentation.init(responseString);
            } catch (JSONException ex) {
                MTDebug.log(ex.getClass() + ": " + ex.getMessage());
                //assume its a failure...
            }
        } else {
            //called with null or empty responseString...assume its a failure:
        }

        return responseJSON;
    }

    public static JSONObject getDefaultFailureResponse() {
        JSONObject defaultFailureResponseJSON = new JSONObject();

        try {
            defaultFailureResponseJSON.put("status_code", 1);
        } catch (JSONException ex) {
            MTDebug.log(ex.getClass() + ": " + ex.getMessage());
        }

        return defaultFailureResponseJSON;
    }

    public static void onResponseFailed(int statusCode) {
    }

    /**
     * Logs the cookies the WebView store holds for the URL's host, between banner lines.
     */
    public static void printCookies(String gotoUrl) {
        MTDebug.log("*****************************************");
        MTDebug.log("Printing cookies for: " + gotoUrl);
        printCookies(getCookies(gotoUrl));
        MTDebug.log("*****************************************");
    }

    public static List<MTCookie> getCookies(String gotoUrl) {
        String domainToGetCookies = gotoUrl.replace("https://", "");
        domainToGetCookies = domainToGetCookies.replace("http://", "");
        domainToGetCookies = domainToGetCookies.split("/")[0];

        MTDebug.log("Cleaned hostname: " + domainToGetCookies);

        List<MTCookie> cookies = new ArrayList<MTCookie>();

        CookieManager manager = CookieManager.getInstance();

        if (manager != null) {
            String cookiesStr = manager.getCookie(domainToGetCookies);

            cookies.addAll(getCookiesFromHeaderString(cookiesStr));
        }

        return cookies;
    }

    /**
     * Unlike printCookies, this reads Set-Cookie headers from a fresh request to the URL, opened
     * through the instrumentation wrapper; I/O errors are printed and swallowed.
     */
    public static void printCookies_(String gotoUrl) {
        URLConnection conn = null;

        try {
            URL url = new URL(gotoUrl);

            conn = HttpInstrumentation.openConnection(url.openConnection());

            printCookies(conn);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    protected static void printCookies(URLConnection conn) {
        // Asking for the header fields performs the request if it has not been made yet.
        Map<String, List<String>> headerFields = conn.getHeaderFields();

        Set<String> headerFieldsSet = headerFields.keySet();
        Iterator<String> hearerFieldsIter = headerFieldsSet.iterator();

        while (hearerFieldsIter.hasNext()) {
            String headerFieldKey = hearerFieldsIter.next();

            // Matched case-insensitively because header names may arrive in any case; each
            // Set-Cookie value is split on ';' and every piece is logged, attributes included.
            if ("Set-Cookie".equalsIgnoreCase(headerFieldKey)) {
                List<String> headerFieldValue = headerFields.get(headerFieldKey);

                for (String headerValue : headerFieldValue) {
                    MTDebug.log("Cookie Found...");

                    printCookie(headerValue);
                }
            }
        }
    }

    protected static void printCookie(String cookies) {
        printCookies(getCookiesFromHeaderString(cookies));
    }

    protected static void printCookieValues(String headerCookie) {
        MTCookie cookie = MTCookie.cookieFromString(headerCookie);

        MTDebug.log(cookie + "");
    }

    /**
     * Splits on ';' and parses each piece into an MTCookie; null or empty input gives an empty
     * list.
     */
    protected static List<MTCookie> getCookiesFromHeaderString(String cookies) {
        List<MTCookie> cookieList = new ArrayList<MTCookie>();

        if (!TextUtils.isEmpty(cookies)) {
            String[] cookiesArray = cookies.split(";");

            for (String cookie : cookiesArray) {
                MTCookie c = MTCookie.cookieFromString(cookie);

                cookieList.add(c);
            }
        }

        return cookieList;
    }

    protected static void printCookies(List<MTCookie> cookies) {
        for (MTCookie c : cookies) {
            MTDebug.log(c + "");
        }
    }

    /**
     * Holds one parsed cookie name and an optional value, used for the debug printers and the
     * getCookies(String) result.
     */
    public static class MTCookie {
        protected String mName;
        protected String mValue;

        public MTCookie(String name) {
            this(name, null);
        }

        public MTCookie(String name, String value) {
            mName = name;
            mValue = value;
        }

        /**
         * "a=1" gives name a and value 1. A piece with no '=', or one starting with '=', becomes
         * the name with a null value, and "a=" also leaves the value null. Surrounding spaces are
         * kept, so " b=2" has the name " b".
         */
        public static MTCookie cookieFromString(String cookieStr) {
            String name = cookieStr;
            String value = null;

            if (cookieStr.indexOf('=') > 0) {
                String[] fields = cookieStr.split("=");

                name = fields[0];

                if (fields.length > 1) {
                    value = fields[1];
                }
            }

            return new MTCookie(name, value);
        }

        public String getCookieName() {
            return (mName);
        }

        public String getCookieValue() {
            return (mValue);
        }

        public String toString() {
            return ("Cookie name: " + mName + " value: " + mValue);
        }
    }
}
