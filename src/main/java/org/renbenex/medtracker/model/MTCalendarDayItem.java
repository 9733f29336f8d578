/*
 * Holds the display state of one calendar day cell: its day label, whether it is enabled, the top
 * bar color and image, notes, appointment and birthday flags, and a visibility flag for each icon
 * position. Three constructors fill different subsets of the fields, and any field not passed
 * keeps its Java default (false, 0 or null). toString writes every field into a JSON object string
 * for logging or inspection.
 */
package org.renbenex.medtracker.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;

public class MTCalendarDayItem {
    public boolean isEnabled;
    public boolean isBirthday;
    public boolean isTopBarRequired;
    public boolean isTopBarImageRequired;
    public String dayOfMonth;
    // Boolean indicating if notes are available for the day.
    public boolean hasNotes;
    // Boolean indicating if Doctor's appointment is available for the day.
    public boolean hasDoctorAppointment;
    // Icons
    public boolean[] visibleIconPositions;
    /**
     * Only the ten-argument constructor sets this; otherwise it stays 0.
     */
    public int topBarImage;
    // Top bar color
    public int topBarColor;

    /**
     * Leaves isTopBarImageRequired false and topBarImage 0.
     */
    public MTCalendarDayItem(boolean _isEnabled, String _dayOfMonth,
            boolean _isTopBarRequired, int _topBarColor, boolean _hasNotes,
            boolean _hasDoctorAppointment, boolean _isBirthday,
            boolean[] _visibleIconPositions) {
        this.isEnabled = _isEnabled;
        this.dayOfMonth = _dayOfMonth;
        this.isTopBarRequired = _isTopBarRequired;
        this.topBarColor = _topBarColor;
        this.hasNotes = _hasNotes;
        this.hasDoctorAppointment = _hasDoctorAppointment;
        this.isBirthday = _isBirthday;
        // The caller's array is stored by reference, so later writes to it by the caller show up
        // here.
        this.visibleIconPositions = _visibleIconPositions;
    }

    public MTCalendarDayItem(boolean _isEnabled, String _dayOfMonth,
            boolean _isTopBarRequired, int _topBarColor, boolean _hasNotes,
            boolean _hasDoctorAppointment, boolean _isBirthday,
            boolean[] _visibleIconPositions, boolean _isTopBarImageRequired,
            int _topBarImage) {
        this.isEnabled = _isEnabled;
        this.dayOfMonth = _dayOfMonth;
        this.isTopBarRequired = _isTopBarRequired;
        this.topBarColor = _topBarColor;
        this.hasNotes = _hasNotes;
        this.hasDoctorAppointment = _hasDoctorAppointment;
        this.isBirthday = _isBirthday;
        this.visibleIconPositions = _visibleIconPositions;
        this.isTopBarImageRequired = _isTopBarImageRequired;
        this.topBarImage = _topBarImage;
    }

    /**
     * Sets only the label, so every flag is false, both ints are 0 and visibleIconPositions is
     * null.
     */
    public MTCalendarDayItem(String _dayOfMonth) {
        this.dayOfMonth = _dayOfMonth;
    }

    @Override
    public String toString() {
        JSONObject dayItem = new JSONObject();
        try {
            dayItem.put("dayOfMonth", this.dayOfMonth);
            dayItem.put("isEnabled", this.isEnabled);
            dayItem.put("isTopBarRequired", this.isTopBarRequired);
            dayItem.put("topBarColor", this.topBarColor);
            dayItem.put("hasNotes", this.hasNotes);
            dayItem.put("hasDoctorAppointment", this.hasDoctorAppointment);
            dayItem.put("isBirthday", this.isBirthday);
            dayItem.put("isTopBarImageRequired", this.isTopBarImageRequired);
            dayItem.put("topBarImage", this.topBarImage);

            // When the icon array is null, the visibleIconPositions key is left out of the JSON
            // entirely.
            if (this.visibleIconPositions != null) {
                int iconsLength = this.visibleIconPositions.length;
                String visibleIcons = "";

                // Joins the flags with ", ", so {true, false, true} becomes "true, false, true".
                // An empty array yields "".
                for (int i = 0; i < iconsLength; i++) {
                    if (visibleIcons.length() == 0) {
                        visibleIcons = visibleIcons
                                + this.visibleIconPositions[i];

                    } else {
                        visibleIcons = visibleIcons + ", "
                                + this.visibleIconPositions[i];
                    }
                }

                // The icon flags are stored as one comma-separated string, not as a JSON array.
                dayItem.put("visibleIconPositions", visibleIcons);
            }
        } catch (JSONException e) {
            // On failure the exception is only logged, and the keys already put are still
            // returned.
            MTDebug.log(e.getClass() + ": " + e.getMessage());
        }

        return dayItem.toString();
    }
}
