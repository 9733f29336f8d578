/*
 * Toggles the soft keyboard with SHOW_FORCED on Android N and newer, hiding it if shown and
 * showing it if hidden; older versions and a missing input service do nothing.
 */
package org.renbenex.medtracker.util;

import android.content.Context;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;

import org.renbenex.medtracker.MTApp;

public class MTKeyboardUtil {
	public static void toggleKeyboardForAndroidNougat() {
		if (MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.N)) {
			InputMethodManager inputMethodManager = (InputMethodManager) MTApp.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);

			if (inputMethodManager != null) {
				inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		}
	}
}
