/*
 * Holds the person using the SDK (server id, login name, domain id, secret and the anonymous flag)
 * and converts it to and from JSON using jsonKeys. The JSON constructor reads every field as
 * optional, so missing fields become null, and a missing anonymous flag means the user is
 * anonymous. anonymousUser builds the no-account form, with only a domain id set. Equality
 * compares id, name and domain id, and ignores the secret and the anonymous flag.
 */
package org.renbenex.auth.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;

/**
 * MTUser encapsulates the user data.
 * It is used to track the person currently using the SDK.
 * If the person is anonymous, the {@link #id} will be null.
 *
 */
public class MTUser implements Serializable {
    /* response json */
    protected interface jsonKeys {
        String USER = "user";
        String USER_ID = "id";
        String USER_NAME = "login";
        /**
         * The name field maps to the JSON key "login", not "name"; USER is not used within this
         * class.
         */
        String USER_SECRET = "secret";
        String USER_DOMAIN_ID = "domain_id";
        String ANONYMOUS = "anonymous";
    }

    private String id;
    private String name;
    private String domainId;
    /**
     * Defaults to true; both constructors set it explicitly anyway.
     */
    private boolean anonymous = true;
    private String secret;

    /**
     * Constructor.
     */
    public MTUser(String id, String name, String domainId, boolean anonymous, String secret) {
        this.id = id;
        this.name = name;
        this.domainId = domainId;
        this.anonymous = anonymous;
        this.secret = secret;
    }

    public MTUser(JSONObject user) {
        // The null fallback makes missing keys null, not "" as in MTDomain; a null JSONObject
        // throws NullPointerException.
        setId(user.optString(jsonKeys.USER_ID, null));
        setName(user.optString(jsonKeys.USER_NAME, null));
        setDomainId(user.optString(jsonKeys.USER_DOMAIN_ID, null));
        setSecret(user.optString(jsonKeys.USER_SECRET, null));
        setAnonymous(user.optBoolean(jsonKeys.ANONYMOUS, true));
    }

    public static MTUser anonymousUser(String domain_id) {
        // Id, name and secret are null, so MTSeamlessAuthManager treats such an account as having
        // no existing user and logs in directly.
        return new MTUser(null, null, domain_id, true, null);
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

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * Convert to JSON object.
     */
    public JSONObject toJSONObject() {
        JSONObject user = new JSONObject();
        try {
            // putOpt drops null values, so an anonymous user serialises to only domain_id and
            // anonymous:true; the anonymous flag is always written.
            user.putOpt(jsonKeys.USER_ID, getId());
            user.putOpt(jsonKeys.USER_NAME, getName());
            user.putOpt(jsonKeys.USER_DOMAIN_ID, getDomainId());
            user.putOpt(jsonKeys.USER_SECRET, getSecret());
            user.put(jsonKeys.ANONYMOUS, isAnonymous());
        } catch (JSONException e) {
            MTDebug.log(e.getClass() + ": " + e.getMessage());
        }
        return user;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    /**
     * Check if this user is the same as the one specified.
     */
    @Override
    public boolean equals(Object o) {
        boolean same = false;
        if(!(o == null)) {
            // isAssignableFrom also accepts subclasses of MTUser; TextUtils.equals treats two
            // nulls as equal, so two anonymous users in the same domain are equal.
            if(MTUser.class.isAssignableFrom(o.getClass())) {
                MTUser user = (MTUser) o;
                same = TextUtils.equals(id, user.getId()) && TextUtils.equals(name, user.getName()) && TextUtils.equals(domainId, user.getDomainId());
            }
        }
        return same;
    }

}
