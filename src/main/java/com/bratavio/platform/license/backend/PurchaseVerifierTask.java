/*
 * Checks stored licenses against the purchases Google Play reports. In the background, each stored
 * license missing from the Play list gets a cancellation request and is removed if the request
 * succeeds, while each license that matches has its purchase date copied from Play. Back on the UI
 * thread, finishVerification clears the manager's task field, refreshes the license if anything
 * was cancelled, and removes licenses bought more than ten days before
 * ScanUtil.getVirusDatabaseDate2(). Matching uses PurchaseInfo equality.
 */
package com.bratavio.platform.license.backend;

import android.os.AsyncTask;
import android.util.Log;

import com.bratavio.java.license.LicenseManager2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.ScanUtil;
import com.bratavio.info.PurchaseInfo;
import com.bratavio.registerapi.RegisterInfo;
import com.bratavio.sdk.premium.BillingManager;
import com.bratavio.sdk.premium.PurchaseResponse;
import com.bratavio.sdk.premium.VendorType;

import java.util.ArrayList;
import java.util.List;

class PurchaseVerifierTask extends AsyncTask<Void, Void, Void> {

    final PurchaseManager manager;
    /**
     * Reset in onPreExecute, set in the background, and read in onPostExecute.
     */
    private boolean purchaseCancelled;

    PurchaseVerifierTask(PurchaseManager owner) {
        manager = owner;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Void result = verifyPurchases(params);
        return result;
    }

    @Override
    protected void onPostExecute(Void result) {
        finishVerification(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        purchaseCancelled = false;
    }

    protected Void verifyPurchases(Void... params) {
        List<PurchaseInfo> googlePurchases = new ArrayList<PurchaseInfo>();
        BillingManager billingManager = new BillingManager(
                ApplicationManager.getAppContext(), VendorType.GOOGLE_PLAY.getCode());

        // If init or getPurchases throws, googlePurchases keeps only the entries added before the
        // throw, and the checks below still run against that list.
        try {
            List<PurchaseResponse> purchases = new ArrayList<PurchaseResponse>();
            billingManager.init();
            purchases = billingManager.getPurchases();
            for (PurchaseResponse purchase : purchases) {
                googlePurchases.add(new PurchaseInfo(purchase.getToken(), purchase
                        .getSelectedScheme(), purchase.getPurchaseId(), purchase
                        .getPurchaseDate()));
            }
        } catch (Exception e) {
            LogHelper.logException("PREMIUM_PURCHASE", Log.WARN,
                    "failed to retrive purcahses from Google", e);
        }

        // Release runs in its own try block, so it happens whether or not fetching failed.
        try {
            billingManager.release();
        } catch (Exception e) {
            LogHelper.logException("PREMIUM_PURCHASE", Log.WARN, "failed to deinit", e);
        }

        ArrayList<PurchaseInfo> infos =
                LicenseManager2.getInstance().getLicenses();
        if (infos != null) {
            for (PurchaseInfo info : infos) {
                if (!googlePurchases.contains(info)) {
                    // Submit cancel purchase request
                    final boolean success = submitCancellation(info);
                    LogHelper.log("PURCHASE_VERIFIER", 1,
                            "Cancelled purchase for " + info.getProductId() + " with status : "
                                    + success);
                    // A license is removed only when cancelPurchase returns true; otherwise it
                    // stays stored and is checked again on the next run.
                    if (success) {
                        purchaseCancelled = true;
                        LicenseManager2.getInstance().removeLicense(info);
                    }
                } else {
                    // Copies the Play purchase date onto the object returned by getLicenses, which
                    // the age check in finishVerification then reads.
                    int pos = googlePurchases.indexOf(info);
                    if (pos != -1 && pos < googlePurchases.size()) {
                        PurchaseInfo googleInfo = googlePurchases.get(pos);
                        if (googleInfo != null) {
                            info.setPurchaseDate(googleInfo.getPurchaseDate());
                        }
                    }
                }
            }
        }
        return null;
    }

    protected void finishVerification(Void result) {
        super.onPostExecute(result);
        LogHelper.log("PURCHASE_VERIFIER", 1, "Purchase verifier task completed.");
        // Clearing the field lets a later startVerification launch a new task.
        manager.verifyTask = null;

        if (purchaseCancelled) {
            // The license is refreshed only when at least one cancellation succeeded during this
            // run.
            LicenseManager.getInstance().refreshLicense(124);
        }

        ArrayList<PurchaseInfo> iterator = com.bratavio.java.license.LicenseManager2.getInstance()
                .getLicenses();
        if (iterator != null) {
            for (PurchaseInfo licenseInfo : iterator) {
                // The difference is in milliseconds, and the limit 240 * 60 * 60 * 1000 =
                // 864,000,000 ms is ten days; a database date twelve days after the purchase date
                // removes that license.
                long diffDays = ScanUtil.getVirusDatabaseDate2() - licenseInfo.getPurchaseDate();
                // Check if purchased before 10 days
                if (diffDays > 240 * 60 * 60 * 1000) {
                    com.bratavio.java.license.LicenseManager2.getInstance()
                            .removeLicense(licenseInfo);
                }
            }
        }
    }



    /**
     * Builds a RegisterInfo from the factory with activation method 2 and the order id, product id
     * and token of the purchase, then returns LicenseManager's cancelPurchase result.
     */
    private boolean submitCancellation(PurchaseInfo info) {
        LicenseManager manager = LicenseManager.getInstance();
        RegisterInfo regInfo = RegisterInfoFactory.buildRegisterInfo(
                true, 124);
        regInfo.iActivationMethod = 2;
        regInfo.strOrderId = info.getOrderId();
        regInfo.strPremiumOption = info.getProductId();
        regInfo.strPremiumToken = info.getToken();
        return manager.cancelPurchase(regInfo);
    }
}
