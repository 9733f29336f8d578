package org.renbenex.medtracker.activity.fragment;

import org.renbenex.medtracker.activity.MainActivity;

public abstract class MainFragment extends MTFragment{

	/**
	 * Throws ClassCastException unless the host activity is a MainActivity.
	 */
	public MainActivity getMainActivity(){
		return (MainActivity) super.getActivity();
	}
}
