package com.bratavio.scanapi;

/**
 * Stand-in for the native scan engine's result holder (libscanapi.so, not shipped).
 * Codes set by the stand-in: 0 ok, 1 engine/database not found, 2 file cannot be cleaned,
 * 3 file cannot be opened, 5 invalid handle, 12 system apps are to be scanned.
 */
public class QHResult {
    public int iResultCode;
}
