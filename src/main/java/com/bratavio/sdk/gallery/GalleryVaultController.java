/*
 * Moves gallery photos and videos into hidden ".QHVault" folders, tracks them in VaultDatabase,
 * and can restore, encrypt, decrypt, list or delete them. Every public method is static and first
 * calls checkInitialized, so initialize must succeed before anything else. The storage path set by
 * initialize is the only state held here. Locking runs from the original file through ImageHandler
 * or VideoHandler, then a database insert, then removal of the original file and its gallery
 * entry. Unlocking runs the other way and ends in deleteLockedMedia, which removes the vault files
 * and then the database row.
 */
package com.bratavio.sdk.gallery;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.file.prefs.PreferenceStore;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.security.crypto.CryptoException;
import com.bratavio.sdk.media.info.LockMediaInfo;
import com.bratavio.sdk.media.info.MediaInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Has static methods only; the media kind is chosen by the value 1 for images and, in unlockMedia
 * and the video queries, 2 for videos.
 */
public class GalleryVaultController
{
  /**
   * Set once by a successful initialize; a blank or null value means not initialized, and
   * checkInitialized throws a RuntimeException then.
   */
  private static String storagePath;

  /**
   * Returns false for a blank path and leaves any earlier path in place. Otherwise it stores the
   * path, records library version 1 in preferences, and opens the vault database, in that order.
   */
  public static boolean initialize(Context context, String storagePath)
  {
    if (VaultUtils.isBlank(storagePath)) {
      return false;
    }
    GalleryVaultController.storagePath = storagePath;

    saveLibVersion(context, 1);
    VaultDatabase.initialize(context);
    return true;
  }

  /**
   * Writes the version as an Integer under the key "KEY_GALLERY_VAULT_LIB_VERSION" in the
   * "PREF_GALLERY_VAULT" preference store.
   */
  private static void saveLibVersion(Context context, int version)
  {
    PreferenceStore.putValue(context, "PREF_GALLERY_VAULT", "KEY_GALLERY_VAULT_LIB_VERSION", Integer.valueOf(version));
  }

  /**
   * Package-private, so other classes in this package can read the path given to initialize.
   */
  static String getStoragePath()
  {
    return storagePath;
  }

  /**
   * Called at the start of every public method here.
   */
  private static synchronized void checkInitialized() {
    if (VaultUtils.isBlank(storagePath)) {
      throw new RuntimeException("Library is not initialize");
    }
  }

  /**
   * Returns false, without throwing, for null arguments, a missing file, a hidden folder that
   * cannot be made, a failed lock, or a database insert of -1. Errors from the free-space check,
   * storage, crypto and IO are passed on to the caller.
   */
  public static boolean lockMedia(Context context, MediaInfo mediaInfo)
    throws StorageException, CryptoException, IOException
  {
    checkInitialized();
    if ((context != null) && (mediaInfo != null)) {
      LogHelper.log("CAT_GALLERY_VAULT", 3, "GVM : process media to lock : mediaInfo: " + mediaInfo);

      StorageFile mediaFile = new StorageFile(mediaInfo.getMediaPath());
      if (!mediaFile.exists()) {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : File to be locked does not exists");
        return false;
      }

      // Runs before anything is written, so a free-space error is thrown before a hidden folder or
      // locked copy exists.
      VaultUtils.checkFreeSpace(mediaFile);
      String folderPath = null;
      StorageFile parentFile = mediaFile.getParentFile();
      if (parentFile != null) {
        // The vault folder sits beside the original, e.g. "/sdcard/DCIM/a.jpg" gives
        // "/sdcard/DCIM/.QHVault"; with no parent, null is handed to createHiddenFolder.
        folderPath = parentFile.getAbsolutePath() + File.separator + ".QHVault";
      }

      if (!VaultUtils.createHiddenFolder(context, folderPath)) {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : lock fail : Hidden folder error");
        return false;
      }

      LockMediaInfo lockMediaInfo = null;
      // Any orientation value other than 1 goes down the video path.
      if (1 == mediaInfo.getMediaOrientation()) {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : Process image to lock");
        lockMediaInfo = ImageHandler.lockImage(context, mediaInfo, folderPath);
      } else {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : Process video to lock");
        lockMediaInfo = VideoHandler.lockVideo(context, mediaInfo, folderPath);
      }

      if (lockMediaInfo == null) {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : lock fail : lock media empty");
        return false;
      }

      // The row is inserted before the original is deleted, so the original is only removed after
      // the locked copy has a database record.
      long insertedId = VaultDatabase.insertMedia(lockMediaInfo);
      LogHelper.log("CAT_GALLERY_VAULT", 1, " GVM : Locked Media info inserted in database : " + insertedId);
      if (-1L == insertedId) {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : lock fail : invalid insert result");
        return false;
      }

      lockMediaInfo.setLockedMediaId(insertedId);
      // A failed file delete does not fail the lock; the method still removes the gallery entry
      // and returns true.
      if (mediaFile.delete(context)) {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : Original File deleted");
      }
      LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : After lock Delete entery from content provider : " + deleteOriginalMedia(context, mediaInfo));
      return true;
    }

    LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : lock fail1 : empty data");
    return false;
  }

  /**
   * Works like lockMedia but lets the caller pick the folder that holds ".QHVault", records where
   * the file should be restored, and returns the new LockMediaInfo instead of a boolean. It
   * returns null in each case where lockMedia returns false.
   */
  public static LockMediaInfo lockMediaWithInfo(Context context, MediaInfo mediaInfo, String folderPath)
    throws StorageException, CryptoException, IOException
  {
    checkInitialized();
    if ((context != null) && (mediaInfo != null)) {
      LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : Lock secure media :" + mediaInfo);

      StorageFile mediaFile = new StorageFile(mediaInfo.getMediaPath());
      if (!mediaFile.exists()) {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : File to be locked does not exists");
        return null;
      }

      VaultUtils.checkFreeSpace(mediaFile);

      // A blank folderPath means the folder of the original file. For example,
      // "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM", the hidden folder "/sdcard/DCIM/.QHVault" and
      // the original path "/sdcard/DCIM/a.jpg".
      if (VaultUtils.isBlank(folderPath)) {
        StorageFile parentFile = mediaFile.getParentFile();
        folderPath = parentFile.getAbsolutePath();
      }

      String hiddenFolderPath = null;
      if (folderPath != null) {
        hiddenFolderPath = folderPath + File.separator + ".QHVault";
      }
      if (!VaultUtils.createHiddenFolder(context, hiddenFolderPath)) {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : lock fail : Hidden folder error");
        return null;
      }

      LockMediaInfo lockMediaInfo = null;
      if (1 == mediaInfo.getMediaOrientation()) {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : Process secure image to lock");
        lockMediaInfo = ImageHandler.lockImage(context, mediaInfo, hiddenFolderPath);
      } else {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : Process secure video to lock");
        lockMediaInfo = VideoHandler.lockVideo(context, mediaInfo, hiddenFolderPath);
      }

      if (lockMediaInfo == null) {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : lock fail : lock media empty");
        return null;
      }

      // The restore path is built from folderPath, not from the original location, so a
      // caller-given folder becomes the place the media is restored to.
      if (!VaultUtils.isBlank(folderPath)) {
        lockMediaInfo.setLockedMediaOriginalPath(folderPath + File.separator + mediaFile.getName());
      }
      long insertedId = VaultDatabase.insertMedia(lockMediaInfo);
      LogHelper.log("CAT_GALLERY_VAULT", 1, " GVM : Insert result : " + insertedId);
      if (-1L == insertedId) {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : lock fail : insert error");
        return null;
      }

      // The returned object holds the database id, so it can later be passed to unlockMedia or
      // deleteLockedMedia.
      lockMediaInfo.setLockedMediaId(insertedId);
      if (mediaFile.delete(context)) {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : Original Secure Media File deleted");
      }
      LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : After lock Delete res: " + deleteOriginalMedia(context, mediaInfo));
      return lockMediaInfo;
    }

    LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : lock fail2 : empty data");
    return null;
  }

  /**
   * Removes the gallery entry by the media's id, using the image or the video call according to
   * the same orientation == 1 test used when locking.
   */
  private static boolean deleteOriginalMedia(Context context, MediaInfo mediaInfo) {
    checkInitialized();
    if ((context == null) || (mediaInfo == null)) {
      LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : delete media fail : empty data");
      return false;
    }

    LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : delete original media file : " + mediaInfo);
    return 1 == mediaInfo.getMediaOrientation() ? MediaGalleryUtil.deleteImage(context, mediaInfo.getMediaId()) : MediaGalleryUtil.deleteVideo(context, mediaInfo.getMediaId());
  }

  /**
   * Returns 1 on success; 0 for null arguments, a missing locked file, a locked media type other
   * than 1 or 2, or a blank restore path; and -1 for any other exception. StorageException and
   * CryptoException thrown inside the try are passed on to the caller.
   */
  public static int unlockMedia(Context context, LockMediaInfo lockMediaInfo)
    throws StorageException, CryptoException
  {
    checkInitialized();
    if ((context == null) || (lockMediaInfo == null)) {
      LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : unlock fail : empty data");
      return 0;
    }

    LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : process media to unlock : lockMediaInfo: " + lockMediaInfo);

    StorageFile lockMediaFile = new StorageFile(lockMediaInfo.getLockedMediaPath());
    if (!lockMediaFile.exists()) {
      LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : File to be unlock does not exists");
      return 0;
    }

    VaultUtils.checkFreeSpace(lockMediaFile);
    try
    {
      int result = 0;
      String unlockImagePAth = null;
      if (lockMediaInfo.getLockedMediaType() == 1) {
        unlockImagePAth = ImageHandler.unlockImage(context, lockMediaInfo);
      } else if (lockMediaInfo.getLockedMediaType() == 2) {
        unlockImagePAth = VideoHandler.unlockVideo(context, lockMediaInfo);
      }

      LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : After unlock: Unlock path : " + unlockImagePAth);
      // Only a non-blank restore path counts as success. The restored file is passed to the media
      // scanner so the gallery can list it again. The vault copy and its row are then removed, and
      // the result of that removal does not change the return value.
      if (!VaultUtils.isBlank(unlockImagePAth)) {
        MediaScannerConnection.scanFile(context, new String[] { unlockImagePAth }, null, null);
        deleteLockedMedia(context, lockMediaInfo);
        result = 1;
      }

      return result;
    }
    catch (StorageException e) {
      throw e;
    } catch (CryptoException e) {
      throw e;
    } catch (Exception e) {
      LogHelper.logException("CAT_GALLERY_VAULT", 5, "GVM : unLock Media : ", e);
    }
    return -1;
  }

  /**
   * Already-encrypted media returns true without work. The encrypted flag is set only after
   * MediaEncryptor reports success, so a failed pass can simply be retried.
   */
  public static boolean encryptMedia(Context context, long mediaId)
    throws StorageException
  {
    checkInitialized();
    if (context == null) {
      LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : encrypt fail : empty data");
      return false;
    }

    if (VaultDatabase.isEncrypted(mediaId)) {
      LogHelper.log("CAT_GALLERY_VAULT", 1, "MediaEncryptionDecryption : file already encrypted");
      return true;
    }

    boolean isSuccess = MediaEncryptor.encryptMedia(context, VaultDatabase.getLockFilePath(mediaId));
    if (isSuccess) VaultDatabase.setEncrypted(mediaId, true);
    return isSuccess;
  }

  /**
   * Mirrors encryptMedia: it skips media that is already decrypted and clears the encrypted flag
   * only after success.
   */
  public static boolean decryptMedia(Context context, long mediaId)
  {
    checkInitialized();
    if (context == null) {
      LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : decrypt fail : empty data");
      return false;
    }

    if (VaultDatabase.isDecrypted(mediaId)) {
      LogHelper.log("CAT_GALLERY_VAULT", 3, "GVM : decrypt media : file already decrypted");
      return true;
    }

    boolean isSuccess = MediaEncryptor.decryptMedia(context, VaultDatabase.getLockFilePath(mediaId));
    if (isSuccess) VaultDatabase.setEncrypted(mediaId, false);
    return isSuccess;
  }

  /**
   * Deletes the locked file, then the thumbnail if its path is set, then the ".QHVault" folder if
   * it can be removed. The database row is deleted only when none of these throws. A
   * StorageException is logged and thrown again; other exceptions are logged and return false, and
   * the row is kept. A file delete that returns false still goes on to delete the row and return
   * true.
   */
  public static boolean deleteLockedMedia(Context context, LockMediaInfo lockMediaInfo) throws StorageException {
    checkInitialized();
    if ((context == null) || (lockMediaInfo == null)) {
      LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : delete lock media fail : empty data");
      return false;
    }

    LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : delete locked media : " + lockMediaInfo.toString());
    try {
      StorageFile lockMediaFile = new StorageFile(lockMediaInfo.getLockedMediaPath());
      if (lockMediaFile.delete(context)) {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : Deleted Blocked file");
      }

      if (!VaultUtils.isBlank(lockMediaInfo.getLockedMediaThumbPath())) {
        StorageFile thumbFile = new StorageFile(lockMediaInfo.getLockedMediaThumbPath());
        if (thumbFile.delete(context)) {
          LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : Deleted thumbFile file");
        }
      }

      if (deleteParentFolderIfEmpty(context, lockMediaFile)) {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : Parent folder deleted");
      }
    }
    catch (StorageException e) {
      LogHelper.logException("CAT_GALLERY_VAULT", 5, "GVM : delete locked media : ", e);
      throw e;
    } catch (Exception e) {
      LogHelper.logException("CAT_GALLERY_VAULT", 5, "GVM : delete locked media : ", e);
      return false;
    }
    // Runs outside the try, so an exception from the row delete reaches the caller.
    LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : Delete Locked file from DB: " + VaultDatabase.deleteMedia(lockMediaInfo.getLockedMediaId()));
    return true;
  }

  /**
   * Acts only when the parent directory lists exactly one entry; zero or two or more entries
   * return false and leave the folder alone. A lone ".nomedia" entry is deleted first. The parent
   * delete is then tried, and its result is returned. A StorageException is thrown again; other
   * exceptions are logged and give false.
   */
  private static boolean deleteParentFolderIfEmpty(Context context, StorageFile file) throws StorageException {
    if ((context == null) || (file == null)) {
      LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : delete parent fail : empty data");
      return false;
    }

    LogHelper.log("CAT_GALLERY_VAULT", 3, "GVM : delete parent folder if empty");
    StorageFile parentFile = file.getParentFile();
    if ((parentFile != null) && (parentFile.isDirectory())) {
      StorageFile[] files = parentFile.listFiles();
      if ((files != null) && (1 == files.length))
      {
        StorageFile childFile = files[0];
        LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : delete parent folder if empty : file name: " + childFile.getName());
        if (".nomedia".equals(childFile.getName()))
          try {
            childFile.delete(context);
          }
          catch (StorageException e) {
            LogHelper.logException("CAT_GALLERY_VAULT", 5, "GVM : delete parent folder if empty : ", e);
            throw e;
          } catch (Exception e) {
            LogHelper.logException("CAT_GALLERY_VAULT", 5, "GVM : delete parent folder if empty : ", e);
          }
        try
        {
          return parentFile.delete(context);
        }
        catch (StorageException e) {
          LogHelper.logException("CAT_GALLERY_VAULT", 5, "GVM : delete parent folder if empty : ", e);
          throw e;
        } catch (Exception e) {
          LogHelper.logException("CAT_GALLERY_VAULT", 5, "GVM : delete parent folder if empty : ", e);
        }
      }
    }

    return false;
  }

  /**
   * Hands each vault row to the listener as a LockMediaInfo. The loop stops when the cursor runs
   * out or as soon as listener.isReady() returns true, which is checked before each row.
   * Exceptions are logged, not thrown. The cursor is closed in finally.
   */
  public static void listLockedMedia(MediaProcessor listener) {
    checkInitialized();
    if (listener == null) {
      LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : Lock media details : listener empty");
      return;
    }

    Cursor vaultCursor = null;
    try {
      vaultCursor = VaultDatabase.queryAllMedia();
      if (vaultCursor == null) {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : Lock media details : cursor empty");
        return;
      }

      LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : Locked Media Count: " + vaultCursor.getCount());

      while ((vaultCursor.moveToNext()) && (!listener.isReady()))
      {
        // The value from the "type" column goes into the local named orientation, and the
        // "orientation" column goes into type. They are passed to the constructor as type, then
        // orientation.
        int orientation = vaultCursor.getInt(vaultCursor.getColumnIndex("type"));
        long mediaId = vaultCursor.getLong(vaultCursor.getColumnIndex("_id"));
        String mimeType = vaultCursor.getString(vaultCursor.getColumnIndex("mimeType"));
        int type = vaultCursor.getInt(vaultCursor.getColumnIndex("orientation"));
        long size = vaultCursor.getLong(vaultCursor.getColumnIndex("size"));
        String displayName = vaultCursor.getString(vaultCursor.getColumnIndex("displayName"));
        long dateTaken = vaultCursor.getLong(vaultCursor.getColumnIndex("dateTaken"));
        long dateAdded = vaultCursor.getLong(vaultCursor.getColumnIndex("dateAdded"));
        long dateModified = vaultCursor.getLong(vaultCursor.getColumnIndex("dateModified"));
        String bucketId = vaultCursor.getString(vaultCursor.getColumnIndex("bucketId"));
        String bucketName = vaultCursor.getString(vaultCursor.getColumnIndex("bucketName"));
        double latitude = vaultCursor.getDouble(vaultCursor.getColumnIndex("latitude"));
        double longitude = vaultCursor.getDouble(vaultCursor.getColumnIndex("longitude"));
        String lockFilePath = vaultCursor.getString(vaultCursor.getColumnIndex("LockFilePath"));
        String originalPath = vaultCursor.getString(vaultCursor.getColumnIndex("originalPath"));
        String thumbPath = vaultCursor.getString(vaultCursor.getColumnIndex("thumbPath"));
        int encrypted = vaultCursor.getInt(vaultCursor.getColumnIndex("encrypted"));

        LockMediaInfo mediaInfo = new LockMediaInfo(type, orientation, latitude, longitude, mediaId, dateTaken, dateAdded, dateModified, size, displayName, bucketId, bucketName, originalPath, lockFilePath, thumbPath, mimeType, encrypted);

        listener.process(mediaInfo);
      }
    }
    catch (Exception e) {
      LogHelper.logException("CAT_GALLERY_VAULT", 5, "GVM : Error while getting lock media details : ", e);
    }
    finally {
      if (vaultCursor != null)
        vaultCursor.close();
    }
  }

  /**
   * Each row becomes a LockMediaInfo with only id, locked path and thumbnail path, which is all
   * deleteLockedMedia reads. A StorageException on one row is logged and the loop moves on to the
   * next row.
   */
  public static void deleteAllMedia(Context context)
  {
    checkInitialized();
    if (context == null) {
      LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : Delete all media fails : empty data");
      return;
    }

    Cursor vaultCursor = VaultDatabase.queryAllMedia();
    if (vaultCursor == null) {
      LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : Delete all media fails : cursor empty");
      return;
    }

    LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : delete all locked media : Locked Media Count: " + vaultCursor.getCount());

    // An empty result still closes the cursor before returning.
    if (!vaultCursor.moveToFirst()) {
      vaultCursor.close();
      return;
    }
    do
    {
      long mediaId = vaultCursor.getLong(vaultCursor.getColumnIndex("_id"));
      String lockFilePath = vaultCursor.getString(vaultCursor.getColumnIndex("LockFilePath"));
      String thumbPath = vaultCursor.getString(vaultCursor.getColumnIndex("thumbPath"));

      LockMediaInfo mediaInfo = new LockMediaInfo();
      mediaInfo.setLockedMediaId(mediaId);
      mediaInfo.setLockedMediaPath(lockFilePath);
      mediaInfo.setLockedMediaThumbPath(thumbPath);
      try {
        deleteLockedMedia(context, mediaInfo);
      } catch (StorageException e) {
        LogHelper.logException("CAT_GALLERY_VAULT", 1, "GVM : delete all locked media : ", e);
      }
    }while (vaultCursor.moveToNext());

    vaultCursor.close();
  }

  /**
   * Hands the locked file and the chosen destination to ImageHandler.restoreFile. This method
   * itself does not touch the database row or delete the locked file.
   */
  public static void unlockImage(Context context, StorageFile selectedLockedsImgFile, StorageFile selectedDestinationfile)
    throws NoWritePermissionException
  {
    checkInitialized();
    if ((context == null) || (selectedLockedsImgFile == null) || (selectedDestinationfile == null)) {
      LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : Unlock image fail : empty data");
      return;
    }

    ImageHandler.restoreFile(context, selectedLockedsImgFile, selectedDestinationfile);
  }

  /**
   * Delegates to VideoHandler.unlockVideoForSharing with the chosen destination. The vault row is
   * left in place here, unlike in unlockMedia.
   */
  public static void unlockVideo(Context context, LockMediaInfo lockMediaInfo, StorageFile selectedDestinationFile)
    throws IOException, CryptoException
  {
    checkInitialized();
    if ((context == null) || (lockMediaInfo == null) || (selectedDestinationFile == null)) {
      LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : Unlock video fail : empty data");
      return;
    }
    VideoHandler.unlockVideoForSharing(context, lockMediaInfo, selectedDestinationFile);
  }

  public static int getLockedMediaCount() {
    checkInitialized();
    return VaultDatabase.getMediaCount();
  }

  /**
   * Returns the ids of rows of type 2. When the cursor is null or empty it returns null, not an
   * empty list, so callers must check for null.
   */
  public static ArrayList<Long> getAllVideoFiles() {
    checkInitialized();
    ArrayList<Long> videoFilesList = null;
    Cursor cursor = VaultDatabase.queryMediaByType(2);
    if ((cursor != null) && (cursor.moveToFirst())) {
      videoFilesList = new ArrayList<>();
      LogHelper.log("CAT_GALLERY_VAULT", 1, "Controller : get all video files from vault : Locked Media Count: " + cursor.getCount());
      do {
        videoFilesList.add(Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id"))));
      }while (cursor.moveToNext());
    }
    if (cursor != null) {
      cursor.close();
    }
    return videoFilesList;
  }

  /**
   * Same shape as getAllVideoFiles, but over the ids VaultDatabase.queryDecryptedIds returns for
   * type 2. It also returns null when there is no row.
   */
  public static ArrayList<Long> getAllDecryptedVideoFiles() {
    checkInitialized();
    ArrayList<Long> decryptedVideoFilesList = null;

    Cursor cursor = VaultDatabase.queryDecryptedIds(2);
    if ((cursor != null) && (cursor.moveToFirst())) {
      decryptedVideoFilesList = new ArrayList<>();
      LogHelper.log("CAT_GALLERY_VAULT", 1, "Controller : get all decrypted video files : Locked Media Count: " + cursor.getCount());
      do {
        decryptedVideoFilesList.add(Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id"))));
      }while (cursor.moveToNext());
    }
    if (cursor != null) {
      cursor.close();
    }
    return decryptedVideoFilesList;
  }

  /**
   * After the checks, the result comes straight from VaultDatabase.migrateOldTable.
   */
  public static boolean copyTable(Context context, DatabaseWrapper databaseWrapper) {
    checkInitialized();
    if ((context == null) || (databaseWrapper == null)) {
      LogHelper.log("CAT_GALLERY_VAULT", 1, "GVM : Copy table fail : empty data");
      return false;
    }

    return VaultDatabase.migrateOldTable(context, databaseWrapper);
  }
}
