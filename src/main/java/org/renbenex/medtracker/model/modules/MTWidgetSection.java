/*
 * Groups a titled list of widgets with a layout orientation parsed from text; toString prints the
 * title followed by one line per widget.
 */
package org.renbenex.medtracker.model.modules;

import java.util.List;

public class MTWidgetSection {

	public enum MTWidgetSectionOrientation {
		HORIZONTAL, VERTICAL;

		/**
		 * Matching is exact and case-sensitive: only "vertical" and "horizontal" are recognised,
		 * and any other text, such as "Vertical", returns null.
		 */
		public static MTWidgetSectionOrientation parseOrientation(String ori) {
			if (ori.equals("vertical")) {
				return VERTICAL;
			} else if (ori
					.equals("horizontal")) {
				return HORIZONTAL;
			} else {
				return null;
			}
		}
	}

	protected String mTitle;
	protected MTWidgetSectionOrientation mOrientation;
	protected List<MTWidget> mWidgets;

	public MTWidgetSection(String title, MTWidgetSectionOrientation orientation,
			List<MTWidget> widgets) {
		mTitle = title;
		mOrientation = orientation;
		mWidgets = widgets;
	}

	public String getTitle() {
		return mTitle;
	}

	public MTWidgetSectionOrientation getOrientation() {
		return mOrientation;
	}

	public List<MTWidget> getWidgets() {
		return mWidgets;
	}

	@Override
	public String toString() {
		String s = "Title: " + mTitle + " Orientation: (TODO)";

		for (MTWidget widget : mWidgets) {
			s += "\n" + widget.toString();
		}

		return s;
	}
}
