package com.bratavio.platform.charting.components;

/**
 * Settings shared by both axes.
 */
public class AxisBase {

	protected boolean enabled = true;
	protected int labelCount = 6;
	protected boolean drawGridLines = true;
	protected boolean drawAxisLine = true;
	protected float textSize = 10f;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setLabelCount(int count) {
		this.labelCount = Math.max(1, count);
	}

	public int getLabelCount() {
		return labelCount;
	}

	public void setDrawGridLines(boolean draw) {
		this.drawGridLines = draw;
	}

	public void setDrawAxisLine(boolean draw) {
		this.drawAxisLine = draw;
	}

	public boolean isDrawAxisLineEnabled() {
		return drawAxisLine;
	}

	/** Label text size in sp. */
	public void setTextSize(float size) {
		this.textSize = size;
	}

	public float getTextSize() {
		return textSize;
	}
}
