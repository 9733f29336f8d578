package org.renbenex.medtracker.activity;

import android.os.Bundle;

import java.util.List;

import org.renbenex.medtracker.activity.fragment.MTSetupFragment;
import org.renbenex.medtracker.debug.MTDebug;

/**
 * The boilerplate code for running a group of {@link MTSetupFragment}'s.<br />
 * To be implemented for use with the setup process
 */
public abstract class MTSetupListActivity extends MTSetupActivity {

	private List<MTSetupFragment> mSetupFragments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be set before super.onCreate, which starts the first fragment through
		// getNextFragment.
		mSetupFragments = getSetupFragments();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Gets the list of fragments that will be used in the setup.
	 */
	public abstract List<MTSetupFragment> getSetupFragments();

	/**
	 * A fragment missing from the list gives index -1 + 1 = 0, so the first fragment is shown
	 * again. Past the last fragment the result is null, which ends the flow.
	 */
	@Override
	public MTSetupFragment getNextFragment(MTSetupFragment currentFragment) {

		MTSetupFragment nextFragment = null;
		if (mSetupFragments == null || mSetupFragments.size() == 0) {
			return nextFragment;
		}

		MTDebug.log("Next Fragment for: " + currentFragment);
		if (currentFragment == null) {
			nextFragment = mSetupFragments.get(0);
		} else {
			int index = mSetupFragments.indexOf(currentFragment);
			MTDebug.log("Index: " + index);
			index++;

			MTDebug.log("Index: " + index + " Size: " + mSetupFragments.size());
			if (index >= 0 && index < mSetupFragments.size()) {
				nextFragment = mSetupFragments.get(index);
			} else {
				MTDebug.log("RETURNING NULL FOOL!");
			}
		}
		return nextFragment;
	}

}
