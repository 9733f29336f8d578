/*
 * Lets the user pick one option from a data definition's choices in a spinner, showing translated
 * labels while storing the choice id. refreshUI sets the translated field name and fills the
 * spinner from the definition's choices. populateData selects the option that matches a stored
 * record, and setUpListener saves on each selection. Spinner positions follow the order of
 * dataDef.getChoices(), which lets a position map back to a choice id.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.internationalization.MTInternationalizedString;
import org.renbenex.medtracker.internationalization.util.MTInternationalizedUtil;

public class MTDataEntrySingleSelectView extends MTDataEntryView {

    private TextView name;
    private Spinner valueSpinner;

    public MTDataEntrySingleSelectView(Context context) {
        super(context);
    }


    @Override
    public void setUpUIResources() {
        name = (TextView) findViewById(R.id.labelText);
        valueSpinner = (Spinner) findViewById(R.id.value_spinner);
    }


    @Override
    public void refreshUI() {
        String internationalizedName = MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(dataDef.getName()).getInternationalizedString();
        name.setText(internationalizedName);
        // The listener is removed before the adapter is replaced, so rebuilding the options does
        // not fire a save; setUpListener attaches it again.
        valueSpinner.setOnItemSelectedListener(null);
        List<MTInternationalizedString> options = getChoiceValuesArrayList(dataDef);
        List<String> internationalizedOptions = MTInternationalizedUtil.getInternationalizedStrings(options);
        // The adapter holds the translated labels in definition order, so spinner position i is
        // choice i.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(MTApp.getContext(), R.layout.data_entry_spinner_item, internationalizedOptions);
        adapter.setDropDownViewResource(R.layout.data_entry_spinner_dropdown_item);
        valueSpinner.setAdapter(adapter);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.input_dialog_item;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Builds one translated entry per choice, in the definition's order, so list index i matches
     * spinner position i.
     */
    private List<MTInternationalizedString> getChoiceValuesArrayList(MHDataDef item) {
        int size = item.getChoices().size();
        List<MTInternationalizedString> choiceValues = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String baseName = item.getChoices().get(i).getName();
            choiceValues.add(MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(baseName));
        }

        return choiceValues;
    }

    @Override
    public void populateData(MTHealthData data) {
        if (data != null) {
            // The choice list is rebuilt here rather than read from the adapter, which yields the
            // same order.
            int index = getIndexOfData(data);
            if (index >= 0) {
                // Passing false turns off the selection animation; a stored value with no matching
                // option leaves the current selection as it is.
                valueSpinner.setSelection(index, false);
            }
        }
    }

    /**
     * Returns the first position whose base name equals the stored string, or -1 when none matches
     * or the definition has no choices.
     */
    protected int getIndexOfData(MTHealthData data) {
        List<MTInternationalizedString> options = getChoiceValuesArrayList(dataDef);
        if (options.size() > 0) {
            for (int i = 0; i < options.size(); i++) {
                // Matches on the base (untranslated) name, which getValueAsStringValue gives for
                // the stored choice id.
                if (options.get(i).getBaseString().equals(data.getValueAsStringValue())) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public void setUpListener() {
        // Each selection, including one the spinner reports for its current item, saves the choice
        // at that position.
        valueSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the choice's id (as the data definitions store it), not the displayed
                // translation, so the stored value is the same whatever the language.
                String baseName = dataDef.getChoices().get(position).getId();
                saveData(baseName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
