package org.renbenex.iamexpecting.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.renbenex.iamexpecting.R;

/**
 * This Activity is intended as a convenience class for form
 * activities with done and cancel buttons.
 * getSubClassLayoutRegion returns the ViewGroup into which child
 * classes put their own layout. This is because setContentView
 * is already called by the super classes in onCreate.
 */
public abstract class TitledFormActivity extends TitledActivity{
	
	private ViewGroup formContentContainer = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come after super.onCreate, which sets the window layout that holds contentFrame.
		inflateLayoutIntoContentFrame(R.layout.anchored_buttonbar_form);
		
		Button doneButton = (Button)findViewById(R.id.doneButton);
		Button cancelButton = (Button)findViewById(R.id.cancelButton);
		
		doneButton.setOnClickListener(new  android.view.View.OnClickListener() {
			public void onClick(View v) {
				TitledFormActivity.this.onDone();
			}
		});
		
		cancelButton.setOnClickListener(new  android.view.View.OnClickListener() {
			public void onClick(View v) {
				TitledFormActivity.this.onCancel();
			}
		});
		
		// This view comes from the inflated form layout, so it stays null until onCreate has run.
		formContentContainer = (ViewGroup)findViewById(R.id.formContentView);
	}
	
	protected abstract void onDone();
	
	/**
	 * By default cancel only closes the activity. Subclasses override it to do more.
	 */
	protected void onCancel(){
		finish();
	}
	
	protected  ViewGroup getFormContentContainer(){
		return formContentContainer;
	}
	
	protected ViewGroup getSubClassLayoutRegion(){
		// Looked up on every call rather than cached.
		return (ViewGroup)findViewById(R.id.subClassLayoutRegion);
	}
}
