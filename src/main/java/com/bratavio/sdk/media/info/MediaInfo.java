/*
 * Carries the metadata of one media item, and every field is set once by a single constructor. The
 * class has no setters, so values read later are exactly those passed in. LockMediaInfo's copy
 * constructor reads its getters to seed a locked entry, taking the path as the original path and
 * copying bucket, date, size, MIME type and coordinate values across.
 */
package com.bratavio.sdk.media.info;

public class MediaInfo {
    private int mediaType;
    private int mediaOrientation = 0;
    private long mediaId;
    private long mediaDateTaken;
    private long mediaSize;
    private String mediaPath;
    private String mediaDisplayName;
    private String mimeType;
    private String bucketId;
    private String bucketDisplayName;
    /**
     * Declared as doubles and taken from the constructor unchanged, with no range check on
     * latitude or longitude.
     */
    private double mediaLatitude;
    private double mediaLongitude;
    private long mediaDateAdded;
    private long mediaDateModified;

    /**
     * Parameters come in a different order from the fields, with the coordinates and the added and
     * modified dates last. Callers must match this order exactly, because runs of same-typed
     * arguments let a misplaced value compile. For example, mediaId, mediaDateTaken and mediaSize
     * are three longs in a row. No argument is checked, so null strings are stored as given.
     */
    public MediaInfo(int mediaOrientation, int mediaType, long mediaId, long mediaDateTaken, long mediaSize, String mediaPath, String mediaDisplayName, String mimeType, String bucketId, String bucketDisplayName, double mediaLatitude, double mediaLongitude, long mediaDateAdded, long mediaDateModified) {
        this.mediaType = mediaOrientation;
        this.mediaOrientation = mediaType;
        this.mediaId = mediaId;
        this.mediaDateTaken = mediaDateTaken;
        this.mediaSize = mediaSize;
        this.mediaPath = mediaPath;
        this.mediaDisplayName = mediaDisplayName;
        this.mimeType = mimeType;
        this.bucketId = bucketId;
        this.bucketDisplayName = bucketDisplayName;
        this.mediaLatitude = mediaLatitude;
        this.mediaLongitude =mediaLongitude;
        this.mediaDateAdded = mediaDateAdded;
        this.mediaDateModified = mediaDateModified;
    }



    public long getMediaId() {
        return mediaId;
    }

    public int getMediaOrientation() {
        return mediaType;
    }

    public long getMediaDateTaken() {
        return mediaDateTaken;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public String getMediaDisplayName() {
        return mediaDisplayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getBucketId() {
        return bucketId;
    }
    /**
     * Read by LockMediaInfo's copy constructor as the bucket name of the locked entry.
     */
    public String getBucketDisplayName() {
        return bucketDisplayName;
    }

    public long getMediaSize(){
        return mediaSize;
    }

    public int getMediaOrientationValue(){
        return mediaOrientation;
    }

    public double getMediaLatitude() {
        return mediaLatitude;
    }

    public double getMediaLongitude() {
        return mediaLongitude;
    }

    public long getMediaDateAdded() {
        return mediaDateAdded;
    }

    public long getMediaDateModified() {
        return mediaDateModified;
    }

    /**
     * Prints all fourteen fields, numbers bare and strings in single quotes; a null string appears
     * as 'null'.
     */
    @Override
    public String toString() {
        return "MediaInfo{" +
                "mediaType=" + mediaType +
                ", mediaOrientation=" + mediaOrientation +
                ", mediaId=" + mediaId +
                ", mediaDateTaken=" + mediaDateTaken +
                ", mediaDateAdded=" + mediaDateAdded +
                ", mediaDateModified=" + mediaDateModified +
                ", mediaSize=" + mediaSize +
                ", mediaPath='" + mediaPath + '\'' +
                ", mediaDisplayName='" + mediaDisplayName + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", bucketId='" + bucketId + '\'' +
                ", bucketDisplayName='" + bucketDisplayName + '\'' +
                ", mediaLatitude=" + mediaLatitude +
                ", mediaLongitude=" + mediaLongitude +


                '}';
    }
}
