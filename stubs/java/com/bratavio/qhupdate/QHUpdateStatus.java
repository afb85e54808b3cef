package com.bratavio.qhupdate;

/**
 * Stand-in for the native update library's status holder (libupdate.so, not shipped).
 * Codes: 1 ok, 2 database already up to date, 3 downloaded data missing or invalid, 4 engine
 * directory not writable, 5 invalid handle.
 */
public class QHUpdateStatus {
    public int iStatusCode;
}
