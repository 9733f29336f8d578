/*
 * Shows the entry list for one data section on one day in a sticky-header list. onCreate reads the
 * section, app key, title and day from the intent extras, or from the saved state when there are
 * no extras. It then builds a single-section adapter from getSection and getDate. The protected
 * getters expose these values to subclasses.
 */
package org.renbenex.medtracker.activity.data;

import android.os.Bundle;

import java.util.Date;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.adapter.MTDataEntrySingleSectionListViewAdapter;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTDateUtil;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MTDataEntrySingleSectionInputActivitiy extends MTBaseActivity {
	
	private String mSection;
	private String mAppKey;
	private String mTitle;
	private Date mDate = null;
	
	protected String getSection() {
		return mSection;
	}

	protected String getAppKey() {
		return mAppKey;
	}

	protected Date getDate() {
		return mDate;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_entry_single_section);
		
		MTDebug.log("onCreate ");
		
		Bundle extras = this.getIntent().getExtras();
		
		// Intent extras take priority; the saved state is only read when the intent carries no
		// extras.
		if(extras != null) {
			MTDebug.log("extras are not null");
			readBundledData(extras);
		}else if(savedInstanceState != null) {
			MTDebug.log("extras are null. Passing savedInstanceState to read bundle");
			readBundledData(savedInstanceState);
		}else {
			// With neither bundle present, the section and date stay null and are passed to the
			// adapter as null.
			MTDebug.log("BOTH BUNDLES ARE NULL");
		}
		
		removeActionBar();
		
		StickyListHeadersListView listView = 
				(StickyListHeadersListView) findViewById(R.id.singleSectionListView);
		
    	MTDataEntrySingleSectionListViewAdapter sectionListViewAdapter = 
    			new MTDataEntrySingleSectionListViewAdapter(getApplicationContext(),-1,
    					getSection(),getDate(),this);
		listView.setAdapter(sectionListViewAdapter);
	}
	
	private void readBundledData(Bundle bundle) {
		MTDebug.log(".");
		
		if(bundle != null) {
			mSection = bundle.getString("section");
			mAppKey = bundle.getString("app_key");
			mTitle = bundle.getString("title");
			
			long timeInMillis = bundle.getLong("date",-1);
			
			// A missing date (-1) or any value that is not positive falls back to today's local
			// midnight. Any other value is moved to local midnight of its own day.
			if(timeInMillis > 0) {
				mDate = MTDateUtil.getLocalMidnight(timeInMillis).getTime();
			}else {
				mDate = MTDateUtil.getTodayMidnightInLocal().getTime();
			}
		}
	}
}
