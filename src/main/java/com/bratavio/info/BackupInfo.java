/*
 * Holds two backup settings as strings, mapped by Gson to the JSON keys BKS and BKT; @Expose keeps
 * both fields when Gson skips unannotated fields.
 */
package com.bratavio.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BackupInfo {

    @Expose
    @SerializedName("BKS")
    private String backupSpace;

    @Expose
    @SerializedName("BKT")
    private String backupType;

    public String getBackupSpace() {
        return backupSpace;
    }

    public void setBackupSpace(String backupSpace) {
        this.backupSpace = backupSpace;
    }

    public String getBackupType() {
        return backupType;
    }

    public void setBackupType(String backupType) {
        this.backupType = backupType;
    }

    /**
     * Each value is wrapped in single quotes, so a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "BackupInfo{" +
                "backupSpace='" + backupSpace + '\'' +
                ", backupType='" + backupType + '\'' +
                '}';
    }
}
