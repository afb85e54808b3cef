/*
 * Declares a final class that has no members and cannot be subclassed.
 */
package com.bratavio.platform.ui;

public final class ParentalControlTimer {
}
