/*
 * Tells the MTFragment base to use the widgets_help layout for this help screen.
 */
package org.renbenex.iamexpecting.appwidget;

import org.renbenex.iamexpecting.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;

public class WidgetsHelpFragment extends MTFragment{
	@Override
	public int getLayoutResourceId() {
	
		return R.layout.widgets_help;
	}
}
