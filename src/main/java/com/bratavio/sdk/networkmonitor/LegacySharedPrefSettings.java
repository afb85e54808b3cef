package com.bratavio.sdk.networkmonitor;

/***
 * Holds the values stored in the shared preferences by the legacy version of the sdk.
 */
public class LegacySharedPrefSettings
{
	/**
	 * These are 0 and false until set.
	 */
	public long activationTimeStamp;
	public boolean isFirstRun;
	
	@Override
	public String toString()
	{
		return "LegacySharedPrefSettings{" +
				"activationTimeStamp=" + activationTimeStamp +
				", isFirstRun=" + isFirstRun +
				'}';
	}
}
