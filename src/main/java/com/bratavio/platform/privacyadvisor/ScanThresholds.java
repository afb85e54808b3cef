/*
 * Holds two public, non-final static ints, 5 and 10, that any code may reassign.
 */
package com.bratavio.platform.privacyadvisor;

public class ScanThresholds
{
	public static int firstThreshold=5;
	public static int secondThreshold=10;
}
