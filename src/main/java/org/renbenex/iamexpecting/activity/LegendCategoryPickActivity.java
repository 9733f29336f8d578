/*
 * Adapts the base legend selection screen to this app's preferences. It provides the layout, the
 * current key for each of the nine calendar icons, and the step that stores a chosen key under its
 * icon number. onCreate adds four section buttons, and each opens the base picker with that
 * section's data definitions and a title.
 */
package org.renbenex.iamexpecting.activity;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.util.PreferenceUtil;
import org.renbenex.medtracker.activity.icons.MTLegendSelectionActivity;

/**
 * Allows the user to select their preferred data items for each legend icon.
 *
 */

public class LegendCategoryPickActivity extends MTLegendSelectionActivity {

	@Override
	public int getLayoutResourceId(){
		return R.layout.edit_legend_categories;
	}

	@Override
	public List<String> getLegendIconKeys(){
		// The count of 9 matches the nine legend buttons; list position i holds icon i's stored
		// key.
		List<String> currentLegendItems = new ArrayList<String>();

		for(int i =0; i < 9; i++){
			currentLegendItems.add(PreferenceUtil.getCalendarIconProperty(i));
		}
		return currentLegendItems;
	}

	@Override
	public void onLegendIconSelected(int iconNumber, String dataDefinitionKey){
		// Stored under iconNumber, the same index LegendActivity reads back in onStart.
		PreferenceUtil.setCalendarIconProperty(iconNumber, dataDefinitionKey);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listeners are attached after super.onCreate, so the four button ids must already be
		// in the view hierarchy.
		findViewById(R.id.btn_symptoms).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				displayDataDefinitionPicker(MHDataDefManager.getInstance().getSectionDefinitions("Symptoms"),
						getString(R.string.Section_Symptoms));

			}
		});
		findViewById(R.id.btn_treatments).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				displayDataDefinitionPicker(MHDataDefManager.getInstance().getSectionDefinitions("Treatments"),
						getString(R.string.Section_Treatments));
			}
		});
		findViewById(R.id.btn_events).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Events and Baby Info use generic select titles rather than their section names.
				displayDataDefinitionPicker(MHDataDefManager.getInstance().getSectionDefinitions("Events"),
										getString(R.string.select_event));

			}
		});
		findViewById(R.id.btn_baby_info).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				displayDataDefinitionPicker(MHDataDefManager.getInstance().getSectionDefinitions("Baby Info"),
						getString(R.string.select_item));
			}
		});
	}
}
