/*
 * Mutable holder for a size: a double amount and an int unit index, read by SizeFormatter as
 * powers of 1024 above bytes.
 */
package com.bratavio.lib.size;

public class SizeValue {
	private double value;
	private int unitIndex;

	public SizeValue() {
		
	}

	public SizeValue(double value, int unitIndex) {
		this.value = value;
		this.unitIndex = unitIndex;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public int getUnit() {
		return unitIndex;
	}

	public void setUnit(int unitIndex) {
		this.unitIndex = unitIndex;
	}

}
