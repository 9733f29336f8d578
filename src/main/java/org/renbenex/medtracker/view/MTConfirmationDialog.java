/*
 * Builds a non-cancelable alert with an optional title and message, one positive button and an
 * optional negative button, and hands it to MTNavigation's dialog queue rather than showing it
 * directly.
 */
package org.renbenex.medtracker.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import org.renbenex.medtracker.navigation.MTNavigation;

public class MTConfirmationDialog {

	/**
	 * Passes null for both negative arguments, so the dialog gets only the positive button.
	 */
	public static void Confirm(Context context, String confirmTitle,
			String confirmMessage, String positiveMessage,
			final DialogInterface.OnClickListener positiveListener) {
		Confirm(context, confirmTitle, confirmMessage, positiveMessage,
				positiveListener, null, null);
	}

	public static void Confirm(Context context, String confirmTitle,
			String confirmMessage, String positiveMessage,
			final DialogInterface.OnClickListener positiveListener,
			String negativeMessage, final DialogInterface.OnClickListener negativeListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		if (!TextUtils.isEmpty(confirmTitle))
			builder.setTitle(confirmTitle);
		
		if (!TextUtils.isEmpty(confirmMessage))
			builder.setMessage(confirmMessage);

		// With cancelable false, Back and taps outside the dialog do not dismiss it, so the user
		// has to press a button.
		builder.setCancelable(false).setPositiveButton(positiveMessage,
				positiveListener);

		// A negative label without a listener adds no negative button.
		if (negativeMessage != null && negativeListener != null)
			builder.setNegativeButton(negativeMessage, negativeListener);

		AlertDialog alert = builder.create();

		MTNavigation.queueDialogForPrompting(alert);
	}
}
