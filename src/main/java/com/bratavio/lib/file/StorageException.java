/*
 * Checked exception with a message and an integer code; the code stays 0 unless it is passed to
 * the constructor or set afterwards.
 */
package com.bratavio.lib.file;

public class StorageException extends Exception {

    private int code;

    public StorageException() {
    }

    public StorageException(String detailMessage) {
        super(detailMessage);
    }

    public StorageException(String detailMessage, int code) {
        super(detailMessage);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
