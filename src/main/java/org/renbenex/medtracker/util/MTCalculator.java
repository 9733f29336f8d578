/*
 * Arithmetic helpers for exercise figures (calories, speed, time and distance, with times in
 * seconds and speeds per hour), for pregnancy weight-gain ranges by week and BMI, and for
 * pregnancy dates anchored on local midnight.
 */
package org.renbenex.medtracker.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MTCalculator {

       /**
        * For example, 30 minutes, 150 lb and coefficient 0.05 give 30*150*0.05/60 = 3.75, which
        * truncates to 3.
        */
       public static int getCaloriesBurned(double duration, double weight,double coefficient){
                // duration is minues and weigh is lbs
                return (int)(duration * weight * coefficient/60);
        }

        public static double getSpeedInMilesPerHour(double distance, long time){
                // Time is in seconds: 3 miles in 1800 s gives 3/1800*3600 = 6 mph; a time of 0
                // yields infinity or NaN.
                return distance / time * 3600;
        }

        public static long getTimeInSeconds(double distance, double speed){
                // The inverse of the speed formula: 3 miles at 6 mph gives 1800 seconds.
                return (long)(distance / speed * 3600);
        }

        public static double getDistanceInMiles(double speed, long time){
                // 6 mph for 1800 s gives 3 miles.
                return speed * time / 3600;
        }


        public static double[] getNormalRange(float weight, float height, int week) {
                return calculateNormalRange(week, calculateBMIUS(weight, height));
        }

        public static float calculateBMIUS(float weight, float height) {
                // Uses the 703 factor for pounds and inches: 150 lb at 65 in gives 703*150/4225 ≈
                // 24.96.
                return 703 * weight / (height * height);
        }

        public static double[] calculateNormalRange(int week, float bmi) {
                double min, max;

                // Through week 12 the range grows linearly from zero whatever the BMI: week 10
                // gives 0.917 to 3.667.
                if (week <= 12) {
                        min = 0.09170 * week;
                        max = 0.36667 * week;
                } else {
                        // After week 12 the BMI picks one of four bands (≤18.5, ≤25, ≤30, above);
                        // week 20 with BMI 22 gives about 7.93 to 13.14.
                        if (bmi <= 18.5f) {
                                min = 0.96071 * week - 10.42852;
                                max = 1.27143 * week - 10.85710;
                        } else if (bmi <= 25f) {
                                min = 0.85357 * week - 9.14284;
                                max = 1.09286 * week - 8.71432;
                        } else if (bmi <= 30f) {
                                min = 0.49643 * week - 4.85700;
                                max = 0.73571 * week - 4.42852;
                        } else {
                                min = 0.35357 * week - 3.14284;
                                max = 0.55714 * week - 2.28570;
                        }
                }
                return new double[]{min, max};
        }

        public static Calendar calculatePregnancyDate(Calendar dueDate) {
                if (dueDate == null) {
                        return null;
                }
                // dueDate-280 (Ds)
                // Due-date is 40 weeks; therefore conceived is 38 weeks or 266 days since conception
                // Here we approximate using 40 weeks as due date at 280 days after LP
                Calendar date = MTDateUtil.getLocalMidnight(dueDate);
                date.add(Calendar.DATE, -280);
                return date;
        }

        public static Calendar calculateDueDate(int averageCycleLength, int lastPeriodYear, int lastPeriodMonth, int lastPeriodDay) {
                // The month follows Calendar's zero-based numbering.
                Calendar c = MTDateUtil.getLocalMidnight(new GregorianCalendar(lastPeriodYear, lastPeriodMonth, lastPeriodDay));
                // Integer half of the cycle is added to 266: a 28-day cycle gives 14 + 266 = 280
                // days, and a 29-day cycle also gives 280.
                int lutealPhase = averageCycleLength / 2;
                int gestationDays = lutealPhase + 266;
                c.add(Calendar.DATE, gestationDays);
                return c;
        }

        public static Calendar calculateConceivedDate(Calendar dueDate) {
                // dueDate-266 (Ds)
                // Due-date is 40 weeks; therefore conceived is 38 weeks or 266 days since conception
                Calendar date = MTDateUtil.getLocalMidnight(dueDate);
                date.add(Calendar.DATE, -266);
                return date;
        }

}
