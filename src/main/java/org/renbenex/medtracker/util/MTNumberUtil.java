/*
 * Checks whether strings parse as numbers by attempting the parse and treating
 * NumberFormatException as invalid, and tests doubles against a small epsilon.
 */
package org.renbenex.medtracker.util;

public class MTNumberUtil {
  public static double EPSILON = 0.00000001d;

  /**
   * Follows Double.valueOf rules, so forms such as 1e3 and NaN count as valid.
   */
  public static boolean isValidDecimalNumber(String string) {
    boolean valid = false;
    try {
      Double.valueOf(string);
      valid = true;
    } catch (NumberFormatException e) {
      valid = false;
    }
    return valid;
  }

  /**
   * Integer.valueOf rejects decimals and values outside int range, e.g. 2147483648.
   */
  public static boolean isValidInteger(String string) {
    boolean valid = false;
    try {
      Integer.valueOf(string);
      valid = true;
    } catch (NumberFormatException e) {
      valid = false;
    }
    return valid;
  }

  public static boolean isValidNonNegativeDecimalNumber(String string) {
    boolean valid = false;
    try {
      if (Double.valueOf(string) >= 0) {
        valid = true;
      } else {
        valid = false;
      }
    } catch (NumberFormatException e) {
      valid = false;
    }
    return valid;
  }

  public static boolean isValidNonNegativeInteger(String string) {
    boolean valid = false;
    try {
      if (Integer.valueOf(string) >= 0) {
        valid = true;
      } else {
        valid = false;
      }
    } catch (NumberFormatException e) {
      valid = false;
    }
    return valid;
  }
  
  /**
   * True only above 1e-8, so a tiny positive value such as 0.000000005 counts as zero.
   */
  public static boolean isGreaterThanZero(double value){
    return Double.compare(value, EPSILON)>0;
  }
}
