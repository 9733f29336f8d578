/*
 * Header row for the combo entry view, with an icon and a title on each side. setUpIconAndTitle
 * fills both sides in one call. Titles are upper-cased with the English locale, so the result does
 * not depend on the device language. A null title throws at toUpperCase before the views after it
 * are set.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

/**
 * Header for the combo view.
 * Shows an icon and an upper-cased title for each of the two sides.
 *
 */
public class MTDataEntryComboHeaderView extends MTRelativeLayout {

	public MTDataEntryComboHeaderView(Context context) {
		super(context);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.data_entry_combo_header;
	}

	public void setUpIconAndTitle(int leftIconId, String leftHeaderTitle, int rightIconId, String rightHeaderTitle){
		TextView lH = (TextView)findViewById(R.id.left_header_title);
		lH.setText(leftHeaderTitle.toUpperCase(Locale.ENGLISH));
		ImageView lI = (ImageView) findViewById(R.id.left_header_icon);
		lI.setImageResource(leftIconId);
		TextView rH = (TextView)findViewById(R.id.right_header_title);
		rH.setText(rightHeaderTitle.toUpperCase(Locale.ENGLISH));
		ImageView rI = (ImageView) findViewById(R.id.right_header_icon);
		rI.setImageResource(rightIconId);
	}
	
}
