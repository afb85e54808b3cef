/*
 * Holds the metadata of one media item together with the state that locking adds to it: a stored
 * path, a thumbnail path, an encryption status and a locked flag. It can be built empty, copied
 * from a MediaInfo, or filled from every field except the flag. Only the type, id, date taken,
 * paths, encryption status and flag can be changed later through setters. The rest are fixed by
 * whichever constructor ran. Callers fill in the stored and thumbnail paths and the encryption
 * status after the MediaInfo copy, since that constructor leaves them unset.
 */
package com.bratavio.sdk.media.info;

public class LockMediaInfo {

    
    /**
     * Stays 0 unless the all-fields constructor or the MediaInfo copy writes it, because there is
     * no setter for it.
     */
    private int lockedMediaOrientation = 0;
    /**
     * Starts at 1 rather than 0, so an instance from the no-arg constructor reports type 1 until
     * setLockedMediaType runs.
     */
    private int lockedMediaType = 1;
    private double lockedMediaLatitude;
    private double lockedMediaLongitude;
    private long lockedMediaId;
    private long lockedMediaDateTaken;
    private long lockedMediaDateAdded;
    private long lockedMediaDateModified;
    private long lockedMediaSize;
    private String lockedMediaDisplayName;
    private String lockedMediaBucketId;
    private String lockedMediaBucketName;
    private String lockedMediaOriginalPath;
    private String lockedMediaPath;
    private String lockedMediaThumbPath;
    private String lockedMimeType;
    /**
     * Starts at 0 and is changed only by the all-fields constructor or setLockedMediaType's
     * sibling setter; the MediaInfo copy never touches it.
     */
    private int lockedMediaEncryptionStatus =0;
    /**
     * No constructor takes this flag, so every new instance starts unlocked and only setLocked
     * changes it.
     */
    private boolean locked=false;

    /**
     * Leaves every reference null and every number at zero, except the type, which keeps its
     * default of 1.
     */
    public LockMediaInfo(){}


    /**
     * Reads the source only through its getters, so a null argument fails with a
     * NullPointerException on the first call. The stored path, thumbnail path, encryption status
     * and locked flag keep their defaults.
     */
    public LockMediaInfo(MediaInfo mediaInfo){
        lockedMediaType = mediaInfo.getMediaOrientation();
        lockedMediaDisplayName = mediaInfo.getMediaDisplayName();
        // The source's path becomes the original path, while lockedMediaPath stays null here;
        // setLockedMediaPath or the all-fields constructor must supply it.
        lockedMediaOriginalPath = mediaInfo.getMediaPath();
        lockedMediaOrientation = mediaInfo.getMediaOrientationValue();
        lockedMediaLatitude = mediaInfo.getMediaLatitude();
        lockedMediaLongitude = mediaInfo.getMediaLongitude();
        lockedMediaDateTaken = mediaInfo.getMediaDateTaken();

        lockedMediaBucketId = mediaInfo.getBucketId();
        lockedMediaBucketName = mediaInfo.getBucketDisplayName();

        lockedMediaDateAdded = mediaInfo.getMediaDateAdded();
        lockedMediaDateModified = mediaInfo.getMediaDateModified();
        lockedMimeType = mediaInfo.getMimeType();
        lockedMediaId = mediaInfo.getMediaId();
        lockedMediaSize = mediaInfo.getMediaSize();
    }



    /**
     * Arguments follow the field declaration order, and several neighbours share a type: five
     * longs and seven Strings in a row. Swapped arguments therefore compile without error. The
     * locked flag is not a parameter and stays false.
     */
    public LockMediaInfo(int lockedMediaOrientation, int lockedMediaType, double lockedMediaLatitude, double lockedMediaLongitude, long lockedMediaId, long lockedMediaDateTaken, long lockedMediaDateAdded, long lockedMediaDateModified, long lockedMediaSize, String lockedMediaDisplayName, String lockedMediaBucketId, String lockedMediaBucketName, String lockedMediaOriginalPath, String lockedMediaPath, String lockedMediaThumbPath, String lockedMimeType, int lockedMediaEncryptionStatus) {
        this.lockedMediaOrientation = lockedMediaOrientation;
        this.lockedMediaType = lockedMediaType;
        this.lockedMediaLatitude = lockedMediaLatitude;
        this.lockedMediaLongitude = lockedMediaLongitude;
        this.lockedMediaId = lockedMediaId;
        this.lockedMediaDateTaken = lockedMediaDateTaken;
        this.lockedMediaDateAdded = lockedMediaDateAdded;
        this.lockedMediaDateModified = lockedMediaDateModified;
        this.lockedMediaSize = lockedMediaSize;
        this.lockedMediaDisplayName = lockedMediaDisplayName;
        this.lockedMediaBucketId = lockedMediaBucketId;
        this.lockedMediaBucketName = lockedMediaBucketName;
        this.lockedMediaOriginalPath = lockedMediaOriginalPath;
        this.lockedMediaPath = lockedMediaPath;
        this.lockedMediaThumbPath = lockedMediaThumbPath;
        this.lockedMimeType = lockedMimeType;
        this.lockedMediaEncryptionStatus = lockedMediaEncryptionStatus;
    }

    /**
     * The only way to change this value is through a constructor.
     */
    public int getLockedMediaOrientation() {
        return lockedMediaOrientation;

    }

    public int getLockedMediaType() {
        return lockedMediaType;
    }

    public void setLockedMediaType(int lockedMediaType) {
        this.lockedMediaType = lockedMediaType;
    }

    public double getLockedMediaLatitude() {
        return lockedMediaLatitude;
    }

    public double getLockedMediaLongitude() {
        return lockedMediaLongitude;
    }

    public long getLockedMediaId() {
        return lockedMediaId;
    }

    public void setLockedMediaId(long lockedMediaId) {
        this.lockedMediaId = lockedMediaId;
    }

    public long getLockedMediaDateTaken() {
        return lockedMediaDateTaken;
    }

    public void setLockedMediaDateTaken(long lockedMediaDateTaken) {
        this.lockedMediaDateTaken = lockedMediaDateTaken;
    }

    public long getLockedMediaDateAdded() {
        return lockedMediaDateAdded;
    }

    public long getLockedMediaDateModified() {
        return lockedMediaDateModified;
    }

    public long getLockedMediaSize() {
        return lockedMediaSize;
    }

    public String getLockedMediaDisplayName() {
        return lockedMediaDisplayName;
    }

    public String getLockedMediaBucketId() {
        return lockedMediaBucketId;
    }

    public String getLockedMediaBucketName() {
        return lockedMediaBucketName;
    }

    public String getLockedMediaOriginalPath() {
        return lockedMediaOriginalPath;
    }

    public void setLockedMediaOriginalPath(String lockedMediaOriginalPath) {
        this.lockedMediaOriginalPath = lockedMediaOriginalPath;
    }

    public String getLockedMediaPath() {
        return lockedMediaPath;
    }

    /**
     * Apart from the all-fields constructor, this setter is the only way to give the stored path a
     * value; it accepts null and does no checking.
     */
    public void setLockedMediaPath(String lockedMediaPath) {
        this.lockedMediaPath = lockedMediaPath;
    }

    public String getLockedMediaThumbPath() {
        return lockedMediaThumbPath;
    }

    public void setLockedMediaThumbPath(String lockedMediaThumbPath) {
        this.lockedMediaThumbPath = lockedMediaThumbPath;
    }

    public String getLockedMimeType() {
        return lockedMimeType;
    }


    public int getLockedMediaEncryptionStatus() {
        return lockedMediaEncryptionStatus;
    }

    /**
     * Any int is accepted. No range is enforced here, so the meaning of each value is left to the
     * callers that set and read it.
     */
    public void setLockedMediaEncryptionStatus(int lockedMediaEncryptionStatus) {
        this.lockedMediaEncryptionStatus = lockedMediaEncryptionStatus;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Not touched by any constructor, so this setter alone decides the flag.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }


    /**
     * Prints only the type, id, names, bucket fields, the three paths and the encryption status,
     * with the status quoted like the strings. Orientation, coordinates, dates, size, MIME type
     * and the locked flag are left out, so instances that differ only in those print the same.
     */
    @Override
    public String toString() {
        return "LockMediaInfo{" +
                "lockedMediaType=" + lockedMediaType +
                ", lockedMediaId=" + lockedMediaId +
                ", lockedMediaDisplayName='" + lockedMediaDisplayName + '\'' +
                ", lockedMediaBucketId='" + lockedMediaBucketId + '\'' +
                ", lockedMediaBucketName='" + lockedMediaBucketName + '\'' +
                ", lockedMediaOriginalPath='" + lockedMediaOriginalPath + '\'' +
                ", lockedMediaPath='" + lockedMediaPath + '\'' +
                ", lockedMediaThumbPath='" + lockedMediaThumbPath + '\'' +
                ", lockedMediaEncryptionStatus='" + lockedMediaEncryptionStatus + '\'' +

                '}';
    }
}
