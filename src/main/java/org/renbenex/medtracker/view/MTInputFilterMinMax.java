/*
 * Checks each edit by rebuilding the text the field would hold afterwards and parsing it as a
 * float. Returning null keeps the edit as typed, and returning "" drops it.
 */
package org.renbenex.medtracker.view;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that refuses an edit when the field's text would no longer be a number between
 * min and max (both included). An emptied field is allowed.
 */
public class MTInputFilterMinMax implements InputFilter {

	private final float mMin;
	private final float mMax;

	public MTInputFilterMinMax(float min, float max) {
		mMin = min;
		mMax = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Kept prefix, then the inserted text, then the kept suffix. For example, "1" with "5"
		// typed at the end gives "15".
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		// An empty result is accepted, so the field can be cleared even though "" is no number.
		if (result.length() == 0) {
			return null;
		}
		try {
			float value = Float.parseFloat(result);
			if (value >= mMin && value <= mMax) {
				return null;
			}
		} catch (NumberFormatException e) {
			// Not a number: the edit is dropped below.
		}
		return "";
	}
}
