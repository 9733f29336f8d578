/*
 * Limits decimal input by matching the text the field would hold after each edit against a regex
 * built from the digit limits.
 */
package org.renbenex.medtracker.view;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Input filter that refuses an edit when the field's text would get more digits before the
 * decimal point, or more after it, than allowed. With no digits after it, no point is allowed.
 */
public class MTDecimalFilter implements InputFilter {

	private final Pattern mPattern;

	public MTDecimalFilter(int digitsBeforeDecimal, int digitsAfterDecimal) {
		String regex = "[0-9]{0," + digitsBeforeDecimal + "}";
		if (digitsAfterDecimal > 0) {
			// Example: (3, 2) builds [0-9]{0,3}(\.[0-9]{0,2})?, which accepts "123.45", "12." and
			// ".5" but not "1234".
			regex += "(\\.[0-9]{0," + digitsAfterDecimal + "})?";
		}
		mPattern = Pattern.compile(regex);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Deletions are checked too: with limits (3, 2), removing the point from "12.34" would
		// give "1234", so that edit is refused.
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		// null keeps the edit; an empty replacement drops it.
		return mPattern.matcher(result).matches() ? null : "";
	}
}
