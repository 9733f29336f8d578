package org.renbenex.medtracker.view;

/**
 * seed is -1 or 1, the sign of the movement on that axis.
 */
public interface MTCalendarSwipeListener {
	public void onSwipeY(int seed);
	public void onSwipeX(int seed);
}
