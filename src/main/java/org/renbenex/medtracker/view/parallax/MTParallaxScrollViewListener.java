package org.renbenex.medtracker.view.parallax;

public interface MTParallaxScrollViewListener {
	/**
	 * Receives the scroll progress of a parallax view as an integer percentage.
	 */
	void onParallaxScroll(int percentage);
}
