/*
 * Screen where the user enters a product key and an optional promoter id. Typing enables the Go
 * button, and the keyboard Done or Enter key triggers a Go click. A click validates both fields,
 * stores them in the LicenseInfo2 singleton and persists it. It then replaces itself with the
 * fragment that ScreenManager names next, or closes the activity if there is none.
 */
package com.bratavio.platform.license.ui.registration;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.LicenseResIds;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.license.ui.activation.ScreenManager;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.platform.utils.ProductKeyFormatter;
import com.bratavio.platform.utils.ResourceUtils;

/**
 * Screen for entering a premium product key and an optional promoter id.
 */
public class ProductKeyScreen extends BaseFragment
        implements TextWatcher,
        View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Product key input box
     */
    private EditText keyInput;
    /**
     * Promoter id input box
     */
    private EditText promoterIdInput;

    /**
     * Error view for key input
     */
    private TextView keyErrorView;

    /**
     * Error view for promoter id input box
     */
    private TextView promoterErrorView;
    /**
     * Validate button
     */
    private Button goButton;

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
     * , android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // All views are looked up here, so every other callback assumes onCreateView has already
        // run.
        final View v = inflater.inflate(LayoutResources.frg_premium_pk,
                container, false);
        keyInput = (EditText) v.findViewById(ViewIds.edt_premium_key);
        promoterIdInput = (EditText) v.findViewById(ViewIds.edt_promoter_id);
        keyErrorView = (TextView) v.findViewById(ViewIds.tv_pk_error);
        promoterErrorView = (TextView) v.findViewById(ViewIds.tvErrPromoterId);
        goButton = (Button) v.findViewById(ViewIds.btn_go_premium);
        goButton.setOnClickListener(this);
        keyInput.setOnEditorActionListener(this);
        keyInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Watchers run in the order they are added, so ProductKeyFormatter reformats the key
        // before this fragment's afterTextChanged checks its length.
        keyInput.addTextChangedListener(new ProductKeyFormatter(keyInput));
        keyInput.addTextChangedListener(this);
        return v;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.bratavio.platform.contactsearch.BaseFragment#onCreate2(android.os.Bundle
     * )
     */
    @Override
    public void onCreate2(Bundle arg0) {
        // The cast requires the host activity to be a BaseActionBarActivity; any other host throws
        // ClassCastException.
        super.onCreate2(arg0);
        ((BaseActionBarActivity) getActivity()).setTitle(getString(StringResources.lbl_purchase_premium));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.bratavio.platform.contactsearch.BaseFragment#bindViews(android.view.View,
     * android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (keyInput != null) {
            keyInput.requestFocus();
        }

        // A key stored by an earlier visit is put back into the field so the user can resubmit it
        // without retyping.
        String productKey = LicenseInfo2.getInstance().getProductKey();
        if (!StringUtils.isBlank(productKey)) {
            keyInput.setText(productKey);
            goButton.setEnabled(true);
        } else {
            goButton.setEnabled(false);
        }

    }

    @Override
    public String getAnalyticsName() {
        return "Registration:" + getString(StringResources.ga_premium_purchase_pk);
    }

    /**
     * Listen to the Done.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Both the IME Done action and a hardware Enter key-down are accepted; the Enter key-up
        // and other keys fall through and return false.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
            // A hidden or disabled Go button blocks the click, but the event is still reported as
            // handled.
            if (goButton != null && goButton.getVisibility() == View.VISIBLE) {
                if (goButton.isEnabled()) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(goButton.getWindowToken(), 0);
                    goButton.performClick();
                }
            }
            handled = true;
        }
        return handled;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
     * int, int, int)
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    /*
     * (non-Javadoc)
     *
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence,
     * int, int, int)
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /*
     * (non-Javadoc)
     *
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Any non-empty text enables Go even while an old key error is showing; that error is only
        // cleared once the field is emptied or on the next Go click.
        if (keyInput.getText().toString().length() > 0) {
            goButton.setEnabled(true);
        } else {
            keyErrorView.setVisibility(View.GONE);
            goButton.setEnabled(false);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the whole activity instead of returning to an earlier fragment.
        getActivity().finish();
        return true;
    }

    /**
     * Perform Click action for different views.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.btn_go_premium) {
            String productKey = keyInput.getText().toString();
            String promoterId = promoterIdInput.getText().toString();
            // Three outcomes: a blank key shows the empty-key error, a key that fits neither key
            // type 2 nor type 1 shows the invalid-key error, and a valid key moves on to the
            // promoter id check.
            if (StringUtils.isBlank(productKey)) {
                keyErrorView.setVisibility(View.VISIBLE);
                keyErrorView.setText(getString(StringResources.phone_msg_lic_product_key_empty));

            } else if(LicenseManager.getInstance().isValidKeyType(productKey, 2)
            		|| LicenseManager.getInstance().isValidKeyType(productKey, 1)) {
                keyErrorView.setVisibility(View.GONE);

                // The promoter id is optional: empty passes, and otherwise it must be all digits
                // and exactly as long as the configured length, so with a length of 8 both
                // "1234567" and "1234567a" are rejected.
                if (promoterId.length() > 0
                        && (!TextUtils.isDigitsOnly(promoterId) || promoterId.length() != ResourceUtils.getInteger(LicenseResIds.ins_length_promoter_id))) {

                    promoterErrorView.setVisibility(View.VISIBLE);
                    promoterErrorView.setText(getString(StringResources.phone_err_msg_ins_promoter_id));
                } else {
                    promoterErrorView.setVisibility(View.GONE);

                    // The key, state code, mode and promoter id, which goes into deviceToken, are
                    // written and persisted before navigating, so the next screen reads the
                    // updated license data.
                    final LicenseInfo2 licenseInfo2 = LicenseInfo2.getInstance();
                    licenseInfo2.setProductKey(productKey);
                    licenseInfo2.setStateCode(128);
                    licenseInfo2.setMode(2);
                    licenseInfo2.deviceToken = promoterId;
                    licenseInfo2.persist();

                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(keyInput.getWindowToken(), 0);
                    // ScreenManager returns the class name of the next fragment, or null when the
                    // flow has no further screen.
                    final String nextScreen = ScreenManager.getInstance().nextScreen();
                    if (nextScreen == null) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        // The next fragment is built by reflection from its class name and
                        // replaces this one in the content container.
                        final Fragment frg = Fragment.instantiate(getActivity(), nextScreen);
                        FragmentTransaction transaction = getActivity()
                                .getSupportFragmentManager()
                                .beginTransaction();
                        transaction.replace(
                                ViewIds.content, frg);
                        // The replacement is put on the back stack, so popping it brings this
                        // screen back.
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
            } else {
                keyErrorView.setVisibility(View.VISIBLE);
                keyErrorView.setText(getString(StringResources.phone_msg_lic_invalid_product_key));
            }
        }
    }
}
