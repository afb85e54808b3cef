/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.bratavio.platform.networkmonitor.dataplan2;

class NotificationSettingsPlaceholder
{
}
