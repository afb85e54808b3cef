/*
 * Screen for renewing a license: it shows the build's product key read-only, takes a renewal key
 * typed by the user, validates the pair and stores the result in the shared LicenseInfo2 singleton
 * before moving on to whatever screen ScreenManager names next. Every button, the text field and
 * the keyboard action report back to this one fragment, and onClick tells them apart by view id.
 * Calling support and the operator purchase both need runtime permissions. When those are missing,
 * a permission wizard activity is started, and onActivityResult checks the permissions again
 * before continuing.
 */
package com.bratavio.platform.license.ui.registration;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.bratavio.java.event.EventSource;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.call.CallHelper;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.analytics.EventTracker;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.backend.LicenseValidator;
import com.bratavio.platform.license.ui.activation.ScreenManager;
import com.bratavio.platform.utils.ErrorCodeException;
import com.bratavio.platform.utils.NetworkErrorDialogFactory;
import com.bratavio.platform.utils.ProductKeyFormatter;
import com.bratavio.platform.utils.ServerUrls;
import com.bratavio.platform.utils.UiHelper;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.premium.VendorType;

/**
 * The fragment is its own TextWatcher, click listener and editor-action listener, so the callbacks
 * below are shared by the key field, the keyboard and all buttons.
 */
public class RenewalPaymentScreen extends BaseFragment implements TextWatcher, OnClickListener,
    OnEditorActionListener {
  private EditText renewalKeyField;
  private EditText productKeyField;
  /**
   * callUsDescription and the call views are filled in onViewCreated; numberText holds the support
   * number that dialNumber actually dials.
   */
  private TextView renewalKeyError, callUsDescription;
  private Button nextButton;
  private TextView callButton;
  private RelativeLayout callLayout;
  private TextView numberText;
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutResources.frg_renewal_key, container, false);

    // The product key comes from build info and the field is disabled, so onClick always reads the
    // build's key rather than anything the user typed.
    productKeyField = (EditText) view.findViewById(ViewIds.edt_product_key);
    productKeyField.setText(getProductKey());
    productKeyField.setEnabled(false);
    renewalKeyField = (EditText) view.findViewById(ViewIds.edt_renewal_key);
    renewalKeyError = (TextView) view.findViewById(ViewIds.tv_rk_error);
    nextButton = (Button) view.findViewById(ViewIds.btn_next);
    nextButton.setOnClickListener(this);
    // Must run after nextButton and renewalKeyError are assigned, because the text watcher it
    // installs writes to both on the first text change.
    initInputViews();
    callLayout = (RelativeLayout) view.findViewById(ViewIds.rl_call);
    // The local variable names do not match the ids they look up; what matters is that all three
    // views go to onClick, which dispatches on the id.
    TextView findButton = (TextView) view.findViewById(ViewIds.btn_buy);
    TextView buyButton = (TextView) view.findViewById(ViewIds.btn_operator_buy);
    TextView buy = (TextView) view.findViewById(ViewIds.btn_find);
    buyButton.setOnClickListener(this);
    findButton.setOnClickListener(this);
    buy.setOnClickListener(this);
    callUsDescription = (TextView) view.findViewById(ViewIds.txt_call_us_desc2);
    callButton = (TextView) view.findViewById(ViewIds.btn_call);
    numberText = (TextView) view.findViewById(ViewIds.tv_number);
    View rlOperatorBuy = view.findViewById(ViewIds.rl_operator_buy);
    // The operator-buy row starts hidden, so its button is not shown in this layout.
    rlOperatorBuy.setVisibility(View.GONE);
    return view;
  }


  /**
   * The advance feature flag chooses which build-info key is shown: the master key when it is set,
   * otherwise the product key.
   */
  private String getProductKey() {
    final EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
    final String productKey;
    if (FeatureFlags.isAdvanceFp()) {
      productKey = buildInfo.getMasterKey();
    } else {
      productKey = buildInfo.getProductKey();
    }
    return productKey;
  }

  @Override
  public void onCreate2(Bundle savedInstanceState) {
    super.onCreate2(savedInstanceState);
    ((BaseActionBarActivity) getActivity()).setTitle(
        getString(StringResources.text_renew_header));
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (null != renewalKeyField) {
      renewalKeyField.requestFocus();
    }
    if (!StringUtils.isBlank(LicenseInfo2.getInstance().getProductKey())) {
      renewalKeyField.setText(LicenseInfo2.getInstance().getProductKey());
      nextButton.setEnabled(true);
    } else {
      nextButton.setEnabled(false);
    }
    callUsDescription.setText(SettingsFacade.getSupportHoursText());
    // Only the first support number is used. If the list is null or empty, the whole call row is
    // hidden and btn_call never gets a listener.
    String[] phoneNumbers = SettingsFacade.getSupportContactNumbers();
    if (phoneNumbers != null && phoneNumbers.length > 0) {
      numberText.setText(phoneNumbers[0]);
      callButton.setOnClickListener(this);
    } else {
      callLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public String getAnalyticsName() {
    return "Registration:SetRenewalKey";
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if ((actionId == EditorInfo.IME_ACTION_DONE)
        || ((event != null) && (event.getKeyCode() == 66) && (event != null) && (event.getAction() == 0))) {
      if (nextButton != null && nextButton.getVisibility() == View.VISIBLE && nextButton.isEnabled()) {
        // The soft keyboard is hidden before the simulated click, so it is not left open over the
        // next screen or an error message.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nextButton.getWindowToken(), 0);

        nextButton.performClick();
      }

      return true;
    }

    return false;
  }

  private void initInputViews() {
    // Listeners run in the order they are added, so ProductKeyFormatter sees each edit before
    // afterTextChanged checks the length.
    renewalKeyField.setOnEditorActionListener(RenewalPaymentScreen.this);
    renewalKeyField.setImeOptions(EditorInfo.IME_ACTION_DONE);
    renewalKeyField.addTextChangedListener(new ProductKeyFormatter(renewalKeyField));
    renewalKeyField.addTextChangedListener(this);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void afterTextChanged(Editable s) {
    // Any non-empty text enables Next but leaves an earlier validation error visible until the
    // next check. Clearing the field hides the error and disables Next.
    if ((renewalKeyField.getText().toString()).length() > 0) {
      nextButton.setEnabled(true);
    } else {
      renewalKeyError.setVisibility(View.GONE);
      nextButton.setEnabled(false);
    }

  }

  @Override
  public boolean onBackPressed() {
    getActivity().finish();
    return true;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == ViewIds.btn_next) {
      // Both keys are read as plain strings at click time. The product key field is disabled, so
      // its value is whatever onCreateView put there.
      String productKey = productKeyField.getText().toString();
      String renewalKey = renewalKeyField.getText().toString();
      LicenseValidator validator = new LicenseValidator();
      try {
        // checkRenewalKey reports a bad pair by throwing ErrorCodeException. Its message is shown
        // under the field and the method returns before anything is stored.
        validator.checkRenewalKey(productKey,
            renewalKey, 2);
      } catch (ErrorCodeException e) {

        renewalKeyError.setVisibility(View.VISIBLE);
        renewalKeyError.setText(e.getMessage());
        return;
      }
      renewalKeyError.setVisibility(View.GONE);
      // Only after validation succeeds are the values written to the singleton: the product key
      // through setEmail and the renewal key through setProductKey, along with the state code.
      LicenseInfo2 licenseInfo = LicenseInfo2.getInstance();
      licenseInfo.setEmail(productKey);
      licenseInfo.setProductKey(renewalKey);
      licenseInfo.setStateCode(2);
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(renewalKeyField.getWindowToken(), 0);
      EventTracker.getInstance().sendEvent("Registration", "Functionality", getString(StringResources.phone_ga_reg_renew_retrieve) , null);
      // nextScreen gives a fragment class name, or null when the flow has no further step. In that
      // case the activity is finished, guarded against the fragment being detached.
      String nextScreen = ScreenManager.getInstance().nextScreen();
      if (null == nextScreen) {
        if (null != getActivity())
        getActivity().finish();
      } else {
        // The next fragment replaces this one in the content container and is put on the back
        // stack.
        Fragment fragment = Fragment.instantiate(getActivity(), nextScreen);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(ViewIds.content, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
      }
    }
    else if (v.getId() == ViewIds.btn_buy) {
      // Opening the renewal site needs connectivity. A null URL shows a toast instead, and no
      // network shows the no-network dialog.
      if (NetworkUtils.isConnected(getContext())) {
        String url = ServerUrls.getRenewSiteUrl();
        if (url == null) {
          UiUtils.makeToast(getString(StringResources.msg_error_unable_to_open_link), Toast.LENGTH_SHORT);
          return;
        }
        UiHelper.openUrl(getActivity(), url, StringResources.text_buy_now_header,
            StringResources.ga_but_now, "Registration", true);
      } else {
        showDialog(NetworkErrorDialogFactory.createNoNetworkDialog(), "");
      }

    }else if (v.getId() == ViewIds.btn_find) {
      // Same pattern as the buy branch, but the dealer-locator URL comes from a string resource.
      if (NetworkUtils.isConnected(ApplicationManager.getAppContext())) {
        String locateDealerUrl = getString(StringResources.phone_url_locate_dealer);
        if (null == locateDealerUrl) {
          UiUtils.makeToast(getString(StringResources.msg_error_unable_to_open_link), Toast.LENGTH_SHORT);
          return;
        }
        UiHelper.openUrl(getActivity(), locateDealerUrl,
            StringResources.text_locate_dealer_header,
            StringResources.ga_find_store, "Registration", true);
      } else {
        showDialog(NetworkErrorDialogFactory.createNoNetworkDialog(), "");
      }
    } else if (v.getId() == ViewIds.btn_call) {
      // Without CALL_PHONE the permission wizard is launched with request code 101 and the denied
      // permissions, and onActivityResult continues from there. If no wizard intent is available,
      // the click does nothing.
      String[] perm = {Manifest.permission.CALL_PHONE};
      if(!PermissionUtil.hasAllPermissions(perm)) {
        Intent intent = PermissionUtil.createPermissionWizardIntent(getActivity());
        if (null != intent) {
          Bundle args = new Bundle();
          args.putStringArrayList(PermissionUtil.requestedPermissionsKey, PermissionUtil.getDeniedPermissions(getContext(), perm));
          intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
          startActivityForResult(intent, 101);
        }
      } else {
        dialNumber();
      }
    } else if (v.getId() == ViewIds.btn_operator_buy) {
      // The operator purchase needs all three SMS and phone-state permissions. It uses request
      // code 102, which onActivityResult maps back to openOperatorBuy.
      String[] perm = {Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE};
      if(!PermissionUtil.hasAllPermissions(perm)) {
        Intent intent = PermissionUtil.createPermissionWizardIntent(getActivity());
        if (intent != null) {
          Bundle args = new Bundle();
          args.putStringArrayList(PermissionUtil.requestedPermissionsKey, PermissionUtil.getDeniedPermissions(getContext(), perm));
          intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
          startActivityForResult(intent, 102);
        }
      } else {
        openOperatorBuy();
      }
    }
  }

  private void dialNumber() {
    try {
      // Dials whatever number is shown in numberText, and any exception from CallHelper is
      // ignored, so a failed call leaves the screen unchanged.
      CallHelper.callNumber(getContext(), numberText.getText().toString());
    }catch (Exception ignore) {}
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // resultCode is not used. Each request code checks its permissions again, and the action goes
    // ahead only if every one of them is now granted.
    switch (requestCode) {
      case 101: {
        if (PermissionUtil.hasAllPermissions(Manifest.permission.CALL_PHONE)) {
          dialNumber();
        }
      }
      break;
      case 102:{
        if (PermissionUtil.hasAllPermissions(Manifest.permission.SEND_SMS,
             Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE)) {
          openOperatorBuy();
        }
      }
      break;
    }
  }

  private void openOperatorBuy() {
    // A device without an IMSI gets a toast and no purchase screen.
    if (!TelephonyInfo.getInstance2(getContext()).hasImsi()) {
      UiUtils.makeToast(getString(StringResources.phone_msg_reg_error_no_sim_rex), Toast.LENGTH_SHORT);
    } else {
      // The renewal fragment runs inside a new BaseActionBarActivity. The fragment's class name
      // and a vendor-code bundle are passed as extras, under the same EXTRA_FRAGMENT_ARGS key the
      // permission wizard uses.
      Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
      intent.putExtra("EXTRA_FRAGMENT_NAME", PlayStoreRenewalFragment.class.getName());
      Bundle args = new Bundle();
      args.putInt("VENDOR_ID", VendorType.FORTUMO.getCode());
      intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
      startActivity(intent);
    }
  }

}
