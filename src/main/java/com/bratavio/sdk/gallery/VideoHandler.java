/*
 * Moves videos into and out of a vault folder. Locking captures the thumbnail and modification
 * time, moves the file to a timestamp-named ".qh" path, encrypts it there and saves a JPEG
 * thumbnail next to it; the path pair then fills a LockMediaInfo. Unlocking decrypts in place when
 * VaultDatabase says the file is still encrypted, then moves it back to its original path, with a
 * unique name if that path is taken. On a write-permission failure it retries once under internal
 * storage. Sharing copies the vault file and decrypts only the copy.
 */
package com.bratavio.sdk.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.security.crypto.CryptoException;
import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.sdk.media.info.LockMediaInfo;
import com.bratavio.sdk.media.info.MediaInfo;

/**
 * This class handles video related tasks: lock and unlock.
 *
 */
class VideoHandler {
    /** ===============================================================================================================
     * Lock the video and return the video locked info
     */
    static LockMediaInfo lockVideo(Context context, MediaInfo mediaInfo, String folderName) throws StorageException, CryptoException {
        // Stays null for a blank folder name, a missing source file or a null result from
        // moveVideoToVault, so callers must handle null as well as the rethrown exceptions.
        LockMediaInfo lockedInfo = null;
        if(VaultUtils.isBlank(folderName)){
            LogHelper.log("CAT_GALLERY_VAULT", 1, "VideoHandler : Lock video fail : Data empty");
        } else {
            LogHelper.log("CAT_GALLERY_VAULT", 1, "VideoHandler : lock video : mediaInfo: " + mediaInfo + " Folder name: " + folderName);

            // Checked here and again inside moveVideoToVault, so a file that vanishes between the
            // two checks also yields null rather than an exception.
            StorageFile videoFile = new StorageFile(mediaInfo.getMediaPath());
            if(!videoFile.exists()) {
                LogHelper.log("CAT_GALLERY_VAULT", 5, "VideoHandler : lock video : File not exists");
            } else {
                String[] retVal = null;
                try {
                    retVal = moveVideoToVault(context, mediaInfo, folderName);
                    if(null == retVal) {
                        LogHelper.log("CAT_GALLERY_VAULT", 5, "VideoHandler : lock video : lockedInfo null");
                        return lockedInfo;
                    }
                } catch (StorageException e) {
                    LogHelper.logException("CAT_GALLERY_VAULT", 5, "VideoHandler : lock video: ", e);
                    throw e;
                } catch (CryptoException e) {
                    LogHelper.logException("CAT_GALLERY_VAULT", 5, "VideoHandler : lock video: ", e);
                    throw e;
                } catch (Exception e){
                    LogHelper.logException("CAT_GALLERY_VAULT", 5, "VideoHandler : lock video: ", e);
                    return lockedInfo;
                }

                // The thumbnail path in retVal[1] may be null when no thumbnail could be made or
                // written; only the video path is sure to be set.
                LogHelper.log("CAT_GALLERY_VAULT", 1, "VideoHandler : Lock Media path: " + retVal[0] + " Lock media thumbnail: " + retVal[1]);

                lockedInfo = new LockMediaInfo(mediaInfo);
                lockedInfo.setLockedMediaPath(retVal[0]);
                lockedInfo.setLockedMediaThumbPath(retVal[1]);
                // Status 1 is set only after moveVideoToVault returned, and it returns normally
                // only after encryption succeeded.
                lockedInfo.setLockedMediaEncryptionStatus(1);
            }
        }
        return lockedInfo;
    }

    /** ===============================================================================================================
     * This method is using for move video to vault
     * @return String arrays where index 0 contains the lockedvideo path and index 1 contains the thumbnail path,
     * or null when no thumbnail is available. Returns null if the video could not be moved.
     */
    private static String[] moveVideoToVault(Context context, MediaInfo mediaInfo, String lockedPath) throws StorageException, CryptoException, IOException {
        // Index 0 holds the vault video path and index 1 the thumbnail path or null.
        String retVal[] = new String[2];
        StorageFile videoFile = new StorageFile(mediaInfo.getMediaPath());
        if(!videoFile.exists()) {
            LogHelper.log("CAT_GALLERY_VAULT", 5, "VideoHandler : File to be locked does not exists");
            return null;
        }

        // Read by media id before the move, while the video is still at its original location; a
        // null bitmap is handled later by storing no thumbnail.
        Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),mediaInfo.getMediaId(), MediaStore.Video.Thumbnails.MINI_KIND, null);
        // Captured before the move and encryption so the vault file can be given the original
        // timestamp afterwards.
        long fileModificationTime = videoFile.getLastModified();
        StringBuilder strBuilder = new StringBuilder(lockedPath);
        // For folder "/vault/v" this builds "/vault/v/<millis>.qh", so the name carries no trace
        // of the original file name.
        strBuilder.append(File.separator).append(String.valueOf(System.currentTimeMillis())).append(".qh");
        LogHelper.log("CAT_GALLERY_VAULT", 1, "VideoHandler : lock video media file : File to be locked: " + strBuilder);
        retVal[0] = strBuilder.toString();

        /* Move the media file to the new path. */
        try {
            // A false result stops the lock before anything is encrypted; a StorageException is
            // rethrown to the caller.
            if(!videoFile.moveTo(context, retVal[0])) {
                LogHelper.log("CAT_GALLERY_VAULT", 5, "VideoHandler : lock video media file : File move failed");
                return null;
            }
        } catch(StorageException e) {
            LogHelper.logException("CAT_GALLERY_VAULT", 5, "VideoHandler : lock video media file: ", e);
            throw e;
        }

        // Encrypt video here
        StorageFile lockedVideoFile = new StorageFile(retVal[0]);
        try {
            // The file is encrypted in place at its vault path; a false result is turned into an
            // exception so the same catch block handles it.
            if (!MediaEncryptor.encryptMediaFile(context,lockedVideoFile)) {
                throw new IOException("Encryption failed");
            }
        } catch (Exception e) {
            LogHelper.logException("CAT_GALLERY_VAULT", 5, "VideoHandler :lock video media file: ", e);
            // Revert move operation
            try {
                // Tries to move the file back to its original path; if that also fails, the
                // failure is only logged and the file stays in the vault.
                lockedVideoFile.moveTo(context, mediaInfo.getMediaPath());
            } catch (Exception e2) {
                LogHelper.logException("CAT_GALLERY_VAULT", 5, "VideoHandler : lock video media file: Reverting file due to cryptography error", e2);
            }

            // Every encryption failure, including the IOException thrown just above, reaches the
            // caller as a CryptoException with code 3000.
            CryptoException ce = new CryptoException("Encryption failed");
            ce.setErrorCode(3000);
            throw ce;
        }
        // Restores the timestamp captured before the move, since moving and encrypting may have
        // changed it.
        lockedVideoFile.setLastModified(fileModificationTime);

        if(null == bitmap) {
            retVal[1] = null;
        } else {
            // The thumbnail sits beside the video with "thumb" appended, e.g.
            // "/vault/v/<millis>.qhthumb".
            retVal[1] = retVal[0] + "thumb";
            OutputStream outputStream = null;
            try {
                StorageFile lockedThumbnailFile = new StorageFile(retVal[1]);
                outputStream = lockedThumbnailFile.getOutputStream(context,false);
                // Written as JPEG at quality 100; a failure here or on close only clears retVal[1]
                // and does not undo the lock.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            } catch (Exception e) {
                LogHelper.logException("CAT_GALLERY_VAULT", 5, "VideoHandler : lock video media file: ", e);
                retVal[1] = null;
            } finally {
                if(null != outputStream) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        LogHelper.logException("CAT_GALLERY_VAULT", 5, "VideoHandler : lock video media file: ", e);
                        retVal[1] = null;
                    }
                }
                // Recycled in finally so the bitmap's memory is released whether or not the
                // thumbnail was saved.
                bitmap.recycle();
            }
        }

        return retVal;
    }

    /** ===============================================================================================================
     * Unlock the video and return the unlocked media path
     */
    static String unlockVideo(Context context, LockMediaInfo lockedInfo) throws StorageException, CryptoException, IOException {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "VideoHandler : unlock video : " + lockedInfo);

        // A missing vault file returns null before any decryption or move is attempted.
        StorageFile lockedVideoFile = new StorageFile(lockedInfo.getLockedMediaPath());
        if(!lockedVideoFile.exists()) {
            LogHelper.log("CAT_GALLERY_VAULT", 5, "VideoHandler : unlock video : locked video does not exists");
            return null;
        }

        /* check if media is decrypted; decrypt it otherwise */
        if(!VaultDatabase.isDecrypted(lockedInfo.getLockedMediaId())) {
            // Decrypts the vault file in place, so the file that is moved out is already plain;
            // failure throws CryptoException code 3000.
            if (!MediaEncryptor.decryptMedia(context, lockedInfo.getLockedMediaPath())) {
                CryptoException e = new CryptoException();

                e.setErrorCode(3000);
                throw e;
            }
        }

        // The first attempt targets the stored original path, or a suffixed name if a file already
        // exists there.
        StorageFile destinationFile = uniqueDestinationFile(lockedInfo);
        try {
            restoreVideoFile(context, lockedVideoFile, destinationFile);
        } catch(NoWritePermissionException e) {
            LogHelper.logException("CAT_GALLERY_VAULT", 5, "VideoHandler : unlock video : NoWritePermissionException: ", e );

            // Runs only when restoreVideoFile mapped storage error 5003 to
            // NoWritePermissionException.
            String xSdPath = VaultUtils.findSdCardRoot(context, destinationFile.getAbsolutePath());
            String iSdPath = StorageUtils.getInternalStoragePath(context);

            LogHelper.log("CAT_GALLERY_VAULT", 1, "VideoHandler : unlock video : External SD path: " + xSdPath + " Internal SD path: " + iSdPath);
            // If either root cannot be found, null is returned without a
            // second attempt.
            if(VaultUtils.isBlank(xSdPath) || VaultUtils.isBlank(iSdPath)) { return null; }
            String origPathAsPerXSD = lockedInfo.getLockedMediaOriginalPath();
            // Swaps the SD card root for the internal storage root, e.g. "/ext/DCIM/a.mp4" becomes
            // "/int/DCIM/a.mp4" when xSdPath is "/ext" and iSdPath is "/int"; replace changes
            // every occurrence.
            String origPathAsPerISD = origPathAsPerXSD.replace(xSdPath,iSdPath);
            // This updates the caller's lockedInfo, so the new original path stays on the object
            // after this method returns.
            lockedInfo.setLockedMediaOriginalPath(origPathAsPerISD);
            destinationFile = uniqueDestinationFile(lockedInfo);
            try {
                restoreVideoFile(context,lockedVideoFile,destinationFile);
            } catch (NoWritePermissionException e1) {
                // A second write-permission failure is logged and null is returned.
                LogHelper.logException("CAT_GALLERY_VAULT", 5, "VideoHandler : unlock video : ", e1);
                return null;
            }
        }
        // This is the path actually used, which may differ from the stored original by a time
        // suffix or a new storage root.
        String unLockedMediaPath = destinationFile.getAbsolutePath();
        return unLockedMediaPath;
    }

    /** ===============================================================================================================
     * Unlock video to original path
     */
    private static void restoreVideoFile(Context context, StorageFile sourceFile,StorageFile destinationFile) throws IOException, StorageException, NoWritePermissionException {
        // unlockVideo has already checked existence, so this mainly guards against the file
        // disappearing in between; the FileNotFoundException propagates as an IOException.
        if(!sourceFile.exists()) {
            LogHelper.log("CAT_GALLERY_VAULT", 5, "VideoHandler : unlock video : locked video does not exists");
            throw new FileNotFoundException("Source file does not exist");
        }
        LogHelper.log("CAT_GALLERY_VAULT", 3, "VideoHandler : unlock video");
        // The vault file's timestamp is the original one set during locking, so copying it to the
        // destination keeps the video's original date.
        long fileModificationTime = sourceFile.getLastModified();
        boolean moveSuccess = false;
        try {
            moveSuccess = sourceFile.moveTo(context,destinationFile.getAbsolutePath());
        } catch(StorageException e) {
            // Only error code 5003 becomes NoWritePermissionException, which triggers
            // unlockVideo's internal-storage retry; any other StorageException is rethrown
            // unchanged.
            if(5003 == e.getCode()) {
                throw new NoWritePermissionException();
            }
            throw e;
        }

        // A move that returns false is logged and reported to the caller as an IOException. The
        // modification time is not set.
        if(!moveSuccess) {
            LogHelper.log("CAT_GALLERY_VAULT", 5, "VideoHandler : unlock video : File move failed while unlocking");
            throw new IOException("File move failed while unlocking");
        }
        destinationFile.setLastModified(fileModificationTime);
    }

    /** ===============================================================================================================
     * Copy locked media to the given path for sharing, decrypting the copy if needed.
     */
    static  void unlockVideoForSharing(Context context, LockMediaInfo lockedInfo, StorageFile destinationFile) throws IOException, CryptoException {
        LogHelper.log("CAT_GALLERY_VAULT", 3, "VideoHandler : unlock video for sharing");
        StorageFile lockedVideoFile = new StorageFile(lockedInfo.getLockedMediaPath());

        try {
            // The vault file is copied, not moved, so it stays locked.
            lockedVideoFile.copyTo(context,destinationFile.getAbsolutePath());

            // isEncrypted is checked here, while unlockVideo checks isDecrypted; only the copy at
            // the destination is decrypted.
            if(VaultDatabase.isEncrypted(lockedInfo.getLockedMediaId())) {
                MediaEncryptor.decryptWithRandomAccess(destinationFile);
            }
        } catch (FileNotFoundException fnfe) {
            throw fnfe;
        } catch (IOException ioe) {
            throw ioe;
        } catch (Exception e){
            CryptoException ce = new CryptoException();
            ce.setErrorCode(3000);
            throw ce;
        }
    }

    /** ===============================================================================================================
     * This method is using for return video unique path
     */
    private static StorageFile uniqueDestinationFile(LockMediaInfo lockedInfo) {
        StorageFile destinationFile = new StorageFile(lockedInfo.getLockedMediaOriginalPath());
        // If the original path is free it is used as is; otherwise the suffixed name is used
        // without checking whether it exists.
        if(destinationFile.exists()) {
            String fileName = destinationFile.getAbsolutePath();
            // For "/DCIM/clip.mp4" the split gives "/DCIM/clip" and ".mp4"; a dot before the last
            // separator, as in "/my.dir/clip", belongs to a folder and is ignored.
            int dotIndex = fileName.lastIndexOf('.');
            // No extension: append the suffix to the whole name
            if (dotIndex < 0 || dotIndex < fileName.lastIndexOf(File.separatorChar)) {
                dotIndex = fileName.length();
            }
            String name = fileName.substring(0,dotIndex);
            String extn = fileName.substring(dotIndex);
            StringBuilder strBuilder = new StringBuilder(name);
            // Produces e.g. "/DCIM/clip_<millis>.mp4", or "/my.dir/clip_<millis>" when there is no
            // extension.
            strBuilder.append("_").append(System.currentTimeMillis()).append(extn);
            destinationFile = new StorageFile(strBuilder.toString());
        }
        return destinationFile;
    }
}
