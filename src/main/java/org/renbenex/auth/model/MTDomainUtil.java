/*
 * Stores the current domain as a JSON string in its own preference file and works out which domain
 * to use. getDomain reads the saved JSON, falls back to getDefaultDomain when nothing usable is
 * saved, and then forces a fixed hostname whenever the id is the default "1". The default id comes
 * from MTValues, or is "1" if that is empty, and it is resolved through MTAppDomainManager unless
 * a debug base-URL override applies. getDomains turns the data array of a server response into
 * MTDomain objects.
 */
package org.renbenex.auth.model;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTValues;

public class MTDomainUtil {

    private static final String MT_DOMAIN_PREFERENCES = "mt_account_domain_preferences";
    private static final String DOMAIN_KEY = "domain_key";
    private static final String RENBENEX_DOMAIN_ID = "1";

    /**
     * Retrieve the preferences domain.
     */
    public static MTDomain getDomain() {
        MTDomain domain = null;
        // Mode 0 is MODE_PRIVATE; an empty string means no domain has been saved.
        String domainJSONString = MTApp.getContext().getSharedPreferences(MT_DOMAIN_PREFERENCES, 0).getString(DOMAIN_KEY, "");
        if (!TextUtils.isEmpty(domainJSONString)) {
            try {
                JSONObject domainJSON = new JSONObject(domainJSONString);
                domain = new MTDomain(domainJSON);
            } catch (JSONException e) {
                MTDebug.log(e.getClass() + ": " + e.getMessage());
            }
        }
        // A saved domain without a hostname, including "" from JSON that lacked the key, is
        // replaced by the default, so a saved id alone is never enough.
        if (domain == null || TextUtils.isEmpty(domain.getHostname())) {
            // if the saved domain is not valid or someone manually cleared the DOMAIN_KEY from preferences, then pull the domain ID registered with SDK
            domain = getDefaultDomain();
        }
        if (domain != null) {
            // This applies to both saved and default domains, so any hostname stored for id "1" is
            // replaced with the fixed one on every read.
            if (domain.getId().equals(RENBENEX_DOMAIN_ID)) {
                /**
                 * SPECIAL CASE
                 * For the default domain ID, the hostname is always the fixed platform host
                 */
                domain.setHostname("auth-host.example");
            }
        }
        return domain;
    }

    /**
     * Save the domain to the preferences
     */

    public static void setDomain(MTDomain domain) {
        String domainString = null;
        if (domain != null) {
            // Stores the JSON from toJSONObject; for a null domain, putString with null removes
            // the key, so getString then returns "" and getDomain falls back to the default
            // domain.
            domainString = domain.toString();
        }
        SharedPreferences sp = MTApp.getContext().getSharedPreferences(MT_DOMAIN_PREFERENCES, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(DOMAIN_KEY, domainString);
        // Apply saved data
        editor.apply();
    }

    public static List<MTDomain> getDomains(JSONObject dataObject) {
        JSONArray domainsArray = null;
        if (dataObject != null) {
            // Expects a response shaped like {"data":[...]}; a missing, non-array or empty value
            // gives a new, empty list.
            domainsArray = dataObject.optJSONArray("data");
        }
        List<MTDomain> domains = domainsArray != null && domainsArray.length() > 0 ? getDomains(domainsArray) : new ArrayList<MTDomain>();
        return domains;
    }

    /**
     * Returns the domain ID registered with the app, or the default ID if none is set.
     */
    public static String getDefaultDomainID() {
        String default_domain_id = MTValues.getDomainId();

        // Example: an empty registered id gives "1", and "5" gives "5".
        return TextUtils.isEmpty(default_domain_id) ? RENBENEX_DOMAIN_ID : default_domain_id;
    }

    /**
     * Returns the domain for the default domain ID.
     */
    public static MTDomain getDefaultDomain() {
        String defaultDomainID = getDefaultDomainID();

        /**
         *  Check for overriding domain
         */
        if(RENBENEX_DOMAIN_ID.equals(defaultDomainID) && MTDebug.isDebugOverrideBaseURL()){
            return new MTDomain(defaultDomainID, "Carewell", MTDebug.getDebugOverrideBaseURL(), "");
        }
        // Any other id, or id "1" without the debug override, is resolved by MTAppDomainManager.
        return MTAppDomainManager.getSharedManager().getDomain(defaultDomainID);
    }

    //--------------------------------
    // Methods
    //--------------------------------

    private static List<MTDomain> getDomains(JSONArray domainsJSONArray) {
        List<MTDomain> domains = new ArrayList<MTDomain>();
        try {
            // A malformed element stops the loop, but the domains parsed before it are still
            // returned.
            for (int i = 0, length = domainsJSONArray.length(); i < length; i++) {
                MTDomain domain = new MTDomain(domainsJSONArray.getJSONObject(i));
                domains.add(domain);
            }
        } catch (JSONException e) {
            MTDebug.log(e.getClass() + ": " + e.getMessage());
        }
        return domains;
    }
}
