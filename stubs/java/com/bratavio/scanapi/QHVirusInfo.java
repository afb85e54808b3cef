package com.bratavio.scanapi;

/**
 * Stand-in for the native scan engine's detection record (libscanapi.so, not shipped), filled by
 * {@link QHFileScanner#ScanFile}.
 */
public class QHVirusInfo {
    public String strVirusName;
    public int iVirusType;
    public long lDetectionFlag;
    /** Path of the file the detection was made in (stand-in only, used by GenericClean). */
    public String strFilePath;
}
