package org.renbenex.medtracker.view.parallax;

public interface MTParallaxScrollViewListener {
	/**
	 * Receives the vertical scroll offset of a parallax view, in pixels.
	 */
	void onParallaxScroll(int offset);
}
