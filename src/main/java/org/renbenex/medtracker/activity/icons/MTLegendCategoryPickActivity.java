/*
 * Lets the user choose which data definition a legend icon slot shows, first by picking a section,
 * then an item within it. The sections come from the data-def manager for mAppKey, which the
 * parent's onCreate reads from the intent before this class's setup runs. Clicking a section hands
 * that section's definitions to the inherited displayDataDefinitionPicker. The picker hides keys
 * already on any of the nine slots, as reported by getLegendIconKeys, and stores the choice
 * through onLegendIconSelected.
 */
package org.renbenex.medtracker.activity.icons;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class MTLegendCategoryPickActivity extends MTLegendSelectionActivity {

	@Override
	public int getLayoutResourceId() {
		return R.layout.edit_legend_categories;
	}

	@Override
	public List<String> getLegendIconKeys() {
		// Collects the field names assigned to slots 0 through 8, so that the picker can hide
		// items another icon already uses.
		List<String> currentLegendItems=  new ArrayList<String>();
        for (int i = 0; i < 9; i++) {
        	currentLegendItems.add(MTPreferenceUtil.getCalendarIconProperty(i));
        }
        return currentLegendItems;
	}

	@Override
	public void onLegendIconSelected(int iconNumber, String dataDefinitionKey) {
		// Persists the chosen definition id as the slot's preference, which MTLegendActivity reads
		// back when it redraws its rows.
		MTPreferenceUtil.setCalendarIconProperty(iconNumber, dataDefinitionKey);
		
	}	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets the layout and reads mAppKey, and both are needed before the
        // findViewById call and the section lookup below.
        super.onCreate(savedInstanceState);
        
        //sections tied to this application
        final List<String> sections = MHDataDefManager.getInstance().getSectionsByAppKey(mAppKey);
        
        //create internationalized names of sections
        String[] i18nSections = new String[sections.size()];
        
        // i18nSections stays index-aligned with sections, so a clicked position maps back to the
        // raw section key.
        for(int i = 0; i< sections.size(); i++) {
        	i18nSections[i]  = MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(sections.get(i)).getInternationalizedString();
        }
        ListView sectionsListView = (ListView) findViewById(R.id.lv_icon_sections);
      //use a list adapter that displays the section names
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, i18nSections);
        sectionsListView.setAdapter(adapter);
        
        //when clicking on them, display a list of elements in that section
        sectionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The raw key drives the definition lookup, while its localized name becomes the
				// dialog title.
				String section = sections.get(position);
				String title = (MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(section).getInternationalizedString());
				displayDataDefinitionPicker( MHDataDefManager.getInstance().getSectionDefinitions(section, mAppKey),title );		
			}
        });
    }
}
