/*
 * Date picker for data entry that formats the chosen date and can show an extra line of text next
 * to the date button. A date is shown as weekday, month, day and year. Today's date drops the
 * weekday and gets a "Today, " prefix, and a null calendar gives an empty string.
 * displayAdditionalDateInfo centers the date button in its parent when there is no extra text, and
 * stops centering it when the extra text view is shown.
 */
package org.renbenex.medtracker.view.dataentry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTDatePickerView;

public class MTDataEntryDatePickerView extends MTDatePickerView
{
    /**
     * Java runs field initializers after the superclass constructor, so these lookups expect the
     * layout to be inflated by then.
     */
    TextView mAdditionalTextView = ((TextView) findViewById(R.id.additional_date_info_display));
    Button mDate = ((Button) findViewById(R.id.btn_date));
    
    public MTDataEntryDatePickerView(Context context)
    {
        super(context);
    }

    public MTDataEntryDatePickerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public int getLayoutResourceId() {
    	return R.layout.data_entry_date_picker;
    }
    
    @SuppressLint("SimpleDateFormat")
	@Override
	public String getFormattedDate(Calendar c) {
    	String formattedDate;
		if (c == null){
			formattedDate = "";
		} else {
			boolean isToday = MTDateUtil.isToday(c);
			SimpleDateFormat format;
			// Today drops the weekday because the "Today, " prefix replaces it.
			if(isToday){
				format = MTViewUtil.getSimpleDateFormat("MMM d, yyyy");
			}else{
				format = MTViewUtil.getSimpleDateFormat("EEE MMM d, yyyy");
			}
			formattedDate = format.format(c.getTime());
			if(isToday){
				formattedDate = "Today, " + formattedDate;
			}
		}
		return formattedDate;
	}

	@Override
    protected void updateUI() {
        super.updateUI();
    }

    public void displayAdditionalDateInfo(String additionalDateInfo)
    {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDate.getLayoutParams();
        // Null or whitespace-only text counts as none.
        if (additionalDateInfo == null || additionalDateInfo.trim().isEmpty())
        {
        	mAdditionalTextView.setVisibility(View.GONE);
        	layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        	mDate.setLayoutParams(layoutParams);
        }
        else
        {
        	// A rule value of 0 removes CENTER_IN_PARENT; the params are set again so the change
        	// takes effect.
        	layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,0);
        	mDate.setLayoutParams(layoutParams);
        	
            mAdditionalTextView.setVisibility(View.VISIBLE);
            mAdditionalTextView.setText(additionalDateInfo);
        }
    }
}
