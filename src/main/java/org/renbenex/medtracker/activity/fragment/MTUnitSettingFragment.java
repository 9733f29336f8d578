/*
 * Units settings screen: a list where each row names one measurement field and offers two or three
 * radio buttons for its unit. The field names come from a string array resource, and each is
 * wrapped in an MTUnitsData that supplies the field name and its unit options. Each row reads the
 * saved unit for its field to preset a button. It then writes any newly checked option back
 * through MTPreferenceUtil.
 */
package org.renbenex.medtracker.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.hd.MTUnitsData;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

public class MTUnitSettingFragment extends MTFragment {

    /**
     * Starts as an empty list and is replaced with the resource array when that array has entries.
     */
    List<String> mUnitsList = new ArrayList<String>();
    private ListView mUnitListView;

    @Override
    public int getLayoutResourceId() {
        return R.layout.settings_units;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The resource array is read twice here. When it is empty, no adapter is set and the list
        // view stays blank.
        if (getUnitList().size() != 0) {
            mUnitsList = getUnitList();

            if (mUnitsList != null && mUnitsList.size() != 0) {

                final List<MTUnitsData> mUnitItemList = createUnitItemList(mUnitsList);
                mUnitListView = (ListView) findViewById(R.id.lv_setting_units);
                MTUnitsDataAdapter adapter = new MTUnitsDataAdapter(getActivity(), R.layout.list_item_units, 0, mUnitItemList);
                mUnitListView.setAdapter(adapter);
            }


        }

    }

    /**
     * Creates one item per field name in resource order, so row positions follow the array.
     */
    private List<MTUnitsData> createUnitItemList(List<String> mUnitsList) {
        List<MTUnitsData> unitItems = new ArrayList<MTUnitsData>();

        for (String unitName : mUnitsList) {
            MTUnitsData unitItem = new MTUnitsData(unitName);
            unitItems.add(unitItem);
        }

        return unitItems;
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the array, so entries cannot be added or
     * removed through it.
     */
    public List<String> getUnitList() {
        String[] mUnitList = MTApp.getContext().getResources().getStringArray(R.array.unit_in_setting_list);
        return Arrays.asList(mUnitList);
    }

    /**
     * Adapter that builds one row per MTUnitsData. It keeps its own reference to the item list and
     * answers count, item and position from that list.
     */
    protected class MTUnitsDataAdapter extends ArrayAdapter<MTUnitsData> {
        private LayoutInflater inflater;
        private List<MTUnitsData> mUnitItems;

        public MTUnitsDataAdapter(Context context, int resource, int textViewResourceId, List<MTUnitsData> objects) {
            super(context, resource, textViewResourceId, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mUnitItems = objects;
        }

        @Override
        public int getCount() {
            return mUnitItems.size();
        }

        /**
         * Returns null only for a null or empty list. An empty list gives getCount 0, so getView
         * never asks for an item in that case.
         */
        public MTUnitsData getItem(int position) {

            return mUnitItems != null && mUnitItems.size() != 0 ? mUnitItems.get(position) : null;
        }

        /**
         * Returns -1 when the item is not in the list, using the item's equals for comparison.
         */
        @Override
        public int getPosition(MTUnitsData item) {
            return mUnitItems.indexOf(item);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0L;
        }

        /**
         * A new row is inflated on every call and convertView is ignored, which is why the
         * view-holder lint warning is suppressed. Each row therefore gets fresh listeners bound to
         * its own field.
         */
        @SuppressLint("ViewHolder")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;

            MTUnitsData unitData = getItem(position);

            final List<String> unitOptions = unitData.getUnitOption();
            final String fieldName = unitData.getFieldName();
            String currentUnit = MTPreferenceUtil.getUnits(fieldName);

            view = inflater.inflate(R.layout.list_item_units, parent, false);

            TextView unitItemName = (TextView) view.findViewById(R.id.unit_item_name);

            final RadioGroup mUnitGroup = (RadioGroup) view.findViewById(R.id.unit_item_radio_group);

            final RadioButton option1Button = (RadioButton) view.findViewById(R.id.unit_item_option1);
            final RadioButton option2Button = (RadioButton) view.findViewById(R.id.unit_item_option2);
            final RadioButton option3Button = (RadioButton) view.findViewById(R.id.unit_item_option3);

            // The blood glucose field, matched ignoring case, uses a fixed section label instead
            // of the internationalized field name.
            if (fieldName.equalsIgnoreCase("Blood glucose")) {
                unitItemName.setText(MTValues.getString(R.string.Section_Blood_Sugar));
            } else {
                unitItemName.setText(MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(fieldName).getInternationalizedString());
            }


            // With three or more options, the three buttons show the first three options, and any
            // further options get no button.
            if (unitOptions.size() > 2) {
                option2Button.setVisibility(View.VISIBLE);
                option1Button.setText(MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(unitOptions.get(0)).getInternationalizedString());
                option2Button.setText(MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(unitOptions.get(1)).getInternationalizedString());
                option3Button.setText(MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(unitOptions.get(2)).getInternationalizedString());

                // After each change, the option of whichever button is now checked is saved for
                // this field.
                mUnitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (option1Button.isChecked()) {
                            MTPreferenceUtil.setUnits(fieldName, unitOptions.get(0));
                        }
                        if (option2Button.isChecked()) {
                            MTPreferenceUtil.setUnits(fieldName, unitOptions.get(1));
                        }
                        if (option3Button.isChecked()) {
                            MTPreferenceUtil.setUnits(fieldName, unitOptions.get(2));
                        }
                    }
                });

            } else {
                // With two options the middle button is hidden and the first and third buttons
                // carry options 0 and 1, so option3Button stands for index 1 here.
                option2Button.setVisibility(View.GONE);
                option1Button.setText(MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(unitOptions.get(0)).getInternationalizedString());
                option3Button.setText(MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(unitOptions.get(1)).getInternationalizedString());

                mUnitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (option1Button.isChecked()) {
                            MTPreferenceUtil.setUnits(fieldName, unitOptions.get(0));
                        }
                        if (option3Button.isChecked()) {
                            MTPreferenceUtil.setUnits(fieldName, unitOptions.get(1));
                        }
                    }
                });
            }

            // Presets the button for the saved unit, matched ignoring case; if nothing matches, no
            // button is checked. Because the change listener is already attached, setChecked fires
            // it and writes the unit back. Example: options [A, B] with saved unit b give i = 1,
            // which in the two-option layout checks option3Button, and the listener then saves B
            // for this field.
            for (int i = 0; i < unitOptions.size(); i++) {

                if (currentUnit.equalsIgnoreCase(unitOptions.get(i))) {

                    if (unitOptions.size() > 2) {
                        if (i == 0) option1Button.setChecked(true);
                        if (i == 1) option2Button.setChecked(true);
                        if (i == 2) option3Button.setChecked(true);
                    } else {
                        if (i == 0) option1Button.setChecked(true);
                        if (i == 1) option3Button.setChecked(true);
                    }
                }
            }
            return view;
        }
    }

}
