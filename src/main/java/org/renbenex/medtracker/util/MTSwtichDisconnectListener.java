/*
 * Callback that passes back a confirm answer together with a CompoundButton change listener.
 */
package org.renbenex.medtracker.util;

import android.widget.CompoundButton;

public interface MTSwtichDisconnectListener {
	
	public void onConfirmation(boolean confirm, CompoundButton.OnCheckedChangeListener listener);
	
}
