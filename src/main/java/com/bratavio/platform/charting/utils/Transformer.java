package com.bratavio.platform.charting.utils;

/**
 * Maps chart values (x from xMin to xMax, y from 0 to yMax) to pixels of the content area and
 * back.
 */
public class Transformer {

	private final ViewPortHandler viewPortHandler;
	private float xMin;
	private float xRange = 1f;
	private float yMax = 1f;

	public Transformer(ViewPortHandler viewPortHandler) {
		this.viewPortHandler = viewPortHandler;
	}

	public void prepareMatrix(float xMin, float xMax, float yMax) {
		this.xMin = xMin;
		this.xRange = Math.max(xMax - xMin, 1e-6f);
		this.yMax = yMax > 0 ? yMax : 1f;
	}

	public float xToPixel(float x) {
		return viewPortHandler.contentLeft() + (x - xMin) / xRange * viewPortHandler.contentWidth();
	}

	public float yToPixel(float y) {
		return viewPortHandler.contentBottom() - y / yMax * viewPortHandler.contentHeight();
	}

	/** Turns pixel coordinates {x, y} into values, in place. */
	public void pixelsToValues(float[] pts) {
		for (int i = 0; i + 1 < pts.length; i += 2) {
			pts[i] = xMin + (pts[i] - viewPortHandler.contentLeft()) / Math.max(viewPortHandler.contentWidth(), 1f) * xRange;
			pts[i + 1] = (viewPortHandler.contentBottom() - pts[i + 1]) / Math.max(viewPortHandler.contentHeight(), 1f) * yMax;
		}
	}
}
