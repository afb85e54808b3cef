/*
 * Loads one page of intruder image records off the UI thread and hands them to the owning
 * IntruderCardFragment. A non-cancelable wait dialog opens in onPreExecute and closes in
 * updateView or onCancelled. The page number is the first execute argument. The result is null if
 * loading failed. updateView swaps between the empty-state text and the data view, then resets the
 * pager when access is granted.
 */
package com.bratavio.platform.vault.ui.intruder;

import android.os.AsyncTask;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.vault.VaultStrings;
import com.bratavio.platform.vault.helper.VaultHelper;
import com.bratavio.sdk.intruder.GalleryIntruderUtil;
import com.bratavio.sdk.intruder.ImageInfo;

import java.util.List;

/**
 * The AsyncTask to load the intruder images
 */
class IntruderLoadTask extends AsyncTask<Integer, Void, List<ImageInfo>> {

    /**
     * Shared state: the task writes the fragment's intruderImages, pagerAdapter and imageIndex
     * directly.
     */
    final IntruderCardFragment fragment;
    WaitDialog progressDialog;

    IntruderLoadTask(IntruderCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected List<ImageInfo> doInBackground(Integer... params) {
        return loadIntruderImages(params);
    }

    @Override
    protected void onPostExecute(List<ImageInfo> records) {
        updateView(records);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is created only once per task and reused on later calls.
        if (progressDialog == null) {
            progressDialog = new WaitDialog(fragment.getHostActivity());
            progressDialog.setMessageText(ResourceUtils.getString(VaultStrings.msg_please_wait));
            progressDialog.setCancelable(false);
        }
        // Any exception from show is swallowed, so the load still runs without a dialog.
        try {
            progressDialog.show();
        } catch (Exception npe) {
            // ignored, do nothing
        }
    }

    protected List<ImageInfo> loadIntruderImages(Integer... params) {
        List<ImageInfo> temp = null;
        try {
            // If execute is called with no arguments this throws, the catch below logs it, and the
            // method returns null.
            int pagerNumber = params[0];

            temp = (List<ImageInfo>) GalleryIntruderUtil.getRecords(ApplicationManager.getAppContext(), ".Vault", pagerNumber);
        } catch (Exception e) {

            // Catch if anything goes wrong, we do not want the app to crash.
            LogHelper.log("VAULT", 5, "FrgVaultIntruderCard : LoadIntruderImage : doInBackground",
                    e);
        }
        return temp;
    }

    protected void updateView(List<ImageInfo> list) {
        // onPostExecute delegates here, so the superclass callback is invoked from this method
        // instead.
        super.onPostExecute(list);
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
        } catch (Exception e) {
            // ignored
        }
        // A null list leaves the previous images and views as they were, but still reaches the
        // pager reset below.
        if (list != null) {
            fragment.intruderImages = list;

            // An empty list returns early, so the pager is not reset in that case.
            if (fragment.intruderImages.size() == 0) {
                // no intruder images found:
                fragment.errorText.setVisibility(View.VISIBLE);
                fragment.intruderData.setVisibility(View.GONE);
                fragment.notifyCardOpened();
                return;
            } else {
                // some intruder images found:
                fragment.errorText.setVisibility(View.GONE);
                fragment.intruderData.setVisibility(View.VISIBLE);
            }

        }

        // set up the pager
        if (fragment.accessGranted) {
            // The adapter is detached and the index and count are zeroed, so showIntruderData
            // starts from the first image.
            fragment.viewPager.setAdapter(null);

            fragment.pagerAdapter = null;
            fragment.imageIndex = 0;

            VaultHelper.setIntruderImageCount(0);

            fragment.showIntruderData();
        }
    }

    /**
     * AsyncTask skips onPostExecute after cancellation, so the dialog has to be closed here as
     * well.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
        } catch (Exception e) {
            // ignored
        }
    }


}
