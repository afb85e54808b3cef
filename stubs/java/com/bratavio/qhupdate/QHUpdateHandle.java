package com.bratavio.qhupdate;

/**
 * Stand-in for the JNI handle of the native update library libupdate.so (not shipped).
 */
public class QHUpdateHandle {
    String enginePath;
    String downloadPath;
    /** 0 version file wanted, 1 database wanted, 2 database checked, 3 checksum wanted. */
    int stage;
}
