package com.bratavio.fileio;

/**
 * Result of a FileIO object read or write: iStatusCode is 1 after a failure and 3 after success.
 */
public class FileIOStatus {

    public int iStatusCode;
}
