/*
 * Declares an empty final class with no fields or methods.
 */
package com.bratavio.platform.antitheft;

public final class PlaceholderHolder {
}
