package org.renbenex.medtracker.analytics.config;

/**
 * Interface for Mix Panel Configuration classes
 */
public interface MTMixPanelConfig {

    /**
     * Implementations apply their own settings to Mixpanel when called.
     */
    public void configureMixpanel();

}
