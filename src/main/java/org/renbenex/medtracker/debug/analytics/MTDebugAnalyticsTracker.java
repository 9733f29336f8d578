/*
 * Keeps an in-memory record of analytics events for the debug screen, held by a lazily created
 * singleton. trackMixPanelEvent and trackGAEvent append to two separate lists. Each MixPanel event
 * also captures the super and people property objects registered at that moment, so properties
 * must be registered before tracking to appear with an event. getMixPanelEvents returns a copy
 * with three summary rows in front, while getGoogleAnalyticsEvents returns the stored list itself.
 */
package org.renbenex.medtracker.debug.analytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.analytics.MTMixPanel;
import org.renbenex.medtracker.debug.MTDebug;

public class MTDebugAnalyticsTracker {

  // Define private instance and allow public access
  private static MTDebugAnalyticsTracker instance = null;

  // Thread-safe lock that we will synchronize on
  private static final Object mutex = new Object();

  private MTDebugAnalyticsTracker() {
    // Exists only to defeat instantiation.
  }

  public static MTDebugAnalyticsTracker getInstance() {
    // Only allow one thread to create the instance at a time
    synchronized (mutex) {
      if (instance == null) {
        instance = new MTDebugAnalyticsTracker();
      }
      return instance;
    }
  }

  /* ------------------------------------------ */

  public interface MTDebugEvent {

    public String getTitle();

    public String getDetails();

    public String getFullDetails();

  }

  /* ------------------------------------------ */

  protected static String getStringFromJSON(JSONObject props) {
    // Renders each top-level key as "key :: value" followed by a newline and a carriage return. An
    // empty object yields an empty string. A key whose value cannot be read is reported and left
    // out, and the loop continues with the remaining keys.
    String message = "";
    Iterator<String> keys = props.keys();
    String key;
    String value;
    while (keys.hasNext()) {
      key = keys.next();
      try {
        value = props.getString(key);
        message += key + " :: " + value + "\n\r";
      } catch (JSONException e) {
        MTDebug.notifyHandledException("Debug Event Full Details", e);
      }
    }
    return message;
  }

  /* ---------*
   *  Events  *
   * ---------*/

  protected List<MTDebugEvent> mMixPanelEvents = new ArrayList<MTDebugEvent>();
  /**
   * Each register call replaces the object reference, so events already tracked keep the object
   * they captured. Changes made inside a shared object are still visible to those events.
   */
  protected JSONObject mMPSuperProperties = new JSONObject();
  protected JSONObject mMPPeopleProperties = new JSONObject();

  public void registerSuperProperties(JSONObject superProps) {
    mMPSuperProperties = superProps;
  }

  public void registerPeopleProperties(JSONObject peopleProps) {
    mMPPeopleProperties = peopleProps;
  }

  public void trackMixPanelEvent(String name, JSONObject properties) {
    mMixPanelEvents.add(new MTDebugMixPanelEvent(name, properties));
  }

  public class MTDebugMixPanelEvent implements MTDebugEvent {

    public String mName;
    public JSONObject mProperties;
    public JSONObject mSuperProps;
    public JSONObject mPeopleProperties;

    /**
     * Super and people properties are read through the singleton at construction, which fixes them
     * for this event.
     */
    public MTDebugMixPanelEvent(String name, JSONObject properties) {
      mName = name;
      mProperties = properties;
      mSuperProps = MTDebugAnalyticsTracker.getInstance().mMPSuperProperties;
      mPeopleProperties = MTDebugAnalyticsTracker.getInstance().mMPPeopleProperties;
    }

    @Override
    public String getTitle() {
      return mName;
    }

    @Override
    public String getDetails() {
      // Counts top-level keys only: {"a":1,"b":{"c":2}} gives "Sub-Properties:  2".
      return "Sub-Properties:  " + mProperties.length();
    }

    @Override
    public String getFullDetails() {
      // Event properties come first, then super properties, then people properties, with each
      // block separated by two line breaks.
      return getStringFromJSON(mProperties) + "\n\r\n\r" + getStringFromJSON(mSuperProps) + "\n\r\n\r" + getStringFromJSON(mPeopleProperties);
    }
  }

  public List<MTDebugEvent> getMixPanelEvents() {
    // Builds a new list on each call, so the inserts below never change the stored list.
    List<MTDebugEvent> mMixPanelEvents = new ArrayList<MTDebugEvent>();
    mMixPanelEvents.addAll(this.mMixPanelEvents);
    // Each insert goes to index 0 and pushes earlier entries down. The final order is App Opens,
    // Current People Properties, Current Super Properties, then the tracked events in the order
    // they were tracked.
    mMixPanelEvents.add(0, getMixPanelCurrentSuperProps());
    mMixPanelEvents.add(0, getMixPanelCurrentPeopleProps());
    mMixPanelEvents.add(0, getMixPanelAppOpensEvent());
    return mMixPanelEvents;
  }

  protected MTDebugEvent getMixPanelAppOpensEvent() {
    return new MTDebugEvent() {
      @Override
      public String getTitle() {
        return "App Opens";
      }

      @Override
      public String getDetails() {
        // The count is computed on each getDetails call, not when the row object is created.
        return "" + MTMixPanel.getAppOpenTrackingCount();
      }

      @Override
      public String getFullDetails() {
        return getDetails();
      }
    };
  }

  protected MTDebugEvent getMixPanelCurrentSuperProps() {
    return new MTDebugEvent() {
      @Override
      public String getTitle() {
        return "Current Super Properties";
      }

      @Override
      public String getDetails() {
        // org.json returns null from names() for an object with no keys, so an empty or missing
        // property object shows 0.
        return "Num values: " + (
          MTDebugAnalyticsTracker.getInstance().mMPSuperProperties != null
            && MTDebugAnalyticsTracker.getInstance().mMPSuperProperties.names() != null
            ? MTDebugAnalyticsTracker.getInstance().mMPSuperProperties.names().length()
            : 0
        );
      }

      @Override
      public String getFullDetails() {
        return "Super Properties: \n\r\n\r" + getStringFromJSON(MTDebugAnalyticsTracker.getInstance().mMPSuperProperties);
      }
    };
  }

  protected MTDebugEvent getMixPanelCurrentPeopleProps() {
    return new MTDebugEvent() {
      @Override
      public String getTitle() {
        return "Current People Properties";
      }

      @Override
      public String getDetails() {
        return "Num values: " + (
          MTDebugAnalyticsTracker.getInstance().mMPPeopleProperties != null
            && MTDebugAnalyticsTracker.getInstance().mMPPeopleProperties.names() != null
            ? MTDebugAnalyticsTracker.getInstance().mMPPeopleProperties.names().length()
            : 0
        );
      }

      @Override
      public String getFullDetails() {
        return "People Properties: \n\r\n\r" + getStringFromJSON(MTDebugAnalyticsTracker.getInstance().mMPPeopleProperties);
      }
    };
  }


  /**
   * Google Analytics events are kept in tracking order, with no summary rows.
   */
  protected List<MTDebugEvent> mGAEvents = new ArrayList<MTDebugEvent>();

  public class MTDebugGoogleAnalyticsEvent implements MTDebugEvent {

    public String mCategory;
    public String mAction;
    public String mLabel;
    public long mValue;

    public MTDebugGoogleAnalyticsEvent(String category, String action, String label, long value) {
      mCategory = category;
      mAction = action;
      mLabel = label;
      mValue = value;
    }

    @Override
    public String getTitle() {
      return mCategory;
    }

    @Override
    public String getDetails() {
      // With category "Screen", action "Open", label "Home" and value 3, the title is "Screen",
      // the details are "Open Home 3" and the full details are "Screen Open Home 3". A null label
      // prints as "null".
      return mAction + " " + mLabel + " " + mValue;
    }

    @Override
    public String getFullDetails() {
      return getTitle() + " " + getDetails();
    }
  }

  public List<MTDebugEvent> getGoogleAnalyticsEvents() {
    // Returns the stored list itself, so callers see later additions, and any change they make
    // alters the tracker's record.
    return mGAEvents;
  }

  public void trackGAEvent(String category, String action, String label, long value) {
    mGAEvents.add(new MTDebugGoogleAnalyticsEvent(category, action, label, value));
  }

}
