/*
 * Checks MTCalculator's BMI from pounds and inches, and its gain range for a week and a BMI, where
 * each band's range is a straight line in the week.
 */
package org.renbenex.medtracker.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The recommended weight gain the charts, the weekly gain list and the home card draw: by week,
 * and from week 13 by the pre-pregnancy BMI's band (each band's upper bound inclusive).
 */
public class MTCalculatorTest {

    @Test
    public void gainRangeGrowsByWeekWithinTheBmiBand() {
        // Matches 703 × 140 / 66² = 98420 / 4356 ≈ 22.594.
        assertEquals(22.594, MTCalculator.calculateBMIUS(140, 66), 0.001);

        // up to week 12 the same for every BMI
        assertArrayEquals(new double[] {0.0917 * 12, 0.36667 * 12}, MTCalculator.calculateNormalRange(12, 35), 1e-9);

        // Rows are the bands up to 18.5, 18.6–25, 25.1–30 and above 30; e.g. row one gives 19.2142
        // − 10.42852 = 8.78568 to 25.4286 − 10.8571 = 14.5715.
        double[][] week20 = {
                {0.96071 * 20 - 10.42852, 1.27143 * 20 - 10.85710},
                {0.85357 * 20 - 9.14284, 1.09286 * 20 - 8.71432},
                {0.49643 * 20 - 4.85700, 0.73571 * 20 - 4.42852},
                {0.35357 * 20 - 3.14284, 0.55714 * 20 - 2.28570}};
        // 18.5 still falls in the first band, as do 25 in the second and 30 in the third below:
        // upper bounds are inclusive.
        assertArrayEquals(week20[0], MTCalculator.calculateNormalRange(20, 18.5f), 1e-9);
        assertArrayEquals(week20[1], MTCalculator.calculateNormalRange(20, 18.6f), 1e-9);
        assertArrayEquals(week20[1], MTCalculator.calculateNormalRange(20, 25f), 1e-9);
        assertArrayEquals(week20[2], MTCalculator.calculateNormalRange(20, 25.1f), 1e-9);
        assertArrayEquals(week20[2], MTCalculator.calculateNormalRange(20, 30f), 1e-9);
        assertArrayEquals(week20[3], MTCalculator.calculateNormalRange(20, 30.1f), 1e-9);
    }
}
