/*
 * Base for activities that show a title bar above a content frame. onCreate sets the titled_window
 * layout, fills the title from getActivityTitleText and keeps the frame. Subclasses inflate into
 * that frame after super.onCreate.
 */
package org.renbenex.iamexpecting.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import org.renbenex.iamexpecting.R;

public abstract class TitledActivity extends BaseActivity{
		
	private ViewGroup contentFrame;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.titled_window);
		TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
		titleTextView.setText(getActivityTitleText());
		
		contentFrame = (ViewGroup)findViewById(R.id.contentFrame);
	}
	
	protected abstract CharSequence getActivityTitleText();
	
	// view accessors
	
	public  ViewGroup getContentFrame() {
		return contentFrame;
	}
	
	/**
	 * The inflated layout is attached to contentFrame, which is only set once onCreate has run.
	 */
	protected void inflateLayoutIntoContentFrame(int layoutId){
		LayoutInflater inflater = LayoutInflater.from(this);
		inflater.inflate(layoutId,getContentFrame());
	}

}
