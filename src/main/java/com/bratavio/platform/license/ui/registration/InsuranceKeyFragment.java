/*
 * Collects an insurance product key and EULA consent, then validates the key and starts license
 * registration. onCreateView adds the key form to the base view's scroll container, wires the
 * listeners and restores the key from the stored auth token. hasRequiredInput enables Next only
 * for a non-empty key with the EULA box checked. isFormValid checks the key, resets the invoice
 * state, stores the key and, in full mode, shows a progress dialog while a LicenseRegisterTask
 * runs. The task reports back through onActionSelected, which waits until resume if the fragment
 * is paused.
 */
package com.bratavio.platform.license.ui.registration;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.file.prefs.PreferenceStore;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.R;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.platform.license.backend.LicenseRegisterTask;
import com.bratavio.platform.license.backend.LicenseValidator;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.license.ui.activation.RegistrationDialogs;
import com.bratavio.platform.utils.ErrorCodeException;
import com.bratavio.platform.utils.NetworkErrorDialogFactory;
import com.bratavio.platform.utils.ProductKeyFormatter;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.platform.utils.UiHelper;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.java.event.EventSource;
import com.bratavio.registerapi.RegisterInfo;

import java.io.IOException;

public class InsuranceKeyFragment extends BaseRegistrationFragment
  implements CompoundButton.OnCheckedChangeListener, ResultListener
{
  /**
   * Holds the last result passed to onActionSelected, whether it is handled at once or after the
   * fragment resumes.
   */
  TaskResult callback;
  private CheckBox eulaCheckBox;
  private TextView eulaText;
  private EditText productKeyEditText;
  private ProductKeyFormatter productKeyWatcher;
  private TextView errorText;
  /**
   * Shared license state: isFormValid writes the entered key and build number here, and
   * onCreateView reads the key back on the next visit.
   */
  private LicenseInfo2 licenseSettings = LicenseInfo2.getInstance();
  private LicenseRegisterTask registerTask;
  /**
   * Set only when full-mode registration starts; onPendingResume can dismiss it and set it back to
   * null.
   */
  private BaseDialogFragment progressDialog = null;
  private TextView buyText;

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    // The base view provides a ScrollView with id container; the key form is added to it only
    // after its listeners and initial state are set.
    View localView1 = super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
    ScrollView localScrollView = (ScrollView)localView1.findViewById(R.id.container);
    View localView2 = paramLayoutInflater.inflate(R.layout.frg_ins_product_key, paramViewGroup, false);
    getHostActivity().setTitle(R.string.text_activate_insurance_header);
    this.productKeyEditText = ((EditText)localView2.findViewById(R.id.edt_product_key));
    this.errorText = ((TextView)localView2.findViewById(R.id.tv_pk_error));
    this.eulaCheckBox = ((CheckBox)localView2.findViewById(R.id.cb_ins_eula));
    this.eulaText = ((TextView)localView2.findViewById(R.id.tv_ins_eula));
    this.buyText = ((TextView)localView2.findViewById(R.id.btn_buy));
    this.productKeyEditText.setOnEditorActionListener(this);
    String str = getStringRes(R.string.text_license_option_ins_eula);
    // the last five characters of the EULA text are shown as a link
    this.eulaText.setText(buildLinkSpan(str, str.length() - 5, str.length()));
    // The span only sets a color, so the tap that opens the EULA is handled by the view-wide click
    // listener in onClick, not by the span.
    this.eulaText.setMovementMethod(LinkMovementMethod.getInstance());
    this.eulaText.setOnClickListener(this);
    this.buyText.setOnClickListener(this);
    this.eulaCheckBox.setOnCheckedChangeListener(this);
    EventSource localEventSource = ApplicationManager.getInstance().getBuildInfo();
    // When build info is null the title bar is left as it is; otherwise it is hidden once premium
    // has lapsed.
    if (localEventSource != null)
      setTitleBarVisible(!localEventSource.hasPremiumLapsed());
    // The formatter is registered before this fragment's own watcher, so it runs first on each
    // text change.
    this.productKeyWatcher = new ProductKeyFormatter(this.productKeyEditText);
    this.productKeyEditText.addTextChangedListener(this.productKeyWatcher);
    this.productKeyEditText.addTextChangedListener(this);
    this.productKeyEditText.setOnEditorActionListener(this);
    // 6 is EditorInfo.IME_ACTION_DONE, so the keyboard shows a Done action.
    this.productKeyEditText.setImeOptions(6);
    // Setting the restored key fires both text watchers; Next is enabled only if the EULA box is
    // also checked.
    if (!StringUtils.isBlank(LicenseInfo2.getInstance().getAuthToken()))
    {
      this.productKeyEditText.setText(LicenseInfo2.getInstance().getAuthToken());
      setNextEnabled(hasRequiredInput());
    }
    else
    {
      setNextEnabled(false);
    }
    localScrollView.addView(localView2);
    return localView1;
  }

  @Override
  public void onClick(View paramView)
  {
    super.onClick(paramView);
    // The EULA text is matched by its runtime id and the buy button by its resource id.
    if (paramView.getId() == this.eulaText.getId())
    {
      UiHelper.openUrlWithTitle(getHostActivity(), "InsuranceEula.htm", R.string.ga_ins_license_agreement, "Registration");
    }
    else if (paramView.getId() == R.id.btn_buy)
    {
      if (NetworkUtils.isConnected(getHostContext()))
      {
        String str = getStringRes(R.string.phone_url_buy_ins_license);
        // A null link string gives a short toast instead of opening a page.
        if (str == null)
          UiUtils.makeToast(getStringRes(R.string.msg_error_unable_to_open_link), Toast.LENGTH_SHORT);
        else
          UiHelper.openUrl(getHostActivity(), str, R.string.text_buy_now_header, R.string.ga_but_now, "Registration", true);
      }
      else
      {
        openScreen(NetworkErrorDialogFactory.createNoNetworkDialog(), "");
      }
    }
  }

  /**
   * Colors the characters from paramInt1 (inclusive) to paramInt2 (exclusive); for a 40-character
   * string with the values from onCreateView, that is indices 35 to 39.
   */
  private SpannableString buildLinkSpan(String paramString, int paramInt1, int paramInt2)
  {
    Context localContext = getHostContext();
    SpannableString localSpannableString = new SpannableString(paramString);
    ForegroundColorSpan localForegroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(localContext, R.color.link));
    localSpannableString.setSpan(localForegroundColorSpan, paramInt1, paramInt2, 0);
    return localSpannableString;
  }

  @Override
  protected boolean hasRequiredInput()
  {
    String str = this.productKeyEditText.getText().toString();
    // Clearing the field hides any earlier error, while a non-empty key keeps a validation error
    // visible during editing.
    if (str.length() == 0)
      this.errorText.setVisibility(View.GONE);
    boolean bool = this.eulaCheckBox.isChecked();
    return (str.length() > 0) && (bool);
  }

  @Override
  public String getAnalyticsName()
  {
    return "Registration:" + getStringRes(R.string.ga_insurance_product_key);
  }

  @Override
  protected boolean isFormValid()
  {
    // The key is trimmed here, but hasRequiredInput counts the untrimmed length, so a key of only
    // spaces still enables Next.
    String str1 = this.productKeyEditText.getText().toString().trim();
    LogHelper.log("REGISTRATION", 3, "Insurance PRD : Perfrming next operation");
    try
    {
      LicenseValidator.checkProductKey(str1, 1);
    }
    catch (ErrorCodeException localErrorCodeException)
    {
      // When the check fails, the message is shown under the field and nothing is stored or
      // deleted.
      this.errorText.setVisibility(View.VISIBLE);
      this.errorText.setText(localErrorCodeException.getMessage());
      LogHelper.log("REGISTRATION", 3, "Insurance PRD : Error");
      return false;
    }
    // The invoice-uploaded flag is reset and the invoice file deleted only after the key passes; a
    // failed delete is logged at level 5 and registration goes on.
    PreferenceStore.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_INVOICE_UPLOADED", false);
    StorageFile localStorageFile = new StorageFile(LicenseCardManager.getInvoicePath());
    try
    {
      localStorageFile.delete(ApplicationManager.getAppContext());
    }
    catch (IOException localIOException)
    {
      LogHelper.log("REGISTRATION", 5, "failed to delete invoice", localIOException);
    }
    catch (StorageException localStorageException)
    {
      LogHelper.log("REGISTRATION", 5, "failed to delete invoice", localStorageException);
    }
    this.errorText.setVisibility(View.GONE);
    // The key is stored before the full-mode check, so it is kept and restored on the next visit
    // even when no task starts.
    this.licenseSettings.setAuthToken(str1);
    this.licenseSettings.setBuildNumber(ApplicationManager.getInstance().getBuildNumber());
    LogHelper.log("REGISTRATION", 3, "****PerformNext");
    if (this.licenseSettings.isFullMode())
    {
      this.progressDialog = RegistrationDialogs.createProgressDialog(-1, -1);
      // Cancelling the progress dialog invokes an ActivityFinishCallback bound to this fragment.
      this.progressDialog.setCancelListener(new ActivityFinishCallback(this));
      openScreen(this.progressDialog, "");
      LogHelper.log("REGISTRATION", 3, "****TEUTN TRUEE");
      RegisterInfo localRegisterInfo = LicenseManager.getInstance().getRegisterInfo(this.licenseSettings.getStateCode());
      // The entered key travels as transactionKey; the product key field receives the stored
      // email.
      localRegisterInfo.strProductKey = this.licenseSettings.getEmail();
      localRegisterInfo.transactionKey = this.licenseSettings.getAuthToken();
      localRegisterInfo.iActivationMethod = this.licenseSettings.getMode();
      this.registerTask = new LicenseRegisterTask(this, 2000);
      // The task reports back to this fragment, since it was passed as the listener.
      this.registerTask.execute(new RegisterInfo[] { localRegisterInfo });
    }
    else
    {
      LogHelper.log("REGISTRATION", 3, "****RETUN GFALSE>>.");
    }
    // Returns false on every path; in full mode the outcome arrives later through
    // onActionSelected.
    return false;
  }

  @Override
  public void onActionSelected(TaskResult callback)
  {
    this.callback = callback;
    // If paused, handling waits for resume through resumePending; otherwise it runs now.
    if (this.isPaused)
      this.resumePending = true;
    else
      onPendingResume();
  }

  @Override
  public void onAsyncTaskStarted(TaskResult paramTaskResult)
  {
  }

  @Override
  protected void onPendingResume()
  {
    // The dialog is dismissed and dropped only while the activity is alive and the dialog exists
    // but is not showing.
    if ((!isActivityGone()) && (this.progressDialog != null) && (!this.progressDialog.isShowing()))
    {
      this.progressDialog.dismissSafely();
      this.progressDialog = null;
    }
    // Posting to the handler runs result handling on a later turn of the message loop, not inside
    // this call.
    Handler localHandler = this.handler;
    Runnable localRunnable = new ValidateResultRunnable(this);
    localHandler.post(localRunnable);
  }

  @Override
  public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
  {
    // Each toggle of the EULA box re-runs the same check used for text changes, so Next follows
    // both inputs.
    boolean bool = hasRequiredInput();
    setNextEnabled(bool);
  }
}
