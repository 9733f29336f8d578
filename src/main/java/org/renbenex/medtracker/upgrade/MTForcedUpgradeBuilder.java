/*
 * Turns an upgrade-configuration JSON object into an MTForcedUpgradeTuple that holds the minimum
 * version, the blacklisted versions, and the prompt title and message. buildForcedUpgradeVersions
 * reads four keys, each with a fallback value, and passes the comma-separated blacklist string to
 * MTForcedUpgradeUtil to be split into a list. A null input is treated as an empty object, so
 * every field then takes its fallback.
 */
package org.renbenex.medtracker.upgrade;

import java.util.List;

import org.json.JSONObject;

public class MTForcedUpgradeBuilder {
    protected static final String MIN_VERSION_KEY = "min_version";
    protected static final String BLACK_LIST_VERSIONS_KEY = "buggy_blacklist";
    protected static final String UPGRADE_TITLE_KEY = "upgrade_title";
    protected static final String UPGRADE_MSG_KEY = "upgrade_message";

    /**
     * With numeric parts that are not negative, no current version compares below this, so an
     * absent or empty minimum never forces an upgrade.
     */
    protected static final String DEFAULT_MIN_VERSION = "0.0.0";

    /**
     * Inner, non-static holder, so it can only be created through an MTForcedUpgradeBuilder
     * instance.
     */
    public class MTForcedUpgradeTuple {

        private String mMinimumVersion;
        private List<String> mBlackListVersions;
        private String mTitle;
        private String mMessage;

        public MTForcedUpgradeTuple(String minVersion, List<String> blackList, String title, String message) {
            mMinimumVersion = minVersion;
            mBlackListVersions = blackList;
            mTitle = title;
            mMessage = message;
        }

        public String getMinimumVersion() {
            return mMinimumVersion;
        }

        public List<String> getBlackListVersions() {
            return mBlackListVersions;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getMessage() {
            return mMessage;
        }
    }

    public MTForcedUpgradeTuple buildForcedUpgradeVersions(JSONObject networkJSON) {
        if (networkJSON == null) {
            networkJSON = new JSONObject();
        }

        String minimumVersion = networkJSON.optString(MIN_VERSION_KEY, DEFAULT_MIN_VERSION);
        // optString uses the fallback only when the key is absent, so a key that is present but
        // empty is replaced here as well.
        if (minimumVersion.isEmpty()) {
            minimumVersion = DEFAULT_MIN_VERSION;
        }
        String blackListVersionString = networkJSON.optString(BLACK_LIST_VERSIONS_KEY, "");

        // The title falls back to null, while the message falls back to an empty string, so
        // callers may receive a null title.
        String title = networkJSON.optString(UPGRADE_TITLE_KEY, null);
        String message = networkJSON.optString(UPGRADE_MSG_KEY, "");

        return new MTForcedUpgradeTuple(
                minimumVersion,
                MTForcedUpgradeUtil.convertCommaSeparatedBlackListToList(blackListVersionString),
                title,
                message
        );
    }

}
