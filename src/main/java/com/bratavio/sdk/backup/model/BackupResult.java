/*
 * Collects the outcome of one backup operation: the fixed operation and backup types, status and
 * error details, file counts and sizes, a per-type size breakdown, progress, and start and end
 * times. The constructor sets progress to -1 and device size gain to 0. Other numbers start at 0
 * and references start at null until their setters are called. Instances are what
 * BackupDecider.decide and BackupListener.onResult receive.
 */
package com.bratavio.sdk.backup.model;

import java.util.HashMap;

public class BackupResult {
    /**
     * Final, so it is fixed at construction. backupType has no setter either, so both keep the
     * values passed to the constructor for the object's lifetime.
     */
    private final int operationType;
    private int backupType;
    private int status;
    private int errorCode;
    private int totalBackupFileCount;
    private int totalFileCountForBackup;
    /**
     * Declared long, unlike the int counts, so byte totals above Integer.MAX_VALUE still fit.
     */
    private long totalBackupFileSize;
    /**
     * Keyed by an Integer type. getSizeDetailsByType returns null until setSizeDetailsByType is
     * called, so readers should check for null before iterating.
     */
    private HashMap<Integer, SizeDetails> sizeDetailsByType;
    private String errorMessage;
    /**
     * Starts at -1 rather than the int default of 0, so a value that was never set can be told
     * apart from a reported 0.
     */
    private int operationProgress;
    private long totalDeviceSizeGain;
    private int skippedCount;
    private long startTime;
    private long endTime;
    private int fileCount;

    public BackupResult(int operationType, int backupType) {
        this.operationType = operationType;
        this.backupType = backupType;
        operationProgress = -1;
        totalDeviceSizeGain = 0;
    }

    public int getOperationType() {
        return operationType;
    }

    @SuppressWarnings("unused")
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getBackupType() {
        return backupType;
    }

    public long getTotalBackupFileSize() {
        return totalBackupFileSize;
    }

    public void setTotalBackupFileSize(long totalBackupFileSize) {
        this.totalBackupFileSize = totalBackupFileSize;
    }

    public int getTotalBackupFileCount() {
        return totalBackupFileCount;
    }

    public void setTotalBackupFileCount(int totalBackupFileCount) {
        this.totalBackupFileCount = totalBackupFileCount;
    }

    public int getTotalFileCountForBackup() {
        return totalFileCountForBackup;
    }

    public void setTotalFileCountForBackup(int totalFileCountForBackup) {
        this.totalFileCountForBackup = totalFileCountForBackup;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Returns the stored map itself, not a copy, so edits made by the caller change this result.
     */
    public HashMap<Integer, SizeDetails> getSizeDetailsByType() {
        return sizeDetailsByType;
    }

    /**
     * Stores the caller's map reference, so later changes to that map show through
     * getSizeDetailsByType.
     */
    public void setSizeDetailsByType(HashMap<Integer, SizeDetails> sizeDetailsByType) {
        this.sizeDetailsByType = sizeDetailsByType;
    }

    public int getOperationProgress() {
        return operationProgress;
    }

    public void setOperationProgress(int operationProgress) {
        this.operationProgress = operationProgress;
    }

    public long getTotalDeviceSizeGain() {
        return totalDeviceSizeGain;
    }

    public void setTotalDeviceSizeGain(long totalDeviceSizeGain) {
        this.totalDeviceSizeGain = totalDeviceSizeGain;
    }

    public int getSkippedCount() {
        return skippedCount;
    }

    public void setSkippedCount(int skippedCount) {
        this.skippedCount = skippedCount;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    @Override
    public String toString() {
        // The text leaves out errorMessage, the size map, skippedCount, the start and end times,
        // and fileCount.
        return "BackupResult{" +
                "mOperationType=" + operationType +
                ", mBackupType=" + backupType +
                ", mStatus=" + status +
                ", mErrorCode=" + errorCode +
                ", mTotalBackupFileCount=" + totalBackupFileCount +
                ", mTotalFileCountForBackup=" + totalFileCountForBackup +
                ", mTotalBackupFileSize=" + totalBackupFileSize +
                ", mOperationProgress=" + operationProgress +
                ", mTotalDeviceSizeGain=" + totalDeviceSizeGain +
                '}';
    }


}
