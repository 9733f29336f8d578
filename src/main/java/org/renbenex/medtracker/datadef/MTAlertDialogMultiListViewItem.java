package org.renbenex.medtracker.datadef;

import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;

/**
 * A simple model for an item in an MTAlertDialogMultiListView. Contains a
 * display name, and a flag designating whether the item has a selector.
 * 
 * 
 */
public class MTAlertDialogMultiListViewItem {

	private MTInternationalizedString name;
	private boolean mHasSelector;

	/**
	 * Looks nameDefinition up as a field name to get the translated display name.
	 */
	public MTAlertDialogMultiListViewItem(String nameDefinition,
			Boolean isSelectedable) {
		this(MTDataDefInternationalizationManager.getInstance()
				.getInternationalizedStringForFieldName(nameDefinition),
				isSelectedable);
	}

	/**
	 * isSelectedable becomes the selector flag, and a null Boolean throws NullPointerException on
	 * unboxing.
	 */
	public MTAlertDialogMultiListViewItem(MTInternationalizedString name,
			Boolean isSelectedable) {
		this.name = name;
		mHasSelector = isSelectedable;
	}

	public MTInternationalizedString getIntlName() {
		return name;
	}

	public String getName() {
		return name.getInternationalizedString();
	}

	public boolean hasSelector() {
		return mHasSelector;
	}
}
