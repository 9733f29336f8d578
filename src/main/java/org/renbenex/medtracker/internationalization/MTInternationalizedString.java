package org.renbenex.medtracker.internationalization;

import org.renbenex.medtracker.util.MTValues;

public class MTInternationalizedString {
	
	protected final String mBaseString;
	protected final int mStringResourceId;
	
	/**
	 * Sentinel for "no string resource". Any other value is passed to MTValues.getString.
	 */
	protected final static int INVALID_INTERNATIONALIZED_STRING_RESOURCE_FILE = -1;
	
	/**
	 * Constructs a default string with no string resource and an empty base string.
	 */
	public MTInternationalizedString() {
		this( INVALID_INTERNATIONALIZED_STRING_RESOURCE_FILE, "" );
	}
	
	/**
	 * Constructs an object backed by a string resource and a base string.
	 * @param stringResourceId the string resource id, or -1 when there is none
	 * @param baseString the base string used when there is no string resource
	 */
	public MTInternationalizedString( final int stringResourceId, final String baseString ) {
		mStringResourceId = stringResourceId;
		mBaseString = baseString;
	}
	
	/**
	 * @return the string resource for this object, or the base string when no resource is set.
	 */
	public String getInternationalizedString() {
		// The resource is resolved on every call rather than stored.
		if( mStringResourceId == INVALID_INTERNATIONALIZED_STRING_RESOURCE_FILE ) {
			return mBaseString;
		}
		else {
			return MTValues.getString( mStringResourceId );
		}
	}
	
	public String getBaseString() {
		return mBaseString;
	}
	
	@Override
	public boolean equals( Object anObject ) {
		// A String is equal when it matches either the resolved or the base string. Another
		// MTInternationalizedString must match on both. String.equals never accepts this type, so
		// the String comparison holds only in this direction.
		boolean isEqual = false;
		if( anObject != null ) {
			if( String.class.isAssignableFrom( anObject.getClass() ) ) {
				String string = (String) anObject;
				if( getInternationalizedString().equals( string ) || 
					getBaseString().equals( string ) ){
					isEqual = true;
				}
			}
			else if( MTInternationalizedString.class.isAssignableFrom( anObject.getClass() ) ) {
				MTInternationalizedString internationalizedString = (MTInternationalizedString) anObject;
				if( internationalizedString.getBaseString().equals( this.getBaseString() ) ) {
					if( internationalizedString.getInternationalizedString().equals( this.getInternationalizedString() ) ) {
						isEqual = true;
					}
				}
			}
		}
		return isEqual;
	}
}
