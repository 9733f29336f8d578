/*
 * Shows one row per WeightGain entry with its week, the recorded gain and the expected range, and
 * marks a gain outside that range in red. Items come straight from the list given to the
 * constructor, which is also handed to ArrayAdapter. getView recycles rows through a ViewHolder
 * kept in each row's tag. The range bounds are rounded to whole numbers and the gain to one
 * decimal before they are compared and shown.
 */
package org.renbenex.iamexpecting.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.model.WeightGain;

/**
 * A class that is used for adapting dynamic content in the ListView on the
 * Weight Gain page.
 */
public class WeightGainListAdapter extends ArrayAdapter<WeightGain> {
    /**
     * Reassigned on every getView call; it only carries the current row's holder within that call.
     */
    private ViewHolder holder;
    private LayoutInflater mInflater;
    private List<WeightGain> mObjects;

    static class ViewHolder {
        TextView tvWeek;
        TextView tvWeightGain;
        TextView tvRange;
    }

    public WeightGainListAdapter(Context context, int resource, int textViewResourceId, ArrayList<WeightGain> objects) {
        super(context, resource, textViewResourceId, objects);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getCount, getItem and getPosition read this reference directly.
        mObjects = objects;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public WeightGain getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public int getPosition(WeightGain item) {
        return mObjects.indexOf(item);
    }

    @Override
    public long getItemId(int position) {
        // The week number serves as the row id.
        return mObjects.get(position).week;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.weight_gain_list_item, parent, false);
            holder = new ViewHolder();
            holder.tvWeek = (TextView)convertView.findViewById(R.id.tv_my_week);
            holder.tvWeightGain= (TextView)convertView.findViewById(R.id.tv_my_gain);
            holder.tvRange= (TextView)convertView.findViewById(R.id.tv_normal_range);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Alternating rows: odd positions get a faint dark tint (alpha 10 black) and even ones a
        // semi-transparent white (alpha 100).
        if (position % 2 == 1)
            convertView.setBackgroundColor(Color.argb(10, 0, 0, 0));
        else
            convertView.setBackgroundColor(Color.argb(100, 255, 255, 255));

        WeightGain wg = getItem(position);
        
        // Round number.
        DecimalFormatSymbols weightGainSymbols = new DecimalFormatSymbols(new Locale("en", "en"));
        // Explicit symbols with '.' as the decimal separator make the format and parse below agree
        // with each other, independent of the device locale.
        weightGainSymbols.setDecimalSeparator('.');

        // '#' rounds to a whole number and '#.#' to one decimal, using DecimalFormat's default
        // half-even rounding: 12.5 becomes 12, 13.5 becomes 14, and 12.34 becomes 12.3.
        DecimalFormat weightGainDecFormat = new DecimalFormat("#", weightGainSymbols);
        DecimalFormat weightGainDecFormat2 = new DecimalFormat("#.#", weightGainSymbols);
        
        // A row whose item is null keeps whatever text the recycled view last showed.
        if(wg != null){
            int rangeMin = 0;
            try {
                // Formatting then parsing yields the rounded value as a number; if parsing fails,
                // the bound is truncated instead.
                rangeMin = weightGainDecFormat.parse(weightGainDecFormat.format(wg.rangeMin)).intValue();
            } catch (ParseException e2) {
                rangeMin = (int)wg.rangeMin;
                e2.printStackTrace();
            }
    
            int rangeMax = 0;
            try {
                rangeMax = weightGainDecFormat.parse(weightGainDecFormat.format(wg.rangeMax)).intValue();
            } catch (ParseException e2) {
                rangeMax = (int)wg.rangeMax;
                e2.printStackTrace();
            }
    
            double weightGain;
            try {
                weightGain = weightGainDecFormat2.parse(weightGainDecFormat2.format(wg.weightGain)).doubleValue();
            } catch (ParseException e1) {
                // This fallback drops the fraction, unlike the one-decimal rounding on success.
                weightGain = (int)wg.weightGain;
                e1.printStackTrace();
            }
    
            holder.tvWeek.setText(""+wg.week);
    
            // A zero gain shows blank, a gain within the rounded bounds (both inclusive) shows
            // plain, and one outside them shows red through an HTML font tag. For a range of 11 to
            // 16, 16.0 is plain and 16.2 is red. The double prints with a decimal, so a gain of 12
            // appears as 12.0.
            if(weightGain == 0){
                holder.tvWeightGain.setText("");
            } else if(weightGain >= rangeMin && weightGain <= rangeMax){
                holder.tvWeightGain.setText(""+weightGain);
            } else if(weightGain < rangeMin || weightGain > rangeMax){
                String text = "<font color='red'>"+weightGain+"</font>";
                holder.tvWeightGain.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
            }else {
                holder.tvWeightGain.setText("");
            }
    
            // Shown as whole numbers, for example 11 - 16.
            holder.tvRange.setText(rangeMin+" - "+rangeMax);
        }

        return convertView;
    }

}
