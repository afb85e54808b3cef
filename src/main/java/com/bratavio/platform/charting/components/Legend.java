package com.bratavio.platform.charting.components;

/**
 * The chart legend (data set names and colours).
 */
public class Legend extends AxisBase {
}
