/*
 * Runs the premium purchase check for a vendor and routes the user by its outcome. On creation it
 * shows a no-network dialog or a rooted-device error, or else starts a PremiumPurchaseCheckTask
 * with the vendor ID from the arguments and shows a progress dialog. The task calls back through
 * ResultListener. onActionSelected stores the result and delivers it at once, or parks it while
 * the fragment is paused until onResume. Delivery either opens the purchase screen with renewal
 * options or shows an error and sends an analytics event. onDestroy detaches the listener from the
 * task and cancels it.
 */
package com.bratavio.platform.license.ui.registration;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.backend.PremiumPurchaseCheckTask;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.license.ui.activation.RegistrationDialogs;
import com.bratavio.platform.license.ui.activation.SuccessDialogListener;
import com.bratavio.platform.license.ui.activities.ScrPurchasePremium;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.premium.SchemeDetails;

import java.util.ArrayList;

public class ProductKeyFragment extends BaseFragment
  implements DialogInterface.OnCancelListener, ResultListener
{
  /**
   * isPaused and hasPendingResult work together: a result that arrives while paused sets
   * hasPendingResult, and onResume delivers it.
   */
  private boolean isPaused = false;
  private boolean hasPendingResult = false;

  private BaseDialogFragment progressDialog;
  private PremiumPurchaseCheckTask fetchTask;

  /**
   * Latest result reported by the task; it stays null until onActionSelected runs.
   */
  private TaskResult purchaseResult;
  private String pendingKey;

  public ProductKeyFragment()
  {
    this.pendingKey = null;
  }

  @Override
  public void onCreate2(Bundle arg1)
  {
    super.onCreate2(arg1);
    ((BaseActionBarActivity)getActivity()).setTitle(getString(StringResources.text_purchase_header));

    // With no network, no task is started; the error dialog's cancel listener is bound to this
    // fragment.
    if (!NetworkUtils.isConnected(getContext())) {
      BaseDialogFragment localBaseDialogFragment = new BaseDialogFragment();
      localBaseDialogFragment.setTitle(StringResources.phone_title_reg_error_no_network);
      localBaseDialogFragment.setDescription(StringResources.phone_msg_updt_network_none_desc);
      localBaseDialogFragment.setPositiveButton(StringResources.btn_ok, new SuccessDialogListener());
      localBaseDialogFragment.setCancelListener(new FinishOnDismissListener(this));
      showDialog(localBaseDialogFragment, "dialog");
    }
    else if (DeviceInfo.isRooted2(getContext())) {
      LogHelper.log("GENERAL", 3, "Device is rooted. DIssmiss fragment");
      RegistrationDialogs.showErrorMessage(getActivity(), -1, getString(StringResources.phone_msg_lic_playstore_renewal_not_support));
    }
    else {
      Bundle localBundle = getArguments();
      if (localBundle != null) {
        // Bundle.getInt yields 0 when VENDOR_ID is absent. The ID is passed as the task's single
        // parameter.
        int i = localBundle.getInt("VENDOR_ID");
        LogHelper.log("GENERAL", 3, "Device is not rooted. Continue with renewal process");
        this.fetchTask = new PremiumPurchaseCheckTask(this);
        this.fetchTask.execute(new Integer[] { Integer.valueOf(i) });
      }
      // A task that has already finished when checked gets a toast instead of the progress dialog.
      if (this.fetchTask.getStatus() != AsyncTask.Status.FINISHED)
        showPurchaseProgress();
      else if (this.fetchTask.getStatus() == AsyncTask.Status.FINISHED)
        UiUtils.makeToast("Purchase task already finished.", Toast.LENGTH_SHORT);
    }
  }

  private void showPurchaseProgress() {
    // Touching outside cannot close the progress dialog; cancelling it goes to
    // FinishOnDismissListener2 bound to this fragment.
    this.progressDialog = RegistrationDialogs.createProgressDialog(StringResources.text_purchase_header, StringResources.phone_msg_lic_please_wait);
    this.progressDialog.setCanceledOnTouchOutside(false);
    this.progressDialog.setCancelListener(new FinishOnDismissListener2(this));
    showDialog(this.progressDialog, "");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    return view;
  }

  @Override
  public void onPause()
  {
    super.onPause();
    this.isPaused = true;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    this.isPaused = false;

    // The flag is cleared before delivery, so a parked result is delivered once per arrival.
    if (this.hasPendingResult) {
      this.hasPendingResult = false;
      deliverPendingResult();
    }
  }

  private void deliverPendingResult()
  {
    // The progress dialog is dismissed and its reference dropped only while the activity exists,
    // the dialog is set, and the dialog reports not added.
    if ((!isActivityGone()) && (this.progressDialog != null) && (!this.progressDialog.isAdded())) {
      this.progressDialog.dismissSafely();
      this.progressDialog = null;
    }

    // There are three outcomes: success goes to the renewal options, an outdated Play Store
    // billing flag on the task shows a version-mismatch message, and anything else, including a
    // null result, shows a generic failure.
    if ((this.purchaseResult != null) && (this.purchaseResult.isSuccess())) {
      // The success payload is cast to RegistrationError and passed as the status used if no
      // options came back.
      onRenewalOptions(this.fetchTask.getPurchasedSchemes(), (RegistrationError)this.purchaseResult.getResult());
    }
    else if ((this.fetchTask != null) && (this.fetchTask.playStoreBillingOutdated))
    {
      RegistrationDialogs.showErrorMessage(getActivity(), -1, getString(StringResources.phone_lbl_lic_playstore_renewal_version_mismatch));
      GoogleAnalyticsTracker.getInstance().sendEvent("Registration", "Functionality", getString(StringResources.phone_ga_reg_renew_fail), null);
    }
    else
    {
      RegistrationDialogs.showErrorMessage(getActivity(), -1, getString(StringResources.phone_msg_lic_premium_failure));
      GoogleAnalyticsTracker.getInstance().sendEvent("Registration", "Functionality", getString(StringResources.phone_ga_reg_renew_fail), null);
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    if ((!isActivityGone()) && (this.progressDialog != null) && (!this.progressDialog.isAdded())) {
      this.progressDialog.dismissSafely();
      this.progressDialog = null;
    }

    // The listener is detached first, then the task is cancelled with interruption allowed.
    if (this.fetchTask != null) {
      this.fetchTask.detachListener();
      this.fetchTask.cancel(true);
    }
  }

  /**
   * Dialog cancellation needs no handling here.
   */
  @Override
  public void onCancel(DialogInterface dialog)
  {
  }

  @Override
  public void onAsyncTaskStarted(TaskResult result)
  {
    // The task's start message is shown as a long toast.
    UiUtils.makeToast(result.getMessage(), Toast.LENGTH_LONG);
  }

  @Override
  public void onActionSelected(TaskResult result)
  {
    this.purchaseResult = result;

    // While paused, showing dialogs or starting activities is postponed by parking the result for
    // onResume.
    if (this.isPaused) {
      this.hasPendingResult = true;
    }
    else
      deliverPendingResult();
  }

  public void onRenewalOptions(ArrayList<SchemeDetails> options, RegistrationError status)
  {
    // With options present, the state code becomes 119, ScrPurchasePremium starts with the options
    // under RENEWAL_OPTIONS, and the host activity finishes.
    if (options != null) {
      LicenseInfo2.getInstance().setStateCode(119);
      Intent localIntent = new Intent(getActivity(), ScrPurchasePremium.class);
      localIntent.putExtra("RENEWAL_OPTIONS", options);
      startActivity(localIntent);
      getActivity().finish();
    }
    else {
      // Null options show the license status for the given error with the same code 119 and record
      // a renewal failure event.
      LogHelper.log("PLAY STORE", 1, "options null");
      LicenseCardManager.showLicenseStatus(getActivity(), status, 119);
      GoogleAnalyticsTracker.getInstance().sendEvent("Registration", "Functionality", getString(StringResources.phone_ga_reg_renew_fail), null);
    }
  }

  @Override
  public String getAnalyticsName()
  {
    return "Registration:FrgPremiumPurchaseCheck";
  }
}
