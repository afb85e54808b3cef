/*
 * Declares a final class with no fields or methods, only the implicit public constructor.
 */
package com.bratavio.platform.battery;

public final class EmptyResources{
}
