/*
 * Declares an empty final class that holds no constants or methods.
 */
package com.bratavio.platform.resources3;

public final class ResourceIdsAlt {
}
