/*
 * Declares a final class with no members; its only constructor is the implicit public no-argument
 * one.
 */
package com.bratavio.platform.charting;

public final class EmptyHolder {
}
