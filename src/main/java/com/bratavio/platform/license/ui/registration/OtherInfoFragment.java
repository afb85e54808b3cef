/*
 * Collects device make, model, device type, a birth date, a father's name and one more text field
 * as one registration step, prefilling them from the shared LicenseInfo2 record or the device's
 * Build values. onCreate2 loads the record, and onCreateView binds the views and calls
 * prefillFields, which fills the inputs, attaches this fragment as text, editor-action and click
 * listener, and sets the Next button from hasRequiredInput. Tapping the date row opens a picker
 * whose result onDateSet checks for age 18 and saves at once, while isFormValid later validates
 * the text fields and saves them to the same record.
 */
package com.bratavio.platform.license.ui.registration;

import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.event.EventSource;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.apps.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.utils.ErrorCode;
import com.bratavio.platform.utils.ErrorCodeException;
import com.bratavio.platform.utils.InputValidator;
import com.bratavio.platform.utils.UiUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class OtherInfoFragment extends BaseRegistrationFragment implements DatePickerDialog.OnDateSetListener {

    private Spinner typeSpinner;
    private EditText makeInput;
    private EditText modelInput;
    private EditText birthDateInput;
    private EditText fatherInput;
    private EditText additionalInput;

    /**
     * Hold Build.MANUFACTURER and Build.MODEL as captured in prefillFields; isFormValid skips
     * validating a field whose text still equals one of these.
     */
    private String deviceMake;
    private String deviceModel;
    private LicenseInfo2 regInfo;
    /**
     * Row beside the birth date field; a tap on it or on the field opens the date picker in
     * onClick.
     */
    private LinearLayout calendarLayout;

    private TextView brandError;
    private TextView modelError;
    private TextView fatherError;
    private TextView locationError;
    /**
     * Shown by onDateSet when the picked date is under 18; unlike the other four labels,
     * hasRequiredInput never hides it.
     */
    private TextView birthDateError;

    @Override
    protected boolean hasRequiredInput() {
        // Views are bound in onCreateView, so a call before that returns false instead of
        // throwing.
        if (makeInput == null || modelInput == null
                || birthDateInput == null || fatherInput == null || additionalInput == null) {
            return false;
        }

        String make = makeInput.getText().toString();
        String model = modelInput.getText().toString();
        String bd = birthDateInput.getText().toString();
        String fatherName = fatherInput.getText().toString();
        String additional = additionalInput.getText().toString();

        // Typing into a flagged field hides its label at once, but labels are only shown again by
        // isFormValid; an empty field keeps whatever state its label had.
        if (make.length() > 0) {
            brandError.setVisibility(View.GONE);
        }
        if (model.length() > 0) {
            modelError.setVisibility(View.GONE);
        }
        if (fatherName.length() > 0) {
            fatherError.setVisibility(View.GONE);
        }
        if (additional.length() > 0) {
            locationError.setVisibility(View.GONE);
        }

        // The birth date is required here though isFormValid never reads it; it is filled only by
        // onDateSet after the age check or by prefillFields from a saved value.
        if (StringUtils.isBlank(make) || StringUtils.isBlank(model)
                || StringUtils.isBlank(bd) || StringUtils.isBlank(fatherName) || StringUtils.isBlank(additional)) {
            return false;
        }

        return true;
    }

    @Override
    protected boolean isFormValid() {
        if (makeInput == null || modelInput == null || birthDateInput == null
                || fatherInput == null || additionalInput == null || typeSpinner == null) {
            return false;
        }

        String make = makeInput.getText().toString();
        String model = modelInput.getText().toString();
        String fatherName = fatherInput.getText().toString();
        String additional = additionalInput.getText().toString();
        String type = typeSpinner.getSelectedItem().toString();

        // Blank make or model is reported by toast rather than by the inline labels used below,
        // and the first failing field stops all further checks.
        if (StringUtils.isBlank(make)) {
            UiUtils.makeToast(getString(StringResources.phone_err_msg_ins_make), Toast.LENGTH_SHORT);
            return false;
        } else if (StringUtils.isBlank(model)) {
            UiUtils.makeToast(getString(StringResources.phone_err_msg_ins_model), Toast.LENGTH_SHORT);
            return false;
        } else {
            // A value equal to the Build value is accepted without validation, so an untouched
            // prefill always passes. deviceMake and deviceModel are set in
            // prefillFields, which must have run first.
            if (!deviceMake.equals(make)) {
                try {
                    InputValidator.validateEmail(make, ErrorCode.STORE_ID);
                    brandError.setVisibility(View.GONE);
                } catch (ErrorCodeException ex) {
                    // Only an exception carrying STORE_ID rejects the make; an exception with any
                    // other code is swallowed and the make is accepted.
                    if (ErrorCode.STORE_ID.equals(ex.getErrorInfo())) {
                        brandError.setVisibility(View.VISIBLE);
                        brandError.setText(getString(StringResources.phone_err_msg_ins_make));
                        return false;
                    }
                }
            }

            if (!deviceModel.equals(model)) {
                try {
                    InputValidator.validateEmail(model, ErrorCode.INVOICE_NUMBER);
                    modelError.setVisibility(View.GONE);
                } catch (ErrorCodeException ex) {
                    // Same rule as for the make, keyed on INVOICE_NUMBER.
                    if (ErrorCode.INVOICE_NUMBER.equals(ex.getErrorInfo())) {
                        modelError.setVisibility(View.VISIBLE);
                        modelError.setText(getString(StringResources.phone_err_msg_ins_model));
                        return false;
                    }
                }
            }

            // Unlike the make and model checks, any exception here fails the form whatever its
            // code.
            try {
                InputValidator.validateName(fatherName);
            } catch (ErrorCodeException ex) {
                fatherError.setVisibility(View.VISIBLE);
                fatherError.setText(getString(StringResources.phone_err_msg_ins_father));
                return false;
            }

            try {
                InputValidator.validateEmail(additional, ErrorCode.STORE_ID);
            } catch (ErrorCodeException ex) {
                locationError.setVisibility(View.VISIBLE);
                locationError.setText(getString(StringResources.phone_err_msg_ins_add));
                return false;
            }

            // Every check passed, so labels left visible by an earlier attempt are cleared before
            // saving.
            brandError.setVisibility(View.GONE);
            modelError.setVisibility(View.GONE);
            fatherError.setVisibility(View.GONE);
            locationError.setVisibility(View.GONE);

            // These writes must mirror the reads in prefillFields so values come back on
            // the next open. versionCode changes only for a Mobile or Tablet label. The birth date
            // is not written here because onDateSet already saved it.
            regInfo.language = make;
            regInfo.countryCode = model;

            // Device type is stored as the spinner position plus one
            if ("Mobile".equalsIgnoreCase(type)) {
                // Example: Tablet stores 2, and prefillFields later selects spinner position 1;
                // any other label leaves the stored value as it was.
                regInfo.versionCode = 1;
            } else if ("Tablet".equalsIgnoreCase(type)) {
                regInfo.versionCode = 2;
            }

            regInfo.simSerial = fatherName;
            regInfo.brandName = additional;

            // Fields are written only after every check passed, so a rejected attempt leaves the
            // stored text values untouched.
            regInfo.persist();

            hideKeyboard(fatherInput);

            return true;
        }
    }

    @Override
    public String getAnalyticsName() {
        // Returning null gives this screen no analytics name.
        return null;
    }

    @Override
    public void onCreate2(Bundle retainedState) {
        super.onCreate2(retainedState);

        // prefillFields, isFormValid and onDateSet all use this shared instance, so it must be set
        // before the view is built.
        regInfo = LicenseInfo2.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The base layout supplies a ScrollView with id container; this step's form is inflated
        // separately and appended to it.
        ScrollView containerView = root.findViewById(ViewIds.container);
        setTitle2(StringResources.phone_title_reg_frg_ins_additional_detail);
        View formView = inflater.inflate(LayoutResources.frg_reg_ins_other, container, false);

        typeSpinner = formView.findViewById(ViewIds.edt_type);
        makeInput = formView.findViewById(ViewIds.edt_make);
        modelInput = formView.findViewById(ViewIds.edt_model);
        fatherInput = formView.findViewById(ViewIds.edt_father);
        birthDateInput = formView.findViewById(ViewIds.edt_bd);
        additionalInput = formView.findViewById(ViewIds.edt_additional);
        calendarLayout = formView.findViewById(ViewIds.llCalendar);
        brandError = formView.findViewById(ViewIds.tv_brand_error_message);
        modelError = formView.findViewById(ViewIds.tv_model_error_message);
        fatherError = formView.findViewById(ViewIds.tv_fname_error_message);
        locationError = formView.findViewById(ViewIds.tv_location_error_message);
        birthDateError = formView.findViewById(ViewIds.tv_birth_date_error_message);

        // Needs regInfo and every view bound above, since it touches each of them.
        prefillFields();
        containerView.addView(formView);

        return root;
    }

    private void prefillFields() {
        EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
        if (buildInfo != null) {
            // The title bar is hidden while the premium state has lapsed; with no build info its
            // visibility is left unchanged.
            setTitleBarVisible(!buildInfo.hasPremiumLapsed());
        }

        // Zero means no type saved and leaves the spinner at its default; a saved 1 selects
        // position 0.
        if (regInfo.versionCode > 0) {
            typeSpinner.setSelection(regInfo.versionCode - 1);
        }

        // A saved value wins over the Build value, and a Build value of unknown is not offered,
        // leaving the field empty.
        deviceMake = Build.MANUFACTURER;
        if (!StringUtils.isBlank(regInfo.language)) {
            makeInput.setText(regInfo.language);
        } else if (!"unknown".equalsIgnoreCase(deviceMake)) {
            makeInput.setText(deviceMake);
        }

        deviceModel = Build.MODEL;
        if (!StringUtils.isBlank(regInfo.countryCode)) {
            modelInput.setText(regInfo.countryCode);
        } else if (!"unknown".equalsIgnoreCase(deviceModel)) {
            modelInput.setText(deviceModel);
        }

        if (!StringUtils.isBlank(regInfo.simSerial)) {
            fatherInput.setText(regInfo.simSerial);
        }

        // lastOnlineTime holds the saved birth date in epoch milliseconds as written by onDateSet,
        // with 0 meaning none; it is formatted with the same resource pattern onDateSet uses.
        if (regInfo.lastOnlineTime > 0) {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(regInfo.lastOnlineTime);
            SimpleDateFormat formatter = new SimpleDateFormat(getString(StringResources.phone_hint_ins_inv_date_2));
            String date = formatter.format(calendar.getTime());
            birthDateInput.setText(date);
        }
        if (!StringUtils.isBlank(regInfo.brandName)) {
            additionalInput.setText(regInfo.brandName);
        }

        // Listeners are attached only after all the setText calls above, so prefilling triggers
        // none of them; the Next state is then set once from the prefilled values.
        addInputListeners();

        setNextEnabled(hasRequiredInput());
    }

    private void addInputListeners() {
        makeInput.addTextChangedListener(this);
        modelInput.addTextChangedListener(this);
        birthDateInput.addTextChangedListener(this);
        fatherInput.addTextChangedListener(this);
        additionalInput.addTextChangedListener(this);

        makeInput.setOnEditorActionListener(this);
        modelInput.setOnEditorActionListener(this);
        birthDateInput.setOnEditorActionListener(this);
        fatherInput.setOnEditorActionListener(this);
        additionalInput.setOnEditorActionListener(this);
        // Both the date row and the date field route their clicks to onClick, which opens the
        // picker.
        calendarLayout.setOnClickListener(this);
        birthDateInput.setOnClickListener(this);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (birthDateInput != null) {
            // DatePicker months start at 0 like GregorianCalendar, so they pass through unchanged;
            // the resulting time is local midnight.
            Date selectedDate = new GregorianCalendar(year, month, day).getTime();
            if (isAdult(selectedDate)) {
                // Saved here rather than in isFormValid, so an accepted date is kept even if the
                // form is never completed.
                regInfo.lastOnlineTime = selectedDate.getTime();
                regInfo.persist();

                String date = DateTimeUtils.formatDate(selectedDate, getString(StringResources.phone_hint_ins_inv_date_2));
                birthDateInput.setText(date);
                birthDateError.setVisibility(View.GONE);
            } else {
                // Clearing the field leaves bd blank, so hasRequiredInput returns false until an
                // adult date is picked.
                birthDateInput.setText("");
                birthDateError.setText(StringResources.phone_err_reg_ins_birth_date);
                birthDateError.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True when the date is no later than now minus 18 years. The cutoff keeps the current time of
     * day while picked dates sit at midnight, so the date exactly 18 calendar years back passes
     * and the next day fails. Null returns false.
     */
    private boolean isAdult(Date selectedDate) {
        if (selectedDate != null) {
            long inputDate = selectedDate.getTime();
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.add(Calendar.YEAR, -18);
            long today = calendar.getTimeInMillis();
            if (inputDate <= today) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; only the date row and the date field open
        // the picker here.
        super.onClick(v);
        if (v.getId() == ViewIds.llCalendar || v.getId() == ViewIds.edt_bd) {
            GregorianCalendar calendar = new GregorianCalendar();
            // The picker starts on today's date.
            DatePickerDialog dialog =
                    new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            // getDatePicker, setMinDate and setMaxDate exist only from API 11; on older versions
            // the picker has no limits and the isAdult check in onDateSet alone rejects young
            // dates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                GregorianCalendar calendar1 = new GregorianCalendar();
                calendar1.add(Calendar.YEAR, -18);

                // The max matches the isAdult cutoff of now minus 18 years; the min is the first
                // day of 1900, since month 0 is January.
                dialog.getDatePicker().setMaxDate(calendar1.getTimeInMillis());
                dialog.getDatePicker().setMinDate(new GregorianCalendar(1900, 0, 1).getTimeInMillis());
            }

            dialog.show();
        }
    }
}
