/*
 * Declares a final class with no fields or methods of its own.
 */
package com.bratavio.platform.scan.widget;

public final class ScanWidgetHelper {
}
