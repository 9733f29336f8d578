/*
 * Callback with no arguments that signals updated chart data.
 */
package org.renbenex.medtracker.model;

public interface MTChartDataCallbackListener {
    void onChartDataUpdated();

}
