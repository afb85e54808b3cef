package com.bratavio.platform.notification;

/**
 * Final class with no members, holding no constants or behavior.
 */
public final class NotificationConstants
{
}
