/*
 * A final class with no members, so it adds no behavior or state.
 */
package com.bratavio.platform.backup;

public final class BackupUtils {
}
