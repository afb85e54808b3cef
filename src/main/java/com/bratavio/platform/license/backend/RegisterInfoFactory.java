/*
 * Builds the RegisterInfo used for license registration and persists it through LicenseManager2.
 * Both methods use the same field pairing: strIMEI with the customer id, strSIMNumber with the
 * license code, strBlueToothMACID with the device id, strWiFiMACID with the activation code,
 * strUserName with the auth token, strMobileNumber with the device token and strEmailID with the
 * partner id. So a record saved by saveRegisterInfo is read back by buildRegisterInfo(true, ...).
 * Device, build and locale fields are filled the same way in both modes.
 */
package com.bratavio.platform.license.backend;

import android.Manifest;

import com.bratavio.java.license.LicenseManager2;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.apps.version.StringUtils;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.license.LicenseResIds;
import com.bratavio.platform.utils.AppInfo;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.registerapi.RegisterInfo;

public class RegisterInfoFactory {
    public static RegisterInfo buildRegisterInfo(boolean loadFromNative, int iRegistrationType) {
        LicenseManager2 lm = LicenseManager2.getInstance();
        RegisterInfo registerInfoObj = new RegisterInfo();
        // Stored values are copied as they are, with no replacement of nulls by empty strings,
        // unlike the fresh branch.
        if (loadFromNative) {
            registerInfoObj.strIMEI = lm.getCustomerId();
            registerInfoObj.strSIMNumber = lm.getLicenseCode();
            registerInfoObj.strBlueToothMACID = lm.getDeviceId();
            registerInfoObj.strWiFiMACID = lm.getActivationCode();
            registerInfoObj.strUserName = lm.getAuthToken();
            registerInfoObj.strMobileNumber = lm.getDeviceToken();
            registerInfoObj.strEmailID = lm.getPartnerId();
        } else {
            // IMEI and IMSI are read only when READ_PHONE_STATE is granted. Without it, strIMEI is
            // left unset and strSIMNumber falls to "" below.
            if (PermissionUtil.hasAllPermissions(new String[]{Manifest.permission.READ_PHONE_STATE})) {
                TelephonyInfo telephonyInfo = TelephonyInfo.getInstance2(ApplicationManager.getAppContext());
                registerInfoObj.strIMEI = telephonyInfo.getImei1();
                // A second IMEI goes into imeiList only when it is non-blank; otherwise imeiList
                // is explicitly cleared.
                if (!StringUtils.isBlank(telephonyInfo.getImei2()))
                    registerInfoObj.imeiList = new String[]{telephonyInfo.getImei2()};
                else registerInfoObj.imeiList = null;
                registerInfoObj.strSIMNumber = telephonyInfo.getImsi1();
            }
            registerInfoObj.strUserName = ApplicationManager.getInstance().getVersionName();
            registerInfoObj.strMobileNumber = ApplicationManager.getInstance().getBuildTimestamp();
            registerInfoObj.strEmailID = lm.getPartnerId();
            if (registerInfoObj.strSIMNumber == null) {
                registerInfoObj.strSIMNumber = "";
            }
            // strBlueToothMACID and strWiFiMACID are not assigned in this branch, so only these
            // null checks affect them.
            if (registerInfoObj.strBlueToothMACID == null) {
                registerInfoObj.strBlueToothMACID = "";
            }
            if (registerInfoObj.strWiFiMACID == null) {
                registerInfoObj.strWiFiMACID = "";
            }
            if (registerInfoObj.strUserName == null) {
                registerInfoObj.strUserName = "";
            }
            if (registerInfoObj.strMobileNumber == null) {
                registerInfoObj.strMobileNumber = "";
            }
            if (registerInfoObj.strEmailID == null) {
                registerInfoObj.strEmailID = "";
            }
        }
        // These fields are set in both modes and overwrite nothing copied above.
        registerInfoObj.iRegistrationType = iRegistrationType;
        registerInfoObj.strProductKey = ApplicationManager.getInstance().getBuildNumber();
        registerInfoObj.strCountryCode = DeviceInfo.getMccCode(ApplicationManager.getAppContext());
        registerInfoObj.strMake = DeviceInfo.getManufacturer();
        registerInfoObj.strModel = DeviceInfo.getModel();
        registerInfoObj.strOSVersion = DeviceInfo.getOsVersion();
        registerInfoObj.strBuildVersion = AppUtils.getAppVersionName(ApplicationManager.getAppContext(), ApplicationManager.getAppContext().getPackageName());
        registerInfoObj.iIsMobOrTab = 1;
        registerInfoObj.iIsSIMPresent = 0;
        registerInfoObj.iLanguageID = ResourceUtils.getInteger(LicenseResIds.value_build_language);
        return registerInfoObj;
    }

    /**
     * A null argument is replaced with an all-empty record, so persisting it overwrites every
     * stored value with "". Any exception from the setters or from persist is silently dropped.
     */
    public static void saveRegisterInfo(RegisterInfo registerInfo) {
        if (registerInfo == null) {
            registerInfo = new RegisterInfo();
            registerInfo.strUserName = "";
            registerInfo.strIMEI = "";
            registerInfo.strSIMNumber= "";
            registerInfo.strBlueToothMACID = "";
            registerInfo.strWiFiMACID = "";
            registerInfo.strMobileNumber = "";
            registerInfo.strEmailID = "";
            registerInfo.userConsent = 0;
        }
        try {
            LicenseManager2 lm = LicenseManager2.getInstance();
            lm.setAuthToken(registerInfo.strUserName);
            lm.setCustomerId(registerInfo.strIMEI);
            lm.setLicenseCode(registerInfo.strSIMNumber);
            lm.setDeviceId(registerInfo.strBlueToothMACID);
            lm.setActivationCode(registerInfo.strWiFiMACID);
            lm.setDeviceToken(registerInfo.strMobileNumber);
            lm.setPartnerId(registerInfo.strEmailID);

            // persist runs only after all seven setters, so a failure partway through skips
            // persisting.
            lm.persist();

        } catch (Exception e) {
        }
    }

    /**
     * Returns the APK digest that AppInfo computes for this app's package, not the package name
     * string.
     */
    public static String getAppPackageName() {
        String pkgDigest = null;
        pkgDigest = AppInfo.getApkDigest(ApplicationManager.getInstance().getContext().getPackageName());
        return pkgDigest;
    }
}
