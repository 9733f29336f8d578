/*
 * Abstract base for legend pick screens: it reads the target icon slot and the app key from the
 * intent extras, or from saved state, and offers displayDataDefinitionPicker to subclasses. The
 * picker drops definitions whose keys the subclass reports as already assigned, sorts the
 * remaining display names and shows them in a single-select dialog. Choosing a name calls
 * onLegendIconSelected with the slot and the definition id, then closes the screen. Subclasses
 * supply the layout, the assigned keys and the save step, and the slot number is carried across
 * recreation in the instance-state bundle.
 */
package org.renbenex.medtracker.activity.icons;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.datadef.MTAlertDialogListViewItem;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTHealthDataUtil;
import org.renbenex.medtracker.util.MTViewUtil;

public abstract class MTLegendSelectionActivity extends MTBaseActivity {
	public abstract List<String> getLegendIconKeys();
	public abstract int getLayoutResourceId();
	
    /**
     * Display name last picked in the dialog; it is reset before each dialog opens.
     */
    private String selectedItem = null;
    private int iconNumber = -1;

    protected String mAppKey = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set here so that subclasses can call findViewById after
        // super.onCreate returns.
        setContentView(getLayoutResourceId());
        setTitle(getString(R.string.Calendar_Legend));
        MTDebug.log("onCreate ");
        Bundle b = getIntent().getExtras();
        if (b == null) {
        	// When the screen is launched without extras, it falls back to the saved-instance
        	// bundle for the same keys.
        	b = savedInstanceState;
        	if(b == null)
        		MTDebug.log("BOTH BUNDLES ARE NULL");
        	else readBundledData(b, savedInstanceState);
        } else {
        	readBundledData(b, savedInstanceState);
        }
        if (iconNumber < 0) {

        } else {
        }
    }
    /**
     * Parses "icon_number" as an int, so a missing or non-numeric value makes Integer.valueOf
     * throw.
     */
    private void readBundledData(Bundle primaryBundle, Bundle backupBundle) {
        String iconTag = primaryBundle.getString("icon_number");
        iconNumber = Integer.valueOf(iconTag);
        mAppKey = primaryBundle.getString("app_key");
        
	}
	/**
	 * Returns the definitions whose field names are not in selectedDefKeys; with definitions A, B
	 * and C and assigned keys [B, X], it yields A and C, and X is skipped by the containsKey
	 * check.
	 */
	private List<MHDataDef> getUnselectedDefinitions(List<MHDataDef> dataDefList, List<String> selectedDefKeys) {
    	//turn dataDefList into a map of fieldName-MHDataDef pairs
        Map<String, MHDataDef> dataDefMap = MTHealthDataUtil.getDataDefMap(dataDefList);
        
        //remove all keys in the selectedDefKeys
        for(String key : selectedDefKeys) {
        	if(dataDefMap.containsKey(key)) {
        		dataDefMap.remove(key);
        	}
        }
        return MTHealthDataUtil.getDataDefList(dataDefMap);
	}
   
    private String[] getDataDefinitionDisplayNames(List<MHDataDef> dataDefList) {
        List<String> dataDefNames = new ArrayList<String>();
        for (MHDataDef dd : dataDefList) {
            dataDefNames.add(dd.getName());
        }
        // Names are sorted so the dialog lists them alphabetically; the display-name map built
        // from the same list resolves a picked name back to its definition.
        Collections.sort(dataDefNames);
        return dataDefNames.toArray(new String[dataDefNames.size()]);

    }
    public abstract void onLegendIconSelected(int iconNumber, String dataDefinitionKey);
    protected void displayDataDefinitionPicker(List<MHDataDef> dataDefList, String title ) {
    	List<MHDataDef> unselectedSymptoms = getUnselectedDefinitions(dataDefList, getLegendIconKeys());
		String[] properties = getDataDefinitionDisplayNames(unselectedSymptoms);
		final Map<String, MHDataDef> dataDefMap = MTHealthDataUtil.getDataDefMapWithDisplayNameAsKey( unselectedSymptoms);
		// When the section is empty, or every item in it is already on an icon, a toast explains
		// this and no dialog opens.
		if( (dataDefList == null) || (dataDefList.size() == 0) || (properties.length == 0) ){
    		Toast.makeText(getApplicationContext(), getString(R.string.Android_Category_All_the_items_in_this_category_have_been_assigned_to_other_icons), Toast.LENGTH_LONG).show();
    		return;
    	}
		selectedItem = null;
		// One dialog row is built for each remaining display name, in sorted order.
		MTAlertDialogListViewItem items[] = new MTAlertDialogListViewItem[properties.length];
		for(int i = 0;i<properties.length;i++){
			items[i] = new MTAlertDialogListViewItem(properties[i], true);
		}
		final AlertDialog sectionSelectionDialog = MTViewUtil.getSingleSelectAlertDialog(  this, title, 
				items, -1 , new MTViewUtil.MTSingleSelectAlertDialogListener(){

					public void onItemSelected( int position, MTInternationalizedString value ) {
						// The picked row's base string is the display name, which is then used as
						// the key into dataDefMap to find the definition id.
						selectedItem = value.getBaseString();

						// A blank selection shows a toast and leaves the screen open, so nothing
						// is saved.
						if( (selectedItem != null) && (selectedItem.trim().length() > 0)){
							Toast.makeText(getApplicationContext(), getString(R.string.Android_Category_Icon_saved_as) + " " + selectedItem, Toast.LENGTH_SHORT).show();
							onLegendIconSelected(iconNumber, dataDefMap.get(selectedItem).getId() );
							// The screen closes only after the choice has been saved.
							finish();
						}else{
							Toast.makeText(getApplicationContext(), getString(R.string.Android_Category_No_item_was_selected), Toast.LENGTH_SHORT).show();
						}
					}
		});

		MTNavigation.queueDialogForPrompting( sectionSelectionDialog );
	}
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	// The slot is stored as a string, in the same form that readBundledData and
    	// onRestoreInstanceState parse.
    	outState.putString("icon_number", iconNumber+"");
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      // Restores the slot number when the activity is recreated, parsing it just as onCreate does.
      String iconTag = savedInstanceState.getString("icon_number");
      iconNumber = Integer.valueOf(iconTag);
    }
}
