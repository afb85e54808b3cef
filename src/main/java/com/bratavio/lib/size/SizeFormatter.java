/*
 * Converts and formats sizes held as an amount plus a unit index counting powers of 1024 up from
 * bytes. convert rescales between indexes and rounds through NumberRounder. normalize and
 * formatValue convert large amounts to bytes, then pick the largest fitting unit from the integer
 * part of the log base 1024. formatBytes and formatDouble wrap a raw byte count at unit 0 before
 * formatting.
 */
package com.bratavio.lib.size;

public class SizeFormatter {
	
	public final static double convert(double value, int fromUnit, int toUnit) {
		
		return SizeFormatter.convert(value, fromUnit, toUnit, 2);
	}

	public final static double convert(double value, int fromUnit, int toUnit, int toFixed) {
	    // A positive power moves to a smaller unit: converting 2 from unit 2 to unit 0 gives 2 ×
	    // 1024² = 2097152.
	    int power = fromUnit - toUnit;
	    value = value * Math.pow(1024, power);
	    return NumberRounder.round(value, toFixed);		
	}
	
	public final static SizeValue normalize(SizeValue sz) {
		
		return SizeFormatter.normalize(sz, 2);
	}

	public final static SizeValue normalize(SizeValue sz, int toFixed) {

		SizeValue value = null;

		if (sz == null)
			return value;
		
		// Amounts under 1024 keep their unit and are rounded in place, so the caller's object is
		// changed and returned. Larger amounts yield a new SizeValue.
		if (sz.getValue() < 1024) {
			value = sz;
			sz.setValue(NumberRounder.round(sz.getValue(), toFixed));
		}
		else {
	
			double val = convert(sz.getValue(), sz.getUnit(), 0);
	
			value = new SizeValue();
			
			// For 1536 bytes the log base 1024 is about 1.06, so the unit is 1 and the value is
			// 1536/1024 = 1.5.
			int unitExp = (int) (Math.log(val) / Math.log(1024));
			value.setUnit(unitExp);
			value.setValue(NumberRounder.round(val/Math.pow(1024, unitExp), toFixed));
		}

		return value;
	}

	// unit index selects the letter from "BKMGTPE"
	public final static String formatValue(SizeValue sz, int toFixed, boolean cleanText) {
		String res = null;

		if (sz == null)
			return res;

		double value = sz.getValue();
		int unit = sz.getUnit();
		
		if (value < 1024) {
			StringBuilder sb = new StringBuilder(NumberRounder.roundToString(value, toFixed));
			if (cleanText)
				sb.append(" ");
				
			// Only non-zero units get a trailing B. With cleanText set, unit 0 prints "512 B" and
			// unit 1 prints "3 KB".
			sb.append("BKMGTPE".charAt(unit)); 
			if (unit!=0)
				sb.append("B");
	
			res = sb.toString();
		}
		else {
			double val = convert(sz.getValue(), unit, 0);
			
			int unitExp = (int) (Math.log(val) / Math.log(1024));
			String unitText = ""+"BKMGTPE".charAt(unitExp);
			double fval = val/Math.pow(1024, unitExp);
			// cleanText only inserts the space, e.g. 1536 bytes with 2 digits gives "1.5 KB" or
			// "1.5KB".
			if (cleanText)
				res = NumberRounder.roundToString(fval, toFixed) + String.format(" %sB",unitText);
			else
				res = NumberRounder.roundToString(fval, toFixed) + String.format("%sB",unitText);
		}
		
		return res;
	}
	
	public final static String formatBytes(long value, int toFixed, boolean cleanText) {
	
		SizeValue sz = new SizeValue();
		sz.setValue(value);
		sz.setUnit(0);
		return SizeFormatter.formatValue(sz, toFixed, cleanText);
	}
	
	public final static String formatDouble(double value) {

		SizeValue sz = new SizeValue();
		sz.setValue(value);
		sz.setUnit(0);
		return SizeFormatter.formatValue(sz, 2, true);
	}
}
