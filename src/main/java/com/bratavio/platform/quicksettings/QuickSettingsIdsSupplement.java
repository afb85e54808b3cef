/*
 * An empty final class that declares no fields, methods or behaviour.
 */
package com.bratavio.platform.quicksettings;

public final class QuickSettingsIdsSupplement {
}
