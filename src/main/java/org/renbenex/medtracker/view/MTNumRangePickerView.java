/*
 * Base for a picker that steps an integer between a minimum and a maximum with two buttons.
 * Subclasses call init with the two button ids and the range, and render the value in updateUI,
 * which runs at the end of init and after every press, before the optional listener hears the new
 * value.
 */
package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

public abstract class MTNumRangePickerView extends MTRelativeLayout {
	public MTNumRangePickerView(Context c, AttributeSet attrs) {
		super(c, attrs);
	}
	
	public MTNumRangePickerView(Context c) {
		super(c);
	}

	private View mDecrementBtn;
	private View mIncrementBtn;

	private int currentValue;
	private int max;
	private int min;
	
	private MTNumRangePickerListener listener;

	/**
	 * Must be called before the buttons do anything; defaultValue is stored as given, without
	 * being checked against min and max.
	 */
	public void init(int mLeftBtnRes,int mRightBtnRes, int min, int max, int defaultValue) {
		mDecrementBtn = findViewById(mLeftBtnRes);
		mIncrementBtn = findViewById(mRightBtnRes);
		currentValue = defaultValue;
		this.min = min;
		this.max = max;
		
		mDecrementBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				decrement();
			}
		});
		
		mIncrementBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				increment();
			}
		});
		
		updateUI();
	}

	public abstract void updateUI();

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public void increment() {
		// At the bound the value stays put, yet the listener is still notified: with max 3 and
		// value 3, a press reports 3 again.
		if (currentValue < max)
			currentValue++;
		notifyListener();
	}

	private void decrement() {
		if (currentValue > min)
			currentValue--;
		notifyListener();
	}

	public int getCurrentValue() {
		return currentValue;
	}
	
	
	private void notifyListener(){
		updateUI();
		if (listener != null) listener.onNumChanged(currentValue);
	}
	
	public void setListener(MTNumRangePickerListener listener){
		this.listener = listener;
	}
	
	
	public interface MTNumRangePickerListener{
		public void onNumChanged(int newValue);
	}
}
