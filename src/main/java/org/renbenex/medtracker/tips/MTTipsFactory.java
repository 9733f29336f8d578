package org.renbenex.medtracker.tips;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.branding.MTBrandUtil;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.image.MTDensityDependentImage;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.util.MTMathUtil;

/**
 * Tips factory builds the tips and tips group and tip group trackers based on
 * passed JSONObjects
 */
public class MTTipsFactory {

	private static MTTipsFactory _instance;

	/**
	 * Groups are cached by name for the life of the singleton. A later call with the same name
	 * returns the cached group even if the data differs.
	 */
	private HashMap<String, MTTipsGroup> MTTipsGroupReference;
	private MTTipsFactory() {
		MTTipsGroupReference = new HashMap<String, MTTipsGroup>();
	}

	/**
	 * @return Singleton instance of MTTipsFactory
	 */
	public static synchronized MTTipsFactory getInstance() {
		if (_instance == null) {
			_instance = new MTTipsFactory();
		}
		return _instance;
	}

	private void loadSVGImagesByteData(MTDensityDependentImage image) {
		if (image != null) {
			MTBrandUtil.MTURLImageDensityTuple activeImageDensity = image
				.getActiveImageDensity();
			if (activeImageDensity != null) {

				String url = activeImageDensity.mURL;
				MTDataLoader.getInstance().getByteData(
					url,
					0,
					MTDataLoader.ONE_DAY_EXPIRES_IN,
					new MTDataLoader.MTDataListener<byte[]>() {
						@Override
						public void onNewDataReceived(String url, byte[] data) {
						}
					});
			}
		}
	}

	/**
	 * Build a tip group object base on a provided JSONObject
	 * 
	 * @param data
	 *            The JSONObject based on that we should build a tip group
	 * @return The instance of MTTipsGroup
	 */
	public MTTipsGroup buildMTTipGroup(String name, JSONObject data) {

		// A cached group is returned without reading data. On a parse failure nothing is cached
		// and null is returned, so the next call parses again.
		MTTipsGroup tipsGroup = MTTipsGroupReference.get(name);
		if (tipsGroup == null) {
			try {
				List<MTTip> tipsList = buildTipsList(data.getJSONObject(name));
				String title = data.getJSONObject(name).getString("title");
				String type = data.getJSONObject(name).getString("type");
				JSONObject imageJson = data.getJSONObject(name).getJSONObject(
					"image");

				MTDensityDependentImage image = new MTDensityDependentImage(
					imageJson);
				// The match is case-sensitive. Any other value, including a missing-case variant,
				// gives NEXT.
				if ("iterate".equals(type)) {
					tipsGroup = new MTTipsGroup(name, tipsList, image, title,
						MTTipsGroup.MTTipsGroupType.ITERATE);
				} else {
					tipsGroup = new MTTipsGroup(name, tipsList, image, title,
						MTTipsGroup.MTTipsGroupType.NEXT);
				}
				loadSVGImagesByteData(image);
			} catch (JSONException e) {
				MTDebug.log("Exception in parsing MTTipGroup " + e.getMessage());
				return null;
			}
			MTTipsGroupReference.put(name, tipsGroup);
		}
		return tipsGroup;
	}

	/**
	 * Builds an instance of MTTip based on the passed JSONObject
	 * 
	 * @param data
	 *            The JSONOjbcet contains the tip content, weblink, etc
	 * @return The MTTip object that holds the content of the tip
	 * @throws JSONException
	 */
	public MTTip buildTip(JSONObject data) throws JSONException {
		MTTip tip;
		if (data == null) {
			tip = null;
		} else {
			// Only "text" is required: its absence throws to the caller. Every other field is
			// optional.
			String text = data.getString("text");
			String title = null;
			try {
				title = data.getString("title");
			} catch (JSONException ex) {
			}

			String link = null;
			try {
				link = data.getString("link");
			} catch (JSONException ex) {
				try {
					// "link_text" is read only when "link" is absent.
					link = data.getString("link_text");
				} catch (JSONException e) {
				}
			}
			// A JSON null read with getString comes back as the text "null", so it is treated as
			// no value.
			if (link != null && link.equals("null")) {
				link = null;
			}

			String url = null;
			try {
				url = data.getString("url");
			} catch (JSONException ex) {
			}

			tip = new MTTip(title, text, link, url);

			// set random image
			JSONArray images = null;
			try {
				images = data.getJSONArray("images");
			} catch (JSONException ex) {
			}
			if (images != null && images.length() > 0) {
				// An image is picked at random on each build, so rebuilding the same tip can
				// change its image. Three images give an index of 0, 1 or 2.
				int randomImageIndex = MTMathUtil.randomNumber(0,
					images.length() - 1);

				// The cast requires every entry of "images" to be an object.
				JSONObject imageJSON = (JSONObject) images
					.get(randomImageIndex);
				MTDensityDependentImage image = new MTDensityDependentImage(
					imageJSON);
				tip.setImage(image);
			}

			String category = null;
			try {
				category = data.getString("categories");
			} catch (JSONException ex) {
			}
			if (category != null && !category.equals("null")) {
				tip.setCategory(category);
			}

			int id = 0;
			try {
				id = data.getInt("id");
			} catch (JSONException ex) {
			}
			// 0 is treated as no id, matching MTTip's default.
			if (id != 0) {
				tip.setID(id);
			}
		}
		return tip;
	}

	/**
	 * Builds a list of MTTip objects based on the provided JSONObject
	 * 
	 * @param data
	 *            The JSONObject that contains a list of tips
	 * @return The list of MTTPs
	 * @throws JSONException
	 */
	public List<MTTip> buildTipsList(JSONObject data) throws JSONException {
		List<MTTip> tipList;
		if (data == null) {
			tipList = null;
		} else {
			tipList = new ArrayList<MTTip>();

			MTDensityDependentImage image = null;
			// A missing "images" array is printed and ignored. The default image then stays null,
			// and tips keep only their own images.
			try {
				JSONArray images = data.getJSONArray("images");
				// only the first image is used as the default for tips without their own image
				if (images != null && images.length() > 0) {

					JSONObject imageJSON = (JSONObject) images.get(0);
					image = new MTDensityDependentImage(imageJSON);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// "tips" is required: its absence throws to the caller.
			JSONArray allTips = data.getJSONArray("tips");
			int size = allTips.length();
			for (int i = 0; i < size; i++) {
				JSONObject tipJson = allTips.getJSONObject(i);
				MTTip tip = buildTip(tipJson);
				// A tip's own image has priority over the group default.
				if (tip.getImage() == null) {
					tip.setImage(image);
				}
				tipList.add(tip);
			}
		}
		return tipList;
	}

	/**
	 * Builds the tip group tracker based on the provided JSONObject contains the name of the tip group
	 * @param circumstanceName The name of the circumstance
	 * @param data The JSONObject contain the tip group
	 * @return A new MTTipGroupTracker contains multiple tip groups with their corresponding tips
	 */
	public MTTipsGroupTracker buildMTTipsGroupTracker(String circumstanceName,
			JSONObject data) {
		MTTipsGroupTracker tipsGroupTracker;
		if (circumstanceName == null || data == null) {
			tipsGroupTracker = null;
		} else {
			tipsGroupTracker = null;
			List<MTTipsGroup> tipsGroupList = new ArrayList<MTTipsGroup>();
			try {
				JSONObject circumstanceContainerJson = data
					.getJSONObject("circumstances");
				JSONObject circumstance = circumstanceContainerJson
					.getJSONObject(circumstanceName);
				// Keys must be "1" to "n", because length() counts all keys. Example:
				// {"1":"a","2":"b"} gives groups a and b. A gap throws and leaves the tracker
				// null.
				int size = circumstance.length();
				for (int i = 0; i < size; i++) {
					String tipGroupName = circumstance.getString(Integer
						.toString(i + 1));

					// build tip group if it not exists before
					MTTipsGroup tipGroup = buildMTTipGroup(tipGroupName, data);
					// buildMTTipGroup returns null on a parse failure, and that null is added to
					// the list.
					tipsGroupList.add(tipGroup);
				}
				tipsGroupTracker = new MTTipsGroupTracker(circumstanceName,
					tipsGroupList);
			} catch (JSONException ex) {
				MTDebug.log("Error in building group tracker " + ex.getMessage());
			}
		}
		return tipsGroupTracker;
	}

	/**
	 * Builds the MTCircumstance object give the provided circumstanceName and the corresponding JSONObject
	 * @param circumstanceName The circumstance name
	 * @param data The JSONObject that contains the corresponding data for the circumstance
	 * @return The new MTCircumstance object
	 */
	public MTCircumstance buildMTCircumstance(String circumstanceName,
			JSONObject data) {
		MTCircumstance circumstance;
		if (circumstanceName == null || data == null) {
			circumstance = null;
		} else {
			// The tracker is null when parsing fails. The circumstance is still created around it.
			MTTipsGroupTracker tipsGroupTracker = buildMTTipsGroupTracker(
				circumstanceName, data);
			circumstance = new MTCircumstance(circumstanceName,
				tipsGroupTracker);
		}
		return circumstance;
	}
}
