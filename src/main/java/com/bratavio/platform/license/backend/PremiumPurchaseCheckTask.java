/*
 * Runs a purchase check in the background for one vendor id and reports back through a
 * ResultListener. On the worker thread, checkPurchase connects a BillingManager and asks
 * LicenseManager for the purchase options of a RegisterInfo built for that vendor. It passes the
 * converted items to billing for scheme details, keeps those in purchasedSchemes and consumes the
 * items. Messages sent through publishProgress reach the listener's onAsyncTaskStarted on the UI
 * thread. The final boolean, or a cancellation, reaches onActionSelected. purchasedSchemes and
 * playStoreBillingOutdated are written by the worker and are meant to be read once the task has
 * finished.
 */
package com.bratavio.platform.license.backend;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.bratavio.registerapi.RegisterInfo;
import com.bratavio.sdk.premium.SchemeDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * a background task to check if user has already purchased the scheme.
 */
public class PremiumPurchaseCheckTask extends AsyncTask<Integer, String, Boolean> {

    /**
     * get updated results using this
     */
    private com.bratavio.platform.utils.ResultListener listener;

    /**
     * Gets all the scheme that has been purchase !!
     */
    public ArrayList<SchemeDetails> getPurchasedSchemes() {
        // Null until scheme details are fetched; it stays null when billing is unavailable, when
        // the converted items are null, or when an exception is thrown first.
        return purchasedSchemes;
    }

    private ArrayList<SchemeDetails> purchasedSchemes;
    /**
     * Written only in the BillingException path: true when no installed service answers the
     * billing bind intent.
     */
    public boolean playStoreBillingOutdated = false;

    public PremiumPurchaseCheckTask(com.bratavio.platform.utils.ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Every callback checks for null, so after this call progress, cancellation and results are
     * dropped.
     */
    public void detachListener() {
        listener = null;
    }

    /**
     * Each string becomes its own TaskResult; publishing two messages calls onAsyncTaskStarted
     * twice.
     */
    protected void notifyProgress(String... values) {
        super.onProgressUpdate(values);
        if (listener != null) {
            for (int count = 0; count < values.length; count++) {
                listener.onAsyncTaskStarted(new com.bratavio.platform.utils.TaskResult(values[count]));
            }
        }
    }

    /**
     * runs on worker thread.
     */
    protected Boolean checkPurchase(Integer... params) {
        boolean bSuccess = false;
        int vendorId = -1;

        // Exactly one parameter is accepted. Null or any other count logs the problem and returns
        // false before any BillingManager is created.
        if (params != null) {
            if (params.length == 1) {
                vendorId = params[0];

                com.bratavio.sdk.premium.BillingManager billingManager = new com.bratavio.sdk.premium.BillingManager(com.bratavio.platform.ApplicationManager.getAppContext(), vendorId);
                try {
                    com.bratavio.lib.logging.LogHelper.log("PLAY STORE", 1, "PremiumPurchaseCheckTask running");

                    billingManager.init();

                    // When billing is unavailable, the purchase-exception message is published and
                    // the result is false; release still runs in the finally block.
                    if (billingManager.isAvailable() == false) {
                        publishProgress( new String[] {com.bratavio.platform.ApplicationManager.getInstance().getAppContext().getString(com.bratavio.platform.license.StringResources.phone_msg_lic_playstore_renewal_purchase_exception)});
                        bSuccess = false;
                    } else {

                        // The RegisterInfo is built with 119, then given the vendor id and
                        // activation method 2 before the purchase options are requested.
                        RegisterInfo regInfo = LicenseManager.getInstance().createRegisterInfo(119);
                        regInfo.iVendorId = vendorId;
                        regInfo.iActivationMethod = 2;
                        
                        // check the list of items already purchased.
                        List items = LicenseValidator.convertItems(LicenseManager.getInstance().getPurchaseOptions(regInfo));

                        if (items != null) {
                            List <SchemeDetails> details = billingManager.getSchemeDetails(items);
                            // The cast needs getSchemeDetails to return an ArrayList; any other
                            // list type raises ClassCastException, which the generic handler turns
                            // into false.
                            purchasedSchemes = (ArrayList<SchemeDetails>) details;
                            if (purchasedSchemes != null) {
                                LicenseValidator.consumeItems(billingManager);
                            }
                        }
                        // Also true when items is null or no schemes came back. Success means the
                        // check completed, not that a purchase was found.
                        bSuccess = true;
                    }
                } catch (com.bratavio.sdk.premium.billing.exception.BillingException agentException) {
                    Intent serviceIntent;
                    com.bratavio.lib.logging.LogHelper.log("PLAY STORE", 1, "Billing exception " + agentException.toString());

                    // Above KITKAT the intent also gets an explicit package; the Base64 encode and
                    // decode give back the same action string.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        serviceIntent = new Intent(new String(Base64.decode ( Base64.encodeToString("com.android.vending.billing.InAppBillingService.BIND".getBytes(), Base64.DEFAULT), Base64.DEFAULT)));
                        serviceIntent.setPackage ( "com.android.vending" );
                    } else {
                        serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                    }
                    
                    // With no matching service, the task only flags billing as outdated and
                    // publishes nothing. With a match, it publishes the service-unavailable
                    // message instead.
                    List<ResolveInfo> list = com.bratavio.platform.ApplicationManager.getInstance().getContext().getPackageManager().queryIntentServices(serviceIntent, 0);
                    if (list == null || list.size() == 0) {
                        playStoreBillingOutdated = true;
                        com.bratavio.lib.logging.LogHelper.log(
                                    "PLAY STORE",
                                    1,
                                    "Billing exception: "
                                            + "playstore dont have latest billing version.");
                    } else {
                        playStoreBillingOutdated = false;
                        publishProgress( new String[] {com.bratavio.platform.ApplicationManager.getInstance().getContext().getString(
                                        com.bratavio.platform.license.StringResources.phone_msg_lic_playstore_renewal_service_unavailable) });
                    }
                    bSuccess = false;
                } catch (InterruptedException ijException) {
                    com.bratavio.lib.logging.LogHelper.log("PLAY STORE", 1, "InterruptedException exception " + ijException.toString());
                    bSuccess = false;
                } catch (Exception ijException) {
                    com.bratavio.lib.logging.LogHelper.log("PLAY STORE", 1, "Generic exception " + ijException.toString());
                    bSuccess = false;
                } finally {
                    // Runs on every outcome once the manager exists; a failing release is logged
                    // with the vendor id and does not change the result.
                    try {
                        if (billingManager != null) {
                            billingManager.release();
                        }
                    } catch (Exception registrationException) {
                        com.bratavio.lib.logging.LogHelper.log("PLAY STORE", 1, "deinit failed : ." + vendorId);
                    }
                }
            } else {
                com.bratavio.lib.logging.LogHelper.log("PLAY STORE", 1, "PremiumPurchaseCheckTask illegal params . : " + params.length);
                bSuccess = false;
            }
        } else {
            com.bratavio.lib.logging.LogHelper.log("PLAY STORE", 1, "PremiumPurchaseCheckTask null params");
            bSuccess = false;
        }

        return bSuccess;
    }


    @Override
    protected void onCancelled() {
        // A cancelled task reports failure just as a false result does.
        if (listener != null)
            listener.onActionSelected(new com.bratavio.platform.utils.TaskResult(false));
    }

    protected void deliverResult(Boolean result) {
        if (listener != null) {
            // On success, the TaskResult carries LicenseManager's current registration error along
            // with true.
            if (result) {
                listener.onActionSelected(new com.bratavio.platform.utils.TaskResult(true, LicenseManager.getInstance().getRegistrationError()));
            } else
                listener.onActionSelected(new com.bratavio.platform.utils.TaskResult(false));
        }
    }

    // just these three are core functions.
    @Override
    protected Boolean doInBackground(Integer... params) {
        return checkPurchase(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        notifyProgress(values);
    }

}
