/*
 * Holds a user and an optional domain as one serializable account, and converts it to and from
 * JSON. The user's secret is stored as a top-level "secret" key, beside the user object. The JSON
 * constructor reads that key and puts it back on the user, and toJSONObject writes it out again.
 * JSON errors are logged, not thrown.
 */
package org.renbenex.auth.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;

/**
 * MTAccount encapsulates the MTUser. It is the object that we want to save. 
 *
 */
public class MTAccount implements Serializable {
    private MTUser user;
    private MTDomain domain;

    /**
     * If account is null, both fields stay null. Both setters run only after every parse succeeds,
     * so a missing "user" key leaves neither field set.
     */
    public MTAccount(JSONObject account) {
        if (account != null) {
            try {
                MTUser user = null;
                MTDomain domain = null;
                JSONObject userJSON = account.getJSONObject("user");
                // toJSONObject leaves out an empty secret and a null domain.
                JSONObject domainJSON = account.optJSONObject("domain");
                // With no "secret" key, this returns the null fallback, so the user's secret is
                // set to null.
                String secret = account.optString("secret", null);

                user = new MTUser(userJSON);
                user.setSecret(secret);

                domain = domainJSON == null ? null : new MTDomain(domainJSON);

                setUser(user);
                setDomain(domain);
            } catch (JSONException e) {
                MTDebug.log(e.getClass() + ": " + e.getMessage());
            }
        }
    }

    public MTAccount(MTUser user, MTDomain domain) {
        this.user = user;
        this.domain = domain;
    }

    public MTUser getUser() {
        return user;
    }

    public void setUser(MTUser user) {
        this.user = user;
    }

    public MTDomain getDomain() {
        return domain;
    }

    public void setDomain(MTDomain domain) {
        this.domain = domain;
    }

    public JSONObject toJSONObject() {
        JSONObject account = new JSONObject();
        try {
            if (getUser() != null) {
                // A null or empty secret is left out, so a later parse gives the user a null
                // secret.
                if (!TextUtils.isEmpty(getUser().getSecret())) {
                    account.putOpt("secret", getUser().getSecret());
                }

                account.put("user", getUser().toJSONObject());
            }
            if (getDomain() != null) {
                account.put("domain", getDomain().toJSONObject());
            }
        } catch (JSONException e) {
            MTDebug.log(e.getClass() + ": " + e.getMessage());
        }
        return account;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
