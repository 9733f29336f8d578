/*
 * Parses legacy tip JSON shaped as category, then name, then numbered entries, into
 * MTHealthTipsCategory objects whose tips carry only a title and body, with no link.
 * buildHealthTipsCategory walks the category names and passes each entry object to buildCategory.
 * Either method returns null when a JSONException occurs.
 */
package org.renbenex.medtracker.tips;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTJSONUtil;

public class MTHealthTipsBuilder {
	
	public static List<MTHealthTipsCategory> buildHealthTipsCategory(JSONObject data) {
		List<MTHealthTipsCategory> list;
		JSONObject categoryData;
		if (data == null) {
			list = null;
		} else {
			try {
				list = new ArrayList<MTHealthTipsCategory>();
				// Without a "category" object the whole result is null, while a category that
				// buildCategory could not parse is added to the list as null.
				categoryData = data.getJSONObject("category");
				Iterator<String> nameItr = categoryData.keys();
				while (nameItr.hasNext()) {
					String name = nameItr.next();
					MTHealthTipsCategory category = buildCategory(name, categoryData.getJSONObject(name));
					list.add(category);
				}
			} catch (JSONException ex) {
				MTDebug.log("Tips: exception in parsing health data tips " + ex.getMessage());
				list = null;
			}
		}
		return list;
		
	}
	
	public static MTHealthTipsCategory buildCategory(String categoryName, JSONObject data) {
		MTHealthTipsCategory category;
		List<MTTip> tips = new ArrayList<MTTip>();
		try {
			Iterator<String> itr = data.keys();
			int index = 0;
			while (itr.hasNext()) {
				// The key iterator only counts entries, and tips are read by the keys "0", "1" and
				// so on in order, so a gap in that numbering makes the whole category null.
				JSONObject tipJson = data.getJSONObject(Integer.toString(index));
				String title = MTJSONUtil.getStringIgnoreCase(tipJson, "title");
				String body = MTJSONUtil.getStringIgnoreCase(tipJson, "body");
				MTTip tip = new MTTip(title, body, null, null);
				tips.add(tip);
				itr.next();
				index++;
			}
			category = new MTHealthTipsCategory(categoryName, tips);
		} catch (JSONException ex) {
			MTDebug.log("Tips: Error in parsing tips data " + ex.getMessage());
			category = null;
		}
		return category;
	}
}
