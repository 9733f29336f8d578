package org.renbenex.medtracker.view.graph.interfaces;

import org.renbenex.medtracker.view.graph.subviews.MTGraphDateListAdapter;

/**
 * Interface for notifying a graph when the ration between date items and pixels has changed.
 */
public interface PixelRatioChangeListener {
	/**
	 * Alerts graph date view that the pixel ration has changed.
	 * @param listener The listener associated with the information.
	 */
	public void pixelRatioChanged(MTGraphDateListAdapter.MTGraphRatioListener listener);
}
