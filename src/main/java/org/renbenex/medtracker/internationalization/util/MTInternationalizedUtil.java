/*
 * Turns a list of internationalized strings into their display text, keeping the same order.
 */
package org.renbenex.medtracker.internationalization.util;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.internationalization.MTInternationalizedString;

public class MTInternationalizedUtil {

	/**
	 * An empty input gives an empty list, and a null list throws NullPointerException.
	 */
	public static List<String> getInternationalizedStrings( List<MTInternationalizedString> validOptions ) {
		List<String> options = new ArrayList<String>();
		
		for( MTInternationalizedString iString: validOptions ) {
			options.add( iString.getInternationalizedString() );
		}
		
		return options;
	}
}
