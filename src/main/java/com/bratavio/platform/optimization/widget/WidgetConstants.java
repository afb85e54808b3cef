/*
 * Empty final class that declares no constants, fields or methods.
 */
package com.bratavio.platform.optimization.widget;

public final class WidgetConstants {
}
