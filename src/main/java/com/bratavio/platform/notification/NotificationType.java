/*
 * Enumerates three notification kinds, information, card and none, carrying no extra data.
 */
package com.bratavio.platform.notification;

public enum NotificationType
{
	INFORMATION, CARD, NONE;
}
