package com.bratavio.scanapi;

/**
 * Stand-in for the native scan engine's option block (libscanapi.so, not shipped).
 */
public class QHOptions {
    public boolean bIsScannerCall;
    public boolean bScanArchiveFiles;
    public short shVxWareFlag;
}
