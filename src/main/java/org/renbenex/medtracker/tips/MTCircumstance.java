package org.renbenex.medtracker.tips;

import org.renbenex.medtracker.image.MTDensityDependentImage;

/**
 * Defines a circumstance. A circumstance contains a list MTTipsGroup. A
 * circumstance is based on a certain user data state. For example, a
 * circumstance can be "users that have at least one flare out of watchlist".
 * Each circumstance has bunch of tips that should be displayed to user. The
 * tips can be grouped based on their content. For instance, a tips group can be
 * composed of bunch of tips that contain "suggestion of seeing doctor", or
 * any platform specific tip or action.
 */
public class MTCircumstance {

	private String name;
	private MTTipsGroupTracker tipsGroupTracker;

	/**
	 * @param name The name of the circumstance 
	 * @param tipsGroupTracker The tracker of the tip groups that belong to this circumstance
	 */
	public MTCircumstance(String name, MTTipsGroupTracker tipsGroupTracker) {
		this.name = name;
		this.tipsGroupTracker = tipsGroupTracker;
	}

	/**
	 * @return The current tip belonge to the group
	 */
	public MTTip getTip() {
		// All three accessors delegate to the tracker without a null check.
		// MTTipsFactory.buildMTCircumstance can pass a null tracker when parsing fails, and a
		// circumstance built that way throws on these calls.
		return tipsGroupTracker.getTip();
	}

	/**
	 * @return The short tip group name, to be displayed as the link text of the url
	 */
	public String getTipGroupWebLinkTitle () {
		return tipsGroupTracker.getCurrentTipeGroupWebLinkTitle();
	}

	/**
	 * @return The current image for the tip group
	 */
	public MTDensityDependentImage getTipGroupImage() {
		return tipsGroupTracker.getCurrentTipGroupImage();
	}
	
	/**
	 * @return The name of the circumstance
	 */
	public String getName() {
		// The name is fixed at construction and is the key the tracker was built from.
		return name;
	}
}
