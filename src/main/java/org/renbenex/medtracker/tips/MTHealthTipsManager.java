/*
 * Picks one health tip per day and keeps its place across runs in MTPreferenceUtil. The singleton
 * downloads tips through the inherited getTips and groups them with MTHealthTipsBuilderV2 into
 * healthTipsCategory. getNextTip then reads and writes preference keys for the date last shown,
 * the current category index, a tip index per category and an icon index. On a new day
 * setNextCategoryAndUpdateIndex advances those indexes, getTipByCurrentSetting reads the tip they
 * point at, and setImageIconToTip attaches an icon. healthTipsCategory must be built before
 * getNextTip gets a non-null date, because these steps index into it.
 */
package org.renbenex.medtracker.tips;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.image.MTDensityDependentImage;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTMathUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class MTHealthTipsManager extends MTTipsManager {

	private static MTHealthTipsManager _instance;

	/**
	 * Categories in the order of healthTipCategories, replaced on every processed download. Stored
	 * preference indexes are positions in this list.
	 */
	private List<MTHealthTipsCategory> healthTipsCategory;

	/**
	 * Preference key for the day's icon index, where -1 means a new random icon is to be picked.
	 */
	private final String healthTipsIconCategory;
	private final String healthTipDateKey;
	private final String healthTipCategoryIndexKey;
	// to build the key String when we need to know the index for the current category: just concatenate HEALTH_TIP_INDEX_PREFIX to the name of the current category
	private final String healthTipsIndexPrefix;
	private final int numberOfHealthTipsToDownload;
	/**
	 * Comma-separated names whose order is the rotation order: fitness, then nutrition, then
	 * weight loss.
	 */
	private final String healthTipCategories;

	/**
	 * Icons per category name, filled only by initIconImages from legacy JSON. The V2 path leaves
	 * this map as it is.
	 */
	private Map<String, List<MTDensityDependentImage>> categoryIconMap;

	private MTHealthTipsManager() {
		healthTipCategories = "fitness,nutrition,weight loss";
		numberOfHealthTipsToDownload = -1;
		categoryIconMap = new HashMap<>();
		healthTipDateKey = "HEALTH_TIP_DATE_KEY";
		healthTipCategoryIndexKey = "HEALTH_TIP_CATEGORY_INDEX_KEY";
		healthTipsIndexPrefix = "HEALTH_TIP_INDEX_PREFIX_";
		healthTipsIconCategory = "HEALTH_TIP_ICON_CATEGORY";

		Log.i("MTHealthTipsManager", "pre-loading v2 tips");
		// Starts loading as soon as the singleton is built, with the same category string that
		// later orders the categories.
		downloadTips(healthTipCategories, numberOfHealthTipsToDownload);
	}

	/**
	 * Synchronized so that concurrent first calls build one instance, since the constructor also
	 * starts a download.
	 */
	public synchronized static MTHealthTipsManager getInstance() {
		if (_instance == null) {
			_instance = new MTHealthTipsManager();
		}
		return _instance;
	}

	public void downloadHealthTips(final MTTipsListener listener) {
		downloadHealthTipsForDate(new Date(), listener);
	}

	public void downloadHealthTipsForDate(final Date date, final MTTipsListener listener) {
		getTips(healthTipCategories, new MTTipsListener() {
			@Override
			public void onTipsReceived(List<MTTip> tips, String unlocalizedErrorMessage) {
				// A null list passes the error message on to the caller. Otherwise the tips are
				// processed for the date that was requested, not the time the reply arrives.
				if (tips == null) {
					MTDebug.log("Tips: Mull data on fetching tips for category=" + unlocalizedErrorMessage);
					listener.onTipsReceived(null, unlocalizedErrorMessage);
				} else {
					processV2TipData(date, tips, listener);
				}
			}
		});
	}

	private String getPreferenceKeyForTipIndex(String categoryName) {
		return healthTipsIndexPrefix + categoryName;
	}

	public void processV2TipData(Date date, List<MTTip> tips, MTTipsListener listener) {
		// Categories are rebuilt before a tip is chosen, so the listener always gets a one-element
		// list, whose element is null when date is null.
		healthTipsCategory = MTHealthTipsBuilderV2.buildHealthTipsCategory(tips, healthTipCategories);
		if (listener != null) {
			List<MTTip> nextTipsToShow = new ArrayList<>();
			nextTipsToShow.add(getNextTip(date));
			listener.onTipsReceived(nextTipsToShow, null);
		}
	}

	public void processTipData(JSONObject data, MTTipsListener listener) {
		healthTipsCategory = MTHealthTipsBuilder.buildHealthTipsCategory(data);
		initIconImages(data);
		if (listener != null) {
			List<MTTip> tips = new ArrayList<MTTip>();
			tips.add(getNextTip(new Date()));
			listener.onTipsReceived(tips, null);
		}
	}

	/**
	 * Reads each images.category.<name> entry into a list of images. An exception stops parsing
	 * but keeps the map entries already stored, and each category's new list replaces the earlier
	 * one.
	 */
	private void initIconImages(JSONObject data) {
		try {
			JSONObject categoryData = data.getJSONObject("images").getJSONObject("category");
			Iterator<String> itr = categoryData.keys();
			while (itr.hasNext()) {
				String categoryName = itr.next();
				List<MTDensityDependentImage> imageList = new ArrayList<>();
				JSONObject imageListJson = categoryData.getJSONObject(categoryName);

				Iterator<String> imageItr = imageListJson.keys();
				while (imageItr.hasNext()) {
					String imageIndex = imageItr.next();
					JSONObject imageJson = imageListJson.getJSONObject(imageIndex);
					MTDensityDependentImage image = new MTDensityDependentImage(imageJson);
					imageList.add(image);
				}
				categoryIconMap.put(categoryName, imageList);
			}
		} catch (JSONException e) {
			MTDebug.log("Tips: Error in parsing images data for health tips");
		}
	}

	/**
	 * Both listener entry points download again before choosing, so each call rebuilds
	 * healthTipsCategory.
	 */
	@Override
	public void getTip(MTTipsListener listener) {
		downloadHealthTips(listener);
	}

	@Override
	public void getNextTipForDate(Date date, final MTTipsListener listener) {
		downloadHealthTipsForDate(date, listener);
	}

	/**
	 * Called when we've run out of tips for all categories
	 */
	private void resetCategoryData(Date date) {
		// Also runs on first use and when a stored index is out of range. Stamping the date keeps
		// the same day from advancing again, and every index returns to 0.
		MTPreferenceUtil.setDateForKey(date, healthTipDateKey);
		MTPreferenceUtil.setIntForKey(0, healthTipCategoryIndexKey);
		for (MTHealthTipsCategory category : healthTipsCategory) {
			MTPreferenceUtil.setIntForKey(0, getPreferenceKeyForTipIndex(category.getCategoryName()));
		}
	}

	/**
	 * Moves to the next tip once per new day. Example with fitness (3 tips), nutrition (2) and
	 * weight loss (1): at category 0, tip 1, the tip index becomes 2 and the category stays. At
	 * category 0, tip 2, index 3 is past the end, so fitness goes back to 0 and the scan tries
	 * nutrition, whose stored index 0 is below 2, so the category index becomes 1. The icon index
	 * is cleared first so that the new day gets a fresh icon.
	 */
	private void setNextCategoryAndUpdateIndex(Date date) {
		// update date
		MTPreferenceUtil.setDateForKey(date, healthTipDateKey);

		// set index
		MTPreferenceUtil.setIntForKey(-1, healthTipsIconCategory);

		// get the current category name
		int currentCategoryIndex = MTPreferenceUtil.getIntForKey(healthTipCategoryIndexKey);
		// Requires the stored category index to be a valid position in healthTipsCategory.
		String currentCategoryName = healthTipsCategory.get(currentCategoryIndex).getCategoryName();
		MTDebug.log("setNextCategoryAndUpdateIndex: currentCategoryName=" + currentCategoryName);

		// get index of the current tip in category
		int currentTipIndex = MTPreferenceUtil.getIntForKey(getPreferenceKeyForTipIndex(currentCategoryName));
		MTDebug.log("setNextCategoryAndUpdateIndex: currentTipIndex=" + currentTipIndex);

		// see if the next tip of the current category exists
		int nextTipIndex = currentTipIndex + 1;

		int sizeOfTips = healthTipsCategory.get(currentCategoryIndex).tips.size();
		if (nextTipIndex >= sizeOfTips) {
			MTDebug.log("setNextCategoryAndUpdateIndex: no more tips available for: " + currentCategoryName + ".");
			// it does not exist, so reset index to 0 for current category
			MTPreferenceUtil.setIntForKey(0, getPreferenceKeyForTipIndex(currentCategoryName));

			// ...and return an available tip for next category
			boolean foundAvailableCategory = false;
			// keep iterating over categories till we return to the current one
			int nextCategoryIndex = currentCategoryIndex + 1;
			// The scan wraps from the last category to index 0 and skips categories whose stored
			// tip index is at or past their size. Reaching the starting category again ends the
			// scan: its index was just reset to 0, so it is chosen if it has tips and otherwise
			// nothing is found.
			while (! foundAvailableCategory) {
				MTDebug.log("setNextCategoryAndUpdateIndex: Seeing if next category at index: " + nextCategoryIndex + " exists.");
				if (nextCategoryIndex >= healthTipsCategory.size()) {
					MTDebug.log("setNextCategoryAndUpdateIndex: nextCategoryIndex [" + nextCategoryIndex + "] is greater than total number of categories. Looping back to category index 0.");
					nextCategoryIndex = 0;
				}
				// A category that failed to parse is stored as null, and meeting one ends the scan
				// with a full reset.
				if (healthTipsCategory.get(nextCategoryIndex) != null) {
					String nextCategoryName = healthTipsCategory.get(nextCategoryIndex).getCategoryName();
					int nextCategoryTipIndex = MTPreferenceUtil.getIntForKey(getPreferenceKeyForTipIndex(nextCategoryName));
					sizeOfTips = healthTipsCategory.get(nextCategoryIndex).tips.size();
					if (nextCategoryTipIndex >= sizeOfTips) {
						if (nextCategoryIndex == currentCategoryIndex) {
							MTDebug.log("setNextCategoryAndUpdateIndex: We've seen all tips for all categories. Start over.");
							break;
						} else {
							MTDebug.log("setNextCategoryAndUpdateIndex: We've seen all tips for next category: " + nextCategoryName + ".");
						}

					} else {
						MTDebug.log("setNextCategoryAndUpdateIndex: Next category: " + nextCategoryName + " has a tip at index: " + nextCategoryTipIndex + ". Using it.");
						MTPreferenceUtil.setIntForKey(nextCategoryIndex, healthTipCategoryIndexKey);
						foundAvailableCategory = true;
						break;
					}
				} else {
					MTDebug.log("setNextCategoryAndUpdateIndex: category for index=" + currentTipIndex + " does not exist. Resetting category data.");
					break;
				}
				nextCategoryIndex++;
			}
			// ...unless we've gone through all categories and their corresponding tips, in which case start over
			if (! foundAvailableCategory) {
				MTDebug.log("setNextCategoryAndUpdateIndex: No available category found. Resetting category data and starting over.");
				resetCategoryData(date);
			}
		} else {
			// it exists, so update the index for this tip in this category
			MTPreferenceUtil.setIntForKey(nextTipIndex, getPreferenceKeyForTipIndex(currentCategoryName));
			MTDebug.log("setNextCategoryAndUpdateIndex: Tip at next index: " + nextTipIndex + " exists for category: " + currentCategoryName + ". Using it.");
		}
	}

	public MTTip getNextTip(Date date) {
		MTTip tip;
		// A null date returns null without touching the stored state.
		if (date == null) {
			MTDebug.log("HealthTips: Bad date parameter");
			tip = null;
		} else {
			Date currentHealthTipDate = MTPreferenceUtil.getDateForKey(healthTipDateKey);
			if ( currentHealthTipDate == null) {
				// initially we have no data
				resetCategoryData(date);
			} else if (! MTDateUtil.isSameDay(date, currentHealthTipDate)) {
				// we need to move the index
				setNextCategoryAndUpdateIndex(date);
			}
			// Calls on the same day skip both branches above, so they return the tip already
			// chosen for that day.
			tip = getTipByCurrentSetting(date);
			// A null tip gets no icon.
			setImageIconToTip(tip);
		}
		return tip;
	}

	/**
	 * Reuses the stored icon index for the day. A value of -1 picks a random index in 0 to size-1
	 * and saves it, so later calls that day get the same icon. A stored index past the list, e.g.
	 * 4 for three icons, attaches nothing.
	 */
	private void setImageIconToTip(MTTip tip) {
		// get the current category
		int currentCategoryIndex = MTPreferenceUtil.getIntForKey(healthTipCategoryIndexKey);
		MTHealthTipsCategory category = healthTipsCategory.get(currentCategoryIndex);
		String categoryName = category.getCategoryName();

		int index = MTPreferenceUtil.getIntForKey(healthTipsIconCategory, -1);
		List<MTDensityDependentImage> iconList = categoryIconMap.get(categoryName);
		if (iconList == null || tip == null) {
			MTDebug.log("Tips: empty icon list");
		} else if (index >= iconList.size()) {
			MTDebug.log("Tips: wrong index");
		} else {
			if (index == -1) {
				index = MTMathUtil.randomNumber(0, iconList.size() - 1);
				MTPreferenceUtil.setIntForKey(index, healthTipsIconCategory);
			}
			MTDensityDependentImage image = iconList.get(index);
			tip.setImage(image);
		}
	}

	private MTTip getTipByCurrentSetting(Date date) {
		// get the current category
		int currentCategoryIndex = MTPreferenceUtil.getIntForKey(healthTipCategoryIndexKey);
		MTTip nextTip;
		// A stored category index past the list resets everything and retries. The recursive
		// getNextTip then sees today's date and does not advance again.
		if (currentCategoryIndex >= healthTipsCategory.size()) {
			resetCategoryData(date);
			nextTip = getNextTip(date);
		} else {
			MTHealthTipsCategory category = healthTipsCategory.get(currentCategoryIndex);
			// get the current index of category
			int currentTipIndex = MTPreferenceUtil.getIntForKey(getPreferenceKeyForTipIndex(category.getCategoryName()), -1);
			// An index at or past the size starts over. Index 0 of an empty category gives a null tip.
			if (currentTipIndex >= category.tips.size() && currentTipIndex > 0) {
				// stored index is out of range, start over
				resetCategoryData(date);
				nextTip = getNextTip(date);
			} else {
				// -1 is the default when no tip index is stored for this category, and it is read
				// as the first tip.
				if (currentTipIndex == -1) {
					currentTipIndex = 0;
				}
				nextTip = category.getTip(currentTipIndex);
			}
		}
		return nextTip;
	}
}
