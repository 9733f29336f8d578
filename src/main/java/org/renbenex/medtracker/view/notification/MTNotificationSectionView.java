/*
 * A header row that shows a notification section name in upper case.
 */
package org.renbenex.medtracker.view.notification;

import android.content.Context;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTNotificationSectionView extends MTRelativeLayout {
	Context mContext;
	String sectionName;
	
	public MTNotificationSectionView(Context context, String sectionName) {
		super(context);
		mContext = context;
		this.sectionName = sectionName;
		init();
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.notification_section;
	}

	private void init() {
		TextView sectionTitle = (TextView)findViewById(R.id.notification_section_title);
		// toUpperCase uses the default locale. A null section name throws here, because init runs
		// inside the constructor.
		sectionTitle.setText(sectionName.toUpperCase());
	}
}
