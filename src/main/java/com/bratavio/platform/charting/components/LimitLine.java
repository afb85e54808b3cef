package com.bratavio.platform.charting.components;

/**
 * A horizontal limit line at a y value.
 */
public class LimitLine {

	private final float limit;
	private final String label;
	private float lineWidth = 1f;
	private float[] dash;

	public LimitLine(float limit, String label) {
		this.limit = limit;
		this.label = label;
	}

	public float getLimit() {
		return limit;
	}

	public String getLabel() {
		return label;
	}

	public void setLineWidth(float width) {
		this.lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void enableDashedLine(float lineLength, float spaceLength, float phase) {
		this.dash = new float[] { lineLength, spaceLength, phase };
	}

	/** {line length, space length, phase} or null for a solid line. */
	public float[] getDash() {
		return dash;
	}
}
