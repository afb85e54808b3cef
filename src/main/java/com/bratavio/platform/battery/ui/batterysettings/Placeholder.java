/*
 * Empty package-private class with no fields or methods.
 */
package com.bratavio.platform.battery.ui.batterysettings;

class Placeholder {
}
