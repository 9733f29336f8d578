/*
 * Describes one push-notification setting: a type, a section key, a title key, whether it starts
 * enabled and whether it requires login. Instances are built through the nested Builder, which
 * requires type and section and defaults the flags to off and login-required.
 */
package org.renbenex.medtracker.GCM;

import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;

public class MTGCMItem {
	private boolean isDefaultOn;
	private boolean needLogin = true;
	private String mType;
	private String mTitle;
	private String mSection;

	public MTGCMItem(Builder builder) {
		mType = builder.mType;
		mSection = builder.mSection;
		mTitle = builder.mTitle;
		isDefaultOn = builder.isDefaultOn;
		needLogin = builder.needLogin;
	}

	public boolean isNeedLogin() {
		return needLogin;
	}

	public boolean isDefaultOn() {
		return isDefaultOn;
	}

	/**
	 * mSection holds a field name, and its text is looked up through the internationalization
	 * manager on every call rather than stored here.
	 */
	public String getSection() {
		return MTDataDefInternationalizationManager.getInstance()
				.getInternationalizedStringForFieldName(mSection)
				.getInternationalizedString();
	}

	/**
	 * Same lookup as getSection; the title key is null unless setTitle was called on the builder.
	 */
	public String getTitle() {
		return MTDataDefInternationalizationManager.getInstance()
				.getInternationalizedStringForFieldName(mTitle)
				.getInternationalizedString();
	}

	public String getType() {
		return mType;
	}

	public static class Builder {
		private String mType;
		private String mTitle;
		private String mSection;
		private boolean isDefaultOn = false;
		private boolean needLogin = true;

		/**
		 * The setters below return the builder, so calls can be chained before build().
		 */
		public Builder(String type, String section) {
			this.mType = type;
			this.mSection = section;
		}

		public Builder setTitle(String title) {
			this.mTitle = title;
			return this;
		}

		public Builder setDefaultOn(boolean value) {
			isDefaultOn = value;
			return this;
		}

		public Builder setNeedLogin(boolean needLogin) {
			this.needLogin = needLogin;
			return this;
		}

		public MTGCMItem build() {

			return new MTGCMItem(this);
		}
	}

}
