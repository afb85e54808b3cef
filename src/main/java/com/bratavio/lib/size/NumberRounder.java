/*
 * Rounds doubles to a given number of fraction digits with an English-locale NumberFormat,
 * returning the rounded text or its parsed value. It also divides, returning 0 when the
 * denominator is zero or negative.
 */
package com.bratavio.lib.size;

import java.text.NumberFormat;
import java.util.Locale;

public class NumberRounder {
	public final static double round(double value, int toFixed) {
		NumberFormat fmt = NumberFormat.getNumberInstance(Locale.ENGLISH);
		fmt.setMaximumFractionDigits(toFixed); 
		// Grouping is off so the text stays parseable, e.g. 12345.678 with 2 digits gives
		// "12345.68" rather than "12,345.68".
		fmt.setGroupingUsed(false);
		
		return Double.parseDouble(fmt.format(value));
	}

	public final static String roundToString(double value, int toFixed) {
		NumberFormat fmt = NumberFormat.getNumberInstance(Locale.ENGLISH);
		fmt.setMaximumFractionDigits(toFixed); 
		fmt.setGroupingUsed(false);
		
		return fmt.format(value);
	}

	public final static double safeDivide(double numerator, double denominator) {
		// A negative denominator also yields 0, e.g. safeDivide(5, -2) returns 0 and not -2.5.
		return 0 >= denominator ? 0: numerator / denominator;
	}

	public final static double safeDivide(long numerator, long denominator) {
		return 0 >= denominator ? 0: (double) numerator / denominator;
	}
}
