package org.renbenex.medtracker.analytics.migration;

import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * Set New User flag for Mixpnale profile update.
 */
public class MTMixPanelNewUserMigration {

    public void migrate() {
        migrateNewUserPref();
    }

    /**
     * A user whose first run was already tracked is not new, so the flag is the inverse.
     */
    protected void migrateNewUserPref() {
        //invert old pref
        MTPreferenceUtil.setNewUser_MixPanel(!MTPreferenceUtil.isFirstRunTracked());
    }


}
