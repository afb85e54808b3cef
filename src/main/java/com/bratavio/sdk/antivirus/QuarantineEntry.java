/*
 * Holds one quarantined file's record: the name it is stored under, the path, size, permissions
 * and modification time it had before, the key and hash of its encrypted copy, the backup time, a
 * reason code and the malware name. The constructor sets every field and there are no setters, so
 * each value is read back unchanged through its getter. toString prints all ten fields.
 */
package com.bratavio.sdk.antivirus;

public class QuarantineEntry {

    private String newFileName;
    
    private String oldFilePath;
    private String malwareName;
    private String encryptedFileHash;
    private String encryptionKey;
    private long lastModifiedTime;
    
    private long backupTime;
    private long oldFileSize;
    private long filePermissions;
    private int reason;

    /**
     * Parameter order differs from field order: encryptionKey comes before encryptedFileHash and
     * malwareName comes last, so positional calls must follow this signature. Because several
     * adjacent parameters share a type (two Strings, runs of longs), swapped arguments still
     * compile.
     */
    public QuarantineEntry(String newFileName, String oldFilePath, long lastModifiedTime, long backupTime,
                                  String encryptionKey, String encryptedFileHash, long oldFileSize,
                                  long filePermissions, int reason, String malwareName) {
        this.newFileName = newFileName;
        this.oldFilePath = oldFilePath;
        this.lastModifiedTime = lastModifiedTime;
        this.backupTime = backupTime;
        this.encryptionKey = encryptionKey;
        this.encryptedFileHash = encryptedFileHash;
        this.oldFileSize = oldFileSize;
        this.filePermissions = filePermissions;
        this.reason = reason;
        this.malwareName = malwareName;
    }

    public String getNewFileName() { return newFileName; }
    public String getOldFilePath() { return oldFilePath; }
    public long getLastModifiedTime() { return lastModifiedTime; }
    public long getBackupTime() { return backupTime; }
    public String getEncryptionKey() { return encryptionKey; }
    public String getEncryptedFileHash() { return encryptedFileHash; }
    public long getOldFileSize() { return oldFileSize; }
    public long getFilePermissions() { return filePermissions; }
    public int getReason() { return reason; }
    public String getMalwareName() { return malwareName; }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and print as null when unset; numeric fields
        // print bare.
        return "QuarantineEntry{" +
                "newFileName='" + newFileName + '\'' +
                ", oldFilePath='" + oldFilePath + '\'' +
                ", malwareName='" + malwareName + '\'' +
                ", encryptionKey='" + encryptionKey + '\'' +
                ", encryptedFileHash='" + encryptedFileHash + '\'' +
                ", lastModifiedTime=" + lastModifiedTime +
                ", backupTime=" + backupTime +
                ", oldFileSize=" + oldFileSize +
                ", filePermissions=" + filePermissions +
                ", reason=" + reason +
                '}';
    }
}
