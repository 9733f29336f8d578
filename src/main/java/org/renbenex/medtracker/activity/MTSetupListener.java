package org.renbenex.medtracker.activity;

import org.renbenex.medtracker.activity.fragment.MTSetupFragment;

/**
 * Interface through which an {@link MTSetupActivity} controls flow among setup fragments.
 */
public interface MTSetupListener {

	/**
	 * Notification that the current fragment has finished, either by completing its tasks, or by choice of the user
	 * 
	 * @param currentFragment
	 *            The fragment which has finished and was previously the active fragment
	 */
	void onFinishCurrentFragment(MTSetupFragment currentFragment);

	/**
	 * Notification that the active fragment is the last fragment
	 */
	void onFinishAllFragments();

	/**
	 * Gets the next fragment in the flow, after {@code currentFragment}
	 * 
	 * @param currentFragment
	 *            The fragment being checked against
	 * @return The next fragment in the flow. Can be {@code null}
	 */
	MTSetupFragment getNextFragment(MTSetupFragment currentFragment);

}
