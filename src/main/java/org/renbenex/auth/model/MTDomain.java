/*
 * Describes one auth domain (id, name, hostname and logo URL) and converts it to and from JSON
 * using the keys in jsonKeys. Equality looks only at the id, so two domains with the same id but
 * different hostnames count as equal. logoResourceId is set only through its setter and is never
 * written to or read from JSON.
 */
package org.renbenex.auth.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;

public class MTDomain implements Serializable {

    /**
     * Has the same value as the private RENBENEX_DOMAIN_ID in MTDomainUtil, but the two are
     * separate constants.
     */
    public final static String RENBENEX_DOMAIN_ID = "1";

    protected interface jsonKeys {
        /**
         * DOMAIN is not used by this class's own parsing or output.
         */
        String DOMAIN = "domain";
        String DOMAIN_ID = "id";
        String DOMAIN_NAME = "name";
        String DOMAIN_HOSTNAME = "hostname";
        String DOMAIN_LOGO_URL = "logo_img";
    }

    private String id;
    private String name;
    private String hostname;
    private String logoUrl;
    private int logoResourceId;

    public MTDomain(JSONObject domain) {
        // optString turns missing keys into "" rather than null, so a parsed domain always has
        // non-null strings; a null JSONObject throws NullPointerException.
        this(domain.optString(jsonKeys.DOMAIN_ID), domain.optString(jsonKeys.DOMAIN_NAME), domain.optString(jsonKeys.DOMAIN_HOSTNAME), domain.optString(jsonKeys.DOMAIN_LOGO_URL));
    }

    public MTDomain(String id, String name, String hostname, String logoUrl) {
        this.id = id;
        this.name = name;
        this.hostname = hostname;
        this.logoUrl = logoUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getLogoResourceId() {
        return logoResourceId;
    }

    public void setLogoResourceId(int logoResourceId) {
        this.logoResourceId = logoResourceId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public boolean isValid() {
        // Example: id "1", name "A" and hostname "" make the domain invalid; the logo URL is not
        // required.
        return !TextUtils.isEmpty(getId()) && !TextUtils.isEmpty(getName()) && !TextUtils.isEmpty(getHostname());
    }

    /**
     * Convert to JSON object.
     */
    public JSONObject toJSONObject() {
        JSONObject domain = new JSONObject();
        try {
            // putOpt skips null values, so fields left null by the String constructor are left out
            // of the JSON.
            domain.putOpt(jsonKeys.DOMAIN_ID, getId());
            domain.putOpt(jsonKeys.DOMAIN_NAME, getName());
            domain.putOpt(jsonKeys.DOMAIN_HOSTNAME, getHostname());
            domain.putOpt(jsonKeys.DOMAIN_LOGO_URL, getLogoUrl());
        } catch (JSONException e) {
            MTDebug.log(e.getClass() + ": " + e.getMessage());
        }
        return domain;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    /**
     * Check if this domain is the same as the one specified.
     */
    @Override
    public boolean equals(Object o) {
        boolean same = false;
        if (!(o instanceof MTDomain)) {
            same = false;
        } else {
            MTDomain compareDomain = (MTDomain) o;
            // getId() is called on the other domain, so that domain's id must be non-null; a null
            // argument fails instanceof and gives false.
            same = compareDomain.getId().equals(getId());
        }
        return same;
    }
}
