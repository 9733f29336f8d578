/*
 * Receives the view built by a top-data provider, together with that provider's flag.
 */
package org.renbenex.medtracker.model;

import org.renbenex.medtracker.util.MTViewUtil;

public interface MTChartTopdataListener {

    public void chartTopDataUpdated(MTViewUtil.MTValueUnitView valueUnitView, boolean valueUpdated);

}
