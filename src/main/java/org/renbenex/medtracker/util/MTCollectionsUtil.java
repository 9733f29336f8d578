/*
 * Copies a map's values into a fresh ArrayList, in the map's own iteration order.
 */
package org.renbenex.medtracker.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MTCollectionsUtil {

    /**
     * A new list of the map's values, which the caller may change.
     */
    public static <V> List<V> getValuesAsList(Map<?, V> map) {
        return new ArrayList<V>(map.values());
    }
}
