package org.renbenex.medtracker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;

/*
 * A Spinner that shows a single text entry, so the text gets the Spinner's
 * down arrow.
 * 
 * The text alignment is read from the "textSpinnerAlignment" attribute of the
 * MTSTextSpinner styleable ("left", otherwise centered).
 */
public class MTTextSpinner extends Spinner{

	String mAlignment;
	
	public MTTextSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MTSTextSpinner);
		// A missing value becomes "center". Any value other than "left" gives the centered layout.
		mAlignment = a.getString(R.styleable.MTSTextSpinner_textSpinnerAlignment);
		if(mAlignment==null)
			mAlignment = "center";
		a.recycle();
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The grey tint is applied on attach and again after setAdapter in setText.
		this.getBackground().setColorFilter(MTValues.getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
	}
	
	/**
	 * Replaces the adapter with a one-item list, so the spinner only offers this text.
	 */
	public void setText(String text){
		ArrayAdapter<String> adapter;
		String[] option = {text};

		if(mAlignment!=null && mAlignment.equals("left"))
			adapter = new ArrayAdapter<String>(MTApp.getContext(), R.layout.data_entry_spinner_item_left_alignment, option);
		else
			adapter = new ArrayAdapter<String>(MTApp.getContext(), R.layout.data_entry_spinner_item, option);
		
		setAdapter(adapter);
		this.getBackground().setColorFilter(MTValues.getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
	}
}
