/*
 * Unchecked counterpart of BackupError; toString also gives only the message.
 */
package com.bratavio.sdk.backup.error;

public class BackupException extends RuntimeException {
    public BackupException(String str) {
        super(str);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
