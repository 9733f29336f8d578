/*
 * Bundles four module lists (tab modules, menu sections, reference modules and widget sections)
 * into one object that callers read through getters. The lists are kept by reference exactly as
 * passed in, and none of them is checked for null.
 */
package org.renbenex.medtracker.model.modules.submodel;

import java.util.List;

import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.model.modules.MTModuleSection;
import org.renbenex.medtracker.model.modules.MTWidgetSection;

public class MTModuleAPIContainer {

	protected List<MTModule> mTabModules;

	protected List<MTModuleSection> mMenuModules;

	protected List<MTModule> mReferenceModules;
	
	protected List<MTWidgetSection> mWidgetSections;
	
	/**
	 * Each argument is assigned straight to its field, so each getter returns the same list
	 * instance the caller supplied, or null if null was passed.
	 */
	public MTModuleAPIContainer(List<MTModule> tabModules,
			List<MTModuleSection> menuModules, List<MTModule> refModules, 
			List<MTWidgetSection> widgetSections) {

		mTabModules = tabModules;

		mMenuModules = menuModules;

		mReferenceModules = refModules;
		
		mWidgetSections = widgetSections;

	}

	public List<MTModule> getTabModules() {
		return mTabModules;
	}

	public List<MTModuleSection> getMenuModules() {
		return mMenuModules;
	}

	public List<MTModule> getReferenceModules() {
		return mReferenceModules;
	}
	
	public List<MTWidgetSection> getWidgetSections(){
		return mWidgetSections;
	}

}
