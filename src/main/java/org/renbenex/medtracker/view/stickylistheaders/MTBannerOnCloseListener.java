/*
 * Declares a single no-argument callback fired when a banner closes.
 */
package org.renbenex.medtracker.view.stickylistheaders;

public interface MTBannerOnCloseListener {
	public void onBannerClose();
}
