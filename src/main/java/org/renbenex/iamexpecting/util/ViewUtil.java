/*
 * Holds static helpers for building Android views: fetching the layout inflater service and
 * appending a horizontal divider.
 */
package org.renbenex.iamexpecting.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ViewUtil {
	
	public static LayoutInflater getLayoutInflator(Context context) {
		return (LayoutInflater) context
			    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * The divider is appended after the parent's existing children. It fills the parent's width,
	 * and its height wraps content, so the height comes from the background drawable.
	 */
	public static void addDivider(ViewGroup parentLayout, Context context) {
		FrameLayout divider = new FrameLayout(context);
		divider.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		divider.setBackgroundDrawable(context.getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
		parentLayout.addView(divider);
	}

}
