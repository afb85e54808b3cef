/*
 * A final, empty helper class with no members, which cannot be subclassed.
 */
package com.bratavio.platform.settings;

public final class SettingsHelper {
}
