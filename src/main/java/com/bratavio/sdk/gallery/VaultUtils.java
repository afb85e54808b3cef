/*
 * Static helpers for the gallery vault in three groups: path checks against the device's external
 * storage roots, storage helpers that verify free space and create a folder hidden from media
 * scanning, and thin wrappers over MediaGalleryUtil. loadMediaInfoList ties these together,
 * turning one bucket's media rows into MediaInfo objects and skipping rows that isOnExternalSdCard
 * flags. checkFreeSpace relies on sneakyThrow so a StorageException escapes without a throws
 * clause.
 */
package com.bratavio.sdk.gallery;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.sdk.media.info.MediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VaultUtils {

    /**
     * True for null, empty or whitespace-only text; "  " trims to "" and counts as blank.
     */
    public static boolean isBlank(String string) {
        return (string == null) || ("".equals(string.trim()));
    }

    /**
     * Returns the first external storage root that is a string prefix of path, or null if none
     * matches or none are listed. Blank roots are skipped because an empty prefix would match any
     * path; path must be non-null once a non-blank root is listed.
     */
    public static String findSdCardRoot(Context context, String path) {

        List<String> pathList = StorageUtils.getExternalStoragePaths(context);
        if ((pathList != null) && (pathList.size() > 0)) {
            for (String sdPath : pathList) {
                LogHelper.log(
                        "CAT_GALLERY_VAULT", 1,
                        "Controller : isIgnored : sdPath: " + sdPath);

                if ((!isBlank(sdPath)) && (path.startsWith(sdPath))) {
                    return sdPath;
                }
            }
        }
        return null;
    }

    /**
     * Throws a StorageException with code 5005 when the destination's size exceeds its free space;
     * the catch-all rethrows it, or anything getSize or getFreeSpace throws, unchanged through
     * sneakyThrow, though nothing is declared.
     */
    static void checkFreeSpace(StorageFile destFile) {
        try {
            if (destFile.getSize() > destFile.getFreeSpace()) {
                StorageException excep = new StorageException(
                        "Not enough space on destination");
                excep.setCode(5005);
                throw excep;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Ensures folderPath exists and holds a .nomedia file, the marker Android's media scanner uses
     * to skip a folder. Returns true only when both are in place; a blank path, failed mkdirs or
     * failed createFile gives false. StorageException is logged and rethrown, other exceptions are
     * logged and give false.
     */
    static boolean createHiddenFolder(Context context, String folderPath)
            throws StorageException {
        boolean isFolderCreated = false;

        LogHelper.log("CAT_GALLERY_VAULT", 1,
                "Util : create hidden folder for path : " + folderPath);

        if (!VaultUtils.isBlank(folderPath)) {
            try {
                StorageFile folderPathFile = new StorageFile(folderPath);

                if (!folderPathFile.exists()) {
                    if (!folderPathFile.mkdirs(context)) {
                        return isFolderCreated;
                    }
                }
                // Checked even for an existing folder, so one missing its marker gets it.
                StorageFile noMedia = new StorageFile(folderPath + File.separator + ".nomedia");
                if (!noMedia.exists()) {
                    if (noMedia.createFile(context)) {
                        isFolderCreated = true;
                    }
                } else {
                    isFolderCreated = true;
                }

            } catch (StorageException Exception) {
                LogHelper
                        .logException(
                                "CAT_GALLERY_VAULT",
                                5,
                                "Util : create hidden folder : ",
                                Exception);
                throw Exception;
            } catch (Exception exception) {
                LogHelper
                        .logException(
                                "CAT_GALLERY_VAULT",
                                5,
                                "Util : create hidden folder : ",
                                exception);
            }
        }

        return isFolderCreated;
    }
    /**
     * This and the next five methods pass their arguments to MediaGalleryUtil and return its
     * result.
     */
    public static MediaInfo getMediaInfo(Context context, Uri seletedImageUri) {
        return MediaGalleryUtil.getMediaInfo(context, seletedImageUri);
    }
    public static Cursor getMediaCursor(Context context) {
        return MediaGalleryUtil.getBucketDetailsCursor(context);
    }
    public static String getFirstMediaPathForBucket(Context context, String bucketId) {
        return MediaGalleryUtil.getFirstMediaPathForBucket(context, bucketId);
    }
    public static int getItemCountInBucket(Context context, String bucketId) {
        return MediaGalleryUtil.getItemCountInBucket(context, bucketId);
    }
    public static Drawable getThumbnail(Context context, String bucketId) {
        return MediaGalleryUtil.getLatestBucketThumbnail(context, bucketId);
    }
    public static Cursor getBucketCursor(Context context, String bucketId) {
        return MediaGalleryUtil.getMediaCursorForBucket(context, bucketId);
    }
    public static Drawable getThumbnailForMedia(Context context, int mediaType, long mediaId, int orientation) {
        return MediaGalleryUtil.getMediaThumbnail(context, mediaType, mediaId, orientation);
    }
    /**
     * Returns null, not an empty list, when the bucket cursor is null or has no rows; if rows
     * exist but all are skipped, the list is empty. The cursor is closed before returning.
     */
    public static ArrayList<MediaInfo> loadMediaInfoList(Context context, String bucketId) {

        Cursor m_mediaCursor = MediaGalleryUtil.getMediaCursorForBucket(context, bucketId);
        ArrayList<MediaInfo> m_mediaList = null;
        if (m_mediaCursor != null && m_mediaCursor.moveToFirst()) {
            m_mediaList = new ArrayList<MediaInfo>();
            LogHelper.log("CAT_GALLERY_VAULT", 1, "checkEmptyList : MediaLoaderTask : Media count : " + m_mediaCursor.getCount());
            do {
                String mediaPath = m_mediaCursor.getString(m_mediaCursor.getColumnIndex("_data"));

                // In a do-while, continue jumps to the moveToNext condition, so skipped rows still
                // advance the cursor.
                if (VaultUtils.isOnExternalSdCard(context, mediaPath))
                    continue;

                // "video/mp4" or "audio/mpeg" gives type 2; "image/jpeg" or a null MIME type stays
                // 1.
                int mediaType = 1;
                String mimeType = m_mediaCursor.getString(m_mediaCursor.getColumnIndex("mime_type"));
                if (mimeType != null
                        && (mimeType.contains("video/") || mimeType.contains("audio/mpeg")))
                    mediaType = 2;
                long mediaId = m_mediaCursor.getLong(m_mediaCursor.getColumnIndex("_id"));
                long mediaSize = m_mediaCursor.getLong(m_mediaCursor.getColumnIndex("_size"));
                String mediaDisplayName = m_mediaCursor.getString(m_mediaCursor.getColumnIndex("_display_name"));
                String bucketID = m_mediaCursor.getString(m_mediaCursor.getColumnIndex("bucket_id"));
                String bucketDisplayName = m_mediaCursor.getString(m_mediaCursor.getColumnIndex("bucket_display_name"));
                int mediaOrientation = 0;
                // If reading orientation throws, as when the cursor lacks that column, the row is
                // kept with orientation 0.
                try {
                    mediaOrientation = m_mediaCursor.getInt(m_mediaCursor.getColumnIndex("orientation"));
                } catch (Exception e) {
                    LogHelper.logException("CAT_GALLERY_VAULT", 5, "Controller : getMediaInfoForBucket", e);
                }
                long dateTaken = m_mediaCursor.getLong(m_mediaCursor.getColumnIndex("datetaken"));
                long dateAdded = m_mediaCursor.getLong(m_mediaCursor.getColumnIndex("date_added"));
                long dateModified = m_mediaCursor.getLong(m_mediaCursor.getColumnIndex("date_modified"));
                double latitude = m_mediaCursor.getDouble(m_mediaCursor.getColumnIndex("latitude"));
                double longitude = m_mediaCursor.getDouble(m_mediaCursor.getColumnIndex("longitude"));

                m_mediaList.add(new MediaInfo(mediaType, mediaOrientation, mediaId, dateTaken, mediaSize, mediaPath, mediaDisplayName, mimeType,
                        bucketID, bucketDisplayName, latitude, longitude, dateAdded, dateModified));
            } while (m_mediaCursor.moveToNext());
        }
        if (m_mediaCursor != null) {
            m_mediaCursor.close();
        }

        return m_mediaList;

    }
    /**
     * True only when path is non-blank, the SDK level equals KITKAT exactly and a non-blank
     * external storage root prefixes path; other SDK levels return false without checking roots.
     */
    public static boolean isOnExternalSdCard(Context context, String path) {
        boolean isOnExternalCard = false;
        if (!isBlank(path)) {

            LogHelper.log("CAT_GALLERY_VAULT",
                    1,
                    "Controller : is on exteranl sd card : path: " + path);

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                LogHelper.log("CAT_GALLERY_VAULT",
                        1,
                        "Controller : isIgnored : Current OS is Kitkat and above");

                List<String> pathList = StorageUtils.getExternalStoragePaths(context);
                if ((pathList != null) && (pathList.size() > 0)) {
                    for (String sdPath : pathList) {
                        LogHelper.log(
                                "CAT_GALLERY_VAULT", 1,
                                "Controller : isIgnored : sdPath: " + sdPath);

                        if ((!isBlank(sdPath)) && (path.startsWith(sdPath))) {
                            isOnExternalCard = true;
                            return isOnExternalCard;
                        }
                    }
                }
            }
        }
        return isOnExternalCard;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable propagates unchanged; the return type only lets callers write throw
        // sneakyThrow(t) so the compiler sees the path end.
        throw (T) thrown;
    }
}
