package com.bratavio.platform.charting.data;

/**
 * A value at an x index.
 */
public class BarEntry {

	private final float value;
	private final int xIndex;

	public BarEntry(float value, int xIndex) {
		this.value = value;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return value;
	}

	public int getXIndex() {
		return xIndex;
	}
}
