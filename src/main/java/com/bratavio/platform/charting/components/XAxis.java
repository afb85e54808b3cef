package com.bratavio.platform.charting.components;

/**
 * The x axis.
 */
public class XAxis extends AxisBase {

	private XAxisPosition position = XAxisPosition.TOP;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public XAxisPosition getPosition() {
		return position;
	}
}
