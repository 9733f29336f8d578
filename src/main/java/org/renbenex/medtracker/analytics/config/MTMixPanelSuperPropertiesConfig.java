package org.renbenex.medtracker.analytics.config;

/**
 * Class to configure the MixPanel super properties table
 *
 */
public class MTMixPanelSuperPropertiesConfig implements MTMixPanelConfig {

    /**
     * Has no effect when called; it only satisfies the interface.
     */
    public void configureMixpanel() {
    }
}
