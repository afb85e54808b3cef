/*
 * Saves the fields of a LicenseInfo2 to a JSON settings file named by its propsFileName, and loads
 * them back. read2 reads that file through SettingsStore, copies each key into a field with a
 * default, and rebuilds the alternate contact list. write2 builds the same keys from the fields
 * and writes them while holding a lock on the info object. clear empties the file and then calls
 * SettingsStore.restoreFromAssets for the same name. The key strings set in the constructor serve
 * both directions, and a group of fields is stored only when FeatureFlags.isDisabledByDefault()
 * returns true.
 */
package com.bratavio.platform.license;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.contact.QhContact;
import com.bratavio.lib.system.telephony.contact.QhPhoneNumber;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.settings.SettingsStore;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Holds no state of its own apart from the key names; all values live in the shared LicenseInfo2.
 */
class UserRegistrationInfo {

    /**
     * Source and target of every value; write2 also uses it as the lock around the file write.
     */
    final LicenseInfo2 info;

    /**
     * JSON key names read by read2 and written by write2. A key is not always named after the
     * field stored under it (passwordKey carries expiryDate), so edit both methods by key.
     * Changing a string here makes files written earlier read back as defaults for that key.
     */
    String userNameKey;
    String passwordKey;
    String emailIdKey;
    String phoneNumberKey;
    String productKeyName;
    String uninstallPrtOnKey;
    String cloudAcctOnKey;
    String countryKey;
    String countryCodeKey;
    String renewalKeyName;
    String firstOnAlterScreenKey;
    String isMobVerifyDoneKey;
    String mobVerifyTimeKey;
    String lastVerifiedMobKey;
    String isDetFetchTodayKey;
    String detFetchDateKey;
    String isFreshActivationKey;
    String isUpgradeActivationKey;
    String regTypeKey;
    String lastFailReasonKey;
    String userConsentKey;
    String makeKey;
    String modelKey;
    String rateKey;
    String storeIdKey;
    String invDtKey;
    String invNoKey;
    String fatherKey;
    String birthDateKey;
    String otherDetKey;
    String txAmntKey;
    String netSaleKey;
    String devTypeKey;
    String transactionKeyName;
    String insImeiKey;
    String insStateKey;
    String promoterIdKey;
    String insCityKey;
    String userIdentifierKey;
    String restoreKeyName;

    UserRegistrationInfo(LicenseInfo2 info) {
        this.info = info;

        userNameKey = "userName";
        passwordKey = "password";
        emailIdKey = "emailId";
        phoneNumberKey = "phoneNumber";
        productKeyName = "productKey";
        uninstallPrtOnKey = "isUninstallPrtOn";
        cloudAcctOnKey = "isCloudAcctOn";
        countryKey = "country";
        countryCodeKey = "countryCode";
        renewalKeyName = "renewalKey";
        firstOnAlterScreenKey = "first_on_alter_screen";
        isMobVerifyDoneKey = "is_mob_verify_done";
        mobVerifyTimeKey = "mob_verify_time";
        lastVerifiedMobKey = "last_verified_mob";
        isDetFetchTodayKey = "is_det_fetch_today";
        detFetchDateKey = "det_fetch_date";
        isFreshActivationKey = "is_fresh_activation";
        isUpgradeActivationKey = "is_upgrade_activation";
        regTypeKey = "regType";
        lastFailReasonKey = "lastFailReason";
        userConsentKey = "userConsent";
        makeKey = "make";
        modelKey = "model";
        rateKey = "rate";
        storeIdKey = "storeId";
        invDtKey = "invDt";
        invNoKey = "invNo";
        fatherKey = "father";
        birthDateKey = "birthDate";
        otherDetKey = "otherDet";
        txAmntKey = "txAmnt";
        netSaleKey = "netSale";
        devTypeKey = "devType";
        transactionKeyName = "transactionKey";
        insImeiKey = "insIMEI";
        insStateKey = "insState";
        promoterIdKey = "promoterId";
        insCityKey = "insCity";
        userIdentifierKey = "userIdentifier";
        restoreKeyName = "restoreKey";

    }

    /**
     * Wraps each string entry in a QhPhoneNumber, keeping the order; an empty array gives a
     * zero-length result, and an entry that getString rejects throws JSONException out to read2.
     */
    private IPhoneNumber[] toPhoneNumbers(JSONArray numbersArray) throws JSONException {

        int l = numbersArray.length();
        IPhoneNumber numbers[] = new IPhoneNumber[l];
        for (int i = 0; i < l; i++) {
            QhPhoneNumber qp = new QhPhoneNumber(numbersArray.getString(i));
            numbers[i] = qp;
        }
        return numbers;
    }

    /**
     * Inverse of toPhoneNumbers, storing getNumber() of each element; a null element throws
     * NullPointerException, which write2 catches and logs.
     */
    private JSONArray toJsonArray(IPhoneNumber numbers[]) {
        int l = numbers.length;
        JSONArray numbersArray = new JSONArray();
        for (int i = 0; i < l; i++)
            numbersArray.put((Object) numbers[i].getNumber());

        return numbersArray;
    }

    /**
     * Returns true only when the file exists and holds an "alternate_contacts" array; any
     * exception is logged and yields false, with fields assigned before the failure kept.
     */
    public boolean read2() {

        boolean flag = false;
        try {

            // The list is emptied before the read, so a missing file or a failed parse leaves no
            // contacts from a previous read.
            info.contacts.clear();

            JSONObject json = SettingsStore.readSettings(info.propsFileName);

            // On a null result nothing below runs: the fields keep their current values and false
            // is returned.
            if (json != null) {
                info.userName = json.optString(userNameKey, "");
                info.expiryDate = json.optString(passwordKey, "");
                info.accountName = json.optString(emailIdKey, "");
                info.deviceKey = json.optString(phoneNumberKey, "");
                info.email = json.optString(productKeyName, "");
                info.verCode = json.optString(countryKey, "");
                info.phoneNumber = json.optString(countryCodeKey, "");
                info.productKey = json.optString(renewalKeyName, "");
                // Defaults apply when a key is absent. verified and notificationsEnabled default
                // to true, other booleans to false, and numbers to 0, so a fresh empty file gives
                // verified true and registered false.
                info.verified = json.optBoolean(firstOnAlterScreenKey, true);
                info.registered = json.optBoolean(isMobVerifyDoneKey, false);
                info.trialStartTime = json.optLong(mobVerifyTimeKey, 0L);
                info.registeredDeviceKey = json.optString(lastVerifiedMobKey, "");
                info.sameTrialDay = json.optBoolean(isDetFetchTodayKey, false);
                info.trialCheckTime = json.optLong(detFetchDateKey, 0L);
                info.notificationsEnabled = json.optBoolean(isFreshActivationKey, true);
                info.firstRunDone = json.optBoolean(isUpgradeActivationKey, false);
                info.stateCode = json.optInt(regTypeKey, 0);
                info.pendingAction = json.optInt(lastFailReasonKey, 0);
                info.consentState = json.optInt(userConsentKey, 0);
                info.serverUrl = json.optString(userIdentifierKey, "");
                // Read only under this flag, matching write2, where the same keys are written only
                // under the same flag.
                if (FeatureFlags.isDisabledByDefault()) {
                    info.deviceModel = json.optString(storeIdKey, "");
                    info.lastSyncTime = json.optLong(invDtKey, 0L);
                    info.expiry = json.optString(invNoKey, "");
                    info.simSerial = json.optString(fatherKey, "");
                    info.lastOnlineTime = json.optLong(birthDateKey, 0L);
                    info.brandName = json.optString(otherDetKey, "");
                    info.carrierName = json.optString(txAmntKey, "");
                    info.deviceId = json.optString(netSaleKey, "");
                    info.language = json.optString(makeKey, "");
                    info.imsi = json.optString(modelKey, "");
                    info.countryCode = json.optString(rateKey, "");
                    // Unlike the other numbers, versionCode defaults to 1 when absent.
                    info.versionCode = json.optInt(devTypeKey, 1);
                    info.region = json.optString(insImeiKey, "");
                    info.pendingEmail = json.optString(insStateKey, "");
                    info.pushToken = json.optString(insCityKey, "");
                }
                info.deviceToken = json.optString(promoterIdKey, "");
                info.authToken = json.optString(transactionKeyName, "");
                info.sessionId = json.optString(restoreKeyName, "");
                JSONArray contactsArray = json.optJSONArray("alternate_contacts");

                if (contactsArray != null) {
                    int count = contactsArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject contactJson = contactsArray.getJSONObject(i);
                        // getString throws if "identifier" or "name" is missing. That aborts the
                        // whole read, keeps the contacts added so far, skips syncRequired and
                        // autoLogin, and returns false.
                        String identifier = contactJson.getString("identifier");
                        String name = contactJson.getString("name");
                        JSONArray phones = contactJson.optJSONArray("numbers");
                        // A contact entry without a "numbers" array is skipped entirely rather
                        // than stored with no numbers.
                        if (phones != null) {
                            IPhoneNumber numbers[] = toPhoneNumbers(contactJson.optJSONArray("numbers"));
                            info.contacts.add(new QhContact(identifier, name, numbers));
                        }
                    }

                    // These two flags and the true result are set only when the contacts array
                    // exists. For a file without it they keep their previous values.
                    info.syncRequired = json.optBoolean(uninstallPrtOnKey, false);
                    info.autoLogin = json.optBoolean(cloudAcctOnKey, false);
                    flag = true;
                }
            }

        } catch (Exception e) {
            // The failure is only logged, and the caller sees it solely through the false return.
            LogHelper.logWithTrace("REGISTRATION", 5,
                    "UserRegistrationInfo json read()", e, true);
        }
        return flag;
    }

    /**
     * Builds a fresh object each time, so any key not put here is absent from the new file and
     * reads back as its default. On any exception the file is left unwritten and the error is
     * logged.
     */
    public void write2() {
        try {
            JSONObject json = new JSONObject();

            json.put(userNameKey, info.userName);
            json.put(passwordKey, info.expiryDate);
            json.put(emailIdKey, info.accountName);
            json.put(phoneNumberKey, info.deviceKey);
            json.put(productKeyName, info.email);
            json.put(cloudAcctOnKey, info.autoLogin);
            json.put(uninstallPrtOnKey, info.syncRequired);
            json.put(countryKey, info.verCode);
            json.put(countryCodeKey, info.phoneNumber);
            json.put(renewalKeyName, info.productKey);
            json.put(firstOnAlterScreenKey, info.verified);
            json.put(isMobVerifyDoneKey, info.registered);
            json.put(mobVerifyTimeKey, info.trialStartTime);
            json.put(lastVerifiedMobKey, info.registeredDeviceKey);
            json.put(isDetFetchTodayKey, info.sameTrialDay);
            json.put(detFetchDateKey, info.trialCheckTime);
            json.put(isFreshActivationKey, info.notificationsEnabled);
            json.put(isUpgradeActivationKey, info.firstRunDone);
            json.put(regTypeKey, info.stateCode);
            json.put(lastFailReasonKey, info.pendingAction);
            json.put(userConsentKey, info.consentState);
            // A null serverUrl leaves the key out, so read2 later gives an empty string for it.
            if (info.serverUrl != null)
                json.put(userIdentifierKey, info.serverUrl);
            // When the flag is off, these keys are dropped from the rewritten file even if an
            // earlier write stored them.
            if (FeatureFlags.isDisabledByDefault()) {
                json.put(storeIdKey, info.deviceModel);
                json.put(invDtKey, info.lastSyncTime);
                json.put(invNoKey, info.expiry);
                json.put(txAmntKey, info.carrierName);
                json.put(netSaleKey, info.deviceId);
                json.put(rateKey, info.countryCode);
                json.put(fatherKey, info.simSerial);
                json.put(birthDateKey, info.lastOnlineTime);
                json.put(otherDetKey, info.brandName);
                json.put(makeKey, info.language);
                json.put(modelKey, info.imsi);
                json.put(devTypeKey, info.versionCode);
                json.put(insImeiKey, info.region);
                json.put(insStateKey, info.pendingEmail);
                json.put(insCityKey, info.pushToken);
            }

            json.put(promoterIdKey, info.deviceToken);
            json.put(transactionKeyName, info.authToken);
            json.put(restoreKeyName, info.sessionId);

            JSONArray contactsArray = new JSONArray();
            int size = info.contacts.size();
            for (int i = 0; i < size; i++) {
                // Entries must implement IContact; any other object throws ClassCastException, so
                // nothing is written.
                IContact contact = (IContact) info.contacts.get(i);

                JSONObject contactJson = new JSONObject();

                // The "identifier" slot takes getName() and "name" takes getLabel(); read2 passes
                // them back in that order to the QhContact constructor.
                contactJson.put("identifier", contact.getName());
                contactJson.put("name", contact.getLabel());
                contactJson.put("numbers", toJsonArray(contact.getNumbers()));

                contactsArray.put(contactJson);
            }

            // Written even when empty, so the next read2 finds the array and can return true.
            json.put("alternate_contacts", contactsArray);

            // Only the file write is inside the lock; the values above were read from info without
            // it.
            synchronized (info) {
                SettingsStore.writeSettings(info.propsFileName, json);
            }
        } catch (Exception e) {
            LogHelper.logWithTrace("REGISTRATION", 5,
                    "UserRegistrationInfo json write()", e, true);
        }
    }

    /**
     * Overwrites the file with an empty object, then calls restoreFromAssets for the same name.
     * Nothing here catches exceptions, so a failure reaches the caller, unlike read2 and write2.
     */
    public void clear() {

        SettingsStore.writeSettings(info.propsFileName, new JSONObject());

        // Runs after the emptying write, so its result is not replaced by the empty object.
        SettingsStore.restoreFromAssets(info.propsFileName);

    }

}
