/*
 * Loads the sponsor list for the signed-in account and hands it to a listener. A lazily created
 * singleton registers itself for login events. getSponsors checks the account's domain, then
 * fetches JSON from the sponsors URL through MTDataLoader with a one-day expiry. MTSponsorBuilder
 * turns each value of the returned object into an MTSponsor.
 */
package org.renbenex.medtracker.sponsor;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.loader.MTDataLoader;

public class MTSponsorManager implements MTAccountManager.MTAccountLoginListener {

    private static MTSponsorManager instance;
    private static final Object mutex = new Object();

    protected MTSponsorBuilder mBuilder;

    private MTSponsorManager() {
        mBuilder = new MTSponsorBuilder();
        MTAccountManager.getInstance()
                .addLoginListener(this);
    }

    public static MTSponsorManager getInstance() {
        // Holding the mutex around the null check means only one instance is created when several
        // threads call getInstance at once.
        synchronized (mutex) {
            if (instance == null) {
                instance = new MTSponsorManager();
            }
        }

        return instance;
    }

    public interface MTSponsorsListener {
        void onRecievedSponsors(List<MTSponsor> sponsors);
    }

    @Override
    public void didLoginWithAccount(MTAccount account, boolean newAccount) {
    }

    public void getSponsors(final MTSponsorsListener listener) {

        // Sponsors are only loaded for the domain with id "1"
        MTDomain domain = MTAccountManager.getInstance().getAccount().getDomain();
        // Other domains, or a missing domain, get an empty list at once and no request is made.
        if (domain == null || !domain.getId().equals("1")) {
            if (listener != null) {
                listener.onRecievedSponsors(new ArrayList<MTSponsor>());
            }

            return;
        }

        String urlString = MTC.url.getSponsorsUrl();

        // Past the domain check, the listener is notified only from this loader callback.
        MTDataLoader.getInstance().getJSONData(urlString, 0, MTDataLoader.ONE_DAY_EXPIRES_IN,
                new MTDataLoader.MTDataListener<JSONObject>() {

                    @Override
                    public void onNewDataReceived(String url, JSONObject jsonData) {
                        // The list comes straight from the received JSON and is empty when that
                        // JSON is null.
                        List<MTSponsor> sponsors = mBuilder.buildSponsorsFromJSON(jsonData);
                        if (listener != null) {
                            listener.onRecievedSponsors(sponsors);
                        }
                    }
                }
        );
    }

    /**
     * Maps sponsor JSON to MTSponsor objects by setting its protected fields directly, which works
     * because both classes share the package.
     */
    protected static class MTSponsorBuilder {

        public MTSponsorBuilder() {
        }

        /**
         * A null object gives an MTSponsor with null strings and color 0. Missing string keys give
         * empty strings, and a missing or non-object image gives null.
         */
        public MTSponsor buildSponsorFromJSON(JSONObject jsonSponsor) {
            MTSponsor sponsor = new MTSponsor();
            if (jsonSponsor != null) {
                sponsor.mName = jsonSponsor.optString("name");
                sponsor.mTitle = jsonSponsor.optString("title");
                sponsor.mMenuTitle = jsonSponsor.optString("title_menu");
                sponsor.mURL = jsonSponsor.optString("url");
                sponsor.mImageJSON = jsonSponsor.optJSONObject("image");

                // A missing color falls back to white. Color.parseColor throws for empty or
                // unknown strings, and those also fall back to white.
                String color = jsonSponsor.optString("color", "#FFFFFF");
                int sponsorColor;
                try {
                    // For example, "#FF0000" parses to opaque red, while "" or "FF0000" without
                    // the hash falls back to white.
                    sponsorColor = Color.parseColor(color);
                } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                    sponsorColor = Color.WHITE;
                }
                sponsor.mColor = sponsorColor;
            }

            return sponsor;
        }

        public List<MTSponsor> buildSponsorsFromJSON(JSONObject jsonSponsors) {
            List<MTSponsor> sponsors = new ArrayList<>();
            if (jsonSponsors != null) {
                // Each key's value becomes one sponsor. A value that is not a JSON object still
                // adds an empty MTSponsor rather than being skipped.
                for (Iterator<?> keys = jsonSponsors.keys(); keys.hasNext(); ) {
                    String sponsor_key = (String) keys.next();
                    JSONObject jsonSponsor = jsonSponsors.optJSONObject(sponsor_key);
                    sponsors.add(buildSponsorFromJSON(jsonSponsor));
                }
            }

            return sponsors;
        }
    }

}
