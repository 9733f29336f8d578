/*
 * Extends the horizontal list view from the library so that one optional listener is called each
 * time the view finishes a measure pass. Other code can then react once the list's size is known.
 */
package org.renbenex.medtracker.view.horizontallistview.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.widget.HListView;

public class MTHlistView extends HListView {

	/**
	 * This is null until setOnMeasureListener is called, and a later call replaces the earlier
	 * listener.
	 */
	private OnMeasureListener mListener;
	
	public MTHlistView(Context context) {
		super(context);
	}
	
	public MTHlistView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MTHlistView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@SuppressLint("WrongCall")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// This runs after super.onMeasure, so the measured size is already set when the listener
		// is called.
		if (mListener != null) {
			mListener.onMeasure();
		}
	}
	
	public void setOnMeasureListener(OnMeasureListener listener) {
		mListener = listener;
	}
	
	public interface OnMeasureListener {
		public void onMeasure();
	}
}
