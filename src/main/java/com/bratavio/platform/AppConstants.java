/*
 * An empty final class; it declares no constants or methods.
 */
package com.bratavio.platform;

public final class AppConstants {
}
