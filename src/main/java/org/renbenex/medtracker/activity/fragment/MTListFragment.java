/*
 * Base class for fragments that ask to be retained and that close by passing themselves to the
 * host activity, which must implement MTFragmentTransitionListener.
 */
package org.renbenex.medtracker.activity.fragment;

import org.renbenex.medtracker.activity.MTFragmentTransitionListener;
import org.renbenex.medtracker.debug.MTDebug;

public abstract class MTListFragment extends MTFragment {

	public boolean shouldRetainInstance () {
		return true;
	}
	
	public void finish () {
		MTDebug.log("finish");
		if (getSetupListener() != null) {
			MTDebug.log("finish "+getClass().getName());
			getSetupListener().onFinishCurrentFragment(MTListFragment.this);
		}
		
	}
	
	public MTFragmentTransitionListener getSetupListener() {
		// With no activity, null casts without error and finish does nothing. A host of the wrong
		// type gets a ClassCastException that names it.
		try {
			return (MTFragmentTransitionListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " must implement MTFragmentTransitionListener.");
		}
	}
}
