/*
 * Holds the settings for one backup request. The source type and operation type are fixed at
 * construction, and the option flags and the list of input types can be changed afterwards. Every
 * flag starts false and the inherited count starts at 1, so a caller sets only the options it
 * needs.
 */
package com.bratavio.sdk.backup.model;

import com.bratavio.sdk.transfer.model.BaseRecord;
import java.util.Arrays;

public class BackupInput extends BaseRecord {
    /**
     * Package-private with no setter, so after construction only code in this package can change
     * it.
     */
    int sourceType;
    private boolean automaticBackup;
    /**
     * Stays null until setInputTypes is called, because the constructor creates no default array.
     */
    private int[] inputTypes;
    private boolean exitAfterFirstTimeout;
    int operationType;
    private boolean includeHidden;
    private boolean deleteAfterBackup;
    private boolean compressed;
    private boolean encrypted;

    /**
     * count and enabled are not declared in this class, so they come from BaseRecord. The
     * constructor resets them to 1 and false along with this class's own flags.
     */
    public BackupInput(int sourceType, int operationType) {
        this.operationType = operationType;
        this.sourceType = sourceType;
        automaticBackup = false;
        count = 1;
        exitAfterFirstTimeout = false;
        enabled = false;
        includeHidden = false;
        deleteAfterBackup = false;
        compressed = false;
        encrypted = false;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getOperationType() {
        return operationType;
    }

    public boolean isExitAfterFirstTimeout() {
        return exitAfterFirstTimeout;
    }

    public void setExitAfterFirstTimeout(boolean exitAfterFirstTimeout) {
        this.exitAfterFirstTimeout = exitAfterFirstTimeout;
    }

    public boolean isAutomaticBackup() {
        return automaticBackup;
    }

    public void setAutomaticBackup(boolean automaticBackup) {
        this.automaticBackup = automaticBackup;
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes this input.
     */
    public int[] getInputTypes() {
        return inputTypes;
    }

    /**
     * Keeps the given reference rather than a copy, and accepts null.
     */
    public void setInputTypes(int[] inputTypes) {
        this.inputTypes = inputTypes;
    }

    public boolean isIncludeHidden() {
        return includeHidden;
    }

    public void setIncludeHidden(boolean includeHidden) {
        this.includeHidden = includeHidden;
    }

    public boolean isDeleteAfterBackup() {
        return deleteAfterBackup;
    }

    public void setDeleteAfterBackup(boolean deleteAfterBackup) {
        this.deleteAfterBackup = deleteAfterBackup;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    @Override
    public String toString() {
        // Arrays.toString prints a null inputTypes as the text null, so this works before
        // setInputTypes is called. The text leaves out sourceType and every option flag except
        // automaticBackup.
        return "BackupInput{" +
                "mOperationType=" + operationType +
                ", mInputType=" + Arrays.toString(inputTypes) +
                ", mIsAutomaticBackup=" + automaticBackup +
                ", mNetworkType=" + count +
                ", mIsExitAfterFirstTimeout=" + enabled +
                '}';
    }
}
