/*
 * A final class with no members, so it holds no resource keys.
 */
package com.bratavio.platform.securityadviser;

public final class EmptyResources {
}
