/*
 * Classifies a systolic/diastolic reading into one of four ranges and maps that range to a display
 * color; getBloodPressureStatusColor calls getBloodPressureRange and parses the matching hex
 * color.
 */
package org.renbenex.medtracker;

import android.graphics.Color;

public class MTBloodPressureManager
{
    private static MTBloodPressureManager instance;
    public static synchronized MTBloodPressureManager getInstance()
    {
        if(instance == null)
            instance = new MTBloodPressureManager();

        return instance;
    }

    private MTBloodPressureManager()
    {

    }

    public int getBloodPressureStatusColor(int systolic, int diastolic)
    {
        BLOODPRESSURERANGE bloodPressureRange = getBloodPressureRange(systolic, diastolic);
        // Every input pair reaches one of the four ranges, so one of the colors below always
        // replaces this default.
        String color = "#FFFFFF";
        if(bloodPressureRange.equals(BLOODPRESSURERANGE.NORMAL))
            color = "#00C273";

        if(bloodPressureRange.equals(BLOODPRESSURERANGE.PRE))
            color = "#FFB064";

        if(bloodPressureRange.equals(BLOODPRESSURERANGE.HIGH1))
            color = "#D9505F";

        if(bloodPressureRange.equals(BLOODPRESSURERANGE.HIGH2))
            color = "#A42C3D";

        return Color.parseColor(color);
    }

    public BLOODPRESSURERANGE getBloodPressureRange(int systolic, int diastolic)
    {
        BLOODPRESSURERANGE bloodPressureRange = null;
        // Either value at or above its HIGH2 cutoff (160 or 100) makes the reading HIGH2; inside,
        // bands are checked from highest down, so the worse value decides, e.g. 125/92 is HIGH1
        // because diastolic 92 matches first.
        if(systolic < 160 && diastolic < 100)
        {
            if((systolic <= 159 && systolic >= 140 ) || (diastolic <= 99 && diastolic >= 90))
                bloodPressureRange = BLOODPRESSURERANGE.HIGH1;
            else if((systolic <= 139 && systolic >= 120) || (diastolic <= 89 && diastolic >= 80))
                bloodPressureRange = BLOODPRESSURERANGE.PRE;
            else if(systolic < 120 && diastolic < 80)
                bloodPressureRange = BLOODPRESSURERANGE.NORMAL;
        }
        else
        {
            bloodPressureRange = BLOODPRESSURERANGE.HIGH2;
        }
        return bloodPressureRange;
    }

    public enum BLOODPRESSURERANGE
    {
        NORMAL,
        PRE,
        HIGH1,
        HIGH2,
    }
}
