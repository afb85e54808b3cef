package com.bratavio.platform.antitheft.backend;

/**
 * Directory, file name and pixel size of one captured photo.
 */
public class PhotoRecord {
    public String directory;
    public String fileName;
    public int height;
    public int width;
}
