/*
 * Declares a final class with no fields, constructors or methods.
 */
package com.bratavio.platform.optimization;

public final class EmptyMarker {
}
