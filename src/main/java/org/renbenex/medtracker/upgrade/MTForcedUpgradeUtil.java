/*
 * Helpers for the forced-upgrade decision: they split a comma-separated blacklist, test exact
 * membership in it, and compare dotted version strings numerically, part by part.
 */
package org.renbenex.medtracker.upgrade;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MTForcedUpgradeUtil {

    protected static List<String> convertCommaSeparatedBlackListToList(String blackListString) {
        List<String> blackList = new ArrayList<String>();
        if (blackListString == null || TextUtils.isEmpty(blackListString)) {
            return blackList;
        }

        String[] blackListStrings = blackListString.split(",");

        for (String s : blackListStrings) {
            // Strips spaces inside each entry, so "1.2.0, 1.3.0" becomes ["1.2.0", "1.3.0"]; empty
            // entries between commas are kept as empty strings.
            blackList.add(s.replace(" ", ""));
        }

        return blackList;
    }

    protected static boolean isBlacklist(String currentVersion, List<String> blacklistedVersions) {
        // Matches whole strings exactly, so "1.2" does not match "1.2.0".
        return blacklistedVersions.contains(currentVersion);
    }

    protected static boolean isBelowMinimum(String currentVersion, String minimumVersion) {
        if (!validParsableVersion(currentVersion)
                || !validParsableVersion(minimumVersion)) {
            return false;
        }
        String[] currentSubVersions = currentVersion.split("\\.");
        String[] minimumSubVersions = minimumVersion.split("\\.");
        // Only the parts both versions share are compared; "1.2" against "1.2.1" ties on both
        // parts and returns false, while "2.3.1" against "2.4.0" returns true at the second part
        // (3 < 4).
        int subVersions = Math.min(currentSubVersions.length, minimumSubVersions.length);
        for (int i = 0; i < subVersions; i++) {
            // A part that is not numeric makes Integer.parseInt throw NumberFormatException,
            // and the version is then not treated as below the minimum.
            int currentSubVersion;
            int minimumSubVersion;
            try {
                currentSubVersion = Integer.parseInt(currentSubVersions[i]);
                minimumSubVersion = Integer.parseInt(minimumSubVersions[i]);
            } catch (NumberFormatException e) {
                return false;
            }

            if (currentSubVersion < minimumSubVersion) {
                return true;
            } else if (currentSubVersion > minimumSubVersion) {
                // once you separate out, there's no point in returning to previous subversion comparisons
                return false;
            }
        }

        return false;
    }


    protected static boolean validParsableVersion(String version) {
        // TextUtils.isEmpty treats both null and "" as empty, so both make the comparison return
        // false.
        return !TextUtils.isEmpty(version);
    }
}
