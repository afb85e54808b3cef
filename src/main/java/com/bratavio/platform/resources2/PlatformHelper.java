/*
 * Declares an empty final class with no declared fields, methods or state.
 */
package com.bratavio.platform.resources2;

public final class PlatformHelper {
}
