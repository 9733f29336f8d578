/*
 * Base for a date stepper: a date button sits between decrement and increment buttons. The date is
 * kept at local midnight, and tapping the date button resets it to today. Subclasses set the step
 * in decrementDate and incrementDate and the button text in getFormattedDate. Any change that goes
 * through notifyListener refreshes the button and then informs the registered listener.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.Calendar;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public abstract class MTTimePickerView extends MTRelativeLayout {
	
	private Button mDateBtn;
	private View mDecrementBtn;
	private View mIncrementBtn;
	
	protected Calendar date;
	protected MTTimePickerListener listener;
	
	public MTTimePickerView(Context context) {
		super(context);
		init();
	}
	
	public MTTimePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		date = MTDateUtil.getTodayMidnightInLocal();
		
		mDecrementBtn = this.findViewById(R.id.btn_decrement_date);
		mIncrementBtn = this.findViewById(R.id.btn_increment_date);
		
		mDateBtn = (Button) this.findViewById(R.id.btn_date);
		
		mDateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setToday();
			}
		});
		
		mDecrementBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				decrementDate();
			}
		});
		
		mIncrementBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				incrementDate();
			}
		});
		
		// This runs inside the superclass constructor, so an overriding getFormattedDate sees its
		// subclass's own fields still unset.
		updateUI();

	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	private void updateUI(){
		mDateBtn.setText(getFormattedDate(date));
	}

	private void setToday(){
		date = MTDateUtil.getTodayMidnightInLocal();
		notifyListener();
	}
	
	protected abstract void decrementDate();
	protected abstract void incrementDate();
	
	public Calendar getDate(){
		// The stored Calendar itself is returned, so changing it from outside alters the picker's
		// date without updating the button or the listener.
		return date;
	}
	
	public void setDate(Calendar date) {
		// A null date keeps the current value but still refreshes the text and notifies the
		// listener.
		if(date!=null)
			this.date = MTDateUtil.getLocalMidnight(date);
		
		notifyListener();
	}
	
	protected void notifyListener(){
		// The text is refreshed before the listener runs, so the button already shows the new date
		// when the listener is called.
		updateUI();
		if(listener!=null)
			listener.onDateChanged(date);
	}
	
	public void setListener(MTTimePickerListener listener){
		this.listener = listener;
	}
	
	public static interface MTTimePickerListener{
		public void onDateChanged(Calendar date);
	}
	
	public String getFormattedDate(Calendar date) {
		return "Override Me - finish giving me Default Behavior";
	}
}
