/*
 * Indeterminate progress dialog that the user can't cancel. The one-argument constructor uses the
 * general loading string as its message.
 */
package org.renbenex.medtracker.view;

import android.app.ProgressDialog;
import android.content.Context;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;

public class MTLoadingDialog extends ProgressDialog {

	public MTLoadingDialog(Context context) {
		this(context, MTValues.getString( R.string.General_Loading ));
	}
	
	public MTLoadingDialog(Context context, String title){
		super(context);
		
		setMessage( title );
		setCancelable( false );
		setIndeterminate( true );
	}
}
