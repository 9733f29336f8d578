/*
 * Contract for dashboard views configured from an MTWidget.
 */
package org.renbenex.medtracker.view.dashboard;

import org.renbenex.medtracker.model.modules.MTWidget;

public interface MTWidgetView
{
	void setWidget(MTWidget widget);
}
