package com.bratavio.platform.charting.utils;

import android.graphics.RectF;

/**
 * The area of the view the data is drawn in.
 */
public class ViewPortHandler {

	private final RectF content = new RectF();

	public void setChartDimens(float width, float height, float offsetLeft, float offsetTop, float offsetRight,
			float offsetBottom) {
		content.set(offsetLeft, offsetTop, Math.max(offsetLeft, width - offsetRight),
				Math.max(offsetTop, height - offsetBottom));
	}

	public float contentLeft() {
		return content.left;
	}

	public float contentRight() {
		return content.right;
	}

	public float contentTop() {
		return content.top;
	}

	public float contentBottom() {
		return content.bottom;
	}

	public float contentWidth() {
		return content.width();
	}

	public float contentHeight() {
		return content.height();
	}
}
