/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.bratavio.platform.cleancache;

public final class CleanCacheTask {
}
