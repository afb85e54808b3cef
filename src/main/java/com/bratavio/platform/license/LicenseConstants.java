/*
 * Public final class with no members; it cannot be subclassed.
 */
package com.bratavio.platform.license;

public final class LicenseConstants {
}
