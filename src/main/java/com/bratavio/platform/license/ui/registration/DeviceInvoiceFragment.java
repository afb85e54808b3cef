/*
 * Runs the invoice step of device registration. It builds a form for name, mobile, email, state,
 * city, store ID, invoice date and number, device price, IMEI and an optional promoter ID, and
 * prefills it from the shared LicenseInfo2 record and the build info. onCreate2 binds that record,
 * and onCreateView inflates the form and calls prefillFields. prefillFields fills the values
 * before addInputListeners attaches the watchers, so the prefill fires no callbacks.
 * hasRequiredInput only checks that the required fields are non-empty, while isFormValid runs the
 * full checks and, on success, copies every value into the record and persists it.
 */
package com.bratavio.platform.license.ui.registration;

import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.event.EventSource;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.common.util.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.Analytics;
import com.bratavio.platform.license.ColorResourceIds;
import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.LicenseResIds;
import com.bratavio.platform.license.StringResourceIds;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.utils.ErrorCode;
import com.bratavio.platform.utils.ErrorCodeException;
import com.bratavio.platform.utils.InputValidator;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Acts as its own date-set listener, so the picker opened in onClick reports the chosen day back
 * to onDateSet.
 */
public class DeviceInvoiceFragment extends BaseRegistrationFragment
        implements DatePickerDialog.OnDateSetListener {
    private TextView nameErrorText;
    /**
     * State and city autocompletes: state offers the fixed list from ins_state_list, and city
     * offers whatever updateCities last loaded for the current state.
     */
    AutoCompleteTextView cityInput;
    AutoCompleteTextView stateInput;
    private TextView priceErrorText;
    private TextView imeiErrorText;
    private EditText promoterIdField;
    private TextView storeIdErrorText;
    private EditText storeIdField;
    private TextView invoiceErrorText;
    private EditText invoiceDateField;
    private EditText priceField;
    private EditText nameField;
    private EditText imeiField;
    /**
     * Never hidden or shown here; onDateSet switches its text colour between the normal label
     * colour and the warning colour to flag a rejected date.
     */
    private TextView dateWarningText;
    private EditText invoiceNoField;
    private TextView imeiLabel;
    private TextView mobileErrorText;
    private EditText mobileField;
    private TextView emailErrorText;
    private EditText emailField;
    /**
     * Instance returned by LicenseInfo2.getInstance(), the same one isPriceInRange reads.
     * isFormValid and onDateSet write it and call persist, while prefillFields writes fallback
     * name, mobile and email into it without persisting.
     */
    private LicenseInfo2 registrationData;
    private TextView promoterIdErrorText;
    /**
     * Row next to the date field; a click on it or on the field opens the date picker.
     */
    private LinearLayout calendarLayout;
    private TextView stateErrorText;
    private TextView cityErrorText;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // Must run before onCreateView, since prefillFields dereferences registrationData without
        // a null check.
        registrationData = LicenseInfo2.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // When the base class builds no view, the method returns early and every field reference
        // stays null, so hasRequiredInput then returns false.
        if (rootView == null) {
            return null;
        }
        ScrollView sv = (ScrollView) rootView.findViewById(ViewIds.container);
        setTitle2(StringResources.phone_title_reg_frg_ins_invoice);
        LayoutInflater lf = inflater;
        // Inflated with attachToRoot false, so the form gets the container's layout params but is
        // added by hand to the ScrollView below.
        View view = lf.inflate(LayoutResources.frg_reg_ins_device, container, false);
        this.nameField = (EditText) view.findViewById(ViewIds.edt_ins_name);
        this.storeIdField = (EditText) view.findViewById(ViewIds.edt_store_id);
        this.invoiceDateField = (EditText) view.findViewById(ViewIds.edt_invoice_date);
        this.invoiceNoField = (EditText) view.findViewById(ViewIds.edt_invoice_no);
        this.priceField = (EditText) view.findViewById(ViewIds.edt_device_price);
        this.imeiField = (EditText) view.findViewById(ViewIds.edt_ins_imei);
        this.promoterIdField = (EditText) view.findViewById(ViewIds.edt_promoter_id);
        this.imeiLabel = (TextView) view.findViewById(ViewIds.tv_ins_imei);
        this.emailField = (EditText) view.findViewById(ViewIds.edt_ins_email);
        this.mobileField = (EditText) view.findViewById(ViewIds.edt_ins_mobile);
        this.nameErrorText = (TextView) view.findViewById(ViewIds.tv_name_error_message);
        this.storeIdErrorText = (TextView) view.findViewById(ViewIds.tv_storeid_error_message);
        this.stateErrorText = (TextView) view.findViewById(ViewIds.tv_state_error_message);
        this.cityErrorText = (TextView) view.findViewById(ViewIds.tv_city_error_message);
        this.invoiceErrorText = (TextView) view.findViewById(ViewIds.tv_invoice_error_message);
        this.priceErrorText = (TextView) view.findViewById(ViewIds.tv_price_error_message);
        this.imeiErrorText = (TextView) view.findViewById(ViewIds.tv_imei_error_message);
        this.dateWarningText = (TextView) view.findViewById(ViewIds.tv_invoice_date_warning);
        this.promoterIdErrorText = (TextView) view.findViewById(ViewIds.tv_promoterid_error_message);
        this.mobileErrorText = (TextView) view.findViewById(ViewIds.tv_mobile_error_message);
        this.emailErrorText = (TextView) view.findViewById(ViewIds.tv_email_error_message);
        this.calendarLayout = (LinearLayout) view.findViewById(ViewIds.llCalendar);
        this.stateInput = (AutoCompleteTextView) view.findViewById(ViewIds.edt_state);
        this.cityInput = (AutoCompleteTextView) view.findViewById(ViewIds.edt_city);
        // Runs before the form is attached; it fills the values, attaches the listeners and sets
        // the Next state from the prefilled input.
        prefillFields();
        sv.addView(view);
        EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
        if (buildInfo != null) {
            // The title bar is shown only while premium has not lapsed; with no build info it is
            // left untouched.
            setTitleBarVisible(buildInfo.hasPremiumLapsed() ^ true);
        }
        return rootView;
    }

    @Override
    protected boolean hasRequiredInput() {
        // Returns false while the views are not bound yet, as after the early return in
        // onCreateView.
        if (this.storeIdField == null || this.stateInput == null || this.cityInput == null || this.invoiceDateField == null || this.invoiceNoField == null || this.priceField == null || this.nameField == null || this.imeiField == null) {
            return false;
        }
        String state = this.stateInput.getText().toString();
        String city = this.cityInput.getText().toString();
        String storeId = this.storeIdField.getText().toString();
        String invoiceDate = this.invoiceDateField.getText().toString();
        String invoiceNo = this.invoiceNoField.getText().toString();
        String price = this.priceField.getText().toString();
        String name = this.nameField.getText().toString();
        String imeiNo = this.imeiField.getText().toString();
        String mobileNo = this.mobileField.getText().toString();
        String emailId = this.emailField.getText().toString();
        this.emailField.getText().toString();
        boolean isValid = false;
        // Emptying a field hides its old error message until the next full validation. The invoice
        // date has no error text here, and promoter ID is not read.
        if (storeId.length() == 0) {
            this.storeIdErrorText.setVisibility(View.GONE);
        }
        if (state.length() == 0) {
            this.stateErrorText.setVisibility(View.GONE);
        }
        if (city.length() == 0) {
            this.cityErrorText.setVisibility(View.GONE);
        }
        if (invoiceNo.length() == 0) {
            this.invoiceErrorText.setVisibility(View.GONE);
        }
        if (price.length() == 0) {
            this.priceErrorText.setVisibility(View.GONE);
        }
        if (name.length() == 0) {
            this.nameErrorText.setVisibility(View.GONE);
        }
        if (imeiNo.length() == 0) {
            this.imeiErrorText.setVisibility(View.GONE);
        }
        if (mobileNo.length() == 0) {
            this.mobileErrorText.setVisibility(View.GONE);
        }
        if (emailId.length() == 0) {
            this.emailErrorText.setVisibility(View.GONE);
        }
        // Promoter ID is optional and left out, so all ten other fields must be non-empty.
        // Example: everything filled except email gives false.
        if (storeId.length() > 0 && state.length() > 0 && city.length() > 0 && invoiceDate.length() > 0 && invoiceNo.length() > 0 && price.length() > 0 && name.length() > 0 && imeiNo.length() > 0 && mobileNo.length() > 0 && emailId.length() > 0) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing that field's error: name,
     * mobile, email, state, store ID, optional promoter ID, invoice number, then IMEI and price.
     * The validators report failure by throwing ErrorCodeException, and the catch below maps each
     * code to its error view.
     */
    @Override
    protected boolean isFormValid() {
        String storeId = this.storeIdField.getText().toString();
        String state = this.stateInput.getText().toString();
        String city = this.cityInput.getText().toString();
        String invoiceNo = this.invoiceNoField.getText().toString();
        String price = this.priceField.getText().toString();
        String name = this.nameField.getText().toString();
        String imeiNo = this.imeiField.getText().toString();
        String promoterId = this.promoterIdField.getText().toString();
        String emailId = this.emailField.getText().toString();
        String mobileNo = this.mobileField.getText().toString();
        try {
            InputValidator.validateName(name);
            this.nameErrorText.setVisibility(View.GONE);
            InputValidator.validatePhoneNumber(mobileNo);
            this.mobileErrorText.setVisibility(View.GONE);
            InputValidator.isValidEmail(emailId);
            this.emailErrorText.setVisibility(View.GONE);
            // State goes through the same validator as the invoice number, with its own ErrorCode,
            // and must then also be known to LicenseCardManager. An unknown state shows the
            // incorrect-state message here without throwing.
            InputValidator.validateEmail(state, ErrorCode.STATE);
            if (LicenseCardManager.indexOfState(state) < 0) {
                this.stateErrorText.setText(StringResources.phone_err_reg_ins_state_incorrect);
                this.stateErrorText.setVisibility(View.VISIBLE);
                return false;
            }
            this.stateErrorText.setVisibility(View.GONE);
            this.cityErrorText.setVisibility(View.GONE);
            // Store ID must be digits only and exactly ins_length_store characters long. Example:
            // if that length were 6, "12a456" fails the digit test and "12345" fails the length
            // test. An empty string passes isDigitsOnly but fails on length.
            if (!TextUtils.isDigitsOnly(storeId)) {
                this.storeIdErrorText.setVisibility(View.VISIBLE);
                this.storeIdErrorText.setText(getString(StringResources.phone_err_msg_ins_store));
                return false;
            } else if (storeId.length() != ResourceUtils.getInteger(LicenseResIds.ins_length_store)) {
                this.storeIdErrorText.setVisibility(View.VISIBLE);
                this.storeIdErrorText.setText(getString(StringResources.phone_err_msg_ins_store));
                return false;
            } else {
                this.storeIdErrorText.setVisibility(View.GONE);
                // An empty promoter ID is accepted; a non-empty one follows the same
                // digits-and-length rule, using ins_length_promoter_id.
                if (promoterId.length() > 0) {
                    if (!TextUtils.isDigitsOnly(promoterId)) {
                        this.promoterIdErrorText.setVisibility(View.VISIBLE);
                        this.promoterIdErrorText.setText(getString(StringResources.phone_err_msg_ins_promoter_id));
                        return false;
                    } else if (promoterId.length() != ResourceUtils.getInteger(LicenseResIds.ins_length_promoter_id)) {
                        this.promoterIdErrorText.setVisibility(View.VISIBLE);
                        this.promoterIdErrorText.setText(getString(StringResources.phone_err_msg_ins_promoter_id));
                        return false;
                    }
                }
                this.promoterIdErrorText.setVisibility(View.GONE);
                InputValidator.validateEmail(invoiceNo, ErrorCode.INVOICE_NUMBER);
                this.invoiceErrorText.setVisibility(View.GONE);
            }
        } catch (ErrorCodeException e) {
            // State, city, store ID and invoice number errors show fixed strings, while name,
            // email and phone errors show the exception's own message.
            if (ErrorCode.STATE.equals(e.getErrorInfo())) {
                this.stateErrorText.setVisibility(View.VISIBLE);
                this.stateErrorText.setText(getString(StringResources.phone_err_reg_ins_state_incorrect));
                return false;
            } else if (ErrorCode.CITY.equals(e.getErrorInfo())) {
                this.cityErrorText.setVisibility(View.VISIBLE);
                this.cityErrorText.setText(getString(StringResources.phone_err_reg_ins_city));
                return false;
            } else if (ErrorCode.STORE_ID.equals(e.getErrorInfo())) {
                this.storeIdErrorText.setVisibility(View.VISIBLE);
                this.storeIdErrorText.setText(getString(StringResources.phone_err_msg_ins_store));
                return false;
            } else if (ErrorCode.INVOICE_NUMBER.equals(e.getErrorInfo())) {
                this.invoiceErrorText.setVisibility(View.VISIBLE);
                this.invoiceErrorText.setText(getString(StringResources.phone_err_msg_ins_invno));
                return false;
            } else if (ErrorCode.USER_NAME.equals(e.getErrorInfo())) {
                this.nameErrorText.setVisibility(View.VISIBLE);
                this.nameErrorText.setText(e.getMessage());
                return false;
            } else if (ErrorCode.EMAIL_ID.equals(e.getErrorInfo())) {
                this.emailErrorText.setVisibility(View.VISIBLE);
                this.emailErrorText.setText(e.getMessage());
                return false;
            } else if (ErrorCode.PHONE_NUMBER.equals(e.getErrorInfo())) {
                this.mobileErrorText.setVisibility(View.VISIBLE);
                this.mobileErrorText.setText(e.getMessage());
                return false;
            }
        }
        // IMEI is checked before price, so an invalid IMEI shows its error even when the price is
        // also wrong.
        if (LicenseCardManager.isValidImei(imeiNo)) {
            try {
                // Price must parse as a double and fall within isPriceInRange. Text such as
                // "12,000" throws NumberFormatException and shows the same price error as an
                // out-of-range value.
                if (!isPriceInRange(Double.parseDouble(price))) {
                    this.priceErrorText.setVisibility(View.VISIBLE);
                    this.priceErrorText.setText(getString(StringResources.phone_err_msg_ins_price));
                    return false;
                }
            } catch (NumberFormatException e2) {
                this.priceErrorText.setVisibility(View.VISIBLE);
                this.priceErrorText.setText(getString(StringResources.phone_err_msg_ins_price));
                return false;
            }
            // Clears the error views once every check has passed; state, city and promoter ID were
            // already cleared on their own branches.
            this.priceErrorText.setVisibility(View.GONE);
            this.nameErrorText.setVisibility(View.GONE);
            this.imeiErrorText.setVisibility(View.GONE);
            this.storeIdErrorText.setVisibility(View.GONE);
            this.invoiceErrorText.setVisibility(View.GONE);
            this.mobileErrorText.setVisibility(View.GONE);
            this.emailErrorText.setVisibility(View.GONE);
            // Each value goes into the LicenseInfo2 field that prefillFields reads back
            // to prefill the form: store ID in deviceModel, invoice number in expiry, price in
            // deviceId, state in pendingEmail, city in pushToken, IMEI in region, promoter ID in
            // deviceToken, mobile through setDeviceKey and email through setAccountName. Renaming
            // one side without the other loses the prefill. The invoice date is not set here;
            // onDateSet stores it in lastOnlineTime.
            this.registrationData.setUserName(name);
            this.registrationData.deviceModel = storeId;
            this.registrationData.expiry = invoiceNo;
            this.registrationData.deviceId = price;
            this.registrationData.pendingEmail = state;
            this.registrationData.pushToken = city;
            this.registrationData.region = imeiNo;
            this.registrationData.deviceToken = promoterId;
            this.registrationData.setDeviceKey(mobileNo);
            this.registrationData.setAccountName(emailId);
            LogHelper.log("REGISTRATION", 1, "State spinner : " + this.registrationData.pendingEmail);
            // Saves the record so the values survive for the next prefill. The keyboard is hidden
            // and the analytics event is sent only on this success path.
            this.registrationData.persist();
            hideKeyboard(this.storeIdField);
            Analytics.getInstance().sendEvent("Registration", "Functionality", getString(StringResources.phone_ga_reg_ins_inv_1), null);
            return true;
        }
        // IMEI failure: the error is shown and nothing is written to the record.
        this.imeiErrorText.setVisibility(View.VISIBLE);
        this.imeiErrorText.setText(getString(StringResources.phone_err_msg_ins_imei));
        return false;
    }

    @Override
    public String getAnalyticsName() {
        return null;
    }

    /**
     * Fills each field from the saved record. For name, mobile and email it falls back to build
     * info when the saved value is blank, and with no build info those fields stay empty.
     */
    private void prefillFields() {
        if (!StringUtils.isBlank(this.registrationData.getUserName())) {
            this.nameField.setText(this.registrationData.getUserName());
        } else {
            EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
            if (buildInfo != null) {
                this.registrationData.setUserName(buildInfo.getUserName());
                this.nameField.setText(this.registrationData.getUserName());
            }
        }
        if (!StringUtils.isBlank(this.registrationData.getDeviceKey())) {
            this.mobileField.setText(this.registrationData.getDeviceKey());
        } else {
            EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
            if (buildInfo != null) {
                this.registrationData.setDeviceKey(buildInfo.getMobileNumber());
                this.mobileField.setText(this.registrationData.getDeviceKey());
            }
        }
        if (!StringUtils.isBlank(this.registrationData.getAccountName())) {
            this.emailField.setText(this.registrationData.getAccountName());
        } else {
            EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
            if (buildInfo != null) {
                this.registrationData.setAccountName(buildInfo.getEmailId());
                this.emailField.setText(this.registrationData.getAccountName());
            }
        }
        // The state and city adapters both use the same layout resource id for their items and
        // their dropdown rows.
        ArrayAdapter<CharSequence> stateSpinnerAdapter = new ArrayAdapter<>(getActivity(), 17367050, getResources().getStringArray(StringResourceIds.ins_state_list));
        stateSpinnerAdapter.setDropDownViewResource(17367050);
        this.stateInput.setAdapter(stateSpinnerAdapter);
        // Saved state and city come from pendingEmail and pushToken, where isFormValid stores
        // them. updateCities is called directly because the state watcher is not attached yet, so
        // setting the text alone would not reload the cities.
        String state = this.registrationData.pendingEmail;
        String city = this.registrationData.pushToken;
        this.stateInput.setText(state);
        this.cityInput.setText(city);
        updateCities(state);
        LogHelper.log("REGISTRATION", 1, "Selected state : " + state);
        LogHelper.log("REGISTRATION", 1, "Selected city : " + city);
        if (!StringUtils.isBlank(this.registrationData.deviceModel)) {
            this.storeIdField.setText(this.registrationData.deviceModel);
        }
        // lastOnlineTime holds the chosen invoice date in epoch milliseconds; zero or less means
        // no date was picked, and the field then stays empty.
        if (this.registrationData.lastOnlineTime > 0) {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(this.registrationData.lastOnlineTime);
            this.invoiceDateField.setText(DateTimeUtils.formatDate(calendar.getTime(), "yyyy-MM-dd"));
        }
        if (!StringUtils.isBlank(this.registrationData.deviceId)) {
            this.priceField.setText(this.registrationData.deviceId);
        }
        if (!StringUtils.isBlank(this.registrationData.expiry)) {
            this.invoiceNoField.setText(this.registrationData.expiry);
        }
        // The device IMEI is read only when READ_PHONE_STATE is granted; otherwise imeiNo stays an
        // empty string.
        String imeiNo = "";
        String[] permissions = {"android.permission.READ_PHONE_STATE"};
        if (PermissionUtil.hasAllPermissions(permissions)) {
            imeiNo = TelephonyInfo.getInstance2(getContext()).getImei1();
        }
        // A valid device IMEI is filled in, and the field and its label are hidden so the user
        // cannot edit it. Otherwise the field stays visible and shows the saved IMEI from region,
        // or the value read from the device.
        if (LicenseCardManager.isValidImei(imeiNo)) {
            this.imeiField.setText(imeiNo);
            this.imeiField.setVisibility(View.GONE);
            this.imeiLabel.setVisibility(View.GONE);
        } else {
            if (!StringUtils.isBlank(this.registrationData.region)) {
                this.imeiField.setText(this.registrationData.region);
            } else {
                this.imeiField.setText(imeiNo);
            }
            this.imeiField.setVisibility(View.VISIBLE);
            this.imeiLabel.setVisibility(View.VISIBLE);
        }
        LogHelper.log("REGISTRATION", 1, "promoter Id : " + this.registrationData.deviceToken);
        if (!StringUtils.isBlank(this.registrationData.deviceToken)) {
            this.promoterIdField.setText(this.registrationData.deviceToken);
        } else {
            this.promoterIdField.setText("");
        }
        // Listeners attach only after every prefill setText, so prefilling triggers no watcher
        // callbacks. The Next state is then set once from the prefilled values.
        addInputListeners();
        setNextEnabled(hasRequiredInput());
        // Moves focus from store ID to the calendar row: API 11 and later use forward focus, older
        // versions use down focus.
        if (Build.VERSION.SDK_INT >= 11) {
            this.storeIdField.setNextFocusForwardId(ViewIds.llCalendar);
        } else {
            this.storeIdField.setNextFocusDownId(ViewIds.llCalendar);
        }
    }

    /**
     * The fragment itself handles text changes, editor actions and clicks, and state and city get
     * separate listener objects built with this fragment. Promoter ID gets no text watcher, and
     * state uses StateTextWatcher instead of the fragment.
     */
    private void addInputListeners() {
        this.storeIdField.addTextChangedListener(this);
        this.invoiceDateField.addTextChangedListener(this);
        this.invoiceNoField.addTextChangedListener(this);
        this.priceField.addTextChangedListener(this);
        this.cityInput.addTextChangedListener(this);
        this.nameField.addTextChangedListener(this);
        this.imeiField.addTextChangedListener(this);
        this.mobileField.addTextChangedListener(this);
        this.emailField.addTextChangedListener(this);
        this.stateInput.addTextChangedListener(new StateTextWatcher(this));
        this.storeIdField.setOnEditorActionListener(this);
        this.invoiceDateField.setOnEditorActionListener(this);
        this.invoiceNoField.setOnEditorActionListener(this);
        this.priceField.setOnEditorActionListener(this);
        this.calendarLayout.setOnClickListener(this);
        this.invoiceDateField.setOnClickListener(this);
        this.stateInput.setOnItemClickListener(new StateItemClickListener(this));
        this.cityInput.setOnItemClickListener(new CityItemClickListener(this));
        this.cityInput.setOnFocusChangeListener(new CityFocusListener(this));
        this.stateInput.setOnFocusChangeListener(new StateFocusListener(this));
    }

    /**
     * Called for every field that registered the fragment as its watcher, so the large-amount
     * toast reappears on any edit while the price exceeds 99999. Example: with price 120000,
     * typing one letter in the name field shows the toast again. Unparsable price text is only
     * logged here; isFormValid reports it to the user.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (this.priceField.getText().toString().trim().length() > 0) {
            try {
                if (Double.parseDouble(this.priceField.getText().toString()) > 99999.0d) {
                    UiUtils.makeToast(getString(StringResources.phone_warning_large_amt), Toast.LENGTH_SHORT);
                }
            } catch (NumberFormatException nfe) {
                LogHelper.logException("REGISTRATION", 1, "Invalid price", nfe);
            }
        }
        super.afterTextChanged(s);
    }

    /**
     * The base class always sees the click first. A click on the calendar row or the date field
     * then opens a picker set to today, and other ids are left to the base class alone.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ViewIds.llCalendar || v.getId() == ViewIds.edt_invoice_date) {
            GregorianCalendar calendar = new GregorianCalendar();
            DatePickerDialog datePicker = new DatePickerDialog(getActivity(), this, calendar.get(1), calendar.get(2), calendar.get(5));
            // The bounds rely on the dialog's DatePicker accessor, available from API 11; older
            // versions show a picker with no bounds.
            if (Build.VERSION.SDK_INT >= 11) {
                long now = new GregorianCalendar().getTimeInMillis();
                datePicker.getDatePicker().setMaxDate(now);
                // Picker offers only the last 14 days
                datePicker.getDatePicker().setMinDate(now - 1209600000L);
            }
            datePicker.show();
        }
    }

    /**
     * The picked values build local midnight of that day, with the month zero-based as the picker
     * reports it. Only a date within range is saved to lastOnlineTime, persisted and shown.
     * Otherwise the field is cleared, the warning takes the warning colour, and any date saved
     * earlier stays as it was.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (this.invoiceDateField != null) {
            Date selectedDate = new GregorianCalendar(year, month, day).getTime();
            if (isDateInRange(selectedDate)) {
                this.registrationData.lastOnlineTime = selectedDate.getTime();
                this.registrationData.persist();
                this.invoiceDateField.setText(DateTimeUtils.formatDate(selectedDate, "yyyy-MM-dd"));
                this.dateWarningText.setTextColor(ContextCompat.getColor(getContext(), ColorResourceIds.black_input_label));
                return;
            }
            this.invoiceDateField.setText("");
            this.dateWarningText.setTextColor(ContextCompat.getColor(getContext(), ColorResourceIds.text_color_warning));
        }
    }

    /**
     * Example: picking today gives midnight today, which is before now and within 15 days, so it
     * passes. The 15-day limit is one day wider than the picker's 14 days, so midnight of the
     * oldest day the picker offers still passes.
     */
    private boolean isDateInRange(Date date) {
        if (date == null) {
            return false;
        }
        long time = date.getTime();
        long currentTime = System.currentTimeMillis();
        // Accepts dates not in the future and less than 15 days old
        if (time > currentTime || time <= currentTime - 1296000000L) {
            return false;
        }
        return true;
    }

    /**
     * Reads the allowed range from buildName on the LicenseInfo2 instance; a blank range, or a
     * price below 1, is rejected before any parsing. Example: with "5000-20000", 12000 and 5000
     * pass, while 4999 and 20001 fail.
     */
    private boolean isPriceInRange(double price) {
        String priceRangeString = LicenseInfo2.getInstance().buildName;
        if (StringUtils.isBlank(priceRangeString) || price < 1.0d) {
            return false;
        }
        // Range is stored as "min-max"
        String[] priceRange = priceRangeString.split("-");
        // Anything other than exactly two parts fails. "5000" gives one part, "5000-" also gives
        // one because split drops trailing empty strings, and "-5-10" gives three.
        if (priceRange.length != 2) {
            LogHelper.log("REGISTRATION", 1, "Invalid price range" + priceRangeString);
            return false;
        }
        boolean result = false;
        try {
            double rangeMin = Double.parseDouble(priceRange[0]);
            double rangeMax = Double.parseDouble(priceRange[1]);
            // Both bounds are inclusive. A bound that parses as NaN makes the comparison false, so
            // the price is rejected.
            if (!(price >= rangeMin) || !(price <= rangeMax)) {
                return false;
            }
            return true;
        } catch (NumberFormatException nfe) {
            LogHelper.logException("REGISTRATION", 1, "Invalid price range", nfe);
            return result;
        }
    }

    /**
     * Rebuilds the city dropdown for the given state. When LicenseCardManager returns null the
     * adapter is empty, so no city suggestions appear, and city text already entered is left
     * unchanged.
     */
    void updateCities(String state) {
        LogHelper.log("REGISTRATION", 1, "updating cities for state : " + state);
        String[] cities = LicenseCardManager.getCitiesForState(state);
        ArrayAdapter<String> cityAdapter = cities != null ? new ArrayAdapter<>(getActivity(), 17367050, cities) : new ArrayAdapter<>(getActivity(), 17367050);
        cityAdapter.setDropDownViewResource(17367050);
        this.cityInput.setAdapter(cityAdapter);
    }
}
