/*
 * Shows the choices of a data definition as a horizontal list of icon-and-name rows and records
 * the row the user taps. setUpUIResources must run first to find the HListView. refreshUI then
 * reads the choices and attaches a fresh adapter, and populateData depends on both. populateData
 * finds the stored choice by name, marks its position selected and scrolls to it. A tap sets the
 * same shared userSelectedPosition, repaints the row backgrounds and saves the choice's id. The
 * adapter reads choices and userSelectedPosition on every getView to build and highlight rows.
 */
package org.renbenex.medtracker.view.dataentry;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsErrorEvent;

public class MTDataEntryHorizontalPickerView extends MTDataEntryView {

    // ////////////////////////////////////////////////////////
    //
    // View
    //
    // ////////////////////////////////////////////////////////
    private HListView hListView;
    /**
     * Replaced by a new instance on every refreshUI call, so rows are always built from the latest
     * choices list.
     */
    private MTHorizontalPickerAdapter adapter;
    // ////////////////////////////////////////////////////////
    //
    // for List of Choices' name/icon
    //
    // ////////////////////////////////////////////////////////
    private List<MHDataDef.MHDataDefChoice> choices;

    public MTDataEntryHorizontalPickerView(Context context) {
        super(context);
    }

    @Override
    public void setUpUIResources() {
        hListView = (HListView) findViewById(R.id.hDataEntryListView);
    }

    @Override
    public void refreshUI() {
        // The adapter counts and names rows from this list, so it must be assigned before the
        // adapter is attached.
        choices = dataDef.getChoices();
        adapter = new MTHorizontalPickerAdapter();
        hListView.setAdapter(adapter);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.data_entry_horizontal_picker;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void populateData(MTHealthData healthData) {
        // Counts rows until a name matches, so a miss leaves it equal to choices.size(). Example:
        // with choices A, B, C, a stored "B" gives 1 and a stored "D" gives 3, which sends the
        // error event.
        int matched_index = 0;
        if (healthData != null) {
            String selectedChoice = healthData.getValueAsStringValue();
            for (MHDataDef.MHDataDefChoice choice : choices) {
                if (choice.getName().equals(selectedChoice)) {
                    break;
                }
                matched_index++;
            }
            // GA
            if (matched_index >= choices.size()) {
                List<Object> eventData = new ArrayList<Object>();
                eventData.add(new GoogleAnalyticsErrorEvent("MTDataEntryHorizontalPickerView", "Unable to find user previous selection at "
                        + dataDef.getName() + " " + selectedChoice));
                MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_ERROR_HORIZONTAL_PICKER_VIEW, eventData);
                // Returning here leaves the previous selection and scroll position unchanged.
                return;
            }
            // End GA
        }
        // When healthData is null no search runs, so index 0 is marked selected and scrolled to.
        userSelectedPosition = matched_index;
        adapter.notifyDataSetChanged();
        hListView.smoothScrollToPosition(matched_index);
    }

    /**
     * -1 matches no row, so nothing is highlighted until populateData or a tap sets a position.
     */
    private int userSelectedPosition = -1;

    /**
     * Caches a row's icon and name views as the row's tag, so findViewById runs only when a row is
     * first inflated.
     */
    static class ViewHolder {

        ImageView icon;
        TextView name;
    }

    @Override
    public void setUpListener() {
        hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                userSelectedPosition = position;
                // Only visible children are cleared here; rows off screen get the right background
                // from getView when they are next bound.
                for (int i = 0; i < adapterView.getChildCount(); i++) {
                    adapterView.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                }
                view.setBackgroundColor(getResources().getColor(R.color.data_entry_horizontal_listview_selected));
                // The adapter position indexes choices directly because each row is built from
                // choices.get(position).
                saveData(choices.get(position).getId());
            }
        });
    }

    // ////////////////////////////////////////////////////////
    //
    // adapter Stuff
    //
    // ////////////////////////////////////////////////////////

    class MTHorizontalPickerAdapter extends BaseAdapter {

        LayoutInflater mInflater;

        public MTHorizontalPickerAdapter() {
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return choices.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object or id is exposed; rows are resolved by position into choices instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Builds a drawable name from the lowercased data def name and choice name, e.g. field
         * "Mood" and choice "Happy" give "icn_mood_happy". getIdentifier returns 0 when no such
         * drawable exists.
         */
        private int getIconBaseOnName(String choiceName){
            String packageName = MTApp.getInstance().getPackageName();
            String fieldName = dataDef.getName();
            String imageName = "icn_"+fieldName.toLowerCase()+"_"+choiceName.toLowerCase();
            return MTApp.getInstance().getResources().
                    getIdentifier("drawable/"+imageName, "drawable", packageName);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            String choiceName = choices.get(position).getName();
            // The icon is looked up by name each time a row is bound, recycled or not.
            int iconSource = getIconBaseOnName(choiceName);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.data_entry_horizontal_picker_item, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.horizontal_picker_item_icon);
                holder.name = (TextView) convertView.findViewById(R.id.horizontal_picker_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.icon.setImageResource(iconSource);
            holder.name.setText(choiceName);
            // customize selected views
            if (position == userSelectedPosition) {
                convertView.setBackgroundColor(getResources().getColor(R.color.data_entry_horizontal_listview_selected));
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }

            return convertView;
        }
    }
}
