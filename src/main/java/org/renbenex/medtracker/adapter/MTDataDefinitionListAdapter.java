/*
 * Backs a list of input rows for one section's data definitions, sorted by name. Each definition
 * becomes either a checkbox row or a row whose spinner mirrors a single-choice dialog. Current
 * values are read from the shared dataMap, keyed by definition id. Every user change goes to the
 * OnUserInputDataChanged callback, and a non-null health data object it returns replaces the map
 * entry so later rebinds show the new value. getView picks the layout from the definition's view
 * type, the configure methods set state and listeners, and small helpers translate between choice
 * names, choice ids and positions.
 */
package org.renbenex.medtracker.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.hd.MTHealthData;

public class MTDataDefinitionListAdapter extends BaseAdapter {

    /**
     * Filled and sorted once in the constructor; getCount, getItem and getView all index into this
     * list, so positions are positions in name order.
     */
    private List<MHDataDef> definitions = null;
    private OnUserInputDataChanged dataChangedCallback;
    /**
     * Shared with the caller and written back to after each accepted change; rows treat a missing
     * entry, or one flagged deleted, as having no value.
     */
    private Map<String, MTHealthData> dataMap;
    private Context context;


    public MTDataDefinitionListAdapter(Context context, String sectionName, String appId, Map<String, MTHealthData> dataMap,
                                       OnUserInputDataChanged callback) {

        // Collections.sort below reorders whatever list this call returns in place.
        definitions = MHDataDefManager.getInstance().getSectionDefinitions(sectionName, appId);
        Collections.sort(definitions, new Comparator<MHDataDef>() {
            @Override
            public int compare(MHDataDef lhs, MHDataDef rhs) {
                // Plain String.compareTo, so ordering is case-sensitive: "Zinc" sorts before
                // "aspirin" because uppercase letters come first.
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        dataChangedCallback = callback;
        this.dataMap = dataMap;
        this.context = context;

    }


    @Override
    public int getViewTypeCount() {
        // Declared count of row layouts for view recycling; getView below handles only view types
        // 0 and 1.
        return 3;
    }

    @Override
    public int getCount() {
        return definitions.size();
    }

    @Override
    public Object getItem(int position) {
        return definitions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The definition's own view type is used as the recycling type, so a recycled convertView
        // always comes from a row of the same type.
        return (definitions.get(position).getViewType());
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final MHDataDef item = definitions.get(position);
        LayoutInflater li = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup customRowView;
        int inputType = item.getViewType();

        switch (inputType) {
            // checkbox row
            case 0:
                // A recycled row can be reused without inflating because getItemViewType
                // guarantees it has the same layout; the configure call still rebinds its state
                // and listeners for the current item.
                if (convertView == null) {
                    customRowView = (ViewGroup) li.inflate(R.layout.input_checkbox_item, null);
                } else {
                    customRowView = (ViewGroup) convertView;
                }
                configureCheckBox(customRowView, item);
                break;
            // single select dialog row
            case 1:
                if (convertView == null) {
                    customRowView = (ViewGroup) li.inflate(R.layout.input_dialog_item, null);
                } else {
                    customRowView = (ViewGroup) convertView;
                }
                configureSingleSelectDialogItem(customRowView, item);
                break;
            // Any view type other than 0 or 1 stops rendering with an exception.
            default: {
                throw new RuntimeException("Unrecognized input type requested");

            }
        }
        // Both row layouts are expected to contain a labelText view, so the label is set once
        // after the switch.
        TextView label = (TextView) customRowView.findViewById(R.id.labelText);
        label.setText(item.getName());
        return customRowView;
    }

    /**
     * Sets the checkbox from stored data and wires clicks so that a tap on the whole row behaves
     * like a tap on the box.
     */
    private void configureCheckBox(final ViewGroup customRowView, final MHDataDef item) {
        final CheckBox checkbox = (CheckBox) customRowView.findViewById(R.id.checkbox);
        MTHealthData currentItem = dataMap.get(item.getId());
        if (currentItem != null) {
            // Checked only when a stored value exists, is not deleted and reads as true; every
            // other case resets the box, which matters because recycled rows keep the previous
            // item's state.
            if (!currentItem.isDeleted() && currentItem.getValueAsBoolean()) {
                checkbox.setChecked(true);
            } else {
                checkbox.setChecked(false);
            }
        } else {
            checkbox.setChecked(false);
        }
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkbox = (CheckBox) v;
                // The value is sent as the text "true" or "false", built from the state the
                // checkbox has after the click toggled it.
                MTHealthData hd = dataChangedCallback.onUserInputDataChanged(item.getId(), checkbox.isChecked() + "");

                // A null result leaves dataMap unchanged, so a rebind shows the stored value again
                // rather than the clicked state.
                if (hd != null) {
                    dataMap.put(item.getId(), hd);
                }
            }
        });
        customRowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick toggles the checkbox and runs its listener, so row taps and box
                // taps take the same path.
                checkbox.performClick();
            }
        });

    }

    /**
     * Fills the row's spinner with the choice names, selects the stored value and makes a row tap
     * open the selection dialog.
     */
    private void configureSingleSelectDialogItem(final ViewGroup customRowView, final MHDataDef item) {
        final Spinner valueSpinner = (Spinner) customRowView.findViewById(R.id.value_spinner);

        List<String> option = getChoiceValuesArrayList(item);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(MTApp.getContext(), R.layout.data_entry_spinner_item, option);
        adapter.setDropDownViewResource(R.layout.data_entry_spinner_dropdown_item);
        valueSpinner.setAdapter(adapter);

        int index = 0;
        // Matches the stored string value against choice names; with no value, a deleted value or
        // no name match the spinner falls back to the first choice.
        if (dataMap.get(item.getId()) != null && !dataMap.get(item.getId()).isDeleted()) {
            index = getIndexOfData(dataMap.get(item.getId()).getValueAsStringValue(), item);
        }

        valueSpinner.setSelection(index);
        customRowView.setTag(item);
        customRowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built on each tap, so its checked item reflects dataMap at tap
                // time.
                AlertDialog dialog = getSingleSelectAlertDialog(item, customRowView);
                dialog.show();
            }
        });

    }


    /**
     * Builds a dialog listing the choice names with the stored choice checked; picking one reports
     * the choice id to the callback, updates dataMap and re-fills the row's spinner.
     */
    private AlertDialog getSingleSelectAlertDialog(final MHDataDef item, final ViewGroup vg) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(item.getName());
        // Throws when stored data exists but matches no choice id.
        int selectedIndex = getSelectedIndex(item);
        dialogBuilder.setSingleChoiceItems(getChoiceValuesArray(item), selectedIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses first, then handles the pick, so the dialog is gone even if
                        // the callback does more work.
                        dialog.dismiss();
                        // which is the position in getChoices(), the same order used to build the
                        // dialog items, so it indexes the matching choice. Example: choices A(a1),
                        // B(b1), C(c1) and a tap on C gives which 2 and sends "c1".
                        String valueId = item.getChoices().get(which).getId();

                        MTHealthData hd = dataChangedCallback.onUserInputDataChanged(item.getId(), valueId);

                        if (hd != null) {
                            dataMap.put(item.getId(), hd);
                        }
                        // The spinner is re-filled and re-selected directly because the adapter is
                        // not told the data changed.
                        final Spinner valueSpinner = (Spinner) vg.findViewById(R.id.value_spinner);
                        List<String> option = getChoiceValuesArrayList(item);
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(MTApp.getContext(), R.layout.data_entry_spinner_item, option);
                        adapter.setDropDownViewResource(R.layout.data_entry_spinner_dropdown_item);
                        valueSpinner.setAdapter(adapter);

                        int index = 0;
                        // For which 2 in the example, the name "C" is looked up and found at index
                        // 2; which 0 maps straight to index 0.
                        if (which != 0) {
                            String singleSelectValue = item.getChoices().get(which).getName();
                            index = getIndexOfData(singleSelectValue, item);
                        }
                        valueSpinner.setSelection(index);
                    }
                });

        // Cancel only closes the dialog; nothing is sent to the callback.
        dialogBuilder.setNegativeButton(MTApp.getContext().getString(R.string.General_Cancel) ,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });
        final AlertDialog dialog = dialogBuilder.create();
        return dialog;
    }

    /**
     * Returns the choice names in getChoices() order, which is the order both the spinner and the
     * dialog show.
     */
    private List<String> getChoiceValuesArrayList(MHDataDef item) {

        int size = item.getChoices().size();
        List<String> choiceValues = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            choiceValues.add(item.getChoices().get(i).getName());
        }
        return choiceValues;
    }

    /**
     * Returns the first position whose choice name equals value; equals on a null value is false,
     * so null falls through to 0.
     */
    private int getIndexOfData(String value, MHDataDef item) {
        List<String> options = getChoiceValuesArrayList(item);
        if (options.size() > 0) {
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).equals(value)) {
                    return i;
                }
            }
        }

        // No match and an empty choice list both give 0, the first choice.
        return 0;
    }

    /**
     * Finds the stored value's position by comparing choice ids with hd.getValue(); with no stored
     * data it returns 0. Unlike the spinner path, a stored deleted entry is still matched.
     */
    private int getSelectedIndex(MHDataDef item) {
        int i = 0;
        MTHealthData hd = dataMap.get(item.getId());
        if (hd != null) {
            for (MHDataDef.MHDataDefChoice choice : item.getChoices()) {
                // Example: choices a1, b1, c1 with stored value "b1" returns 1.
                if (choice.getId().equals(hd.getValue())) {
                    return i;
                }
                i++;
            }
            // Reached only when stored data exists and no choice id equals its value.
            throw new RuntimeException("Invalid value provided for value key : " + item.getId());

        }
        return 0;


    }

    /**
     * Array form of the choice names, as setSingleChoiceItems takes a CharSequence array.
     */
    private String[] getChoiceValuesArray(MHDataDef item) {

        int size = item.getChoices().size();
        String[] choiceValues = new String[size];
        for (int i = 0; i < size; i++) {
            choiceValues[i] = item.getChoices().get(i).getName();
        }
        return choiceValues;
    }

    /**
     * Implemented by the host; the returned health data, or null when nothing should be stored,
     * decides whether dataMap is updated.
     */
    public interface OnUserInputDataChanged {

        MTHealthData onUserInputDataChanged(String valueKey, String value);
    }


}
