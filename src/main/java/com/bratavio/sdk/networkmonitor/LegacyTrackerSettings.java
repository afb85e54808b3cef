/*
 * Plain holder of tracker values as public mutable fields, whose defaults are false, zero or null.
 * toString prints all eleven fields in declaration order.
 */
package com.bratavio.sdk.networkmonitor;

/**
 * Holds the tracker state stored by the legacy version of the sdk.
 */
public class LegacyTrackerSettings
{
	public boolean isTrackerEnabled;
	public long earlierAppRxUsage;
	public long earlierAppTxUsage;
	public long rxBytesBeforeReset;
	public long txBytesBeforeReset;
	/**
	 * The explicit false is the same as the Java default, so a new instance differs only where
	 * fields are assigned afterwards.
	 */
	public boolean isWifiAPEnabled = false;
	public long wifiRxStartOffset;
	public long wifiTxStartOffset;
	public long wifiRxLatestOffset;
	public long wifiTxLatestOffset;
	
	/**
	 * Null until assigned. toString then prints it as 'null' in quotes.
	 */
	public String lastConnectedNetwork;
	
	@Override
	public String toString()
	{
		return "LegacyTrackerSettings{" +
				"isTrackerEnabled=" + isTrackerEnabled +
				", earlierAppRxUsage=" + earlierAppRxUsage +
				", earlierAppTxUsage=" + earlierAppTxUsage +
				", rxBytesBeforeReset=" + rxBytesBeforeReset +
				", txBytesBeforeReset=" + txBytesBeforeReset +
				", isWifiAPEnabled=" + isWifiAPEnabled +
				", wifiRxStartOffset=" + wifiRxStartOffset +
				", wifiTxStartOffset=" + wifiTxStartOffset +
				", wifiRxLatestOffset=" + wifiRxLatestOffset +
				", wifiTxLatestOffset=" + wifiTxLatestOffset +
				", lastConnectedNetwork='" + lastConnectedNetwork + '\'' +
				'}';
	}
	
}
