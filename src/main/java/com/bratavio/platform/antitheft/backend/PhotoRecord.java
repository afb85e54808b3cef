package com.bratavio.platform.antitheft.backend;

/**
 * Directory, file name, file id and storage type of one media file of an anti-theft command.
 */
public class PhotoRecord {
    public String directory;
    public String fileName;
    public int fileId;
    public int storageType;
}
