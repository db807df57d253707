package com.prilazo.utils;

import java.util.Arrays;

/**
 * <p>Utility class for working with Boolean values</p>
 */
public class BooleanUtils {

  /** The boolean values that can represent True */
  private static String[] TRUE_VALS  = { "1", "t", "true", "y", "yes" };
  
  /** The boolean values that can represent False */
  private static String[] FALSE_VALS = { "0", "f", "false", "n", "no" };
  
  /** Hide constructor */
  private BooleanUtils() {}

  /**
   * Parse a boolean from a String (shortcut)
   */
  public static boolean parseBoolean(Object object) {
    return isTrue(object);
  }

  /**
   * Returns whether or not the value represents true
   */
  public static boolean isTrue(Object object) {
    // Holder for the return value
    boolean returnVal = false;

    // Is there something to look at?
    if (object != null) {
      // Convert to a string and lower case so comparisons are easier
      String testVal = object.toString().toLowerCase();

      // Compare it against the true values
      returnVal = matches(testVal, TRUE_VALS);
    }

    // Return the result
    return returnVal;
  }

  /**
   * Returns whether or not the value represents false
   */
  public static boolean isFalse(Object object) {
    // Holder for the return value
    boolean returnVal = false;

    // Is there something to look at?
    if (object != null) {
      // Convert to a string and lower case so comparisons are easier
      String testVal = object.toString().toLowerCase();

      // Compare it against the false values
      returnVal = matches(testVal, FALSE_VALS);
    }

    // Return the result
    return returnVal;
  }

  /**
   * Checks if a comparison string is in a list, ie, returns a boolean to
   * indicate whether the list contained the comparison item
   * @param compare - the string to search for in the list
   * @param list - the list to look within
   */
  private static boolean matches(String compare, String[] list) {
    return Arrays.binarySearch(list, compare) >= 0;
  }

}
