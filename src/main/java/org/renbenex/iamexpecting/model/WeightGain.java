/*
 * Holds one week's weight gain value together with the lower and upper bounds of its range.
 */
package org.renbenex.iamexpecting.model;

public class WeightGain {
    public int week;
    public double weightGain;
    public double rangeMin;
    public double rangeMax;

    public WeightGain(int week, double weightGain, double rangeMin, double rangeMax) {
        this.week = week;
        this.weightGain = weightGain;
        this.rangeMin = rangeMin;
        this.rangeMax = rangeMax;
    }
}
