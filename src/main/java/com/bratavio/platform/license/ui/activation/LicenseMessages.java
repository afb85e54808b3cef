/*
 * Turns numeric license operation codes and failure codes into display text, title resource ids,
 * and timing values for the license activation screens. Every method is static, and most read
 * through ResourceUtils on each call; the one piece of shared state is the phone number field read
 * by getPhoneNumber. Each code switch handles its listed codes and falls back to a fixed default:
 * null for labels, an empty string for messages, or the activation title for titles. The public
 * int constants are StringResources ids, which getResourceString resolves to text.
 */
package com.bratavio.platform.license.ui.activation;

import android.telephony.PhoneNumberUtils;

import com.bratavio.platform.license.LicenseResIds;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.utils.ResourceUtils;

public class LicenseMessages {
    /**
     * Optional phone number that getPhoneNumber returns in place of the bundled resource number,
     * but only when it is non-null and looks like a global phone number.
     */
    private static String cachedPhoneNumber;
    /**
     * Each constant below copies a StringResources id for one activation, renewal, trial,
     * registration or insurance failure notice. Pass one to getResourceString to get its text.
     */
    public static final int activateInvalidMobileNumberMsg = StringResources.phone_msg_lic_failure_activate_invalid_mobile_number;
    public static final int activateInvalidImeiMsg = StringResources.phone_msg_lic_failure_activate_invalid_imei;
    public static final int activateInvalidSimMsg = StringResources.phone_msg_lic_failure_activate_invalid_sim;
    public static final int renewalAlreadyUsedMsg = StringResources.phone_msg_lic_failure_renewal_already_used;
    public static final int renewalWithinTenDaysMsg = StringResources.phone_msg_lic_failure_renewal_within_ten_days;
    public static final int renewalWithinThirtyDaysMsg = StringResources.phone_msg_lic_failure_renewal_within_thirty_days;
    public static final int renewalInvalidMobileNumberMsg = StringResources.phone_msg_lic_failure_renewal_invalid_mobile_number;
    public static final int renewalInvalidImeiMsg = StringResources.phone_msg_lic_failure_renewal_invalid_imei;
    public static final int renewalInvalidSimMsg = StringResources.phone_msg_lic_failure_renewal_invalid_sim;
    public static final int freeTrialExpiredMsg = StringResources.phone_msg_lic_failure_free_trial_expired;
    public static final int extensionAlreadyUsedMsg = StringResources.phone_msg_lic_failure_extension_already_used;
    public static final int extensionAlreadyUsedAltMsg = StringResources.phone_msg_lic_failure_extension_already_used;
    public static final int noChangeUpdateLicenseMsg = StringResources.phone_msg_lic_no_change_update_license;
    public static final int piracyWarningMsg = StringResources.msg_piracy_warning;
    public static final int registrationFailedMsg = StringResources.phone_msg_registration_failed;
    public static final int registrationPkCheckFailedMsg = StringResources.phone_msg_registration_pk_check_failed;
    public static final int svcLicenseExpiredMsg = StringResources.phone_msg_svc_license_expired;
    public static final int productKeySuspendedMsg = StringResources.msg_product_key_suspended;
    public static final int registrationDecryptFailedMsg = StringResources.phone_msg_registration_decrypt_failed;
    public static final int registrationNewVersionAvailableMsg = StringResources.phone_msg_registration_new_version_available;
    public static final int premiumKeyAlreadyUsedMsg = StringResources.phone_msg_lic_failure_premium_key_already_used;
    public static final int insAlreadyInsuredMsg = StringResources.phone_msg_ins_already_insured;
    public static final int productKeyLimitReachedMsg = StringResources.phone_msg_product_key_limit_reached;
    
    
    
    /**
     * Returns the cached number when it passes the checks below; otherwise it returns the
     * number_registration string resource.
     */
    public static final String getPhoneNumber() {
        
        // A null cache, or a value that PhoneNumberUtils.isGlobalPhoneNumber rejects, drops
        // through to the resource lookup, so a malformed cached value is never returned.
        if (cachedPhoneNumber != null ){
            if (!PhoneNumberUtils.isGlobalPhoneNumber(cachedPhoneNumber) ){
                
            }else{
                return cachedPhoneNumber;
            }

        }
        return ResourceUtils.getString(StringResources.number_registration);  
    }
    
    
    // Configured day counts are converted to milliseconds (86400000 ms per day).
    public static final long getRenewalWarningMillis() {
        // The cast makes the multiplication run in long arithmetic: 30 days gives 2,592,000,000
        // ms, which is larger than Integer.MAX_VALUE (2,147,483,647) and would wrap around in int
        // math.
        return 86400000 * (long)ResourceUtils.getInteger(LicenseResIds.renewal_warning_days);
    }

   
    public static final long getTrialWarningMillis() {
        long warningDays;

        // Same day-to-millisecond conversion as getRenewalWarningMillis, using the
        // trial_warning_days setting; the long cast again keeps larger day counts from
        // overflowing.
        warningDays = 86400000 * (long)ResourceUtils.getInteger(LicenseResIds.trial_warning_days);
       
        return warningDays;
    }

   
    /**
     * Unlike the two warning getters, this returns the configured value as a raw day count without
     * converting it to milliseconds.
     */
    public static final int getRenewalNotificationDays() {
        return ResourceUtils.getInteger(LicenseResIds.renewal_notification_days);
    }
    
    
    
    
    
    
    /**
     * Looks up the label resource by name at runtime through getResourceId, so each label string
     * must exist under exactly the name given here.
     */
    public static final String getControlLabel(int control) {
        String res;
        
        
        // Codes not listed below, for example 5, leave this null, so callers must handle a missing
        // label.
        res = null;
        switch (control){
            case 1: 
            case 4:
                res = ResourceUtils.getString(ResourceUtils.getResourceId("control_activation", "string"));
                break;
               
            case 2:
               res = ResourceUtils.getString(ResourceUtils.getResourceId("control_renewal", "string"));
                break;
            case 3:
            // Codes 3 and 112 share the free-trial label, and 1 and 4 share the activation label
            // above.
            case 112:
                res = ResourceUtils.getString(ResourceUtils.getResourceId("control_free_trial", "string"));
                break;
            case 101:
            case 108:
                res = ResourceUtils.getString(ResourceUtils.getResourceId("control_deactivation", "string"));
                break;
            case 104:
                res = ResourceUtils.getString(ResourceUtils.getResourceId("control_renew_online", "string"));
                break;
        }
        return res;
    }
    
   
    
    /**
     * Each message is formatted with the app name as its only argument, so every success string
     * resource is expected to take one placeholder.
     */
    public static final String getSuccessMessage(int control) {
        
        String res;
        
        // Unlisted codes return this empty string rather than null, which is different from
        // getControlLabel.
        res = "";
        switch (control){
            case 1: 
            case 5: 
                 res = ResourceUtils.getFormattedString(StringResources.msg_success_activation, new Object[]{ResourceUtils.getAppName()});
                break;
               
            case 2:
            case 6:
                 res = ResourceUtils.getFormattedString(StringResources.msg_success_renewal, new Object[]{ResourceUtils.getAppName()});
                break;
            // Code 3 has no statements and falls through, so 3, 4 and 112 all get the activation
            // success message, the same one used for 1 and 5.
            case 3:
                
            case 4:
            case 112:
                res = ResourceUtils.getFormattedString(StringResources.msg_success_activation, new Object[]{ResourceUtils.getAppName()});
                break;
  
            case 101:
            case 108:
                res = ResourceUtils.getFormattedString(StringResources.msg_success_deactivation, new Object[]{ResourceUtils.getAppName()});
                break;
            case 104:
                res = ResourceUtils.getFormattedString(StringResources.msg_success_renew_online, new Object[]{ResourceUtils.getAppName()});
                break;
        }
        return res;
    }
    
  
    /**
     * Returns a resource id rather than text; the caller resolves it.
     */
    public static final int getTitleResId(int control) {
        int res;
        
        // Default for any unlisted code, so this method never returns an unset id.
        res = StringResources.phone_title_reg_qh_activation;
        switch (control){
            case 1: 
            case 115:
                res = StringResources.phone_title_reg_qh_activation;
                break;
               
            case 2:
            case 6:
            case 104:
                res = StringResources.phone_title_reg_renewal;
                break;
            case 3:
            case 113:
            case 4:
            case 112:
                res = StringResources.phone_title_reg_free_trial_activation;
                break;
            case 5:
                res = StringResources.phone_title_reg_google_activation;
                break;
            case 101:
            // 101 and 108 fall through to 114, so all three get the deactivation title.
            case 108:
                
            case 114:
                res = StringResources.phone_title_reg_deactivation;
                break;
        }
        return res;
    }
    
    
    /**
     * Maps a failure code to text, or to an empty string when the code is not listed. Several
     * codes share one message: 3 and 112 give the free-trial failure, 5 and 106 give the Play
     * Store activation failure, 101 and 108 give the deactivation failure, and 118 and 128 give
     * the premium purchase failure.
     */
    public static final String getFailureMessage(int failure) {

        String res;

        res = "";
        switch (failure) {
            case 1:
                res = ResourceUtils.getString(StringResources.phone_msg_lic_failure_activation);
                break;
            case 2:
                res = ResourceUtils.getString(StringResources.phone_msg_lic_failure_renewal);
                break;
            // Falls through into case 112.
            case 3:
                
            case 112:
                res = ResourceUtils.getString(StringResources.phone_msg_lic_failure_free_trial);
                break;
            case 5:
                res = ResourceUtils.getString(StringResources.phone_msg_lic_failure_playstore_activation);
                break;
            case 6:
                res = ResourceUtils.getString(StringResources.phone_msg_lic_failure_playstore_renewal);
                break;
            case 101:
                
                res = ResourceUtils.getString(StringResources.phone_msg_lic_failure_deactivation);
                break;
            
            case 104:
                res = ResourceUtils.getString(StringResources.phone_msg_lic_failure_renew_online);
                break;
            // Code 105 resolves to the same resource as the noChangeUpdateLicenseMsg constant.
            case 105:
                res = ResourceUtils.getString(StringResources.phone_msg_lic_no_change_update_license);
                break;
            case 106:
                res = ResourceUtils.getString(StringResources.phone_msg_lic_failure_playstore_activation);
                break;
            case 107:
                res = ResourceUtils.getString(StringResources.phone_msg_lic_failure_playstore_renewal_check);
                break;
            case 108:
                res = ResourceUtils.getString(StringResources.phone_msg_lic_failure_deactivation);
                break;
            case 109:
                res = ResourceUtils.getString(StringResources.phone_msg_lic_failure_extend_free_trial);
                break;
            case 110:
                res = ResourceUtils.getString(StringResources.phone_msg_lic_failure_extend);
                break;
            case 118:
            case 128:
                res = ResourceUtils.getString(StringResources.msg_premium_purchase_failed);
                break;
            case 119:
                res = ResourceUtils.getString(StringResources.phone_msg_lic_failure_playstore_purchase_check);
                break;
            case 120:
                res = ResourceUtils.getString(StringResources.restore_failed);
                break;
            case 123:
                res = ResourceUtils.getString(StringResources.phone_msg_lic_failure_purchase_within_ten_days);
                break;
            case 126:
                res = ResourceUtils.getString(StringResources.phone_msg_lic_failure_license_fetch);
                break;
            case 127:
                res = ResourceUtils.getString(StringResources.failed_to_activate_insurance);
                break;
                
            case 130:
                res = ResourceUtils.getString(StringResources.failed_to_fetch_insurance_details);
                break;
        }
        return res;
    }

    /**
     * Resolves any string resource id, including the constants above, through ResourceUtils.
     */
    public static final String getResourceString(int resource) {
        return ResourceUtils.getString(resource);
    }
}
