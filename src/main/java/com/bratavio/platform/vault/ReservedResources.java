/*
 * Declares no members, and being final it cannot be subclassed.
 */
package com.bratavio.platform.vault;

public final class ReservedResources {
}
