/*
 * Imports a batch of user-selected Uris into the document vault on a background thread while a
 * cancelable wait dialog is shown, then shows one summary toast and finishes the calling activity.
 * Each Uri is resolved to a name, size and MIME type. A Uri is skipped if its scheme is neither
 * "file" nor "content", if it is media, or if it is over the size limit. The background loop
 * writes addedCount, selectedCount and permissionFailed, and onPostExecute reads them on the UI
 * thread. The activity is held only through a WeakReference, so each UI step first checks that it
 * is still reachable.
 */
package com.bratavio.platform.documentvault.ui.activities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.documentvault.DocumentVaultResources;
import com.bratavio.platform.documentvault.storage.DocumentVaultUtils;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.documentvault.DocumentVaultManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * Takes the Uri list as its only input, reports no typed progress and returns nothing; all results
 * live in the counter fields.
 */
class ImportFileTask extends AsyncTask< ArrayList<Uri>, Object, Void > {



    private boolean                                         cancelled               = false;



    /**
     * The first list passed to execute, stored at the start of the background run.
     */
    private ArrayList<Uri> pendingUris;

  private boolean permissionFailed;

  private int totalCount = 0;

  /**
   * Counts every Uri handed in, including ones later skipped, and is the denominator of the
   * success toast.
   */
  private int selectedCount = 0;

  /**
   * Raised only when a vault import call returns 0.
   */
  private int addedCount = 0;

  /**
   * The wait dialog while it is shown; null before showProgressDialog and after
   * removeProgressDialog.
   */
  private WaitDialog layout;

  private WeakReference< ScrDocVaultMoveToVault> vaultRef;


  /**
   * Only prActivity is kept, and it is held weakly so the task does not hold the activity in
   * memory.
   */
  public ImportFileTask(ScrDocVaultMoveToVault scrDocVaultMoveToVault,
      ScrDocVaultMoveToVault prActivity) {
    vaultRef = new WeakReference<>(prActivity);
  }

  /**
   * Runs on the UI thread before doInBackground, so the dialog is up before any file work starts.
   */
  @Override protected void onPreExecute() {
    if (vaultRef.get() != null) {
      showProgressDialog(this);
    }
  }

  @Override protected Void doInBackground(ArrayList<Uri>... params) {
    return importFiles(params);
  }

  /**
   * Only params[0] is read, and it must be non-null because its size is taken at once; a null
   * varargs array makes the whole run a no-op.
   */
  protected Void importFiles(ArrayList<Uri>... params) {
    if(params != null) {
      Context context = ApplicationManager.getAppContext();

      try {
        pendingUris = params[0];
        selectedCount = pendingUris.size();
        // Declared outside the loop and reassigned per Uri, so the logs and toasts always refer to
        // the current item.
        long prFileSize = 0L;
        String prFileName = "";
        int schemeType = 0;
        String mimeType;
        for (Uri pendingUri : pendingUris) {
          // The scheme test ignores case; schemeType records 1 for file and 2 for content and
          // later picks the import path.
          if ("file".equalsIgnoreCase(pendingUri.getScheme())) {
            File file = null;
            String prDefaultPath;
            schemeType = 1;
            try {
              prDefaultPath = pendingUri.getPath();
              LogHelper.log("CAT_DOCUMENT_VAULT", 1,
                  "path1: " + prDefaultPath);
              file = new File(new URI(prDefaultPath));

            } catch (Exception e) {
              prDefaultPath = pendingUri.toString();
              LogHelper.log("CAT_DOCUMENT_VAULT", 1,
                  "path2: " + prDefaultPath);
              file = null;
              try {
                file = new File(new URI(prDefaultPath));
              } catch (URISyntaxException e1) {
                // file stays null and the uri is skipped
              }
            }
            // A file that cannot be resolved or does not exist is skipped with no toast.
            if (file != null && file.exists()) {
              StorageFile prStorageFile = new StorageFile(file);
              mimeType = prStorageFile.getMimeType();
              // A file whose own name passes isListedExtension is refused with the
              // invalid-selection toast.
              if (DocumentVaultUtils.isListedExtension(file.getName())) {
                LogHelper.log("CAT_DOCUMENT_VAULT", 1,
                    "Selected file is already added in Document Vault. file name: " + file.getAbsolutePath());
                UiUtils.showSuccessToast(
                    DocumentVaultResources.toast_msg_dv_invalid_selection,
                      Toast.LENGTH_LONG);
                continue;
              }

              File filePath = file.getParentFile();
              // The same test on the parent folder's name also refuses any file placed inside such
              // a folder.
              if (filePath != null && DocumentVaultUtils.isListedExtension(filePath.getName())) {
                LogHelper.log("CAT_DOCUMENT_VAULT", 1,
                    "Selected file is already added in Document Vault. file name: " + file.getAbsolutePath());
                UiUtils.showSuccessToast(
                    DocumentVaultResources.toast_msg_dv_invalid_selection,
                      Toast.LENGTH_LONG);
                continue;
              }
              prFileSize = file.length();
              prFileName = file.getAbsolutePath();
            }else{
              continue;
            }
          } else if ("content".equalsIgnoreCase(pendingUri.getScheme())) {
              schemeType = 2;
              // The cursor's columns follow the projection's order, so column 0 is the display
              // name and column 1 the size.
              String[] projection = {MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE};
              // Reset here so that values from the previous Uri never carry over when the query
              // returns no row.
              prFileName = null;
              prFileSize = 0L;
              Cursor metaCursor = context.getContentResolver()
                  .query(pendingUri, projection, null, null, null);
              try {
                // With a null or empty cursor the name stays null and the size stays 0, so such an
                // item always passes the size check.
                if (metaCursor != null && metaCursor.moveToFirst()) {
                  prFileName = metaCursor.getString(0);
                  prFileSize = metaCursor.getLong(1);
                }
              } finally {
                if (metaCursor != null)
                  metaCursor.close();
              }
              if (prFileName == null) {
                // Used when the provider gives no display name; this fallback can itself be null.
                prFileName = pendingUri.getLastPathSegment();
              }
              mimeType = context.getContentResolver().getType(pendingUri);
            } else {
              continue;
            }
            // mimeType comes from StorageFile for file Uris and from the content resolver for
            // content Uris; media types are skipped without a toast.
            if (StorageFile.isMediaMime(mimeType)) {
              LogHelper.log("CAT_DOCUMENT_VAULT", 1,
                  "Image/video content " + mimeType + " cannot be added in document vault.");
              continue;
            }
            LogHelper.log("CAT_DOCUMENT_VAULT", 1,
                "File is of size: " + prFileSize + ", schemeType: " + schemeType);
            // files larger than 50 MB are rejected
            if (prFileSize > 52428800L) {
              // The test is strictly greater, so a file of exactly 52,428,800 bytes (50 × 1024 ×
              // 1024) is accepted and one byte more is refused; 5.24288E07 is the same limit as a
              // double, used for display.
              LogHelper.log("CAT_DOCUMENT_VAULT", 1,
                  "File of size greater than " + SizeFormatter.formatDouble(5.24288E07) + " cannot be added in vault. "
                      + "file name: " + prFileName);

              String strTemp = ResourceUtils.getFormattedString(DocumentVaultResources.dv_toast_msg_selected_file_size_too_large, prFileName, SizeFormatter.formatDouble(5.24288E07));
              UiUtils.showInfoToast(strTemp,
                      Toast.LENGTH_LONG);
              continue;
            }
            try {
              // File-scheme items are imported straight from the Uri, and their source is never
              // deleted afterwards; a return of 0 counts as success.
              if (1 == schemeType) {
                int iTemp = DocumentVaultManager.importUri(pendingUri);
                if (iTemp == 0) {
                  addedCount++;
                  ApplicationManager.getInstance()
                      .notifyEvent(39, VaultCardHelper.buildVaultCard(),
                          98);
                  continue;
                } else {
                  LogHelper.log("CAT_DOCUMENT_VAULT", 1,
                      "Adding file in document vault failed. file name: " + prFileName);
                  continue;
                }
              } else if (2 != schemeType) {
                continue;
              }
              // For content Uris, a real file path is tried first, and the result may be null.
              String path = DocumentVaultUtils.getPathFromUri(context, pendingUri);
              // A path inside the app's data directory is never moved or deleted; the Uri is read.
              if (path != null && new File(path).getCanonicalPath().startsWith(
                  new File(context.getApplicationInfo().dataDir).getCanonicalPath() + File.separator)) {
                // Both sides are canonical, so symlinks and ".." are resolved, and the added
                // separator stops a sibling folder such as ".../appX" from matching ".../app".
                path = null;
              }
              int iTemp;
              // The path route is taken only when the file is actually there; otherwise the import
              // reads through the Uri.
              if (path != null && new StorageFile(path).exists()) {
                LogHelper.log("CAT_DOCUMENT_VAULT", 1,
                    "new File(path / fileNameWithPath): " + new File(path + '/' + prFileName).toString());
                iTemp = DocumentVaultManager.importFile(new File(path));
              } else {
                LogHelper.log("CAT_DOCUMENT_VAULT", 1,
                    "uri: " + pendingUri.toString());
                iTemp = DocumentVaultManager.importUri(pendingUri);
              }

              if (iTemp == 0) {
                addedCount++;
                ApplicationManager.getInstance()
                    .notifyEvent(39, VaultCardHelper.buildVaultCard(),
                                    98);
                // The import is already counted, so a failed delete only produces a warning and
                // does not undo it.
                try {

                  LogHelper.log("CAT_DOCUMENT_VAULT", 1,
                      "uri.getPath(): " + pendingUri.getPath() + ", uri.toString(): " + pendingUri.toString());
                  boolean fileDeleted = false;
                  // The resolver's delete result is not used; fileDeleted is set only by the path
                  // delete, so with no path it stays false and the warning toast is shown.
                  context.getContentResolver().delete(pendingUri, null, null);
                  if(path != null) {
                    LogHelper.log("CAT_DOCUMENT_VAULT", 1,
                        "path: " + path
                    );
                    fileDeleted = new StorageFile(new File(path)).delete(context);
                  }
                  if (!fileDeleted) {
                    LogHelper.log("CAT_DOCUMENT_VAULT", 1,
                        "File delete while adding in document vault failed. file name: " + prFileName);
                    UiUtils.showWarningToast(
                        DocumentVaultResources.msg_dv_source_file_delete_failed,
                          Toast.LENGTH_LONG);
                  }
                } catch (Exception e) {
                  UiUtils.showWarningToast(
                      DocumentVaultResources.msg_dv_source_file_delete_failed,
                        Toast.LENGTH_LONG);
                  LogHelper.logWithTrace("CAT_DOCUMENT_VAULT",
                      5, "Exception. File delete while adding in document vault failed. file name: " + prFileName, e, true);
                }
              } else {
                LogHelper.log("CAT_DOCUMENT_VAULT", 1,
                    "Adding file in document vault failed. file name: " + prFileName);
              }
            } catch (FileNotFoundException e) {
              LogHelper.logWithTrace("CAT_DOCUMENT_VAULT",
                  5, "FileNotFoundException. file name: " + prFileName, e, true);
            } catch (IOException e) {
              LogHelper.logWithTrace("CAT_DOCUMENT_VAULT",
                  5, "IOException. file name: " + prFileName, e, true);
            } catch (StorageException e) {
              // A true result ends the whole batch, leaving the remaining Uris unimported; a false
              // result moves on to the next Uri.
              if(handleImportError(e, prFileName))
                return null;
              else {
                continue;
              }
            } catch (Exception e) {
              LogHelper
                  .logWithTrace("CAT_DOCUMENT_VAULT", 5, "Exception. file name: " + prFileName, e, true);
            }
        }
      } catch (SecurityException ex) {
        // A SecurityException from any step ends the loop; onPostExecute then shows the permission
        // toast in place of the counts.
        permissionFailed = true;
        LogHelper.logWithTrace("CAT_DOCUMENT_VAULT",
            5, "ScrDocVaultMoveToVault ImportFileTask", ex, true);
      }
    }
    return null;
  }

  /**
   * To handle errors thrown by insert files into vault due to Storage issue.
   * @param fe StorageException object
   * @param fileName name of file which addition caused the error.
   * @return If error to be reported to user then return true, else false.
   */
  private boolean handleImportError(StorageException fe, String fileName) {
    // Codes 5005, 5002 and 5003 (out of space and not writable, per the logs) show a toast and
    // return true, which stops the batch; 5004, 5001 and any other code return false, so the next
    // Uri is tried.
    boolean ret_val = true;
    LogHelper.logWithTrace("CAT_DOCUMENT_VAULT", 5, "QhFileException. file name: " + fileName + ", error code: " + fe.getCode(), fe, true);
    if(5005 == fe.getCode()) {
      LogHelper.log("CAT_DOCUMENT_VAULT", 5, "Not enough space on storage.");
      UiUtils.showWarningToast(
          DocumentVaultResources.msg_dv_not_enough_space,
              Toast.LENGTH_LONG);
    }
    else if(5004 == fe.getCode()){
      LogHelper.log("CAT_DOCUMENT_VAULT", 5, "Source file does not exist.");
      ret_val = false;
    }
    else if(5002 == fe.getCode()){
      LogHelper.log("CAT_DOCUMENT_VAULT", 5, "Path not writable.");
      UiUtils.showErrorToast(
          ResourceUtils.getFormattedString(
              DocumentVaultResources.dv_toast_msg_no_write_access,
              fileName), Toast.LENGTH_LONG);
    }
    else if(5003 == fe.getCode()){
      LogHelper.log("CAT_DOCUMENT_VAULT", 5, "Path not writable kitkat.");
      UiUtils.showErrorToast(
          ResourceUtils.getFormattedString(
              DocumentVaultResources.dv_toast_msg_no_write_access,
              fileName), Toast.LENGTH_LONG);
    }
    else if(5001 == fe.getCode()){
      LogHelper.log("CAT_DOCUMENT_VAULT", 5, "Parent path does not exist.");
      ret_val = false;
    }
    else{
      LogHelper.log("CAT_DOCUMENT_VAULT", 5, "Adding file in document vault failed.");
      ret_val = false;
    }
    return ret_val;
  }

  /**
   * Runs on the UI thread only if the task was not cancelled. The message is chosen in order:
   * permission failure first, then zero imports, then success. For example, 2 of 3 imported gives
   * the success toast formatted with 2 and 3.
   */
  @Override protected void onPostExecute(Void result) {
    if (vaultRef.get() != null) {
      removeProgressDialog();
      if(permissionFailed){
        LogHelper.log("CAT_DOCUMENT_VAULT", 5, "ScrDocVaultMoveToVault::onPostExecute:mIsPermissionFailed: "+permissionFailed);
        UiUtils.showToast(DocumentVaultResources.msg_dv_sd_card_permission_denied,
            Toast.LENGTH_LONG);
      }else if(addedCount <= 0){
        UiUtils.showToast(DocumentVaultResources.dv_toast_msg_add_to_vault_failed,
            Toast.LENGTH_LONG);
      }else{
        UiUtils.showToast(ResourceUtils.getFormattedString(DocumentVaultResources.dv_toast_msg_add_success, addedCount, selectedCount),
            Toast.LENGTH_LONG);
      }
      // The activity is finished whichever message was shown.
      vaultRef.get().finish();
    }
  }

    /**
     * The dialog can be closed with the back key but not by touching outside it, and closing it
     * fires CancelTaskListener with this task.
     */
    void showProgressDialog(final ImportFileTask prAsyncFileImporter) {
        try {
            if (vaultRef.get() != null) {
                layout = new WaitDialog(vaultRef.get());
                layout.setMessageText(ResourceUtils.getString(DocumentVaultResources.msg_please_wait));
                layout.setCancelable(true);
                layout.setCanceledOnTouchOutside(false);
                layout.show();
                layout.setOnCancelListener(new CancelTaskListener(this, prAsyncFileImporter));
            }
        } catch (Exception e) {
            LogHelper.logException("CAT_DOCUMENT_VAULT", 5,
                    "FrgGVSystemGallery : showProgressDialog() : Exception: ", e);
        }

    }

    /**
     * Clearing the field after dismiss makes a second call do nothing; an error during dismiss is
     * logged and not thrown.
     */
    void removeProgressDialog() {
        try {
            if (layout != null) {
                layout.dismiss();
                layout = null;
            }
        } catch (Exception e) {
            LogHelper.logException("CAT_DOCUMENT_VAULT", 5,
                    "FrgGVSystemGallery : removeProgressDialog() : Exception: ", e);
        }
    }
  }
