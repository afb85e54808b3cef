/*
 * Runs a store renewal purchase on a background thread and turns a successful purchase into a
 * license registration. doInBackground starts the purchase through a BillingManager, then blocks
 * on purchaseLock until onPurchaseResult stores the activity result and wakes it. A response with
 * code 101 fills a RegisterInfo and registers it with LicenseManager; if registration fails, the
 * purchase is kept through LicenseManager2. Progress reaches the ResultListener as TaskResult
 * objects with action 1 (status text), 2 (purchase done) or 3 (UI refresh). cancelLock coordinates
 * onCancelled with the background flow, and onPostExecute reports the final outcome.
 */
package com.bratavio.platform.license.backend;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.bratavio.info.PurchaseInfo;
import com.bratavio.java.license.LicenseManager2;
import com.bratavio.lib.file.prefs.PreferenceStore;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.registerapi.RegisterInfo;
import com.bratavio.sdk.premium.BillingManager;
import com.bratavio.sdk.premium.PurchaseResponse;
import com.bratavio.sdk.premium.SchemeDetails;
import com.bratavio.sdk.premium.billing.exception.BillingException;
import com.bratavio.sdk.premium.billing.exception.BillingVerificationException;

public class RenewalPurchaseTask
  extends AsyncTask<SchemeDetails, TaskResult, Boolean>
{
  /**
   * Values assigned to layoutMode in onPostExecute, chosen by network connectivity.
   */
  public static int PHONE_LAYOUT = 100;
  public static int TABLET_LAYOUT = 200;
  /**
   * Guards the purchaseCompleted check and the cancelRequested flag shared by onCancelled and
   * doInBackground.
   */
  private final Object cancelLock = new Object();
  private Context context;
  private ResultListener callback;
  /**
   * Monitor that doInBackground waits on and onPurchaseResult notifies.
   */
  private Object purchaseLock = new Object();
  private Intent purchaseIntent;
  private int requestCode;
  private int resultCode;
  /**
   * Set only once a non-null purchase intent arrives; after that, cancelling no longer reports
   * failure straight away.
   */
  private boolean purchaseCompleted = false;
  private boolean cancelRequested = false;
  private boolean stateSaved = false;
  private boolean registered;
  private String productId;
  private String subscriptionId;
  private int layoutMode = 0;
  
  public RenewalPurchaseTask(Context context, ResultListener callback)
  {
    this.context = context;
    setCallback(callback);
  }
  
  public void setCallback(ResultListener callback)
  {
    this.callback = callback;
  }
  
  /**
   * Stays true until a purchase intent is received, even if the response later turns out to be a
   * failure.
   */
  public boolean isPending()
  {
    return !purchaseCompleted;
  }
  
  public boolean isRegistered()
  {
    return this.registered;
  }
  
  public String getSubscriptionId()
  {
    return this.subscriptionId;
  }
  
  /**
   * Runs on the UI thread and forwards each published TaskResult to the listener, if one is set.
   */
  @Override
  protected void onProgressUpdate(TaskResult... values)
  {
    super.onProgressUpdate(values);
    if (this.callback != null) {
      for (int i = 0; i < values.length; i++) {
        this.callback.onAsyncTaskStarted(values[i]);
      }
    }
  }
  
  /**
   * Action 1 carries a user-facing status message, used on billing errors.
   */
  private void publishStatus(String statusMsg)
  {
    TaskResult result = new TaskResult(statusMsg);
    result.setAction(1);
    publishProgress(new TaskResult[] { result });
  }
  
  private void publishPurchaseDone()
  {
    TaskResult result = new TaskResult();
    result.setAction(2);
    publishProgress(new TaskResult[] { result });
  }
  
  /**
   * Action 3 carries a success flag and the current license status message; sent only when a
   * cancel came in after the purchase completed.
   */
  private void publishUiRefresh()
  {
    TaskResult result = new TaskResult(true, LicenseManager.getInstance().getStatusMessage());
    result.setAction(3);
    publishProgress(new TaskResult[] { result });
  }
  
  /**
   * Receives the activity result of the billing flow. The fields are written inside the lock
   * before notifyAll, so the waiting background thread reads them after it wakes.
   */
  public void onPurchaseResult(int requestCode, int resultCode, Intent data)
  {
    LogHelper.log("PLAY STORE", 1, "On Purchase : " + requestCode + " : " + resultCode);
    synchronized (this.purchaseLock)
    {
      this.requestCode = requestCode;
      this.resultCode = resultCode;
      this.purchaseIntent = data;
      this.purchaseLock.notifyAll();
    }
  }
  
  @Override
  protected Boolean doInBackground(SchemeDetails... params)
  {
    LogHelper.log("PLAY STORE", 1, "Executing InAppPurchaseTask");
    // Only the first scheme passed to execute is used.
    SchemeDetails scheme = params[0];
    int vendorType = scheme.getVendorType();
    
    BillingManager billingMgr = new BillingManager(context, vendorType);
    
    boolean result = false;
    try
    {
      this.productId = scheme.getProductId();
      LogHelper.log("PLAY STORE", 1, "calling init on " + vendorType);
      billingMgr.init();
      LogHelper.log("PLAY STORE", 1, "calling start purchase");
      billingMgr.purchase(scheme, null);
      // Block until onPurchaseResult() hands over the billing result
      synchronized (this.purchaseLock)
      {
        try
        {
          LogHelper.log("PLAY STORE", 1, "waiting for purchase");
          // An interrupt is ignored here; the code then tests purchaseIntent, which stays null
          // when no result arrived, so the task returns false.
          this.purchaseLock.wait();
        }
        catch (InterruptedException localInterruptedException) {}
      }
      if (this.purchaseIntent == null)
      {
        LogHelper.log("PLAY STORE", 1, "purchase Intent is null");
        result = false;
      }
      else
      {
        LogHelper.log("PLAY STORE", 1, "purchase done");
        this.purchaseCompleted = true;
        
        // Published before the response is parsed, so the listener learns the store flow has ended
        // even if handling then fails.
        publishPurchaseDone();
        LogHelper.log("PLAY STORE", 1, "published progress, processing response");
        PurchaseResponse response = billingMgr.handleActivityResult(this.requestCode, this.resultCode, this.purchaseIntent);
        if (response == null)
        {
          LogHelper.log("PLAY STORE", 1, "null purchase response.");
          result = false; 
        }
        else if (response.getPurchaseResult().getCode() != 101)
        {
          LogHelper.log("PLAY STORE", 1, "Purchase Failed");
          result = false;
        }
        else
        {
          RegisterInfo registerInfo;
          // The feature flag selects which register info (6 or 7) is filled with the purchase
          // details.
          if (FeatureFlags.isFdnGpe()) {
            registerInfo = LicenseManager.getInstance().getRegisterInfo(6);
          } else {
            registerInfo = LicenseManager.getInstance().getRegisterInfo(7);
          }
          registerInfo.iActivationMethod = 2;
          registerInfo.strRenewalTypeID = this.productId;
          registerInfo.iVendorId = vendorType;
          registerInfo.strOrderId = response.getPurchaseId();
          registerInfo.strPremiumPurchaseDate = String.valueOf(response.getPurchaseDate());
          registerInfo.strPremiumToken = response.getToken();
          registerInfo.strPremiumOption = this.productId;
          this.registered = LicenseManager.getInstance().register(registerInfo);
          // The subscription id is the application build timestamp turned into a string.
          this.subscriptionId = String.valueOf(ApplicationManager.getInstance().getBuildTimestamp());
          
          // Marked as saved whether or not registration succeeded; onPostExecute tests registered
          // separately.
          this.stateSaved = true;
          // Keep the purchase so registration can be retried later
          if (!this.registered) {
            LicenseManager2.getInstance().addLicense(new PurchaseInfo(response.getToken(), this.productId, response.getPurchaseId(), response.getPurchaseDate()));
          }
          // onCancelled sets cancelRequested only after purchaseCompleted is true, so a cancel
          // during registration leads to a UI refresh here instead of a failure report.
          synchronized (this.cancelLock)
          {
            LogHelper.log("PLAY STORE", 5, "Bad cancel is " + this.cancelRequested);
            if (this.cancelRequested)
            {
              LogHelper.log("PLAY STORE", 5, "Updating UI");
              publishUiRefresh();
            }
          }
          result = true;
        }
      }
    }
    catch (BillingVerificationException ex)
    {
      // Billing failures publish a localized status message (action 1) before returning false; the
      // interrupted and generic cases below only log.
      LogHelper.logException("PLAY STORE", 5, "BillingVerificationException in RenewalPurchaseTask", ex);
      publishStatus(ApplicationManager.getInstance().getContext().getString(StringResources.phone_msg_lic_playstore_renewal_purchase_verification_fail));
      result = false;
    }
    catch (BillingException ex)
    {
      LogHelper.logException("PLAY STORE", 5, "BillingException in RenewalPurchaseTask", ex);
      publishStatus(ApplicationManager.getInstance().getContext().getString(StringResources.phone_msg_lic_playstore_renewal_purchase_exception));
      result = false;
    }
    catch (InterruptedException ex)
    {
      LogHelper.logException("PLAY STORE", 5, "InterruptedException in RenewalPurchaseTask", ex);
      result = false;
    }
    catch (Exception ex)
    {
      LogHelper.logException("PLAY STORE", 5, "Exception in RenewalPurchaseTask", ex);
      result = false;
    }
    finally
    {
      // release runs on every path; a failure there is only logged and does not change the result.
      try
      {
        LogHelper.log("PLAY STORE", 5, "deinit vendoe : " + vendorType);
        billingMgr.release();
      }
      catch (Exception e)
      {
        LogHelper.logException("PLAY STORE", 5, "deinit failed", e);
      }
    }
    return Boolean.valueOf(result);
  }
  
  @Override
  protected void onCancelled()
  {
    // Before the purchase completes, the listener is told of failure at once; afterwards only the
    // flag is set, because doInBackground still finishes registration.
    super.onCancelled();
    LogHelper.log("PLAY STORE", 5, "InApp flow cancelled on " + this.callback);
    if (this.callback != null) {
      synchronized (this.cancelLock)
      {
        if (this.purchaseCompleted) {
          this.cancelRequested = true;
        } else {
          this.callback.onActionSelected(new TaskResult(false));
        }
      }
    }
  }
  
  @Override
  protected void onPostExecute(Boolean result)
  {
    super.onPostExecute(result);
    LogHelper.log("PLAY STORE", 5, "InAapp Purchase flow completed on " + this.callback + " with result " + result + ":" + this.registered);
    // The purchase went through but registration was not saved or failed. The product id is stored
    // in preferences, and layoutMode becomes 200 when connected or 100 when offline.
    if ((this.purchaseCompleted) && (
      (!this.stateSaved) || (!this.registered)))
    {
      if (NetworkUtils.isConnected(ApplicationManager.getAppContext())) {
        this.layoutMode = TABLET_LAYOUT;
      } else {
        this.layoutMode = PHONE_LAYOUT;
      }
      PreferenceStore.putString(ApplicationManager.getAppContext(), "Mobsec", "PREF_PRODUCT_ID", this.productId);
    }
    // The renewal check is scheduled only when the task returned true and registration succeeded.
    if ((result.booleanValue()) && (this.registered)) {
      PurchaseManager.getInstance().scheduleRenewalCheck();
    }
    if (this.callback != null) {
      // Success needs both the task result and registration; for example, result true with
      // registered false is reported as failure, together with the current status message.
      if ((result.booleanValue()) && (this.registered)) {
        this.callback.onActionSelected(new TaskResult(true, LicenseManager.getInstance().getStatusMessage()));
      } else {
        this.callback.onActionSelected(new TaskResult(false, LicenseManager.getInstance().getStatusMessage()));
      }
    }
  }
}
