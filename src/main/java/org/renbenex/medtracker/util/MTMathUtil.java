/*
 * Small numeric helpers: seeded and unseeded random integers, decimal rounding, sum, mean,
 * population standard deviation and an integer pair hash.
 */
package org.renbenex.medtracker.util;

import java.math.BigDecimal;
import java.util.List;
import java.util.Random;

public class MTMathUtil {
    /**
     * The same seed string yields the same number for the same limits, since the seed is its
     * hashCode. Both limits are inclusive: 1 and 6 give range 6 and a result from 1 to 6; an upper
     * limit below the lower one makes nextInt throw.
     */
    public static int randomNumberWithStringSeed(String seedString,
            int lowerLimit, int upperLimit) {
        int seed = seedString.hashCode();
        Random rn = new Random(seed);

        int range = upperLimit - lowerLimit + 1;
        int randomNum = rn.nextInt(range) + lowerLimit;

        return randomNum;
    }

    /**
     * Rounds half up at the given number of decimal places, e.g. 1.25f to 1 place gives 1.3.
     */
    public static float round(float numberToRound, int decimalPlace) {
        BigDecimal bd = BigDecimal.valueOf(numberToRound);
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        numberToRound = bd.floatValue();

        return numberToRound;
    }

    /**
     * Unlike the seeded version, the upper limit is exclusive here: 1 and 6 give 1 to 5. Equal
     * limits return the lower one without drawing a number.
     */
    public static int randomNumber(int lowerLimit, int upperLimit) {
        int result = lowerLimit;

        if (lowerLimit == upperLimit) {
        } else {
            Random r = new Random();
            result = r.nextInt(upperLimit - lowerLimit) + lowerLimit;
        }

        return result;
    }

    public static float getSum(List<Float> values) {
        float sum = 0f;

        if (values == null || values.size() == 0) {
            return sum;
        } else {
            for (float d : values) {
                sum = sum + d;
            }

            return sum;
        }

    }

    public static double getMean(List<Float> values) {
        double mean = 0;

        if (values == null || values.size() == 0) {
            return mean;
        } else {
            // The float sum is divided by the int size in float arithmetic before being widened to
            // double.
            mean = getSum(values) / values.size();

            return mean;
        }
    }

    public static double getStandarDeviation(List<Float> values) {
        double sDev = 0;

        if (values == null || values.size() == 0) {
            return sDev;
        }

        double sumOfSquares = 0;

        double mean = getMean(values);

        for (float d : values) {
            sumOfSquares += Math.pow((mean - d), 2);
        }

        // Divides by n, not n - 1, giving the population deviation: [2, 4] has mean 3 and squared
        // distances 1 and 1, so 2 / 2 = 1 and the result is 1.
        sDev = sumOfSquares / (values.size());

        sDev = Math.sqrt(sDev);

        return sDev;
    }

    // Cantor's pairing function to hash two ints
    public static int hashInts(int x, int y) {
        // Example: x = 1, y = 2 gives 3 * 4 / 2 + 1 = 7. The product wraps around in int
        // arithmetic once x + y reaches 46341.
        int hash = ((x + y) * (x + y + 1) / 2) + x;
        return hash;
    }
}
