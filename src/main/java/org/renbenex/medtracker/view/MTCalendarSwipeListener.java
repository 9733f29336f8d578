package org.renbenex.medtracker.view;

/**
 * direction is -1 or 1, the sign of the movement on that axis.
 */
public interface MTCalendarSwipeListener {
	public void onSwipeY(int direction);
	public void onSwipeX(int direction);
}
