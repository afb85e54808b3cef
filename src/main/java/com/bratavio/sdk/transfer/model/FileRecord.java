/*
 * Describes one file: id, revision, name, size, hash, checksum and path. Checksum and name are
 * final. The other fields have no setters, so a record keeps its constructor values.
 */
package com.bratavio.sdk.transfer.model;

public class FileRecord
{
    private final String checksum;
    private int fileId;
    private int revision;
    private final String name;
    private long size;
    private String hash;
    private String path;

    /**
     * The hash argument comes before checksum, and both are Strings, so swapping them compiles
     * unnoticed.
     */
    public FileRecord(int fileId, int revision, String name, long size, String hash, String checksum, String path)
    {
        this.checksum = checksum;
        this.fileId = fileId;
        this.revision = revision ;
        this.name = name;
        this.size = size;
        this.hash = hash;
        this.path = path;
    }

    /**
     * Decimal text of the int id, so 15 becomes "15".
     */
    public String getFileIdText()
    {
        return String.valueOf(fileId);
    }


    /**
     * Widens the int field to long, so an id of 7 comes back as 7L.
     */
    public long getFileId()
    {
        return fileId ;
    }
    public int getRevision()
    {
        return revision ;
    }
    public String getName()
    {
        return name;
    }
    public long getSize()
    {
        return size;
    }
    public String getHash()
    {
        return hash;
    }
    public String getChecksum()
    {
        return checksum;
    }
    public String getPath() { return path; }
}
