/*
 * Toast with the app's own layout: the constructor inflates R.layout.toast, sets it as the toast
 * view and puts the message into its tv_message text. The caller still has to call show().
 */
package org.renbenex.medtracker.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.renbenex.medtracker.R;

public class MTToast extends Toast {
	
	public MTToast(Activity activityContext, String message, int duration) {
		super(activityContext);
		// duration goes straight to setDuration, so it is expected to be Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		this.setDuration(duration);
		LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.toast,
		                               (ViewGroup) activityContext.findViewById(R.id.toast));
		this.setView(view);

		TextView tv = (TextView) view.findViewById(R.id.tv_message);
		tv.setText(message);
	}
}
