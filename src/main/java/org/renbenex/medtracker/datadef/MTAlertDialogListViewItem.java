/*
 * Holds one list row's localized label and a flag telling whether the row can be selected. The
 * String constructor resolves the label through MTDataDefInternationalizationManager by field
 * name, then hands it to the other constructor. getName reads the localized text from the stored
 * MTInternationalizedString on every call.
 */
package org.renbenex.medtracker.datadef;

import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;

/**
 * A simple representation of an item in an MTAlertDialogListView. Contains a
 * name, and a flag designating whether this item is selectable.
 * 
 * 
 */
public class MTAlertDialogListViewItem {
	private MTInternationalizedString name;
	private boolean isSelectedable;
	
	public MTAlertDialogListViewItem(String nameDefinition, Boolean isSelectedable) {
		this(MTDataDefInternationalizationManager.getInstance()
				.getInternationalizedStringForFieldName(nameDefinition), 
				isSelectedable);
	}
	
	public MTAlertDialogListViewItem(MTInternationalizedString name, Boolean isSelectedable) {
		this.name = name;
		// The Boolean parameter is unboxed into the primitive field here, so passing null to
		// either constructor throws NullPointerException.
		this.isSelectedable = isSelectedable;
	}

	public MTInternationalizedString getInternationalizedString() {
		return name;
	}
	
	/**
	 * Throws NullPointerException if name was set to null.
	 */
	public String getName() {
		return name.getInternationalizedString();
	}

	public void setName(MTInternationalizedString name) {
		this.name = name;
	}
	
	

	public boolean isSelctedable() {
		return isSelectedable;
	}

	public void setSelectedable(boolean isSelectedable) {
		this.isSelectedable = isSelectedable;
	}
}
