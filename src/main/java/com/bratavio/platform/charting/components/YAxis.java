package com.bratavio.platform.charting.components;

import java.util.ArrayList;
import java.util.List;

/**
 * A y axis with its limit lines.
 */
public class YAxis extends AxisBase {

	private final List<SmsMessage2> limitLines = new ArrayList<SmsMessage2>();

	public void addLimitLine(SmsMessage2 line) {
		limitLines.add(line);
	}

	public List<SmsMessage2> getLimitLines() {
		return limitLines;
	}
}
