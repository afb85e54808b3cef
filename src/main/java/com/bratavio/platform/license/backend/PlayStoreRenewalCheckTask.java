/*
 * Runs a background Play Store renewal check for one vendor id. It initialises a BillingManager,
 * asks LicenseManager for market renewal options, converts them through LicenseValidator and looks
 * up matching scheme details, then consumes items. Progress strings reach the listener through
 * onAsyncTaskStarted, and the final boolean or a cancellation reaches it through onActionSelected.
 * After the task finishes, callers read getSchemeDetails and billingUnsupported; detach stops all
 * listener callbacks.
 */
package com.bratavio.platform.license.backend;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.registerapi.RegisterInfo;
import com.bratavio.sdk.premium.BillingManager;
import com.bratavio.sdk.premium.ProductDetails;
import com.bratavio.sdk.premium.SchemeDetails;
import com.bratavio.sdk.premium.billing.exception.BillingException;

import java.util.ArrayList;
import java.util.List;

public class PlayStoreRenewalCheckTask extends AsyncTask<Integer, String, Boolean> {

    /**
     * Set only when renewal options were returned. It stays null if the check failed or no options
     * came back.
     */
    private ArrayList<SchemeDetails> schemeDetails;

    /**
     * True only when a BillingException occurred and no service answers the billing bind intent.
     * It is written on the background thread, so read it after the task completes.
     */
    public boolean billingUnsupported = false;

    @Override
    protected Boolean doInBackground(Integer... params) {
        return runRenewalCheck(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }


    @Override
    protected void onProgressUpdate(String... values) {
        reportProgress(values);
    }

    private ResultListener listener;

    public PlayStoreRenewalCheckTask(ResultListener listener) {
        this.listener = listener;
    }

    public void detach() {
        listener = null;
    }

    public ArrayList<SchemeDetails> getSchemeDetails() {
        return schemeDetails;
    }

    /**
     * Each string in values produces its own onAsyncTaskStarted call. Nothing is sent once the
     * listener is detached.
     */
    protected void reportProgress(String... values) {
        super.onProgressUpdate(values);

        if (this.listener != null) {
            final int length = values.length;
            for (int i = 0; i < length; i++)
                this.listener.onAsyncTaskStarted(new TaskResult(values[i]));
        }
    }

    /**
     * Exactly one parameter, the vendor id, is accepted. Null or any other count logs a message
     * and returns false without touching billing.
     */
    protected Boolean runRenewalCheck(Integer... params) {
        Boolean status = false;
        BillingManager billingManagerObj = null;

        if (params == null) {
            LogHelper.log("PLAY STORE", 1, "PlayStoreRenewalCheckTask null params");
        } else if (params.length != 1) {
            LogHelper.log("PLAY STORE", 1, "PlayStoreRenewalCheckTask illegal params . : " + params.length);
        } else {
            final int vendorId = params[0];
            final Context context = ApplicationManager.getAppContext();
            billingManagerObj = new BillingManager(context, vendorId);
            try {
                LogHelper.log("PLAY STORE", 1, "PlayStoreRenewalCheckTask running");
                billingManagerObj.init();
                
                // If billing is unavailable, a message is published and status stays false.
                if (!billingManagerObj.isAvailable()) {
                    publishProgress(ApplicationManager.getInstance().getAppContext().getString(StringResources.phone_msg_lic_playstore_renewal_purchase_exception));
                } else {
                    final RegisterInfo registerInfo = LicenseManager.getInstance().createRegisterInfo(107);
                    registerInfo.iActivationMethod = 2;
                    registerInfo.iVendorId = vendorId;
                    // status becomes true even when no renewal options or scheme details are
                    // found. Only the exception paths and unavailable billing leave it false.
                    final List<ProductDetails> activeSchemes = LicenseValidator.convertItems(LicenseManager.getInstance().getMarketRenewalOptions(registerInfo));
                    if (activeSchemes != null) {
                        schemeDetails = (ArrayList<SchemeDetails>) billingManagerObj.getSchemeDetails(activeSchemes);
                        // Items are consumed only after scheme details were obtained.
                        if (schemeDetails != null)
                            LicenseValidator.consumeItems(billingManagerObj);
                    }
                    status = true;
                }
            } catch (BillingException ex) {
                LogHelper.log("PLAY STORE", 1, "Billing exception " + ex.toString());
                Intent serviceIntent;
                final String intentString = "com.android.vending.billing.InAppBillingService.BIND";
                // Above API 19 the bind intent is limited to the Play Store package; on older
                // levels the action alone is used.
                if (Build.VERSION.SDK_INT > 19) {
                    serviceIntent = new Intent(new String(Base64.decode(Base64.encodeToString(intentString.getBytes(), Base64.DEFAULT), Base64.DEFAULT)));
                    serviceIntent.setPackage("com.android.vending");
                } else {
                    serviceIntent = new Intent(intentString);
                }
                List<ResolveInfo> list = ApplicationManager.getInstance().getContext().getPackageManager().queryIntentServices(serviceIntent, 0);
                // An empty query result is taken to mean the installed store lacks the needed
                // billing service, so no message is shown. Otherwise the user gets the
                // service-unavailable message.
                if (list == null || list.size() == 0) {
                    billingUnsupported = true;
                    LogHelper.log("PLAY STORE", 1, "Billing exception: playstore dont have latest billing version.");
                } else {
                    billingUnsupported = false;
                    publishProgress(ApplicationManager.getInstance().getContext().getString(StringResources.phone_msg_lic_playstore_renewal_service_unavailable));
                }

            } catch (InterruptedException ex) {

            } catch (Exception ex) {

            } finally {
                // The manager is released on every path once it has been created, including after
                // exceptions. Any failure during release is ignored.
                try {
                    if (billingManagerObj != null) {
                        billingManagerObj.release();
                        billingManagerObj = null;
                    }
                } catch (Exception e) {

                }
            }
        }

        return status;
    }

    @Override
    protected void onCancelled() {
        // A cancelled task reports false, the same as a failed check.
        if (listener != null)
            this.listener.onActionSelected(new TaskResult(false));
    }

    protected void notifyResult(Boolean result) {
        if (listener != null) {
            if (result) {
                // On success the listener also receives LicenseManager's current registration
                // error.
                this.listener.onActionSelected(new TaskResult(true, LicenseManager.getInstance().getRegistrationError()));
            } else {
                this.listener.onActionSelected(new TaskResult(false));
            }
        }
    }
}
