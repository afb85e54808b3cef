/*
 * Declares a final class with no members, so it carries no data and cannot be subclassed.
 */
package com.bratavio.platform.websecurity;

public final class PlaceholderStub {
}
