/*
 * Builds the due date by passing the stored average cycle length and the last period's year, month
 * and day to the inherited calculator.
 */
package org.renbenex.iamexpecting.util;

import java.util.Calendar;

import org.renbenex.medtracker.util.MTCalculator;

public class Calculator extends MTCalculator {

    public static Calendar calculateDueDate() {
        return calculateDueDate(PreferenceUtil.getAverageCycleLength(),
                PreferenceUtil.getLastPeriodYear(),
                PreferenceUtil.getLastPeriodMonth(), PreferenceUtil.getLastPeriodDay());
    }
}
