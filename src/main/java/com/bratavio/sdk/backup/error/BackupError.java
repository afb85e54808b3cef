/*
 * Checked exception whose toString gives only its message, without the class name.
 */
package com.bratavio.sdk.backup.error;

public class BackupError extends Exception {
    public BackupError(String str) {
        super(str);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
