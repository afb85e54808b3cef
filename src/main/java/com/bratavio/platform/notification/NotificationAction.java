/*
 * Plain holder for one notification action button: a title, an icon resource id, and the pending
 * intent fired when the button is tapped.
 */
package com.bratavio.platform.notification;

import android.app.PendingIntent;

public class NotificationAction
{
	private CharSequence title;
	/**
	 * Drawable resource id, which stays 0 until setIcon is called.
	 */
	private int icon;
	private PendingIntent actionIntent;

	public CharSequence getTitle()
	{
		return title;
	}

	public void setTitle(CharSequence title)
	{
		this.title = title;
	}

	public int getIcon()
	{
		return icon;
	}

	public void setIcon(int icon)
	{
		this.icon = icon;
	}

	public PendingIntent getActionIntent()
	{
		return actionIntent;
	}

	public void setActionIntent(PendingIntent actionIntent)
	{
		this.actionIntent = actionIntent;
	}
}
