package org.renbenex.medtracker.model.analytics.mixpanel.superprops;

/**
 * Abstract, generic view of a MixpanelSuperProperty. Subclasses decide how they get notified
 * of value changes by implementing registerPropertyValueObserver.
 */
public abstract class MixpanelSuperProperty implements MixpanelSuperPropertyChangeObserver{
	
	/***********************************
     **        INSTANCE VARIABLES     **
     ***********************************/
	
	protected MixpanelSuperPropertyObserver mObserver;

	protected String mKey;
    /**
     * Starts as the constructor's default and is replaced on every change callback, null included.
     */
    protected Object mValue;
	


    /***********************************
     **           ABSTRACT            **
     ***********************************/
    
    public abstract void registerPropertyValueObserver(MixpanelSuperPropertyChangeObserver observer);


	
	/***********************************
     **      INTERFACE METHODS        **
     **** MixpanelSuperPropertyChangeObserver *****
     ***********************************/

    public void mixpanelSuperPropertyDidUpdateValue(Object value)
    {
        // The value is stored before the observer is told, so an observer calling getPropertyValue
        // sees the new value. Until the property is added to a set, mObserver is null and changes
        // are stored silently.
        mValue = value;
        if (mObserver != null)
            mObserver.mixpanelSuperPropertyDidUpdate(this);
    }
    


    /***********************************
     **       INSTANCE METHODS        **
     ***********************************/



    public String getPropertyKey() {return mKey;}

    /**
     * All Mixpanel SuperProperty values can be boiled down to an Object type.
     *
     * @return the current value, or null if there is none
     */
	public Object getPropertyValue() { return mValue; }



    /***********************************
     **         CONSTRUCTOR           **
     ***********************************/
    
    public MixpanelSuperProperty(String key, Object defaultValue)
    {

        mKey = key;
        mValue = defaultValue;

        // This calls an overridable method from the constructor, so a subclass override runs
        // before the subclass's own fields and constructor body are set up. The property passes
        // itself as the change observer.
        registerPropertyValueObserver(this);
    }
    

     /***********************************
     **          INNER CLASS          **
     ***********************************/

    /**
     * Interface definition for a callback to be invoked when the value associated
     * with this MixpanelSuperProperty changes.
     */
    public static interface MixpanelSuperPropertyObserver
    {
        /**
         * Receives the property whose value changed. The new value is read through
         * getPropertyValue.
         */
        public void mixpanelSuperPropertyDidUpdate(MixpanelSuperProperty property);
    }

    /**
     * Sets the Observer object that is used to propagate changes in this
     * MixpanelSuperProperty up the chain.
     *
     * @param observer
     */
    protected final void registerSuperPropertyObserver(MixpanelSuperPropertyObserver observer)
    {
        // Replaces any earlier observer; only the last one registered is notified.
        mObserver = observer;
    }
	

}
