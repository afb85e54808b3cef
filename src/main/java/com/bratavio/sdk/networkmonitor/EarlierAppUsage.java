package com.bratavio.sdk.networkmonitor;

/**
 * Holds the latest rx/tx usage values of an app.
 */
public class EarlierAppUsage
{
	/**
	 * Both values stay 0 until the caller assigns them.
	 */
	public long rxUsage;
	public long txUsage;
	
}
