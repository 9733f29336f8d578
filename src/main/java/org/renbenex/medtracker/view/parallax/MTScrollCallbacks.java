/*
 * Receives the new and previous vertical and horizontal scroll offsets, vertical first.
 */
package org.renbenex.medtracker.view.parallax;

public interface MTScrollCallbacks {
	void onScrollChanged(int vertical, int horizontal, int prevVertical, int prevHorizontal);
}
