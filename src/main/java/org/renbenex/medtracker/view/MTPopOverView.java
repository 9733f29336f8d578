/*
 * Shows a view as a popover over an activity's content area using the PopoverView library and
 * registers it with the app's navigation. popOver is the entry point and goes through
 * popOverWithLib.
 */
package org.renbenex.medtracker.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.daniel.lupianez.casares.PopoverView;

import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.navigation.MTNavigation;

public class MTPopOverView {
	public static void popOver(final View view, final Activity context) {
		MTPopOverView.popOverWithLib(view, context);
	}

	/**
	 * Shows the view in a popover using the PopoverView library.
	 * @param view
	 * @param context
	 */
	private static void popOverWithLib(final View view, final Activity context) {
		final PopoverView popoverView = new PopoverView(context, view);
		// The popover is placed inside the activity's android.R.id.content view, the container
		// that holds the activity's own layout.
		final ViewGroup rootView = (ViewGroup)context.getWindow().getDecorView().findViewById(android.R.id.content);
		popoverView.showPopoverFromRectInViewGroup(rootView,
				PopoverView.getFrameForView(view),
				15, true);
		// The cast requires context to be an MTBaseContainerActivity; any other Activity throws
		// ClassCastException here, after the popover is already showing.
		MTNavigation.registerPopOver(popoverView, (MTBaseContainerActivity)context);
	}

	private static void popOverWithDialog(final View view, final Activity context) {
		MTDebug.log("POP POP");
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setView(view);

		final AlertDialog mDialog = builder.create();

		mDialog.show();
		
		final ColorDrawable clear = new ColorDrawable(Color.TRANSPARENT);

		
		mDialog.getWindow().setBackgroundDrawable(clear);
	}

	private static void popOverToWindow(final View view, final Activity context) {

		MTDebug.log("PO0P PO0P");
		final RelativeLayout background = new RelativeLayout(context);
		background.setBackgroundColor(Color.argb(150, 255, 255, 255));

		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.WRAP_CONTENT,
		        RelativeLayout.LayoutParams.WRAP_CONTENT);
		// RelativeLayout.TRUE turns the rule on.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);// Want to
		                                                          // center the
		                                                          // view

		view.setLayoutParams(layoutParams);

		background.addView(view);

		final WindowManager.LayoutParams handleParams = new WindowManager.LayoutParams(
		        WindowManager.LayoutParams.MATCH_PARENT,
		        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
		        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
		                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
		        // Need to make translucent

		        PixelFormat.TRANSLUCENT);

		handleParams.gravity = Gravity.TOP;
		context.getWindow().addContentView(background, handleParams);// Set
		                                                             // background
		                                                             // as
		                                                             // whole
		                                                             // screen

		// Make sure view updates
		view.invalidate();
		view.requestLayout();

		background.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				final ViewParent parent = background.getParent();

				boolean handled = false;

				if (parent instanceof ViewGroup) {
					MTDebug.log("VIEWGROUP");
					final ViewGroup groupParent = (ViewGroup) parent;
					groupParent.removeView(background);
					handled = true;
				} else {
					MTDebug.log("BLAH");
				}

				return handled;
			}
		});
	}
}
