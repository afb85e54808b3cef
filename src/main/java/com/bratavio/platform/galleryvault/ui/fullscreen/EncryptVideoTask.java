/*
 * Encrypts a batch of locked media ids on a background thread while a blocking wait dialog is up.
 * Only the first list passed to execute is read, and each id is encrypted while holding
 * GalleryVaultLock.LOCK, so it can't run alongside other code synchronized on that lock. A failure
 * is logged per id and the loop moves on to the next, but it stops once the fragment is gone.
 * onPostExecute closes the dialog whether or not any encryption succeeded.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.file.StorageException;
import com.bratavio.platform.galleryvault.GalleryVaultController;
import com.bratavio.platform.galleryvault.GalleryVaultLock;
import com.bratavio.platform.galleryvault.R;
import com.bratavio.platform.utils.ResourceUtils;

import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.util.ArrayList;

/**
 * Shows a wait dialog that cannot be dismissed, then calls encryptMediaById for each ID. The dialog
 * is closed when the task finishes.
 */
class EncryptVideoTask extends AsyncTask<ArrayList<Long>, Void, Void>
{
    WeakReference<VaultGalleryFragment> activityRef;
    /**
     * Created in showProgressDialog and dismissed and cleared in removeProgressDialog; stays null
     * if the fragment was already gone at start.
     */
    private com.bratavio.platform.dialog.WaitDialog progressDialog;

    public EncryptVideoTask(VaultGalleryFragment activity)
    {
        activityRef = new WeakReference<VaultGalleryFragment>(activity);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        if(activityRef != null) {
            showProgressDialog();
        }
    }

    @Override
    protected Void doInBackground(ArrayList<Long>... lockedMediaIds)
    {
        Void result = null;

        if(activityRef.get() == null)
        {
            LogHelper.log("CAT_GALLERY_VAULT",1,"Gallery Vault UI : EncryptVideo : doInBackground() : " +
                    "weakReference is null.");

            return null;
        }

        // Only the first varargs list is used; a null list encrypts nothing but the dialog still
        // closes.
        ArrayList<Long> ids = lockedMediaIds[0];
        if (ids != null)
        {
            for (long mediaId : ids) {
                LogHelper.log("CAT_GALLERY_VAULT",1,"Gallery Vault UI : EncryptVideo : Encrypting MediaId"+ mediaId);
                // Re-read for each id because the fragment can be collected during a long batch,
                // and its context is needed for every call.
                VaultGalleryFragment fragment = activityRef.get();
                if (fragment == null) {
                    LogHelper.log("CAT_GALLERY_VAULT",1,"Gallery Vault UI : EncryptVideo : doInBackground() : " +
                            "weakReference is null.");
                    break;
                }
                try {
                    synchronized (GalleryVaultLock.LOCK) {
                        GalleryVaultController.encryptMediaById(fragment.getContext(), mediaId);
                    }
                } catch (StorageException e) {
                    LogHelper.log("CAT_GALLERY_VAULT",5,"Gallery Vault UI : EncryptVideo: QhFileException :" + e.getCode());
                } catch (SecurityException e) {
                    LogHelper.logException("CAT_GALLERY_VAULT",5,"Gallery Vault UI : EncryptVideo: SecurityException :", e);
                } catch (InvalidKeyException e) {
                    LogHelper.logException("CAT_GALLERY_VAULT",5,"Gallery UI : EncryptVideo: Cipher key is empty :", e);
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Void result) {
        onEncryptFinished(result);
    }

    /**
     * Called from onPostExecute, so the dialog is dismissed on the UI thread.
     */
    protected void onEncryptFinished(Void result)
    {
        super.onPostExecute(result);
        removeProgressDialog();
    }

    void showProgressDialog(){
        try {
            if(activityRef.get() != null) {

                // Built on the fragment's activity; if that fails the error is logged and the task
                // runs with no dialog.
                progressDialog = new com.bratavio.platform.dialog.WaitDialog(activityRef.get().getActivity());
                progressDialog.setMessageText(ResourceUtils.getString(R.string.msg_please_wait));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        } catch(Exception exception){
            LogHelper.logException("CAT_GALLERY_VAULT",5,"FrgSystemGallery : showProgressDialog : Exception: ", exception);
        }
    }

    void removeProgressDialog(){
        try {
            // Clearing the field afterwards makes a second call do nothing.
            if(progressDialog != null){
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception exception){
            LogHelper.logException("CAT_GALLERY_VAULT",5,"FrgSystemGallery : removeProgressDialog : Exception: ", exception);
        }
    }
}
