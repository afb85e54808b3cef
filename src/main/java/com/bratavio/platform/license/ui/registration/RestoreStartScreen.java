/*
 * Lets the user enter a key to restore premium and moves to the next registration screen. The
 * input has a ProductKeyFormatter and this fragment as text watchers, and Next stays enabled only
 * while the field is non-empty. Pressing Next, directly or through the keyboard's Done or Enter,
 * validates the key with LicenseValidator.checkProductKey and shows any failure inline. A valid
 * key is stored in LicenseInfo2.sessionId with state code 120, then the fragment is replaced by
 * ScreenManager's next screen, or the activity finishes when there is none. Support hours and the
 * first support number are shown with a call button.
 */
package com.bratavio.platform.license.ui.registration;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratavio.lib.system.telephony.call.CallHelper;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.backend.LicenseValidator;
import com.bratavio.platform.license.ui.activation.ScreenManager;
import com.bratavio.platform.utils.ErrorCodeException;
import com.bratavio.platform.utils.ProductKeyFormatter;

public class RestoreStartScreen extends BaseFragment
  implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener
{
  private EditText keyInput;
  private Button nextButton;
  private TextView errorText;

  private TextView btnCall;
  private TextView phoneNumber;
  private TextView callUsDesc;
  private RelativeLayout callLayout;

  public RestoreStartScreen()
  {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View localView = inflater.inflate(LayoutResources.frg_restore_premium, container, false);
    this.keyInput = ((EditText)localView.findViewById(ViewIds.edt_renewal_key));
    this.errorText = ((TextView)localView.findViewById(ViewIds.tv_rk_error));
    this.nextButton = ((Button)localView.findViewById(ViewIds.btn_next));
    this.nextButton.setOnClickListener(this);
    this.keyInput.setOnEditorActionListener(this);
    // 6 is EditorInfo.IME_ACTION_DONE, which onEditorAction checks for.
    this.keyInput.setImeOptions(6);
    // Text watchers run in the order added, so the formatter acts before this fragment's own
    // afterTextChanged.
    this.keyInput.addTextChangedListener(new ProductKeyFormatter(this.keyInput));
    this.keyInput.addTextChangedListener(this);
    this.callLayout = ((RelativeLayout)localView.findViewById(ViewIds.rl_call));
    this.callUsDesc = ((TextView)localView.findViewById(ViewIds.txt_call_us_desc2));
    this.btnCall = ((TextView)localView.findViewById(ViewIds.btn_call));
    this.phoneNumber = ((TextView)localView.findViewById(ViewIds.tv_number));

    return localView;
  }

  @Override
  public void onCreate2(Bundle arg1)
  {
    super.onCreate2(arg1);
    ((BaseActionBarActivity)getActivity()).setTitle(getString(StringResources.text_restore_header));
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState)
  {
    super.onViewCreated(v, savedInstanceState);

    if (this.keyInput != null)
      this.keyInput.requestFocus();

    // When the stored product key is non-blank, the field is prefilled from sessionId and Next is
    // enabled. Otherwise Next starts disabled until something is typed.
    if (!StringUtils.isBlank(LicenseInfo2.getInstance().getProductKey())) {
      this.keyInput.setText(LicenseInfo2.getInstance().sessionId);
      this.nextButton.setEnabled(true);
    }
    else {
      this.nextButton.setEnabled(false);
    }

    this.callUsDesc.setText(SettingsFacade.getSupportHoursText());

    String[] prodNumberList = SettingsFacade.getSupportContactNumbers();
    // A null or empty number list hides the whole call row. Only the first number is shown, and
    // the call click listener is set only when a number exists.
    if ((prodNumberList != null) && (prodNumberList.length > 0)) {
      this.phoneNumber.setText(prodNumberList[0]);
      this.btnCall.setOnClickListener(this);
    }
    else {
      this.callLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public String getAnalyticsName()
  {
    return "Registration:SetRenewalKey";
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
  {
    boolean ret = false;
    // Accepts IME Done (6) or an Enter key (66) going down (action 0). These return true even when
    // Next is disabled, so the key event is consumed either way.
    if ((actionId == 6) || ((event != null) && (event.getKeyCode() == 66) && (event != null) && (event.getAction() == 0)))
    {
      // 0 is View.VISIBLE; only a visible, enabled Next button is clicked, after hiding the soft
      // keyboard.
      if ((this.nextButton != null) && (this.nextButton.getVisibility() == 0) && (this.nextButton.isEnabled()))
      {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.nextButton.getWindowToken(), 0);
        this.nextButton.performClick();
      }
      ret = true;
    }
    return ret;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }

  @Override
  public void afterTextChanged(Editable s)
  {
    // Emptying the field hides any error and disables Next. Typing re-enables Next but leaves a
    // shown error in place until the next click.
    if (this.keyInput.getText().toString().length() > 0) {
      this.nextButton.setEnabled(true);
    }
    else {
      this.errorText.setVisibility(View.GONE);
      this.nextButton.setEnabled(false);
    }
  }

  @Override
  public boolean handleBackPress()
  {
    // Back finishes the whole activity instead of popping fragments; returning true marks the
    // press as handled.
    getActivity().finish();
    return true;
  }

  @Override
  public void onClick(View v)
  {
    if (v.getId() == ViewIds.btn_next) {
        String productKey = this.keyInput.getText().toString();
        try {
          // Validation failure arrives as an ErrorCodeException whose message is shown inline. The
          // return leaves the stored session and state untouched.
          LicenseValidator.checkProductKey(productKey, 1);
        } catch (ErrorCodeException localErrorCodeException) {
          this.errorText.setVisibility(View.VISIBLE);
          this.errorText.setText(localErrorCodeException.getMessage());
          return;
        }
  
        this.errorText.setVisibility(View.GONE);
        LicenseInfo2 licenseInfo = LicenseInfo2.getInstance();
        // The entered key is kept in sessionId for later screens, and the state code moves to 120.
        licenseInfo.sessionId = productKey;
        licenseInfo.setStateCode(120);
  
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.keyInput.getWindowToken(), 0);
  
        String nextScreen = ScreenManager.getInstance().nextScreen();
        // With no further screen the activity finishes; the null check covers a fragment already
        // detached.
        if (nextScreen == null) {
          if (getActivity() != null)
            getActivity().finish();
        }
        else {
          Fragment fr = Fragment.instantiate(getActivity(), nextScreen);
          FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
          // The next screen replaces the content container and is added to the back stack.
          transaction.replace(ViewIds.content, fr);
          transaction.addToBackStack(null);
          transaction.commit();
        }
    }
    else if (v.getId() == ViewIds.btn_call) {
        try {
          // The number is read from the displayed text, and any failure to place the call is
          // ignored.
          CallHelper.callNumber(ApplicationManager.getAppContext(), phoneNumber.getText().toString());
        } catch (Exception e) {}
    }
  }
}
