/*
 * Holds a library name and a list of file names for the DownloadState owner given at construction,
 * with no validation.
 */
package com.bratavio.platform.scan.engine.download;

import java.util.ArrayList;

public class ScanEngineDetails {

    final DownloadState owner;

    private String libraryName;

    private ArrayList<String> files;

    public ScanEngineDetails(DownloadState owner) {
        this.owner = owner;

    }

    public String getLibraryName() {
        return libraryName;
    }

    public void setLibraryName(String libraryName) {
        this.libraryName = libraryName;
    }

    /**
     * Returns the stored list itself, so changes made by callers affect this object.
     */
    public ArrayList<String> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<String> files) {
        this.files = files;
    }
}
