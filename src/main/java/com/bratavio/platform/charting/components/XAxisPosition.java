package com.bratavio.platform.charting.components;

/**
 * Where the x labels are drawn.
 */
public enum XAxisPosition {
	TOP, BOTTOM
}
