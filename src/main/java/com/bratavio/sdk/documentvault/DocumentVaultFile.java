/*
 * Models one vault document and moves it between Java fields and DocumentVault table rows.
 * fromCursor builds an instance from the cursor's current row, and toContentValues produces the
 * column map the DAO uses for inserts and updates. id stays -1 until it is read from a row or set
 * by hand, and the DAO treats -1 as not yet stored.
 */
package com.bratavio.sdk.documentvault;

import android.content.ContentValues;
import android.database.Cursor;

public class DocumentVaultFile {

    /**
     * -1 marks a file with no row, which makes DocumentVaultDao.addOrUpdateFile insert instead of
     * update.
     */
    private int id = -1;
    private String fileName;
    private String fileType;
    private String originalPath;
    private String vaultPath;
    private long dateModified;
    private String mimeType;
    private long fileSize;
    private long encryptedSize;

    public DocumentVaultFile() {
    }

    /**
     * fileType, vaultPath and both sizes stay at null or 0 until their setters run.
     */
    public DocumentVaultFile(String fileName,
                             String originalPath, String mimeType, long dateModified) {
        this.fileName = fileName;
        this.originalPath = originalPath;
        this.mimeType = mimeType;
        this.dateModified = dateModified;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setVaultPath(String vaultPath) {
        this.vaultPath = vaultPath;
    }

    public String getVaultPath() {
        return vaultPath;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setEncryptedSize(long encryptedSize) {
        this.encryptedSize = encryptedSize;
    }


    /**
     * Reads the row the cursor is on now without moving it, so callers must position it first, as
     * getAllFiles does with moveToFirst and moveToNext. Every column named here must be in the
     * result set.
     */
    static DocumentVaultFile fromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        } else {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
            String fileType = cursor.getString(cursor.getColumnIndex("fileType"));
            String originalPath = cursor.getString(cursor.getColumnIndex("originalPath"));
            String vaultPath = cursor.getString(cursor.getColumnIndex("vaultPath"));
            long dateModified = cursor.getLong(cursor.getColumnIndex("dateModified"));
            String mimeType = cursor.getString(cursor.getColumnIndex("mimeType"));
            long fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"));
            long encryptedSize = cursor.getLong(cursor.getColumnIndex("encryptedSize"));

            DocumentVaultFile dvFile = new DocumentVaultFile(fileName, originalPath, mimeType, dateModified);
            dvFile.setId(id);
            dvFile.setFileType(fileType);
            dvFile.setVaultPath(vaultPath);
            dvFile.setFileSize(fileSize);
            dvFile.setEncryptedSize(encryptedSize);
            return dvFile;
        }
    }

    /**
     * _id is left out, so an insert gets a fresh autoincrement id and an update keeps the row's
     * existing id.
     */
    ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("fileName", fileName);
        cv.put("fileType", fileType);
        cv.put("originalPath", originalPath);
        cv.put("vaultPath", vaultPath);
        cv.put("dateModified", dateModified);
        cv.put("mimeType", mimeType);
        cv.put("fileSize", fileSize);
        cv.put("encryptedSize", encryptedSize);
        return cv;
    }

    /**
     * The hash equals id, so every unsaved file hashes to -1. equals is not overridden, so two
     * objects with the same id are still unequal.
     */
    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Labels differ from the field names: dateModified prints as dateAdded, fileSize as
     * originalFileSize, and the paths as originalFilePath and vaultFilePath.
     */
    @Override
    public String toString() {
        return "DocumentVaultFile{" +
                "id=" + id +
                ", fileName='" + fileName + '\'' +
                ", fileType='" + fileType + '\'' +
                ", originalFilePath='" + originalPath + '\'' +
                ", vaultFilePath='" + vaultPath + '\'' +
                ", dateAdded=" + dateModified +
                ", mimeType='" + mimeType + '\'' +
                ", originalFileSize=" + fileSize +
                ", encryptedFileSize=" + encryptedSize +
                '}';
    }
}
