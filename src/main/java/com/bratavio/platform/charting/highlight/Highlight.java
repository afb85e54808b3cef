package com.bratavio.platform.charting.highlight;

/**
 * The bar picked by a touch: its x index and data set.
 */
public class Highlight {

	private final int xIndex;
	private final int dataSetIndex;

	public Highlight(int xIndex, int dataSetIndex) {
		this.xIndex = xIndex;
		this.dataSetIndex = dataSetIndex;
	}

	public int getXIndex() {
		return xIndex;
	}
}
