/*
 * Unit keys for volume, length, weight, time and speed, defined as enums whose toString returns a
 * lowercase key. Conversion factors are kept alongside them. Weight text can be parsed two ways,
 * fromString and getWeightUnits, and both fall back to LB for text they do not recognize.
 */
package org.renbenex.medtracker.model;

public class MTUnits {
    public static final String KEY_SUFFIX_PLURAL = "_plural";

    public static enum Volume implements MTBaseUnit {
        FLOZ("floz"), GAL("gal"), ML("ml"), L("l"), GLASSES("glasses");

        private String key;

        Volume(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return this.key;
        }

    }

    public static enum Length implements MTBaseUnit {
        IN("in"), FT("ft"), MI("mi"), CM("cm"), KM("km");

        private String key;

        Length(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return this.key;
        }
    }

    public static enum Weight implements MTBaseUnit {
        LB("lb"), OZ("oz"), GRAM("gram"), MG("mg"), KG("kg");

        private String key;

        Weight(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return this.key;
        }

        /**
         * Compares the text against every Weight key ignoring case. Unknown text, including null,
         * returns LB because equalsIgnoreCase(null) is false.
         */
        public static Weight fromString(String text) {
            Weight[] weights = Weight.values();
            for (Weight w : weights) {
                if (w.toString().equalsIgnoreCase(text)) {
                    return w;
                }
            }
            return LB;
        }
    }

    /**
     * Gives the same mapping as Weight.fromString, but units must not be null because it calls
     * equalsIgnoreCase on the argument. "lb" itself reaches LB through the else branch.
     */
    public static Weight getWeightUnits(String units) {
        if (units.equalsIgnoreCase(Weight.OZ.toString())) {
            return Weight.OZ;
        } else if (units.equalsIgnoreCase(Weight.GRAM.toString())) {
            return Weight.GRAM;
        } else if (units.equalsIgnoreCase(Weight.MG.toString())) {
            return Weight.MG;
        } else if (units.equalsIgnoreCase(Weight.KG.toString())) {
            return Weight.KG;
        } else {
            return Weight.LB;
        }
    }

    public static enum Time implements MTBaseUnit {

        MILLISECOND("millisecond"), SECOND("second"), MINUTE("minute"), HOUR("hour"), DAY("day"), WEEK(
                "week"), MONTH("month"), YEAR("year");

        private String key;

        Time(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return this.key;
        }

    }

    public static enum Speed implements MTBaseUnit {

        MPH("mph"), KMPH("kmph");

        private String key;

        Speed(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return this.key;
        }

    }

    /**
     * Gives all of these unit enums one shared type, with each enum's toString returning its key.
     */
    public interface MTBaseUnit {
        @Override
        String toString();
    }

    /**
     * Interface fields are implicitly public static final. For example, 10 lb × LB_TO_KG ≈ 4.536
     * kg, and 8 oz × OZ_TO_LB (1/16) = 0.5 lb. KG_TO_LB is about the reciprocal of LB_TO_KG.
     */
    public interface conversionValues {
        public static float LB_TO_KG = 0.45359236f;
        public static float KG_TO_LB = 2.2046225f;
        public static float IN_TO_CM = 2.54f;
        public static float CM_TO_IN = 0.39370078f;
        public static float OZ_TO_LB = 0.0625f;
    }
}
