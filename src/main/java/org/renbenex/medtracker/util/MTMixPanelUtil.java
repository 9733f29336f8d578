/*
 * Marks an analytics payload as the first occurrence of an event, using a caller-named boolean
 * preference as a one-time flag.
 */
package org.renbenex.medtracker.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsErrorEvent;

public class MTMixPanelUtil {

  public static JSONObject checkAndAddFirstTimeEntryProps(JSONObject data,
      String preferenceUtilName) {
    if (null != data) {
      try {
        // A missing preference reads as true, so the first call for a key adds FirstTime and a GMT
        // timestamp.
        if (MTPreferenceUtil.getBooleanForKey(preferenceUtilName, true) == true) {
          data.put("FirstTime", true);
          data.put("dateOfFirstEvent", MTDateUtil.formatDate(
              new Date(),
              "yyyy-MM-dd'T'HH:mm:ss",
              TimeZone.getTimeZone("GMT")));
        }
      } catch (JSONException ex) {
        // A JSON error is reported as an internal analytics error event instead of being thrown.
        List<Object> eventData = new ArrayList<>();
        eventData.add(
            new GoogleAnalyticsErrorEvent("MTMixPanelUtil", "Error in generating json data " + ex.getMessage()));
        MTInternalEventManager
            .getInstance()
            .sendInternalEvent(
                MTInternalEventManager.EVENT_NAME.GA_ERROR_WRONG_JSON,
                eventData);
      }
      // Cleared for every non-null payload, so later calls with this key leave the data unchanged.
      MTPreferenceUtil.setBooleanForKey(false, preferenceUtilName);
    } else {
      data = null;
    }

    return data;
  }

}
