/*
 * Declares a final class with no members beyond the implicit constructor.
 */
package com.bratavio.platform.permissionmanager;

public final class ResourceIndex {
}
