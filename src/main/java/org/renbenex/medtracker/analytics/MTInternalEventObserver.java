/*
 * Callback through which MTInternalEventManager passes an event's data list.
 */
package org.renbenex.medtracker.analytics;

import java.util.List;

public interface MTInternalEventObserver {
    public void observedEventWithData(List<Object> datas);
}
