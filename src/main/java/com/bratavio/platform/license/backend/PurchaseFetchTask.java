/*
 * Fetches purchases in the background, stores them in LicenseManager2 and then lets the owning
 * PurchaseManager continue. doInBackground returns false when there is no network, without making
 * a request. It also returns false when the fetch yields null, and otherwise returns true. On the
 * main thread, onPostExecute clears the owner's fetchTask and starts verification only on success.
 */
package com.bratavio.platform.license.backend;

import android.content.Context;
import android.os.AsyncTask;

import com.bratavio.info.PurchaseInfo;
import com.bratavio.java.license.LicenseManager2;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.registerapi.RegisterInfo;

class PurchaseFetchTask extends AsyncTask<Void, Void, Boolean> {
    final PurchaseManager owner;
    PurchaseFetchTask(PurchaseManager purchaseManager) {
        owner = purchaseManager;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        Context mContext = ApplicationManager.getAppContext();
        boolean connected = NetworkUtils.isConnected(mContext);
        if (!connected) {
            LogHelper.log("PURCHASE_VERIFIER",1, "No Network available");
            return false;
        }
        LogHelper.log("PURCHASE_VERIFIER",1, "Fetching purchases");
        LicenseManager mLm = LicenseManager.getInstance();
        RegisterInfo registerInfo = RegisterInfoFactory.buildRegisterInfo(true, 125);
        registerInfo.iActivationMethod = 2;
        final PurchaseInfo[] purchases = mLm.getAllPurchases(registerInfo);
        if (purchases == null) {
            LogHelper.log("PURCHASE_VERIFIER",1, "No purchases available");
        } else {
            LicenseManager2.getInstance().setLicenses(purchases);
            result = true;
        }

        return result;
    }

    protected void onPostExecute(Boolean result) {
        LogHelper.log("PURCHASE_VERIFIER",1, "Fetching purchases completed with result : " + result);
        // Cleared before startVerification runs, so the owner's field no longer points at this
        // finished task.
        owner.fetchTask = null;
        if (result) {
            owner.startVerification();
        }
        // Written on failure as well, so the flag holds the latest fetch outcome and not only
        // successes.
        SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", "PREF_PURCHASE_FETCH_DONE", result);

    }
}
