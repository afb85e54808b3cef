/*
 * Package-private class with no fields, methods or declared constructors.
 */
package com.bratavio.platform.settings;

class SettingsPlaceholder {
}
