package com.bratavio.scanapi;

/**
 * Stand-in for the native scan engine's version holder (libscanapi.so, not shipped).
 */
public class QHVersion {
    public short shMajorVersion;
    public short shMinorVersion;
}
