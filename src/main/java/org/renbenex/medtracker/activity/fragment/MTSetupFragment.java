/*
 * Base for setup-flow fragments, which report completion to the host activity through
 * MTSetupListener and are retained across configuration changes unless a subclass opts out. It
 * also opens a date picker preset to a given or current date.
 */
package org.renbenex.medtracker.activity.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;

import java.util.Calendar;

import org.renbenex.medtracker.activity.MTSetupListener;
import org.renbenex.medtracker.debug.MTDebug;

public abstract class MTSetupFragment extends MTFragment{

	@Override
	public String getTitle() {
		return null;
	}
	
	public boolean shouldRetainInstance() {
		return true;
	}
	
	@Override
	public void finish() {
		MTDebug.log("finish");
		if(getSetupListener() != null) {
			MTDebug.log("finish " + this.getClass().getName());
			getSetupListener().onFinishCurrentFragment(this);
		}
	}
	
	/**
	 * A host that does not implement MTSetupListener makes this throw a ClassCastException that
	 * names the activity.
	 */
	public MTSetupListener getSetupListener() {
		MTDebug.log("getSetupListener");

		try {
            return (MTSetupListener) getActivity();
        } catch (ClassCastException e) {
        	throw new ClassCastException(getActivity().toString()
                    + " must implement MTSetupListener.");
        }
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MTDebug.log("onActivityCreated");
		// Must be set before super so the retain choice applies to this creation.
		setRetainInstance(shouldRetainInstance());
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Does nothing when detached; a null calendar falls back to today.
	 */
	protected void showDateDialog(final DatePickerDialog.OnDateSetListener listener, Calendar c) {
		if(getActivity() != null) {
			
			if(c == null) {
				c = Calendar.getInstance();
			}
			
			MTDebug.log("DATE: " + c.getTime());
			
	        DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), listener, 
	        		1977, 0, 1);

	        // Calendar.MONTH is zero-based, matching DatePickerDialog, so March is passed as 2.
	        int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DATE);
	        
	        // An invalid date keeps the dialog's initial date
	        try {
		        dateDialog.updateDate(year, month, day);
				} catch (Exception e) {
				}
	        
	        dateDialog.show();
		}
    }
}
