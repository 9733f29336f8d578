/*
 * A row whose add-another button reports taps to an optional listener.
 */
package org.renbenex.medtracker.view.notification;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.viewgroup.MTRelativeLayout;

/**
 * 
 * this is add another view, typically shown at the end of addAnotherView(s)
 */
public class MTNotificationAddAnotherView extends MTRelativeLayout {

	
	public interface MTNotificationAddAnotherListener {
		void addAnotherClicked();
	}
	
	/**
	 * The listener is read at click time, so it can be set or replaced before or after the view is
	 * attached. While it is null, taps do nothing.
	 */
	protected MTNotificationAddAnotherListener mListener;
	public void setAddAnotherListener(MTNotificationAddAnotherListener listener) {
		mListener = listener;
	}

	public MTNotificationAddAnotherView(Context context) {
		super(context);		
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.notification_addanother;
	}
	

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// btn add another click listener
		Button addAnotherBtn = (Button) findViewById(R.id.btn_add_another); 
		// The click listener is set on every attach and replaces the earlier one, so repeated
		// attach and detach does not stack handlers.
		addAnotherBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.addAnotherClicked();
				}
			}
		});
		
	}
}
