package com.bratavio.platform.galleryvault.ui.fullscreen;

/**
 * One media folder row in the system folders list.
 */
class BucketInfo {

    String bucketId;
    private String bucketDisplayName;
    private String path;
    /**
     * The import task reads this many entries from the folder's media query, by index, so it
     * bounds the item loop there.
     */
    int bucketItemCount;

    /**
     * Constructor
     *
     * @param bucketId          Bucket identifier
     * @param bucketDisplayName Bucket display name
     * @param path              Path
     * @param count             Bucket item count
     */
    BucketInfo(String bucketId, String bucketDisplayName, String path, int count) {
        this.bucketId = bucketId;
        this.bucketDisplayName = bucketDisplayName;
        this.path = path;
        bucketItemCount = count;
    }

    /**
     * Get bucket identifier
     *
     * @return Bucket id
     */
    public String getBucketId() {
        return bucketId;
    }


    /**
     * Get bucket display name
     *
     * @return Bucket display name
     */
    public String getBucketDisplayName() {
        return bucketDisplayName;
    }

    /**
     * Get bucket items count
     *
     * @return Bucket item count.
     */
    public int getBucketItemCount() {
        return bucketItemCount;
    }

    /**
     * Set bucket items count
     *
     * @param bucketItemCount New bucket items count
     */
    public void setBucketItemCount(int bucketItemCount) {
        // Mutable so a row's count can change without creating a new instance; the import reads it
        // only once per folder.
        this.bucketItemCount = bucketItemCount;
    }

    /**
     * Get path
     *
     * @return Path
     */
    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "BucketInfo{" +
                "bucketId='" + bucketId + '\'' +
                ", bucketDisplayName='" + bucketDisplayName + '\'' +
                ", path='" + path + '\'' +
                ", bucketItemCount=" + bucketItemCount +
                '}';
    }
}
