/*
 * Declares an empty final class with no members or behavior.
 */
package com.bratavio.platform.privacyprotection;

public final class Reserved {
}
