/*
 * Lenient number helpers that never throw on unparsable text and return false, null or a
 * caller-supplied default instead. The checks (isNumeric and the equality and sign tests) run
 * Double.parseDouble on the input's toString(). parseInt, parseLong, parseFloat and parseDouble
 * all go through parseNumber, which reads a leading number with a locale-aware DecimalFormat and
 * then narrows it. cleanNumber uses the same format to turn locale-formatted text into Java's own
 * number text.
 */
package com.prilazo.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

public class NumberUtils
{
	private NumberUtils() {}

	// Does this string represent a valid floating point number
	public static boolean isNumeric(Object input) {
		try {
			// Double.parseDouble trims surrounding whitespace and accepts forms such as "NaN",
			// "Infinity" and "1e3", so these count as numeric; a null input throws
			// NullPointerException from toString().
			Double.parseDouble(input.toString());
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	// Do the two numbers represent the same value
	public static boolean numberEquals(Object num1, Object num2) {
		try {
			double num1d = Double.parseDouble(num1.toString());
			double num2d = Double.parseDouble(num2.toString());

			// Parsed values are compared, so "1" and "1.0" are equal; if either side is unparsable
			// the result is false.
			if (num1d == num2d)
				return true;
		} catch (NumberFormatException nfe) {}
		return false;
	}

	// Is this string a floating point 0
	public static boolean isZero(Object input) {
		// "-0" also counts as zero, since -0.0 == 0.0 is true for doubles.
		return NumberUtils.numberEquals(input, "0.0");
	}

	// Is this a floating point number less than 0
	public static boolean isLessThanZero(Object input) {
		try {
			if (Double.parseDouble(input.toString()) < 0)
				return true;
		} catch (NumberFormatException nfe) {}
		return false;
	}

	// Is this a floating point number greater than 0
	public static boolean isGreaterThanZero(Object input) {
		try {
			if (Double.parseDouble(input.toString()) > 0)
				return true;
		} catch (NumberFormatException nfe) {}
		return false;
	}

	// Parse text into a number, if invalid return the given default number
	public static int parseInt(Object input, int default_action) {
		return parseInt(input, default_action, Locale.getDefault());
	}
	public static int parseInt(Object input, int default_action, Locale locale) {
		// intValue() truncates, so with Locale.US "3.7" gives 3, while "abc" gives default_action.
		return parseNumber(input, new Integer(default_action), locale).intValue();
	}
	public static int[] intValue(Integer[] inputs) {
		// Each Integer is turned back into text and parsed again; a null element becomes -1.
		return parseIntArray(inputs, -1);
	}
	public static int[] parseIntArray(Object[] inputs) {
		return parseIntArray(inputs, -1);
	}
	public static int[] parseIntArray(Object[] inputs, int default_action) {
		// A null array gives an empty array, and a null element gives default_action through
		// parseNumber.
		if (inputs == null)
			return new int[0];
		int[] num = new int[inputs.length];
		for (int i=0; i<inputs.length; i++)
			num[i] = parseInt(inputs[i], default_action);
		return num;
	}

	public static long parseLong(Object input, long default_action) {
		return parseLong(input, default_action, Locale.getDefault());
	}
	public static long parseLong(Object input, long default_action, Locale locale) {
		return parseNumber(input, new Long(default_action), locale).longValue();
	}

	public static float parseFloat(Object input, float default_action) {
		return parseFloat(input, default_action, Locale.getDefault());
	}
	public static float parseFloat(Object input, float default_action, Locale locale) {
		return parseNumber(input, new Float(default_action), locale).floatValue();
	}

	public static double parseDouble(Object input, double default_action) {
		return parseDouble(input, default_action, Locale.getDefault());
	}
	public static double parseDouble(Object input, double default_action, Locale locale) {
		return parseNumber(input, new Double(default_action), locale).doubleValue();
	}
	public static Number parseNumber(Object input, Number def_number, Locale locale) {
		if (input == null) return def_number;
		try {
			// The ParsePosition form returns null instead of throwing when nothing parses, and it
			// stops at the first character that does not fit, so "12abc" gives 12. The grouping
			// and decimal marks come from the locale, e.g. "1,234.5" in Locale.US gives 1234.5.
			Number num = new DecimalFormat("#,###.#", new DecimalFormatSymbols(locale)).parse(input.toString(), new ParsePosition(0));
			if (num == null) return def_number;
			return num;
		} catch (NullPointerException npe) {
			return def_number;
		} catch (NumberFormatException nfe) {
			return def_number;
		}
	}

	// Clean this number to english format
	public static String cleanNumber(Object input) {
		return cleanNumber(input, Locale.getDefault());
	}
	public static String cleanNumber(Object input, Locale locale) {
		if (input == null) return null;
		NumberFormat frmt = new DecimalFormat("#,###.#", new DecimalFormatSymbols(locale));
		Number num;
		try {
			// The parse without a ParsePosition throws ParseException when there is no leading
			// number, and that case returns null.
			num = frmt.parse(input.toString().trim());
		} catch (ParseException pe) {
			return null;	// bad number given
		}
		// The result uses Java's own digits: with Locale.GERMANY, "1.234,5" becomes "1234.5" and
		// "1.000" becomes "1000".
		return String.valueOf(num);
	}
}
