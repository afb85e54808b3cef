package com.bratavio.platform.charting.components;

import java.util.ArrayList;
import java.util.List;

/**
 * A y axis with its limit lines.
 */
public class YAxis extends AxisBase {

	private final List<LimitLine> limitLines = new ArrayList<LimitLine>();

	public void addLimitLine(LimitLine line) {
		limitLines.add(line);
	}

	public List<LimitLine> getLimitLines() {
		return limitLines;
	}
}
