package org.renbenex.medtracker.model.analytics.mixpanel.superprops;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 * Class to hold an array of MixpanelSuperProperty objects and register Observers on each.
 *
 * Once a {@link MixpanelSuperProperties} instance is created one needs to add {@link MixpanelSuperProperty}
 * instances to it via the {@link MixpanelSuperProperties#addMixpanelSuperProperty(MixpanelSuperProperty)}
 * method.
 */
public class MixpanelSuperProperties implements MixpanelSuperProperty.MixpanelSuperPropertyObserver {

    /***********************************
     **        INSTANCE VARIABLES     **
     ***********************************/
    MixpanelSuperPropertiesObserver mObserver;
    List<MixpanelSuperProperty> mSuperProperties;

    /**
     * Interface definition for a callback to be invoked when any of the observed
     * MixpanelSuperProperty objects are set to a new value.
     */
    public static interface MixpanelSuperPropertiesObserver
    {
        /**
         * Called when any of the properties registered with this class are changed.
         * @param props the {@link MixpanelSuperProperties} instance that changed
         */
        public void mixpanelSuperPropertiesDidUpdate(MixpanelSuperProperties props);
    }

    /**
     * Delegate method from the MixpanelSuperProperty.MixpanelSuperPropertyObserver interface. This
     * method is called when a change to a MixpanelSuperProperty occurs so that this instance can
     * forward that update out to the user of this class.
     *
     * @param property
     */
    public void mixpanelSuperPropertyDidUpdate(MixpanelSuperProperty property) {
        // mObserver is never null here because the constructor rejects a null observer. Any single
        // property change is reported as an update of the whole set.
        mObserver.mixpanelSuperPropertiesDidUpdate(this);
    }

    /**
     * Constructor for the class.
     */
    public MixpanelSuperProperties(MixpanelSuperPropertiesObserver observer)
    {
        // A null observer throws before the list is created, so every constructed instance has
        // both fields set.
        if (observer != null)
        {
            mObserver = observer;
            mSuperProperties = new ArrayList<MixpanelSuperProperty>();
        }
        else
        {
            throw new RuntimeException("MixPanelSuperProps Observer cannot be null");
        }
    }

    /**
     * Adds a new SuperProperty instance to the array of known types.
     *
     * @param superProp     The new instance to track
     */
    public void addMixpanelSuperProperty(MixpanelSuperProperty superProp)
    {
        // registerSuperPropertyObserver keeps only one observer per property, so adding the same
        // property to a second set moves its change updates to that set. A null superProp throws
        // NullPointerException here, before anything is added.
        superProp.registerSuperPropertyObserver(this);
        mSuperProperties.add(superProp);
        // Adding counts as an update, so the observer sees the new property at once rather than
        // waiting for its first value change. Adding the same instance twice stores it twice.
        mObserver.mixpanelSuperPropertiesDidUpdate(this);
    }

    /**
     * Builds a fresh map on each call. With no properties it returns an empty map. Properties
     * whose value is null are left out. If two properties share a key, the one added later
     * overwrites the earlier in the HashMap.
     */
    public Map<String, Object> getMixpanelSuperPropsMappedRepresentation()
    {
        Map<String, Object> propsMapping = new HashMap<String, Object>();
        for (MixpanelSuperProperty superProp : mSuperProperties)
        {
            Object value = superProp.getPropertyValue();
            if (value != null)
            {
                propsMapping.put(superProp.getPropertyKey(), value);
            }
        }
        return propsMapping;
    }
}
