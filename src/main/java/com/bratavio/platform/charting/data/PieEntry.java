package com.bratavio.platform.charting.data;

/**
 * A slice of a pie chart: its share in percent, label, value text and colour.
 */
public class PieEntry {

	private final float percent;
	private final String label;
	private final String valueText;
	private final int color;

	public PieEntry(float percent, String label, String valueText, int color) {
		this.percent = percent;
		this.label = label;
		this.valueText = valueText;
		this.color = color;
	}

	public float getPercent() {
		return percent;
	}

	public String getLabel() {
		return label;
	}

	public String getValueText() {
		return valueText;
	}

	public int getColor() {
		return color;
	}
}
