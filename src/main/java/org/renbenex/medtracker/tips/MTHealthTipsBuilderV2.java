/*
 * Groups a flat list of tips into categories by each tip's comma-separated category string. A tip
 * with several categories goes into each of their lists, and the result follows a given category
 * order. An empty or null tip list gives null.
 */
package org.renbenex.medtracker.tips;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MTHealthTipsBuilderV2 {

	public static List<MTHealthTipsCategory> buildHealthTipsCategory(List<MTTip> tips, String originalHealthTipCategories) {
		List<MTHealthTipsCategory> result;
		if (tips == null || tips.size() == 0) {
			result = null;
		} else {
			HashMap<String, List<MTTip>> categoryTipsMap  = new HashMap<String, List<MTTip>>();
			for (MTTip tip : tips) {
				// Commas with surrounding spaces split the string, e.g. "fitness , nutrition"
				// gives "fitness" and "nutrition".
				List<String> tipCategoryList = Arrays.asList(tip.getCategory().split("\\s*,\\s*"));
				for (String tipCategory : tipCategoryList) {
					List<MTTip> categoryTipsArray = categoryTipsMap.get(tipCategory);
					if (categoryTipsArray == null) {
						categoryTipsArray = new ArrayList<MTTip>();
						categoryTipsMap.put(tipCategory, categoryTipsArray);
					}
					categoryTipsArray.add(tip);
				}
			}

			result = new ArrayList<MTHealthTipsCategory>();

			List<String> tipCategoryList = new ArrayList<String>();
			// A given order keeps only the named categories, and a named category with no tips
			// gets a null tip list; without a given order, map key order is used.
			if (originalHealthTipCategories != null) {
				tipCategoryList = Arrays.asList(originalHealthTipCategories.split("\\s*,\\s*"));
			} else {
				tipCategoryList.addAll(categoryTipsMap.keySet());
			}

			for (String categoryName : tipCategoryList) {
				MTHealthTipsCategory categoryTips = new MTHealthTipsCategory(categoryName, categoryTipsMap.get(categoryName));
				result.add(categoryTips);
			}

		}

		return result;
	}

}
