/*
 * Data entry row for a yes/no health field, made of a label showing the field's localized name and
 * a checkable text view. Tapping anywhere on the row toggles the check and saves the new value
 * through saveData. populateData sets the check from stored data, while refreshUI resets it to
 * unchecked.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;

public class MTDataEntryBooleanView extends MTDataEntryView {

	private CheckedTextView check;
	private TextView name;

	public MTDataEntryBooleanView(Context context) {
		super(context);
	}

	@Override
	public void setUpUIResources() {
		// The check and name fields are null until this runs, and refreshUI, populateData and the
		// row listener all rely on them.
		name = (TextView) findViewById(R.id.labelText);
		check = (CheckedTextView) findViewById(R.id.checkbox);
		
	}

	@Override
	public void refreshUI() {
		
		String internationalizedName = MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(dataDef.getName()).getInternationalizedString();
		
		name.setText(internationalizedName);
		check.setChecked(false);
	}

	@Override
	public void setUpListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggle: unchecked becomes true and checked becomes false, so the saved value
				// matches what is shown.
				boolean newChecked = false;
				boolean currentlyChecked = check.isChecked();
				if(!currentlyChecked){
					newChecked = true;
				}
				check.setChecked(newChecked);
				saveData(newChecked);
			}
		};
		this.setOnClickListener(listener);
	}

	@Override
	public void populateData(MTHealthData data) {
		// Null data leaves the check unchanged.
		if(data!=null){
			boolean checked = data.getValueAsBoolean();
			if(checked){
				check.setChecked(true);
			}else{
				check.setChecked(false);
			}
		}
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.input_checkbox_item;
	}

	@Override
	public void onClick(View v) {
		if(check!=null){
			if(check.isChecked()){
				check.setChecked(false);
			}else{
				check.setChecked(true);
			}
		}
	}

}
