package org.renbenex.medtracker.tips;

import java.io.Serializable;

import org.renbenex.medtracker.image.MTDensityDependentImage;

/**
 * Serializing a tip with an image set requires MTDensityDependentImage to be serializable too.
 */
public class MTTip implements Serializable {

	private String title;
	private String tipsContent;
	private String webLinkDescription;
	private String webLinkUrl;
	private MTDensityDependentImage image;
	/**
	 * A comma-separated list that MTHealthTipsBuilderV2 splits. It stays null unless set.
	 */
	private String category;
	/**
	 * Stays 0 unless setID is called. MTTipsFactory only sets non-zero ids, so 0 means no id.
	 */
	private int id;

	/**
	 * This constructor leaves the title null.
	 */
	public MTTip(String tipsContent, String webLinkDescription, String webLinkUrl) {
		this.tipsContent = tipsContent;
		this.webLinkDescription = webLinkDescription;
		this.webLinkUrl = webLinkUrl;
		title = null;
		image = null;
	}

	public MTTip(String title, String tipsContent, String webLinkDescription, String webLinkUrl) {
		this.tipsContent = tipsContent;
		this.webLinkDescription = webLinkDescription;
		this.webLinkUrl = webLinkUrl;
		this.title = title;
		image = null;
	}

	public String getTipsContent() {
		return tipsContent;
	}

	public String getWebLinkUrl() {
		return webLinkUrl;
	}

	public String getWebLinkDescription() {
		return webLinkDescription;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setImage(MTDensityDependentImage image) {
		this.image = image;
	}

	public MTDensityDependentImage getImage() {
		return image;
	}

	/**
	 * @param category Gets a string value of category. Each tip may belong to single or multiple categories
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	/**
	 * Sets the ID of tip so it will be identified uniquely
	 * @param id An int that indicate the tip id
	 */
	public void setID(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}
}
