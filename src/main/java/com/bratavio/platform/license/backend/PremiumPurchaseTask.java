/*
 * Runs a store purchase on a background thread, blocks until the activity result is handed in,
 * then records the purchase with both license managers and reports to a listener. runPurchase
 * starts the billing flow and waits on purchaseLock until deliverActivityResult stores the codes
 * and intent and wakes it. Progress travels through publishProgress, onProgressUpdate and
 * deliverProgress as TaskResults tagged with action 1 (message), 2 (purchase done) or 3 (UI
 * refresh). onCancelled and runPurchase share cancelRequested and purchaseDone under cancelLock,
 * and finishPurchase reports the final result with the current status code.
 */
package com.bratavio.platform.license.backend;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.bratavio.java.license.LicenseManager2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.info.PurchaseInfo;
import com.bratavio.registerapi.RegisterInfo;
import com.bratavio.sdk.premium.BillingManager;
import com.bratavio.sdk.premium.PurchaseCallback;
import com.bratavio.sdk.premium.PurchaseResponse;
import com.bratavio.sdk.premium.PurchaseStatus;
import com.bratavio.sdk.premium.SchemeDetails;
import com.bratavio.sdk.premium.billing.exception.BillingException;
import com.bratavio.sdk.premium.billing.exception.BillingVerificationException;

public class PremiumPurchaseTask
extends AsyncTask
implements PurchaseCallback
{
  /**
   * finishPurchase assigns one of these to screenType, and only after a completed purchase that
   * was not both saved and activated.
   */
  public static int SCREEN_PHONE = 100;
  public static int SCREEN_TABLET = 200;
  /**
   * Guards cancelRequested and the purchaseDone check in onCancelled.
   */
  private Object cancelLock = new Object();
  private Context context;
  private String licenseId;
  private ResultListener listener;
  private boolean licenseActivated;
  private int requestCode;
  private int resultCode;
  /**
   * Guards requestCode, resultCode and purchaseData as they pass from deliverActivityResult to the
   * waiting worker.
   */
  private Object purchaseLock = new Object();
  private Intent purchaseData;
  /**
   * Becomes true only once a non-null purchase intent has arrived; isPurchasePending reports its
   * negation.
   */
  private boolean purchaseDone = false;
  private boolean cancelRequested = false;
  private boolean licenseSaved = false;
  private int screenType = 0;
  private String productId;
  
  public void setListener(ResultListener listener)
  {
    this.listener = listener;
  }
  
  public boolean isPurchasePending()
  {
    return !purchaseDone;
  }
  
  public boolean isLicenseActivated()
  {
    return licenseActivated;
  }
  
  public String getLicenseId()
  {
    return licenseId;
  }
  
  /**
   * Runs on the UI thread via onProgressUpdate and forwards each TaskResult to onAsyncTaskStarted
   * in order; without a listener the updates are dropped.
   */
  protected void deliverProgress(TaskResult... progress)
  {
    super.onProgressUpdate(progress);
    if (listener == null) {
      return;
    }
    for (int i = 0; i < progress.length; i++) {
      listener.onAsyncTaskStarted(progress[i]);
    }
  }
  
  private void publishMessage(String message)
  {
    TaskResult taskResult = new TaskResult(message);
    taskResult.setAction(1);
    publishProgress(new TaskResult[] { taskResult });
  }
  
  private void publishPurchaseDone()
  {
    TaskResult taskResult = new TaskResult();
    taskResult.setAction(2);
    publishProgress(new TaskResult[] { taskResult });
  }
  
  /**
   * Carries success plus the current status code so the UI can refresh when a cancel arrived after
   * the purchase had completed.
   */
  private void publishUiUpdate()
  {
    TaskResult taskResult = new TaskResult(true, LicenseManager.getInstance().getStatusCode());
    taskResult.setAction(3);
    publishProgress(new TaskResult[] { taskResult });
  }
  
  /**
   * Storing the result under purchaseLock and calling notifyAll releases runPurchase from its
   * wait; a null intent makes runPurchase return false.
   */
  public void deliverActivityResult(int requestCode, int resultCode, Intent data)
  {
    synchronized (purchaseLock)
    {
      this.requestCode = requestCode;
      this.resultCode = resultCode;
      purchaseData = data;
      purchaseLock.notifyAll();
    }
  }
  
  protected Boolean runPurchase(SchemeDetails... params)
  {
    LogHelper.log("PLAY STORE", 1, "Executing PremiumPurchaseTask");
    boolean status = false;
    // Only the first scheme is used, so params must hold at least one.
    SchemeDetails scheme = params[0];
    
    int vendorType = scheme.getVendorType();
    BillingManager billingManager = new BillingManager(context, vendorType);
    try
    {
      // The scheme's getPrice value is kept as productId and later recorded as the premium option
      // with both license managers.
      productId = scheme.getPrice();
      LogHelper.log("PLAY STORE", 1, "calling init on " + vendorType);
      
      billingManager.init();
      
      LogHelper.log("PLAY STORE", 1, "calling start purchase");
      billingManager.purchase(scheme, this);
      
      synchronized (purchaseLock)
      {
        try
        {
          LogHelper.log("PLAY STORE", 1, "waiting for purchase");
          // Released by deliverActivityResult()
          purchaseLock.wait();
        }
        catch (InterruptedException ignored) {}
      }
      // Returning here leaves purchaseDone false, so a cancel still reports failure straight to
      // the listener.
      if (purchaseData == null)
      {
        LogHelper.log("PLAY STORE", 1, "purchase Intent is null");
        return Boolean.valueOf(false);
      }
      
      LogHelper.log("PLAY STORE", 1, "purchase done");
      // From here on onCancelled defers to this thread instead of reporting failure.
      purchaseDone = true;
      publishPurchaseDone();
      
      LogHelper.log("PLAY STORE", 1, "published progress, processing response");
      
      PurchaseResponse billingResponse = billingManager.handleActivityResult(requestCode, resultCode, purchaseData);
      
      if (billingResponse == null)
      {
        LogHelper.log("PLAY STORE", 1, "null purchase response.");
        return Boolean.valueOf(false);
      }
      // Only code 101 counts as a successful purchase; any other code returns false with
      // purchaseDone already true.
      if (billingResponse.getPurchaseResult().getCode() != 101)
      {
        LogHelper.log("PLAY STORE", 1, "Purchase Failed");
        status = false;return status;
      }
      // The registration record gets activation method 2 and the purchase's token, order id,
      // product and date.
      RegisterInfo info = LicenseManager.getInstance().getRegisterInfo(118);
      
      info.iActivationMethod = 2;
      
      String receipt = billingResponse.getToken();
      String orderId = billingResponse.getPurchaseId();
      String purchaseDate = "" + billingResponse.getPurchaseDate();
      
      info.strPremiumOption = productId;
      info.strOrderId = orderId;
      info.strPremiumToken = receipt;
      info.strPremiumPurchaseDate = purchaseDate;
      
      LicenseManager2.getInstance().setRegistration(receipt, orderId, productId, purchaseDate, "", 0);
      
      licenseActivated = LicenseManager.getInstance().purchasePremium(info);
      
      licenseId = String.valueOf(ApplicationManager.getInstance().getBuildInfo().getProductKey());
      // Set even if purchasePremium returned false; finishPurchase tells the cases apart through
      // licenseActivated.
      licenseSaved = true;
      
      LicenseManager2.getInstance().addLicense(new PurchaseInfo(billingResponse.getToken(), productId, billingResponse.getPurchaseId(), billingResponse.getPurchaseDate()));
      // cancelRequested is read under the same lock onCancelled uses to set it.
      synchronized (cancelLock)
      {
        LogHelper.log("PLAY STORE", 5, "Bad cancel is " + cancelRequested);
        if (cancelRequested)
        {
          LogHelper.log("PLAY STORE", 5, "Updating UI");
          publishUiUpdate();
        }
      }
      status = true;
      return Boolean.valueOf(status);
    }
    catch (BillingVerificationException e)
    {
      LogHelper.log("PLAY STORE", 5, "BillingVerificationException in PremiumPurchaseTask", e);
      
      publishMessage(ApplicationManager.getInstance().getContext().getString(StringResources.phone_msg_lic_playstore_renewal_purchase_verification_fail));
      
      return Boolean.valueOf(false);
    }
    catch (BillingException e)
    {
      LogHelper.log("PLAY STORE", 5, "BillingException in PremiumPurchaseTask", e);
      
      publishMessage(ApplicationManager.getInstance().getContext().getString(StringResources.phone_msg_lic_playstore_renewal_purchase_exception));
      
      return Boolean.valueOf(false);
    }
    catch (InterruptedException e)
    {
      LogHelper.log("PREMIUM_PURCHASE", 1, "InterruptedException occured", e);
      
      return Boolean.valueOf(false);
    }
    catch (Exception e)
    {
      LogHelper.log("PREMIUM_PURCHASE", 1, "Generic Exception occurred in PremiumPurchaseTask", e);
      
      return Boolean.valueOf(false);
    }
    finally
    {
      // Runs on every exit, including the early returns; a failing release is only logged and
      // leaves the result unchanged.
      if (billingManager != null) {
        try
        {
          billingManager.release();
        }
        catch (Exception e)
        {
          LogHelper.log("PREMIUM_PURCHASE", 1, "Deinit failed");
        }
      }
    }
  }
  
  /**
   * Before the purchase is done the listener gets a failure at once; afterwards only
   * cancelRequested is set, so a completed purchase is not reported as failed.
   */
  @Override
  protected void onCancelled()
  {
    super.onCancelled();
    LogHelper.log("PLAY STORE", 5, "Purchase flow cancelled on " + listener);
    if (listener == null) {
      return;
    }
    synchronized (cancelLock)
    {
      if (!purchaseDone)
      {
        listener.onActionSelected(new TaskResult(false));
      }
      else
      {
        cancelRequested = true;
        return;
      }
    }
  }
  
  protected void finishPurchase(Boolean success)
  {
    super.onPostExecute(success);
    LogHelper.log("PLAY STORE", 5, "Purchase flow completed on " + listener + " with result " + success);
    // Example: a purchase that completed but whose purchasePremium returned false sets
    // SCREEN_TABLET when the network is connected, SCREEN_PHONE otherwise.
    if ((purchaseDone) && ((!licenseSaved) || (!licenseActivated)))
    {
      if (NetworkUtils.isConnected(ApplicationManager.getAppContext())) {
        screenType = SCREEN_TABLET;
      } else {
        screenType = SCREEN_PHONE;
      }
    }
    // Renewal scheduling and the background thread start on success whether or not a listener is
    // attached.
    if (success.booleanValue())
    {
      PurchaseManager.getInstance().scheduleRenewalCheck();
      com.bratavio.platform.renewal.LicenseHelper.placeholderAction();
      com.bratavio.platform.renewal.LicenseHelper.startBackgroundThread();
    }
    if (listener == null) {
      return;
    }
    // Success needs both a true result and an activated license; a true result with
    // purchasePremium false is reported as false with the status code.
    if ((success.booleanValue()) && (licenseActivated)) {
      listener.onActionSelected(new TaskResult(true, LicenseManager.getInstance().getStatusCode()));
    } else {
      listener.onActionSelected(new TaskResult(false, LicenseManager.getInstance().getStatusCode()));
    }
  }
  
  public PremiumPurchaseTask(Context ctx, ResultListener listener)
  {
    setListener(listener);
    // The context is used later to build the BillingManager.
    context = ctx;
  }
  
  @Override
  public void onResult(PurchaseStatus status) {}
  
  @Override
  protected Object doInBackground(Object[] params)
  {
    return runPurchase((SchemeDetails[])params);
  }
  
  @Override
  protected void onProgressUpdate(Object[] progress)
  {
    deliverProgress((TaskResult[])progress);
  }
  
  @Override
  protected void onPostExecute(Object results)
  {
    finishPurchase((Boolean)results);
  }
}
