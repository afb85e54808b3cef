/*
 * Declares an empty final class with no fields, methods or explicit constructor.
 */
package com.bratavio.platform.scan;

public final class ScanResourceIdsCopy {
}
