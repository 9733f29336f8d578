/*
 * One row of a choice list in an alert dialog, made of a name label and a radio button that can be
 * checked, unchecked or greyed out.
 */
package org.renbenex.medtracker.view.listview;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public class MTAlertDialogItemChoice  extends MTRelativeLayout {
	TextView name;
	FrameLayout container;
	RadioButton button;
	/**
	 * Kept so that setUp and disableSelection can look up color resources.
	 */
	Context context;

	public MTAlertDialogItemChoice(Context context) {
		super(context);
		this.context = context;
		init();
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.alert_dialog_item_choice;
	}

	public void init() {
		container = (FrameLayout)findViewById(R.id.item_choice_container);
		name = (TextView)findViewById(R.id.item_choice_name);
		button = (RadioButton)findViewById(R.id.item_choice_button);

	}

	/**
	 * Re-enables the button and restores the default text color, which undoes disableSelection.
	 */
	public void setUp(String name) {
		this.name.setText(name);		
		button.setEnabled(true);
		this.name.setTextColor(context.getResources().getColor(R.color.default_text_color));
	}
	
	public void setRaidoButtonSelected(boolean isSelected) {
		button.setChecked(isSelected);
	}
	
	/**
	 * The row stays visible, but its radio button is disabled and the name turns grey; setUp
	 * reverses both changes.
	 */
	public void disableSelection() {
		button.setEnabled(false);
		name.setTextColor(context.getResources().getColor(R.color.default_grey_color));
	}	
}
