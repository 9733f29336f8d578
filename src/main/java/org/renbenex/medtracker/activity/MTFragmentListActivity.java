/*
 * Steps through a list of list fragments supplied by the subclass, showing each in the content
 * frame with its title, or a generic setup title, and finishing after the last one.
 * nextFragmentIndex counts forward steps, and back navigation uses it to pick the fragment before
 * the current one. The list is re-read on every onStart, and the first fragment is shown only when
 * the content frame is empty.
 */
package org.renbenex.medtracker.activity;

import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTListFragment;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTValues;

/**
 * The boilerplate code for running a group of {@link MTListFragment}'s.<br />
 * To be implemented for use with the setup process
 */
public abstract class MTFragmentListActivity extends MTBaseActivity implements MTFragmentTransitionListener {

	List<MTListFragment> mListFragments;
	/**
	 * One past the list position of the shown fragment: showing element 0 makes it 1.
	 */
	int nextFragmentIndex = 0;

	@Override
	public void onStart() {
		super.onStart();
		mListFragments = getListOfFragments();

		// Is fragment currently loaded?
		MTListFragment activeFragment = (MTListFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// A null fragment makes getNextFragment return element 0. When the frame already holds a
		// fragment, for example when onStart runs again, nothing is replaced.
		if (activeFragment == null) {
			onFinishCurrentFragment(null);
		}
	}

	protected void finishAllFragmentList() {
		finish();
	}

	@Override
	public void onFinishCurrentFragment(MTListFragment currentFragment) {

		MTListFragment nextFragment = getNextFragment(currentFragment);
		MTDebug.log("Next Fragment: " + nextFragment);

		if (nextFragment != null) {
			showFragment(nextFragment);
		} else {
			finishAllFragmentList();
		}
	}

	public void showFragment(MTListFragment fragment) {
		pushFragment(fragment);
		setFragment(fragment);

		String title = fragment.getTitle();
		if (title == null) {
			title = MTValues.getString(R.string.General_Setup);
		}
		setTitle(title);
	}

	@Override
	public void onBackPressed() {
		// Showing element 2 means the index is 3, so back shows element 1 and leaves the index at
		// 2. From element 0 the value is -1, so the activity's default back handling runs. The
		// decrement happens even when the list is empty.
		int nextFragmentBeforeIncrement = nextFragmentIndex - 2;
		nextFragmentIndex--;
		if (mListFragments == null || mListFragments.size() == 0)
			return;

		if (nextFragmentBeforeIncrement < 0) {
			super.onBackPressed();
		} else {
			MTListFragment fragment = mListFragments.get(nextFragmentBeforeIncrement);
			showFragment(fragment);
		}
	}

	private void pushFragment(MTListFragment fragment) {
	}

	private MTListFragment popFragment() {
		return null;
	}

	/**
	 * Gets the list of fragments that will be used in the setup.
	 */
	public abstract List<MTListFragment> getListOfFragments();

	/**
	 * The index is incremented even when no fragment follows. A fragment missing from the list
	 * gives indexOf -1, which becomes 0, so the flow restarts at element 0.
	 */
	private final MTListFragment getNextFragment(MTListFragment currentFragment) {

		MTListFragment nextFragment = null;
		if (mListFragments == null || mListFragments.size() == 0) {
			return nextFragment;
		}

		MTDebug.log("Next Fragment for: " + currentFragment);
		nextFragmentIndex++;
		if (currentFragment == null) {
			nextFragment = mListFragments.get(0);
		} else {
			int index = mListFragments.indexOf(currentFragment);
			MTDebug.log("Index: " + index);
			index++;

			MTDebug.log("Index: " + index + " Size: " + mListFragments.size());
			if (index >= 0 && index < mListFragments.size()) {
				nextFragment = mListFragments.get(index);
			} else {
				MTDebug.log("RETURNING NULL FOOL!");
			}
		}
		return nextFragment;
	}

}
