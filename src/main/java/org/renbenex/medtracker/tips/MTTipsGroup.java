/*
 * Holds a named, titled set of tips with an image and a type that tells a tracker how to move on
 * after showing one of its tips.
 */
package org.renbenex.medtracker.tips;

import java.util.List;

import org.renbenex.medtracker.image.MTDensityDependentImage;

public class MTTipsGroup {
	/**
	 * NEXT makes a tracker leave the group after each tip; ITERATE keeps it on the group until all
	 * of its tips are shown.
	 */
	public enum MTTipsGroupType {
		NEXT, ITERATE
	}

	private MTDensityDependentImage image;
	private List<MTTip> tipsList;
	private String name;
	private String title;
	private String circumstance;
	public MTTipsGroupType type;

	public MTTipsGroup(String name, List<MTTip> tipsList,
			MTDensityDependentImage image, String title, MTTipsGroupType type) {
		this.name = name;
		this.tipsList = tipsList;
		this.image = image;
		this.title = title;
		this.type = type;
	}

	public String getGroupName() {
		return name;
	}

	public String getGroupTitle() {
		return title;
	}

	/**
	 * An index at or past the end yields null rather than an exception.
	 */
	public MTTip getTip(int index) {
		return index >= tipsList.size() ? null : tipsList.get(index);
	}

	public MTDensityDependentImage getImage() {
		return image;
	}

	/**
	 * A null list counts as zero tips.
	 */
	public int getNumberOfTips() {
		return tipsList != null ? tipsList.size() : 0;
	}
}
