/*
 * Runs a Runnable on the Android main thread. With zero delay it runs inline when the caller is
 * already on the main looper and is posted otherwise; any other delay is always posted with
 * postDelayed.
 */
package org.renbenex.medtracker.util;

import android.os.Handler;
import android.os.Looper;

public class MTThreadUtil {

	public static void runOnMainThread(Runnable run) {
		MTThreadUtil.runOnMainThreadAfterDelay(run, 0);
	}

	public static void runOnMainThreadAfterDelay(Runnable run, long delayInMiliseconds) {
		if (delayInMiliseconds == 0) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				run.run();
			} else {
				MTThreadUtil.getHandler().post(run);
			}
		} else {
			MTThreadUtil.getHandler().postDelayed(run, delayInMiliseconds);
		}
	}

	protected static Handler getHandler() {
		// Prepares a looper for the calling thread when it lacks one; the returned Handler is
		// still bound to the main looper.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		
		return new Handler(Looper.getMainLooper());
	}
}
