package org.renbenex.medtracker.activity;

import org.renbenex.medtracker.activity.fragment.MTListFragment;

/**
 * Interface through which an {@link MTFragmentListActivity} controls flow among fragments.
 */
public interface MTFragmentTransitionListener {

	/**
	 * Notification that the current fragment has finished, either by completing its tasks, or by choice of the user
	 * 
	 * @param currentFragment
	 *            The fragment which has finished and was previously the active fragment
	 */
	void onFinishCurrentFragment(MTListFragment currentFragment);

}
