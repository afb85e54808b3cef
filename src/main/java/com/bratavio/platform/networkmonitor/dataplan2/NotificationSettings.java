/*
 * Holds three boolean alert flags for network usage and converts them to and from JSON through
 * NotificationSettingsJson, which reads and writes the package-private fields directly.
 */
package com.bratavio.platform.networkmonitor.dataplan2;

import org.json.me.JSONObject;

public class NotificationSettings
{
	/**
	 * Package-private so NotificationSettingsJson can assign the flags without going through the
	 * setters.
	 */
	boolean	alertNotified				= false;
	boolean	disconnectedForUsageOver	= false;
	/**
	 * Defaults to true on a new object, while readSettings sets it to false when the key is
	 * absent.
	 */
	boolean	notifyOnUsageOver			= true;
	/**
	 * @return the isAlertNotified
	 */
	public boolean isAlertNotified()
	{
		return alertNotified;
	}
	/**
	 * @param isAlertNotified
	 *            the isAlertNotified to set
	 */
	public void setAlertNotified(boolean isAlertNotified)
	{
		alertNotified = isAlertNotified;
	}
	/**
	 * @return the isDisconnectedForUsageOver
	 */
	public boolean isDisconnectedForUsageOver()
	{
		return disconnectedForUsageOver;
	}
	/**
	 * @param isDisconnectedForUsageOver
	 *            the isDisconnectedForUsageOver to set
	 */
	public void setDisconnectedForUsageOver(boolean isDisconnectedForUsageOver)
	{
		disconnectedForUsageOver = isDisconnectedForUsageOver;
	}
	/**
	 * @return the notifyOnUsageOver
	 */
	public boolean isNotifyOnUsageOver()
	{
		return notifyOnUsageOver;
	}
	/**
	 * @param notifyOnUsageOver
	 *            the notifyOnUsageOver to set
	 */
	public void setNotifyOnUsageOver(boolean notifyOnUsageOver)
	{
		this.notifyOnUsageOver = notifyOnUsageOver;
	}
	public void loadFromJson(JSONObject input)
	{
		// A null input is skipped, so the current flag values stay as they were.
		if (null != input)
			new NotificationSettingsJson(this).readSettings(input);
	}
	public JSONObject toJson()
	{
		// Returns null if building the object fails, because writeSettings catches the error.
		return new NotificationSettingsJson(this).writeSettings();
	}
	/*
	 * @return String
	 */
	@Override
	public String toString()
	{
		return new String("isAlertNotified: " + alertNotified + ", isDisconnectedForUsageOver: " + disconnectedForUsageOver + ", notifyOnUsageOver: " + notifyOnUsageOver);
	}
}
