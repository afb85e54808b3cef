package com.bratavio.batterywidget;

/**
 * Final class with no members.
 */
public final class WidgetPlaceholder {
}
