/*
 * Holds small static helpers. The OS version check compares against an integer kept in preferences
 * under ANDROID_TEST_VERSION_KEY, which falls back to the device's real SDK level until
 * setAndroidTestVersion stores an override and resetAndroidTestVersion removes it. Also parses
 * comma-separated integers.
 */
package org.renbenex.medtracker.util;

import android.content.Context;
import android.os.Build;

import org.renbenex.medtracker.debug.MTDebug;

public class MTUtil {
	protected static final String ANDROID_TEST_VERSION_KEY = "ANDROID_TEST_VERSION_KEY";

	public static boolean isAndroidOSAtLeast(int osVersion) {
		// Example: with an override of 21 stored, isAndroidOSAtLeast(23) returns false on any
		// device.
		int osVersionCode = getAndroidTestVersion();
		if (osVersionCode >= osVersion) {
			return true;
		}

		return false;
	}

	protected static int getAndroidTestVersion() {
		return MTPreferenceUtil.getIntForKey(ANDROID_TEST_VERSION_KEY, Build.VERSION.SDK_INT);
	}

	public static void setAndroidTestVersion(int testVersion) {
		MTPreferenceUtil.setIntForKey(testVersion, ANDROID_TEST_VERSION_KEY);
	}

	public static void resetAndroidTestVersion() {
		MTPreferenceUtil.removeKey(ANDROID_TEST_VERSION_KEY);
	}

	public static boolean checkPermissions(Context context, String[] permissions) {
		MTDebug.log("Short circuit: false");
		return true;
	}
	
	public static int[] getIntegerArrayFromCommaSeparatedString(String commaSeparatedString) {
		if (commaSeparatedString == null) {
			return new int[0];
		}
		
		// Spaces are stripped before splitting, so "1, 2,3" gives [1, 2, 3]; split drops trailing
		// empty pieces, so "1,2," gives [1, 2].
		String[] integerArray = commaSeparatedString.replace(" ", "").split(",");
		
		int[] integers = new int[integerArray.length];
		
		for (int i = 0; i < integerArray.length; i++) {
			// A piece that is not an integer, including an empty one from ",,", throws
			// NumberFormatException.
			integers[i] = Integer.parseInt(integerArray[i]);
		}
		
		return integers;
	}
}
