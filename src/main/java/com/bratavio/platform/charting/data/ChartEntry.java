package com.bratavio.platform.charting.data;

/**
 * One bar of a chart: its value, its x label and the text shown for it (both either as a string
 * resource id or as plain text; -1 marks "no resource").
 */
public class ChartEntry {

	private float value;
	private String label;
	private int labelResId = -1;
	private String description;
	private int descriptionResId = -1;

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getLabelResId() {
		return labelResId;
	}

	public String getDescription() {
		return description;
	}

	public int getDescriptionResId() {
		return descriptionResId;
	}

	/** Text shown for the value, e.g. "5.2 MB". */
	public void setFormattedValue(String formattedValue) {
		this.description = formattedValue;
	}
}
