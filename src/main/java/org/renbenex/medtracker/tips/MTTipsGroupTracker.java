/*
 * Hands out tips one at a time from several groups for one circumstance, saving each group's next
 * tip index and the current group index in preferences so progress survives a restart. The
 * constructor loads the saved values. getTip returns the tip at the current group's index, then
 * advances and saves that index. It then resets everything once every group is used up, or moves
 * to a later group with tips left when the group is finished or is of NEXT type.
 */
package org.renbenex.medtracker.tips;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.image.MTDensityDependentImage;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class MTTipsGroupTracker {
	private List<MTTipsGroup> tipsGroupList;
	/**
	 * One entry per group, in the same order as tipsGroupList, holding the index of the next tip
	 * to show from that group.
	 */
	private List<Integer> tipGroupTrackingIndexList;
	private int currentTipGroupIndex;
	/**
	 * Per-group key is circumstance name, this text, then group position, e.g.
	 * "a_tipGroup_tip_index_2" for circumstance "a" and group 2.
	 */
	private String tipGroupTipIndex = "_tipGroup_tip_index_";
	/**
	 * Appended with no separator, giving e.g. "a_tipGroup_current_index".
	 */
	private String tipGroupCurrentIndex_prefix = "_tipGroup_current_index";
	private String circumstance_name;

	public MTTipsGroupTracker(String circumstance_name,
			List<MTTipsGroup> tipsGroupList) {
		this.circumstance_name = circumstance_name;
		this.tipsGroupList = tipsGroupList;

		init();
	}

	/**
	 * Missing keys default to 0, so a first run starts at group 0, tip 0.
	 */
	private void init() {
		int size = tipsGroupList.size();
		tipGroupTrackingIndexList = new ArrayList<Integer>();

		// initialize the indexes
		for (int i = 0; i < size; i++) {
			Integer index = MTPreferenceUtil.getIntForKey(circumstance_name
					+ tipGroupTipIndex + Integer.toString(i), 0);

			tipGroupTrackingIndexList.add(index);
		}

		currentTipGroupIndex = MTPreferenceUtil.getIntForKey(circumstance_name
				+ tipGroupCurrentIndex_prefix, 0);

	}

	public MTTip getTip() {
		// Checked before reading, so a used-up state loaded from preferences starts again from
		// group 0 with all indexes at 0.
		if (hasExhaustGroup()) {
			MTDebug.log("MTTipsTracker Debug: All Group Exhausted. Starting Over from the beginning");
			reset();
		}

		MTTipsGroup tipGroup = tipsGroupList.get(currentTipGroupIndex);

		MTDebug.log("MTTipsTracker Debug: currentTipGroupIndex is "
				+ currentTipGroupIndex + " and groupName is "
				+ (tipGroup == null ? null : tipGroup.getGroupName()));

		if (tipGroup == null) {
			return null;
		} else {

			int tipIndex = tipGroupTrackingIndexList.get(currentTipGroupIndex);

			MTDebug.log("MTTipsTracker Debug: current tip index is " + tipIndex);

			MTTip tip = tipGroup.getTip(tipIndex);

			// The index is advanced and saved before the group move, so the saved value already
			// counts the tip being returned.
			tipIndex++;

			tipGroupTrackingIndexList.set(currentTipGroupIndex, new Integer(
					tipIndex));

			MTPreferenceUtil.setIntForKey(tipIndex, circumstance_name
					+ tipGroupTipIndex + Integer.toString(currentTipGroupIndex));

			MTDebug.log("MTTipsTracker Debug: increase the index to "
					+ tipIndex);

			// Checked first because getNextGroup loops forever when no group has tips left.
			// Example with two ITERATE groups of 2 and 1 tips: calls return group 0 tip 0, then
			// group 0 tip 1 (index 2 reaches the count, so move to group 1), then group 1 tip 0,
			// after which all are used up and reset.
			if (hasExhaustGroup()) {
				MTDebug.log("MTTipsTracker Debug: All Group Exhausted. Starting Over");
				reset();
			} else if (tipIndex >= tipGroup.getNumberOfTips()
					|| tipGroup.type.equals(MTTipsGroup.MTTipsGroupType.NEXT)) {
				MTDebug.log("MTTipsTracker Debug:: Moving to next group because "
						+ tipIndex + " " + tipGroup.getNumberOfTips());
				if (tipGroup.type.equals(MTTipsGroup.MTTipsGroupType.NEXT)) {
					MTDebug.log("MTTipsTracker Debug:: it's next "
							+ tipGroup.type);
				} else {
					MTDebug.log("MTTipsTracker Debug:: it's not next "
							+ tipGroup.type);
				}

				// move to next group
				currentTipGroupIndex = getNextGroup();

				MTDebug.log("MTTipsTracker Debug: group index has now moved to "
						+ currentTipGroupIndex);

				MTPreferenceUtil.setIntForKey(currentTipGroupIndex,
						circumstance_name + tipGroupCurrentIndex_prefix);
			} else {
				MTDebug.log("MTTipsTracker Debug: the group has not exhauset or it's iterate type");
			}

			return tip;
		}
	}

	/**
	 * Walks forward from the group after the current one, wrapping to 0, and returns the first
	 * non-null group whose index is below its tip count. It can land on the current group again if
	 * only that one has tips left.
	 */
	private int getNextGroup() {
		int index = currentTipGroupIndex;

		boolean foundNextGroup = false;

		while (!foundNextGroup) {
			index++;

			if (index >= tipsGroupList.size()) {
				index = 0;
			}

			int currentIndexForTipGroup = tipGroupTrackingIndexList.get(index);

			// stop at the first group that still has tips left
			if (tipsGroupList.get(index) != null
					&& currentIndexForTipGroup < tipsGroupList.get(index)
					.getNumberOfTips()) {
				break;
			}
		}

		return index;
	}

	public int getSize() {
		return tipsGroupList.size();
	}

	/**
	 * Returns true only when every group is null or its index has reached its tip count.
	 */
	private boolean hasExhaustGroup() {
		int tipGroupIndex = 0;

		for (int index : tipGroupTrackingIndexList) {
			// if any group still has a tip to display, return false

			if (tipsGroupList.get(tipGroupIndex) != null
					&& tipsGroupList.get(tipGroupIndex).getNumberOfTips() > index) {
				return false;
			}

			tipGroupIndex++;
		}

		// if this is the case, all group is exhausted
		return true;
	}

	/**
	 * Zeroes every tip index and the current group, both in memory and in preferences.
	 */
	private void reset() {

		// reset everything to 0
		for (int i = 0; i < tipGroupTrackingIndexList.size(); i++) {
			tipGroupTrackingIndexList.set(i, new Integer(0));

			MTPreferenceUtil.setIntForKey(0, circumstance_name
					+ tipGroupTipIndex + Integer.toString(i));
		}

		currentTipGroupIndex = 0;

		MTPreferenceUtil.setIntForKey(0, circumstance_name
				+ tipGroupCurrentIndex_prefix);
	}

	/**
	 * Reads the group selected now, which after getTip is where the next tip comes from, not
	 * necessarily where the last one came from.
	 */
	public String getCurrentTipGroupName() {
		return tipsGroupList.get(currentTipGroupIndex).getGroupName();
	}

	public String getCurrentTipeGroupWebLinkTitle() {
		return tipsGroupList.get(currentTipGroupIndex).getGroupTitle();
	}

	public MTDensityDependentImage getCurrentTipGroupImage() {
		return tipsGroupList.get(currentTipGroupIndex).getImage();
	}
}
