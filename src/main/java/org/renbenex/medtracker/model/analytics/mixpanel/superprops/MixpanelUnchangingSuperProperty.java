package org.renbenex.medtracker.model.analytics.mixpanel.superprops;

/**
 * MixpanelSuperProperty subclass which doesn't register to receive updates on any value. Useful
 * for tracking values that stay constant.
 */
public class MixpanelUnchangingSuperProperty extends MixpanelSuperProperty {

    /**
     * Constructor to build with.
     * @param key
     * @param defaultValue
     */
    public MixpanelUnchangingSuperProperty(String key, Object defaultValue)
    {
        // Passing a null default means this property never appears in the mapped representation.
        super(key, defaultValue);
    }

    /**
     * Nothing ever calls back, so the value stays at the default unless
     * mixpanelSuperPropertyDidUpdateValue is called directly.
     */
    @Override
    public void registerPropertyValueObserver(MixpanelSuperPropertyChangeObserver observer) {
        // deliberately left blank
    }
}
