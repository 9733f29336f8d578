/*
 * Base for field-specific controllers that fill a log-more widget's bottom section from stored
 * data.
 */
package org.renbenex.medtracker.view.dashboard;

import java.text.DecimalFormat;

import org.renbenex.medtracker.util.MTViewUtil;

public abstract class MTLogMoreWidgetController
{
	
	/**
	 * Set by Builder.build before any refresh; subclasses write into this widget's view fields.
	 */
	protected MTLogMoreDashboardWidget mLogMoreDashboardWidget;
	
	protected DecimalFormat formatter =MTViewUtil.getDecimalFormatter("###.#");

	public void setView(MTLogMoreDashboardWidget logMoreDashboardWidget)
	{
		this.mLogMoreDashboardWidget=logMoreDashboardWidget;
		
	}
	
	public abstract void refreshBottom();
	
}
