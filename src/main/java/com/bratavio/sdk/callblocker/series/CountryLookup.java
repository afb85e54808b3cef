/*
 * Decides whether a phone number belongs to a country other than the device's home or current
 * ("floating") country, and keeps both countries in SecurePrefs under the "UnblockCountries"
 * group. refreshHomeCountry fills the home and floating values from the ISO code that
 * TelephonyInfo reports, but only while the stored home code is 0. updateCountry later moves only
 * the floating value and notifies the SDK listener. isInternationalNumber parses the number with
 * libphonenumber and flags it only when it is not a saved contact and matches neither stored code.
 * A code of 0 means "not known" throughout.
 */
package com.bratavio.sdk.callblocker.series;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.sdk.callblock.CallBlockListener;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.callblock.dbprovider.PhoneNumberUtils2;
import com.bratavio.sdk.blocker.model.SmsRecord;

public final class CountryLookup {
           
    /**
     * Example: "0044…" becomes "+44…" and parses to 44, and with home 91, floating 91 and no
     * matching contact the result is true. A number with neither prefix gives false, and any
     * exception, a null number included, also gives false.
     */
    public static boolean isInternationalNumber(String number) {
        boolean result = false;
        try {
            //should start with plus or double zero
            if (number.startsWith("00")) {
                number = "+" + number.substring(2);
            }
            if (!number.startsWith("+")) {
                LogHelper.log("CALL_BLOCKER_INTERNATIONAL", 1, "checking isPresent: incoming does not start with +");
            } else {
                int incomingCountry = findCountryCode(number);
                if (incomingCountry == -1) {
                    LogHelper.log("CALL_BLOCKER_INTERNATIONAL", 1, "checking isPresent: country not found");
                } else {
                    int homeCountryCode = getHomeCountryCode();
                    if (homeCountryCode == 0) {
                        LogHelper.log("CALL_BLOCKER_INTERNATIONAL", 1, "checking isPresent: home country not found hence trying to set again");
                        // refreshHomeCountry writes only while the stored code is still 0, so the
                        // re-read below shows whether the refresh found a country.
                        refreshHomeCountry();
                    }
                    homeCountryCode = getHomeCountryCode();
                    if (homeCountryCode == 0) {
                        LogHelper.log("CALL_BLOCKER_INTERNATIONAL", 1, "checking isPresent: : home country not found again");
                    } else {
                        int floatingCountryCode = getFloatingCountryCode();
                        LogHelper.log("CALL_BLOCKER_INTERNATIONAL", 1, "checking isPresent: " + homeCountryCode + " " + floatingCountryCode + " " + incomingCountry);
                        // A saved contact is never flagged, even when its number is foreign.
                        if (!ContactManager.hasContact(CallBlockerSdk.getContext(), number)) {
                            if (incomingCountry != homeCountryCode
                                    && incomingCountry != floatingCountryCode) {
                                LogHelper.log("CALL_BLOCKER_INTERNATIONAL", 3, "isPresent() : Returning true");
                                result = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.log("CALL_BLOCKER_INTERNATIONAL", 5, e.toString());
            result = false;
        }

        return result;
    }

    /**
     * Returns -1 when parsing fails. With an empty default region libphonenumber accepts only
     * numbers in "+" form, which is why callers normalise "00" first.
     */
    private static int findCountryCode(String incomingnumber) {
        int result = -1;

        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        try {
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(incomingnumber, "");
            result = phoneNumber.getCountryCode();
        } catch (NumberParseException ex) {
            LogHelper.log("CALL_BLOCKER_INTERNATIONAL", 5, ex.toString());
        }

        return result;
    }

    /**
     * Falls back to the stored home name when no calling code can be parsed, and returns null when
     * neither lookup gives a name.
     */
    public static String getCountryName(String number) {
        String name = null;
        int code = findCountryCode(number);
        if (code == -1) {
            name = getHomeCountryName();
        } else {
            // Here the lookup gets the calling code as digits, and the returned record's address
            // field is used as the country name.
            SmsRecord countrydetails = PhoneNumberUtils2.getCountryByCode("" + code);
            if (countrydetails != null) {
                name = countrydetails.address;
            }
        }
        return name;

    }

    /**
     * 0 means no home country has been stored yet.
     */
    private static int getHomeCountryCode() {
        return SecurePrefs.getInt2(CallBlockerSdk.getContext(), "UnblockCountries",
                "HOME_COUNTRY_CODE", 0);
    }

    public static int getFloatingCountryCode() {
        return SecurePrefs.getInt2(CallBlockerSdk.getContext(), "UnblockCountries",
                "FLOATING_COUNTRY_CODE", 0);
    }

    public static String getHomeCountryName() {
        return SecurePrefs.getString2(CallBlockerSdk.getContext(), "UnblockCountries",
                "HOME_COUNTRY_NAME", null);
    }

    public static String getFloatingCountryName() {
        return SecurePrefs.getString2(CallBlockerSdk.getContext(), "UnblockCountries",
                "FLOATING_COUNTRY_NAME", null);
    }

    /**
     * The code and the name are written by two separate puts.
     */
    private static void setHomeCountry(int countryCode, String countryName) {
        SecurePrefs.putInt2(CallBlockerSdk.getContext(), "UnblockCountries",
                "HOME_COUNTRY_CODE", countryCode);
        SecurePrefs.putString2(CallBlockerSdk.getContext(), "UnblockCountries",
                "HOME_COUNTRY_NAME", countryName);
    }

    public static void setFloatingCountry(int countryCode, String countryName) {
        SecurePrefs.putInt2(CallBlockerSdk.getContext(), "UnblockCountries",
                "FLOATING_COUNTRY_CODE", countryCode);
        SecurePrefs.putString2(CallBlockerSdk.getContext(), "UnblockCountries",
                "FLOATING_COUNTRY_NAME", countryName);
    }

    /**
     * Stops being useful once a non-zero home code is stored, so the first successful detection
     * fixes the home country. After that, moves are tracked only through the floating value by
     * updateCountry.
     */
    public static void refreshHomeCountry() {
        try {
            if (getHomeCountryCode() == 0) {
                String country = TelephonyInfo.getInstance2(CallBlockerSdk.getContext()).getIso2();
                LogHelper.log("CALL_BLOCKER_INTERNATIONAL", 1, "Current iso= " + country);
                SmsRecord record = PhoneNumberUtils2.getCountryByCode(country);
                String countryCodeStr = null;
                String countryName = "";
                if (record != null) {
                    // The record's date field holds the calling code as text and its address field
                    // holds the name. A non-numeric code makes parseInt throw, and the catch then
                    // leaves both countries unchanged.
                    countryCodeStr = record.date;
                    countryName = record.address;
                }
                LogHelper.log("CALL_BLOCKER_INTERNATIONAL", 1, "Current country: " + countryCodeStr + ":" + countryName);
                // With no record the code stays 0 and the name stays empty, so 0 is stored and the
                // next call tries again.
                int countryCodeInt = 0;
                if (countryCodeStr != null) {
                    countryCodeInt = Integer.parseInt(countryCodeStr);
                }
                setHomeCountry(countryCodeInt, countryName);
                // Floating is set equal to home so that both start out the same.
                setFloatingCountry(countryCodeInt, countryName);
            }
        } catch (NullPointerException ex) {
            LogHelper.log("CALL_BLOCKER_INTERNATIONAL", 5, "Set Country Details " + ex.toString());
        } catch (SecurityException ex) {
            LogHelper.log("CALL_BLOCKER_INTERNATIONAL", 5, "Set Country Details " + ex.toString());
        } catch (Exception ex) {
            LogHelper.log("CALL_BLOCKER_INTERNATIONAL", 5, "Set Country Details " + ex.toString());
        }
    }
                               
    
    /**
     * Runs whatever is stored and writes only when the detected code differs from the floating
     * one. Example: floating 91 and detected 44 stores 44 and notifies the listener, while
     * detecting 91 again does nothing. A missing record or a null code changes nothing.
     */
    public static void updateCountry() {
        try {
            String countryISO = TelephonyInfo.getInstance2(CallBlockerSdk.getContext()).getIso2();

            SmsRecord record = PhoneNumberUtils2.getCountryByCode(countryISO);
            if (record != null) {
                String countryCodeStr = record.date;
                String countryName = record.address;
                
                LogHelper.log("CALL_BLOCKER_INTERNATIONAL", 3, "Country Current: " + countryCodeStr);
                if (countryCodeStr != null) {
                    int countryCodeInt = Integer.parseInt(countryCodeStr);
                    int previousFloating = getFloatingCountryCode();
                    LogHelper.log("CALL_BLOCKER_INTERNATIONAL", 3, "Country Previous: " + previousFloating + ":" + countryCodeInt);
                    if (countryCodeInt != previousFloating) {
                        setFloatingCountry(countryCodeInt, countryName);
                        LogHelper.log("CALL_BLOCKER_INTERNATIONAL", 3, "Country Has been changed to " + countryName);
                        // With no listener registered, the new floating country is still stored
                        // but nobody is told.
                        CallBlockListener listener = CallBlockerSdk.getListener();
                        if (listener != null) {
                            // The listener is told the new country code and name through
                            // onCountryChanged.
                            listener.onCountryChanged(countryCodeInt, countryName);
                        }
                    }
                }
            }
        } catch (SecurityException ex) {
            LogHelper.log("CALL_BLOCKER_INTERNATIONAL", 5, "Update Country Security Exception " + ex.toString());
        } catch (Exception ex) {
            LogHelper.log("CALL_BLOCKER_INTERNATIONAL", 5, "Update Country Exception " + ex.toString());
        }
    }

}
