/*
 * Pairs a section title with its list of modules; the list is kept as passed, not copied.
 */
package org.renbenex.medtracker.model.modules;

import java.util.List;

public class MTModuleSection {

	protected String mTitle;
	protected List<MTModule> mModules;

	public MTModuleSection(String title, List<MTModule> modules) {
		mTitle = title;
		mModules = modules;
	}

	public String getTitle() {
		return mTitle;
	}

	public List<MTModule> getModules() {
		return mModules;
	}
}
