package com.bratavio.scanapi;

/**
 * Stand-in for the native scan engine's detection record (libscanapi.so, not shipped), filled by
 * {@link QHFileScanner#ScanFile}.
 */
public class QHVirusInfo {
    public String strVirusName;
    public int iVirusType;
    public long lDetectionFlag;
    /** Version number of the signature database that made the detection. */
    public int iEngineId;
    /** 1 when the match was inside an archive entry, 0 in the plain file. */
    public int iFileType;
    /** Position of the matching record in the signature database. */
    public int iVirusIndex;
    /** Path of the file the detection was made in (stand-in only, used by GenericClean). */
    public String strFilePath;
}
