/*
 * Wraps the SDK class of the same simple name with app-level steps: a static initializer sets up
 * the SDK with the app context and the build's master key, then refreshes the vault card. Locking,
 * unlocking, counting and listing mostly delegate to the SDK, and the calls that remove media push
 * a fresh vault card through ApplicationManager.notifyEvent. Sharing decrypts a locked item into a
 * hidden temp folder marked with .nomedia, and deleteSharedMedia later clears that file from both
 * possible temp locations. Bitmap helpers, a media count limit and a GalleryVault table migration
 * complete the class.
 */
package com.bratavio.platform.galleryvault;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.bratavio.java.app.DatabaseHelper;
import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.security.crypto.CryptoException;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.sdk.gallery.MediaProcessor;
import com.bratavio.sdk.gallery.VaultUtils;
import com.bratavio.sdk.media.info.LockMediaInfo;
import com.bratavio.sdk.media.info.MediaInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.util.ArrayList;

import lombok.SneakyThrows;

public class GalleryVaultController
{
  /**
   * Runs on the first use of this class, so any static call below first initializes the SDK
   * controller; initialize is public and can also be called again directly.
   */
  static
  {
    initialize();
  }

  public static void initialize()
  {
    // The SDK receives the master key from the build info, so it must be available before any lock
    // or unlock call.
    com.bratavio.sdk.gallery.GalleryVaultController.initialize(ApplicationManager.getAppContext(), ApplicationManager.getInstance().getBuildInfo().getMasterKey());
    VaultCardHelper.refreshVaultCard();
  }

  public static boolean addMedia(Context context, MediaInfo mediaInfo) throws StorageException, CryptoException, IOException
  {
    return com.bratavio.sdk.gallery.GalleryVaultController.lockMedia(context, mediaInfo);
  }

  public static LockMediaInfo lockCameraMedia(Context context, MediaInfo mediaInfo) throws StorageException, CryptoException, IOException
  {
    // Passes the public DCIM directory plus a Camera subfolder as the extra path argument, unlike
    // addMedia, and returns the SDK's LockMediaInfo instead of a boolean.
    return com.bratavio.sdk.gallery.GalleryVaultController.lockMediaWithInfo(context, mediaInfo, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera");
  }

  public static int restoreMedia(Context context, LockMediaInfo lockMediaInfo) throws StorageException, CryptoException
  {
    return com.bratavio.sdk.gallery.GalleryVaultController.unlockMedia(context, lockMediaInfo);
  }

  /**
   * Returns true only when the path is not blank, the folder exists or reports write access, and a
   * .nomedia file exists or was just created. StorageException is logged and rethrown; any other
   * exception is logged and the value reached so far is returned.
   */
  @SuppressWarnings("FillInStackTrace")
  private static boolean createHiddenFolder(Context context, String hiddenFolderPath) throws StorageException
  {
    LogHelper.log("CAT_GALLERY_VAULT", 1, "Controller : create hidden folder for path : " + hiddenFolderPath);

    if (StringUtils.isBlank(hiddenFolderPath))
    {
      return false;
    }

    boolean retVal = false;

    try
    {
      StorageFile directory = new StorageFile(hiddenFolderPath);

      // The folder itself is not created here; it passes this check only if it already exists or
      // write access is reported.
      if (directory.exists() || directory.hasWriteAccess(context))
      {
        // Android media scanners skip folders containing a .nomedia file, which keeps decrypted
        // share copies out of the gallery.
        StorageFile nomediafile = new StorageFile(hiddenFolderPath + File.separator + ".nomedia");

        retVal = true;

        if (!nomediafile.exists())
        {
          retVal = nomediafile.createFile(context);
        }
      }

    }
    catch (StorageException e)
    {
      LogHelper.logException("CAT_GALLERY_VAULT", 5, "Controller : create hidden folder : ", e);

      throw e;
    }
    catch (Exception e)
    {
      LogHelper.logException("CAT_GALLERY_VAULT", 5, "Controller : create hidden folder : ", e);
    }

    return retVal;
  }

  /**
   * Clears every locked item through the SDK before announcing the rebuilt vault card, so the card
   * reflects the empty vault.
   */
  public static void setupVault(Context context)
  {
    com.bratavio.sdk.gallery.GalleryVaultController.deleteAllMedia(context);
    ApplicationManager.getInstance().notifyEvent(39, VaultCardHelper.buildVaultCard(), 98);
  }

  /**
   * Calls the SDK's deleteLockedMedia and sends the vault card event only when that call succeeds
   * and notify is true, letting callers batch several items and notify once.
   */
  public static boolean unlockMedia(Context context, LockMediaInfo lockMediaInfo, boolean notify) throws StorageException
  {
    boolean success = com.bratavio.sdk.gallery.GalleryVaultController.deleteLockedMedia(context, lockMediaInfo);

    if (success && notify)
    {
      ApplicationManager.getInstance().notifyEvent(39, VaultCardHelper.buildVaultCard(), 98);
    }

    return success;
  }

  public static boolean unlockMedia(Context context, LockMediaInfo lockMediaInfo) throws StorageException
  {
    return unlockMedia(context, lockMediaInfo, true);
  }

  /**
   * Returns null for a blank path, a missing file, or a file whose bounds cannot be read;
   * otherwise decodes, rotates by orientation and wraps the bitmap in a drawable.
   */
  public static Drawable getThumbnail(String imgThumbnailPath, int orientation)
  {
    if (StringUtils.isBlank(imgThumbnailPath))
    {
      return null;
    }

    LogHelper.log("CAT_GALLERY_VAULT", 1, "Controller : get thumbnail for locked media : path : " + imgThumbnailPath);

    Bitmap orgBitmap;
    int maxWidth;
    BitmapFactory.Options options = null;
    File lockedFile = new File(imgThumbnailPath);

    if (!lockedFile.exists())
    {
      return null;
    }

    options = new BitmapFactory.Options();
    // The first decode reads only dimensions, so an unreadable file is detected without allocating
    // pixels.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(lockedFile.getPath(), options);

    if ((options.outWidth == -1) || (options.outHeight == -1))
    {
      return null;
    }

    // The longer side drives the fallback sampling; for a 3000x4000 image this is 4000.
    maxWidth = (options.outHeight > options.outWidth) ? options.outHeight : options.outWidth;

    try
    {
      orgBitmap = BitmapFactory.decodeFile(lockedFile.getPath());
    }
    catch (OutOfMemoryError ex)
    {
      options = new BitmapFactory.Options();
      // For 4000 this gives 62; BitmapFactory rounds the sample size down to a power of two (32)
      // and treats values below 1, as for images under 64 pixels, as 1.
      options.inSampleSize = (maxWidth / 64);
      orgBitmap = BitmapFactory.decodeFile(lockedFile.getPath(), options);
    }

    Bitmap newBitmap = UiUtils.rotateBitmap(orgBitmap, orientation);

    BitmapDrawable drawable = null;

    // A null from rotateBitmap leaves the result null rather than building an empty drawable.
    if (newBitmap != null)
    {
      drawable = new BitmapDrawable(ApplicationManager.getInstance().getContext().getResources(), newBitmap);
    }

    return drawable;
  }

  /**
   * Returns the temp file path holding the decrypted image, or null when the temp folder cannot be
   * prepared, the file cannot be created, or any exception occurs.
   */
  @SuppressWarnings("FillInStackTrace")
  public static String unlockImageForSharing(Context context, LockMediaInfo lockInfo, String imageName)
  {
    LogHelper.log("CAT_GALLERY_VAULT", 1, "Controller : unlock image for shareing : lockMediaInfo: " + lockInfo);

    String untitledImgFilePath = null;

    try
    {
      String tempPath = getTempFolderPath(context);

      if (createHiddenFolder(context, tempPath))
      {


        // Plain concatenation relies on getTempFolderPath returning a path that ends in a
        // separator; an existing file with the same name is reused instead of recreated.
        untitledImgFilePath = tempPath + imageName;

        StorageFile imageFile = new StorageFile(untitledImgFilePath);

        if (!imageFile.exists())
        {
          if (!imageFile.createFile(context))
          {
            LogHelper.log("CAT_GALLERY_VAULT", 1, "Controller : unlock image for shareing: createFile Fail: " + untitledImgFilePath);
            return null;
          }
        }

        LogHelper.log("CAT_GALLERY_VAULT", 1, "Controller : unlock image for shareing : Path: " + untitledImgFilePath + " Lock Path: " + lockInfo.getLockedMediaPath());

        com.bratavio.sdk.gallery.GalleryVaultController.unlockImage(context, new StorageFile(lockInfo.getLockedMediaPath()), new StorageFile(untitledImgFilePath));
      }
    }
    catch (Exception ex)
    {
      LogHelper.logException("CAT_GALLERY_VAULT", 5, "Controller : unlock image for shareing : ", ex);
      untitledImgFilePath = null;
    }

    return untitledImgFilePath;
  }

  // Uses the app's external files folder when writable, else the internal root
  private static String getTempFolderPath(Context context)
  {
    if (StorageFile.isPathWritable(context, StorageUtils.getAppExternalFilesPath(context)))
    {
      return StorageFile.combineDirPath(StorageUtils.getAppExternalFilesPath(context), ".QH_VAULT_TEMP/");
    }
    else
    {
      return StorageFile.combineDirPath(StorageUtils.getInternalRootPath(context), ".QH_VAULT_TEMP/");
    }
  }

  /**
   * Checks both the external and internal temp folders because getTempFolderPath may have picked
   * either one when the file was shared. An exception from the first attempt stops the second.
   */
  public static void deleteSharedMedia(Context context, String sharedFileName) throws StorageException, IOException
  {
    LogHelper.log("CAT_GALLERY_VAULT", 1, "Controller : delete media after sharing : filename: " + sharedFileName);

    String externalPath = StorageFile.combineDirPath(StorageUtils.getAppExternalFilesPath(context), ".QH_VAULT_TEMP/");
    deleteSharedMediaFile(context, sharedFileName, externalPath);
    String internalPath = StorageFile.combineDirPath(StorageUtils.getInternalRootPath(context), ".QH_VAULT_TEMP/");
    deleteSharedMediaFile(context, sharedFileName, internalPath);
  }

  /**
   * Does nothing if the folder is missing; a blank file name deletes the whole temp folder instead
   * of a single file.
   */
  private static void deleteSharedMediaFile(Context context, String sharedFileName, String parentHiddenFolder) throws StorageException, IOException
  {
    StorageFile hiddenFolder = new StorageFile(parentHiddenFolder);
    if (hiddenFolder.exists())
    {
      if (!StringUtils.isBlank(sharedFileName))
      {
        String tempFilePath = parentHiddenFolder + sharedFileName;

        LogHelper.log("CAT_GALLERY_VAULT", 1, "Controller : deleteSharedMedia : tempFilePath: " + tempFilePath);

        StorageFile file = new StorageFile(tempFilePath);
        file.delete(context);

        LogHelper.log("CAT_GALLERY_VAULT", 1, "Controller : deleteSharedMedia : unlocked file delete res: " + tempFilePath);
      }
      else
      {
        hiddenFolder.delete(context);

        LogHelper.log("CAT_GALLERY_VAULT", 1, "Controller : deleteSharedMedia : folder: " + parentHiddenFolder);
      }
    }
  }

  /**
   * Throws FileNotFoundException for null info or a missing locked file. Type 1 is decrypted as an
   * image and type 2 as a video, using the display name as the temp file name; any other type
   * returns the locked path unchanged. The image branch may return null on failure.
   */
  public static String resolveSharePath(Context context, LockMediaInfo lockMediaInfo) throws FileNotFoundException, CryptoException
  {
    if (lockMediaInfo == null)
    {
      throw new FileNotFoundException();
    }

    String shareUri = lockMediaInfo.getLockedMediaPath();
    File sharedFileName = new File(shareUri);

    if (!sharedFileName.exists())
    {
      throw new FileNotFoundException();
    }

    if (lockMediaInfo.getLockedMediaType() == 1)
    {
      shareUri = GalleryVaultController.unlockImageForSharing(context, lockMediaInfo, lockMediaInfo.getLockedMediaDisplayName());
    }
    else if (2 == lockMediaInfo.getLockedMediaType())
    {
      shareUri = GalleryVaultController.unlockVideoForSharing(context, lockMediaInfo, lockMediaInfo.getLockedMediaDisplayName());
    }

    return shareUri;
  }

  /**
   * SneakyThrows lets the checked exceptions rethrown below reach the caller without being
   * declared, while any other exception is logged and yields null.
   */
  @SneakyThrows
  public static String unlockVideoForSharing(Context context, LockMediaInfo lockMediaInfo, String videoName)
  {
    LogHelper.log("CAT_GALLERY_VAULT", 1, "Controller : unlock video for sharing : lockMediaInfo : " + lockMediaInfo);

    String uriPath = null;

    try
    {
      String tempPath = getTempFolderPath(context);

      if (createHiddenFolder(context, tempPath))
      {
        // The same separator assumption as in unlockImageForSharing applies to this concatenation.
        String videoFilePath = tempPath + videoName;

        StorageFile videoFile = new StorageFile(videoFilePath);
        if (!videoFile.exists())
        {
          if (!videoFile.createFile(context))
          {
            LogHelper.log("CAT_GALLERY_VAULT", 1, "Controller : unlock video for sharing: createFile Fail: " + videoFilePath);
            return null;
          }
        }

        LogHelper.log("CAT_GALLERY_VAULT", 1, "Controller : unlock video for sharing : Path: " + videoFilePath + " Lock Path: " + lockMediaInfo.getLockedMediaPath());

        // decode the locked video into the temp file
        com.bratavio.sdk.gallery.GalleryVaultController.unlockVideo(context, lockMediaInfo, new StorageFile(videoFilePath));
        // Set only after unlockVideo returns, so a failure partway through never hands out a
        // half-written path.
        uriPath = videoFilePath;
      }
    }
    catch (FileNotFoundException ex)
    {
      // FileNotFoundException is caught before IOException because it is a subclass; Java rejects
      // the reverse order as unreachable.
      throw ex;
    }
    catch (IOException ex)
    {
      throw ex;
    }
    catch (CryptoException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      LogHelper.logException("CAT_GALLERY_VAULT", 5, "Controller : unlock video for sharing : ", ex);
    }

    return uriPath;
  }

  /**
   * Public shared state that callers can read or replace directly; setMediaList is the only code
   * here that assigns it.
   */
  public static ArrayList<LockMediaInfo> mediaList;

  /**
   * Copies the given items into a new list so later changes to the caller's list do not affect
   * this one, although both lists hold the same elements. A null argument keeps the previous list.
   */
  public static void setMediaList(ArrayList<LockMediaInfo> mediaList)
  {
    if (mediaList != null)
    {
      GalleryVaultController.mediaList = new ArrayList<>();
      GalleryVaultController.mediaList.addAll(mediaList);
    }
  }

  /**
   * Example: a 4000x3000 file requested at 1000x1000 gets sample size 2 and decodes to 2000x1500.
   * On a 1080-wide screen that width still exceeds the screen, so it is halved once more to
   * 1000x750. Returns null if the file cannot be decoded.
   */
  public static Bitmap decodeScaledBitmap(String filePath, int width, int height)
  {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filePath, options);

    options.inSampleSize = computeSampleSize(options, width, height);

    options.inJustDecodeBounds = false;
    Bitmap sampledSrcBitmap = BitmapFactory.decodeFile(filePath, options);
    Bitmap newBitmap = sampledSrcBitmap;

    if ((sampledSrcBitmap != null) && (sampledSrcBitmap.getWidth() > UiUtils.getScreenWidth(ApplicationManager.getInstance().getContext()) || sampledSrcBitmap.getHeight() > UiUtils.getScreenHeight(ApplicationManager.getInstance().getContext())))
    {

      // Halves only once, so the result can still exceed the screen for very large sources.
      newBitmap = Bitmap.createScaledBitmap(sampledSrcBitmap, sampledSrcBitmap.getWidth() / 2, sampledSrcBitmap.getHeight() / 2, true);
    }

    return newBitmap;
  }

  /**
   * Expects options filled by a bounds-only decode. A failed decode leaves -1 dimensions, which
   * never exceed the targets, so the result is 1.
   */
  public static int computeSampleSize(BitmapFactory.Options options, int width, int height)
  {
    int inSampleSize = 1;

    int imageHeight = options.outHeight;
    int imageWidth = options.outWidth;

    // Example: 4000x3000 against 1000x1000 gives halves of 2000x1500; the loop doubles to 2, then
    // stops because 2000/2 is not greater than 1000.
    if ((imageHeight > height) || (imageWidth > width))
    {
      int halfHeight = imageHeight / 2;
      int halfWidth = imageWidth / 2;

      // Calculate the largest inSampleSize value that is a power of 2 and keeps both
      // height and width larger than the requested height and width.
      while (((halfHeight / inSampleSize) > height)
          && ((halfWidth / inSampleSize) > width))
      {
        inSampleSize *= 2;
      }
    }

    return inSampleSize;
  }

  /**
   * Adds the pending selection to the stored count; with 8 stored, selecting 2 gives 10 and is
   * allowed, while selecting 3 gives 11 and returns true.
   */
  public static boolean isMaxMediaCountReached(int count)
  {
    int existingMediaCount = com.bratavio.sdk.gallery.GalleryVaultController.getLockedMediaCount();

    LogHelper.log("CAT_GALLERY_VAULT", 1, "Controller : is maximum media count limit reached : existingCount: " + existingMediaCount + " current selcted count: " + count);

    return ((existingMediaCount + count) > 10);
  }

  /**
   * Rebuilds GalleryVault inside one transaction, copying the old mediaId column into _id; the new
   * encrypted column is not copied, so migrated rows leave it empty. On any exception,
   * setTransactionSuccessful is skipped and endTransaction still runs in finally.
   */
  public static void alterTableForUpgrade()
  {
    LogHelper.log("CAT_GALLERY_VAULT", 3, "Database : doAlterForUpgrade: called");
    DatabaseHelper db = ApplicationManager.getInstance().getStorageHelper();

    db.beginTransaction();
    try
    {
      // Renaming first frees the original name, so the create statement below always builds the
      // new schema.
      db.execSql("ALTER TABLE GalleryVault RENAME TO tmp_table_gv");

      String query = "create table if not exists GalleryVault ( " +
          "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
          "bucketId TEXT, " +
          "bucketName TEXT, " +
          "displayName TEXT, " +
          "LockFilePath TEXT, " +
          "thumbPath TEXT, " +
          "originalPath TEXT, " +
          "mimeType TEXT, " +
          "dateAdded LONG, " +
          "dateModified LONG, " +
          "size LONG, " +
          "dateTaken LONG, " +
          "type INTEGER, " +
          "orientation INTEGER, " +
          "latitude DOUBLE, " +
          "longitude DOUBLE, " +
          "encrypted INTEGER );";

      db.execSql(query);

      query = "INSERT INTO GalleryVault ("
          + "_id,type,displayName,originalPath,orientation,latitude,longitude,dateAdded,dateModified,dateTaken,bucketId,bucketName,LockFilePath,thumbPath,mimeType,size"
          + ") SELECT "
          + "mediaId,type,displayName,originalPath,orientation,latitude,longitude,dateAdded,dateModified,dateTaken,bucketId,bucketName,LockFilePath,thumbPath,mimeType,size"
          + " FROM tmp_table_gv";

      db.execSql(query);
      db.execSql("drop table tmp_table_gv");
      db.setTransactionSuccessful();
    }
    catch (Exception ex)
    {
      LogHelper.logException("CAT_GALLERY_VAULT", 5, "Database alterTableForUpgrade", ex);
    }
    finally
    {
      db.endTransaction();
    }
  }

  /**
   * Returns row ids as the SDK lists them for all video files; getDecryptedVideoIds is the same
   * for decrypted ones.
   */
  public static ArrayList<Long> getVideoIds()
  {
    return com.bratavio.sdk.gallery.GalleryVaultController.getAllVideoFiles();
  }

  public static ArrayList<Long> getDecryptedVideoIds()
  {
    return com.bratavio.sdk.gallery.GalleryVaultController.getAllDecryptedVideoFiles();
  }

  public static ArrayList<MediaInfo> queryMedia(Context context, String orderBy)
  {
    return VaultUtils.loadMediaInfoList(context, orderBy);
  }

  /**
   * The table is dropped only when the SDK reports a successful copy, so a failed copy leaves the
   * original data in place.
   */
  public static void dropGalleryTable()
  {
    if (com.bratavio.sdk.gallery.GalleryVaultController.copyTable(ApplicationManager.getAppContext(), ApplicationManager.getInstance().getNetworkHelper()))
    {
      ApplicationManager.getInstance().getNetworkHelper().execSQL("DROP TABLE IF EXISTS GalleryVault");
    }
  }

  public static int getMediaCount()
  {
    return com.bratavio.sdk.gallery.GalleryVaultController.getLockedMediaCount();
  }

  public static void listLockedMedia(MediaProcessor mediaProcessor)
  {
    com.bratavio.sdk.gallery.GalleryVaultController.listLockedMedia(mediaProcessor);
  }

  /**
   * Identifies the item by its row id; unlockMediaById is the matching SDK decryptMedia call.
   */
  public static void encryptMediaById(Context context, long _id) throws StorageException, InvalidKeyException
  {
    com.bratavio.sdk.gallery.GalleryVaultController.encryptMedia(context, _id);
  }

  public static void unlockMediaById(Context context, long _id) throws StorageException, InvalidKeyException
  {
    com.bratavio.sdk.gallery.GalleryVaultController.decryptMedia(context, _id);
  }
}
