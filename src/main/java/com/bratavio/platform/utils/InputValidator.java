package com.bratavio.platform.utils;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.bratavio.platform.AnalyticsStrings;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.ui.ResourceIds;
import com.bratavio.platform.IntegerResourceIds;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to validate input values in the phone module
 */
public class InputValidator {


    /**
     * Validates SMS phone number recipient supplied for registration.
     *
     * @param phoneNumber
     *            Recipient value supplied by user
     *
     * @throws ErrorCodeException
     *             Containing the error message if the input is invalid
     */
    public static void validateSmsRecipient(final String phoneNumber)
        throws ErrorCodeException
    {
        // Whitespace-only input counts as empty; the format check below gets the untrimmed value.
        if ((phoneNumber == null) || (phoneNumber.trim().length() <= 0)) {
            throw new ErrorCodeException(ApplicationManager.getInstance().getContext()
                .getString(AnalyticsStrings.phone_msg_lic_registration_recipient_empty),
                ErrorCode.SMS_NUMBER);
        } else if (!PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
            throw new ErrorCodeException(ApplicationManager.getInstance().getContext()
                .getString(AnalyticsStrings.phone_msg_lic_registration_recipient_invalid),
                ErrorCode.SMS_NUMBER);
        }
    }


    /**
     * Validates the user name input by the user during registration
     * <p>
     * Current validation checks for empty name and whether each letter is an
     * alphabet or space
     * </p>
     *
     * @param name
     *            Username entered by the user
     *
     * @throws ErrorCodeException
     *             Containing the error message if the input is invalid
     */
    public static void validateName(final String name) throws ErrorCodeException {
        int i = 0;
        char cUserName = 0;

        // Whitespace-only names are rejected as empty rather than invalid.
        if ((name == null) || (name.trim().length() <= 0)) {
            throw new ErrorCodeException(ApplicationManager.getInstance().getContext()
                .getString(AnalyticsStrings.phone_msg_lic_registration_name_empty),
                ErrorCode.USER_NAME);
        }

        // Character.isLetter accepts letters of any script, so "José María" passes, while digits,
        // apostrophes and hyphens fail, as in "O'Neil".
        for (i = 0; i < name.length(); i++) {
            cUserName = name.charAt(i);
            // Allowed charcters are letters and spaces
            if (!Character.isLetter(cUserName) && !Character.isWhitespace(cUserName)) {
                throw new ErrorCodeException(ApplicationManager.getInstance().getContext()
                    .getString(AnalyticsStrings.phone_msg_lic_registration_name_invalid),
                    ErrorCode.USER_NAME);
            }
        }
    }

    /**
     * Validates the mobile phone number input by the user during registration
     * <p>
     * Current validation checks for following parameter
     * <ul>
     * <li>Empty mobile number</li>
     * <li>Minimum length of 7 characters</li>
     * <li>Maximum length taken from the length_mobile_number resource</li>
     * <li>Checks for validity of number (It should follow ITU-T definition)</li>
     * <li>Checks the number with PhoneNumbers.containsNonZeroDigit</li>
     * </ul>
     * </p>
     *
     * @param devNumber
     *            Mobile number entered by the user
     *
     * @throws ErrorCodeException
     *             Containing the error message if the input is invalid
     */
    public static void validatePhoneNumber(final String devNumber)
        throws ErrorCodeException
    {
        // The upper length bound is read from resources on every call; the lower bound of 7 is
        // fixed.
        int MAX_LENGTH = ApplicationManager.getInstance().getContext().getResources()
            .getInteger(IntegerResourceIds.length_mobile_number);

        if ((devNumber == null) || (devNumber.trim().length() == 0)) {
            throw new ErrorCodeException(ApplicationManager.getInstance().getContext().getString(
                AnalyticsStrings.phone_msg_lic_registration_number_empty), ErrorCode.PHONE_NUMBER);
        } else if ((devNumber.trim().length() < 7) || (devNumber.trim().length() > MAX_LENGTH)) {
            throw new ErrorCodeException(ApplicationManager.getInstance().getContext().getString(
                AnalyticsStrings.phone_msg_lic_registration_number_max_length),
                ErrorCode.PHONE_NUMBER);
        } else if (!PhoneNumberUtils.isGlobalPhoneNumber(devNumber)) {
            throw new ErrorCodeException(ApplicationManager.getInstance().getContext().getString(
                AnalyticsStrings.phone_msg_lic_registration_number_invalid),
                ErrorCode.PHONE_NUMBER);
        }

        else if (!com.bratavio.lib.system.telephony.PhoneNumbers
            .containsNonZeroDigit(devNumber)) {
            // Reports the same message as the length check, though the condition differs.
            throw new ErrorCodeException(ApplicationManager.getInstance().getContext().getString(
                AnalyticsStrings.phone_msg_lic_registration_number_max_length),
                ErrorCode.PHONE_NUMBER);
        }
    }

    /**
     * Tells if SMS registration is available, based on the current network
     * country.
     *
     * @param context
     *            Instance of Activity
     *
     * @return the result of {@link #isCountrySupportedForSms()}
     */
    public static boolean isSmsSupported(Activity context) {
        boolean result = false;

        // The activity is not used; the answer depends only on the network country.
        result = isCountrySupportedForSms();

        return result;
    }


    /**
     * Checks the network country against the phone_sms_support_countries_array
     * resource.
     *
     * @return False if the network country is in the list, true otherwise
     */
    public static final boolean isCountrySupportedForSms() {
        boolean support = true;
        Context ctx = ApplicationManager.getInstance().getContext();
        String[] countryListSupported = ctx.getResources().getStringArray(
            ResourceIds.phone_sms_support_countries_array);
        TelephonyManager mgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        // Comparison is exact and case-sensitive, so list entries must use the same form that
        // getNetworkCountryIso returns.
        String deviceCountry = mgr.getNetworkCountryIso();
        int index = 0;

        for (index = 0; index < countryListSupported.length; ++index) {
            if (countryListSupported[index].equals(deviceCountry)) {
                support = false;
                break;
            }
        }

        return support;
    }


    /**
     * Validates the email address provided by the user
     *
     * @param emailAddress
     *            Email address supplied by the user
     *
     * @return True if the email address is valid or False if invalid
     */
    public static boolean isValidEmail(final String emailAddress) {
        boolean isEmailValid = false;

        String emailPattern =
            "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(emailPattern);
        // emailAddress must not be null; Pattern.matcher throws NullPointerException on null.
        Matcher matcher = pattern.matcher(emailAddress);

        isEmailValid = matcher.matches();

        return isEmailValid;
    }


    /**
     * Validates the password entered in two text fields matches
     *
     * @param password
     *            Password entered by the user
     *
     * @param confirmPassword
     *            Confirm password entered by user
     *
     * @throws ErrorCodeException
     *             Containing the error message if the input is invalid
     */
    public static void validatePasswordMatch(final String password,
        final String confirmPassword) throws ErrorCodeException
    {
        // A missing value reports PASSWORD and a mismatch NO_MATCH, both with the same message;
        // the comparison is case-sensitive.
        if ((password == null) || (confirmPassword == null)) {
            throw new ErrorCodeException(ApplicationManager.getInstance().getContext()
                .getString(AnalyticsStrings.phone_msg_reg_invalid_cnf_pwd), ErrorCode.PASSWORD);
        } else if (!password.equals(confirmPassword)) {
            throw new ErrorCodeException(ApplicationManager.getInstance().getContext()
                .getString(AnalyticsStrings.phone_msg_reg_invalid_cnf_pwd), ErrorCode.NO_MATCH);
        }

    }

    /**
     * Validates the password set by the user
     * <ul>
     * <li>Password must be numeric</li>
     * <li>Password must be four digit only</li>
     * </ul>
     *
     * @param password
     *            Passcode supplied by the user
     *
     * @param isConfirm
     *            True to report the confirm password error code
     *
     * @throws ErrorCodeException
     *             Containing the error message if the input is invalid
     */
    public static void validatePasscode(final String password, final boolean isConfirm) {

        // ErrorCodeException is thrown here without a throws clause, so it is unchecked.
        ErrorCode errorCode;
        if (isConfirm)
        {
            errorCode = ErrorCode.CONFIRM_PASSWORD;
        }
        else
        {
            errorCode = ErrorCode.PASSWORD;
        }


        // Both checks use the trimmed value, so " 1234 " is accepted.
        String pass = password.trim();
        try {
            // Non-numeric input, and values too large for an int such as "99999999999", fail here
            // with the same message as a wrong length; "12345" parses but fails the length check.
            Integer.parseInt(pass);
        } catch (NumberFormatException e) {
            throw new ErrorCodeException(ApplicationManager.getInstance().getContext()
                .getString(AnalyticsStrings.phone_msg_reg_invalid_pwd), errorCode);
        }
        if ((password == null) || (pass.length() != 4) || !Character.isDigit(pass.charAt(0))) {
            throw new ErrorCodeException(ApplicationManager.getInstance().getContext()
                .getString(AnalyticsStrings.phone_msg_reg_invalid_pwd), errorCode);
        }

    }

    /**
     * Validates that the input is not blank and contains only letters, digits,
     * whitespace and the characters "#.,-_\/".
     *
     * @param email
     *            value supplied by the user
     *
     * @param errorCode
     *            error code that must be set with the exception thrown
     *
     * @throws ErrorCodeException
     *             Containing the error message if the input is invalid
     */
    public static void validateEmail(final String email, ErrorCode errorCode)
    {
        int i = 0;
        char c = 0;
        // The backslash is escaped in the literal, so the allowed extras are # . , - _ \ and /.
        final String EXTRA_EMAIL_CHAR = "#.,-_\\/";

        if ((email == null) || (email.trim().length() <= 0)) {
            ApplicationManager.getInstance();
            throw new ErrorCodeException(ApplicationManager.getAppContext()
                .getString(AnalyticsStrings.phone_msg_lic_registration_email_empty), errorCode);
        }

        for (i = 0; i < email.length(); i++) {
            c = email.charAt(i);
            if (!Character.isLetterOrDigit(c) && !Character.isWhitespace(c)
                && !EXTRA_EMAIL_CHAR.contains(Character.toString(c))) {
                ApplicationManager.getInstance();
                throw new ErrorCodeException(ApplicationManager.getAppContext()
                    .getString(AnalyticsStrings.phone_msg_lic_registration_email_invalid), errorCode);
            }
        }
    }
}
