/*
 * Handles one SMS registration response on its own thread. It hands the type and message to
 * LicenseManager.processSmsResponse and reads the resulting registration error. Activation types 1
 * and 3 also reset the registered flag in LicenseInfo2. On success, those two types additionally
 * set up anti-theft, preferences and logging, then start LicenseOneTimeService. Any success shows
 * notification 14009 with a success message and saves the status. A failure that has an error
 * shows the same notification id with a failure or retry message. LicenseHelper.resetStatus runs
 * last on every path.
 */
package com.bratavio.platform.license.backend;

import android.content.Intent;

import com.bratavio.platform.license.services.LicenseOneTimeService;

/**
 * Processes one SMS response received by the registration handler on its own thread.
 */
class SmsResponseHandler extends Thread {

    private int regType;
    private String smsType;
    final RegEventHandler owner;

    public SmsResponseHandler(RegEventHandler owner, int type, String msg) {
        this.owner = owner;
        regType = type;
        smsType = msg;
    }

    @Override
    public void run() {

        com.bratavio.lib.logging.LogHelper.log("LICENSE_MANAGER", 1, "Received response SMS with type " + smsType);
        Thread.yield();
        boolean status = false;
        com.bratavio.java.license.model.RegistrationError error = null;
        com.bratavio.java.license.model.RegistrationError lastError = null;

        LicenseManager handler = LicenseManager.getInstance();
        status = handler.processSmsResponse(regType, smsType);

        // Both locals hold the error read after processing: lastError is used on the success path
        // and error on the failure path.
        error = handler.getRegistrationError();
        lastError = handler.getRegistrationError();

        if (regType == 1 || regType == 3) {
            // Cleared before the status is checked, so a failed activation also leaves this flag
            // false.
            com.bratavio.platform.license.LicenseInfo2.getInstance().setRegistered(false);
            com.bratavio.lib.logging.LogHelper.log("LICENSE_MANAGER", 1, "RegHandler: eventNotify: Check Activation: " + status);
            if (status) {
                com.bratavio.platform.license.LicenseInfo2 info = com.bratavio.platform.license.LicenseInfo2.getInstance();
                com.bratavio.platform.alerts.SettingsFacade.setPassword(info.getExpiryDate());
                com.bratavio.platform.alerts.AntitheftUtil.addContacts(info.getContacts());

                com.bratavio.platform.alerts.AntitheftUtil.setAtEnabledState(true);
                com.bratavio.lib.file.Prefs.SecurePrefs.putValue (
                        com.bratavio.platform.ApplicationManager.getAppContext(), "Mobsec", "PREF_MOB_VER_STATUS",
                        Integer.valueOf(3));
                com.bratavio.lib.file.Prefs.SecurePrefs.putBoolean2 (
                        com.bratavio.platform.ApplicationManager.getAppContext(), "Mobsec", "PREF_ANTI_THEFT_SETUP", false);

                com.bratavio.platform.license.ui.activation.LicenseCardManager.sendLocationToServer(false);
                com.bratavio.platform.crashlog.LoggerConfig.setLoggerEnabled(false);
                com.bratavio.platform.crashlog.LogManager.getInstance().deleteLogFiles();
                // Read before info.release() because the value is needed later for the
                // isFreshActivation extra.
                boolean notification = info.isNotificationsEnabled();
                info.release();
                com.bratavio.platform.alerts.NotificationHelper.cancelNotification(com.bratavio.platform.ApplicationManager.getAppContext(), 14002);

                com.bratavio.platform.analytics.AnalyticsTracker.getInstance().sendEvent("Registration",
                        "Functionality", "SMS "
                                + com.bratavio.platform.ApplicationManager.getInstance().getContext().getString(
                                        com.bratavio.platform.license.StringResources.phone_ga_reg_verify_activation_success), null);

                Intent intent = new Intent(com.bratavio.platform.ApplicationManager.getInstance().getContext(),
                        LicenseOneTimeService.class);
                // regType is put as 1 whether the response was type 1 or type 3.
                intent.putExtra("regType", 1);
                intent.putExtra("isFreshActivation", notification);
                com.bratavio.platform.ApplicationManager.getInstance().getContext().startService(intent);
            }
        }
        if (status) {
            // Types 1 and 3 already released LicenseInfo2 above on success; types 2 and 6 release
            // it here.
            if (regType == 2 || regType == 6) {
                com.bratavio.platform.license.LicenseInfo2.getInstance().release();
            }
            String message = com.bratavio.platform.license.ui.activation.LicenseMessages.getSuccessMessage(regType);
            com.bratavio.platform.license.ui.activation.LicenseCardManager.displayNotification(14009, com.bratavio.platform.license.StringResources.app_name, -1, message,
                    com.bratavio.platform.license.ui.activation.LicenseCardManager.getLaunchPendingIntent());
            com.bratavio.platform.alerts.AntitheftUtil.logAtStatus();

            // Logged only when LicenseManager still holds an error after a successful response.
            if (lastError != null) {
                com.bratavio.lib.logging.LogHelper.log("LICENSE_MANAGER", 1, "Received status code: " + lastError.iStatusCode);
            }
            if (lastError != null && lastError.getStatusCode() == 27) {
                com.bratavio.lib.file.Prefs.SecurePrefs.putBoolean2(com.bratavio.platform.ApplicationManager.getAppContext(), "Mobsec", "PREF_APPLICATION_EXPIRED", true);
            } else {
                com.bratavio.lib.file.Prefs.SecurePrefs.putBoolean2(com.bratavio.platform.ApplicationManager.getAppContext(), "Mobsec", "PREF_APPLICATION_EXPIRED", false);
            }

            com.bratavio.lib.file.Prefs.SecurePrefs.putBoolean2(com.bratavio.platform.ApplicationManager.getAppContext(), "Mobsec", "PREF_APPLICATION_EXPIRED", false);
            // Records success using the same text that the notification showed.
            com.bratavio.platform.renewal.LicenseHelper.saveStatus(true, message);
        } else {
            // A failure with a null error shows no notification and saves no status; only the
            // reset below runs.
            if (error != null) {
                String message = null;
                String msg = null;
                int iconID = com.bratavio.platform.license.StringResources.app_name;

                // Error types 1 and 2 use the error's own description; any other type uses the
                // generic failure text for this regType.
                if (error.getType() == 1 || error.getType() == 2) {
                    message = error.getDescription();
                } else {
                    message = com.bratavio.platform.license.ui.activation.LicenseMessages.getFailureMessage(regType);
                }
                // Status 8 masks the build's mobile number for a retry prompt. Example:
                // "9876543210" gives prefix "98", suffix "10" and middle "765432", which becomes
                // "******", so the result is "98******10". The substrings need at least four
                // characters.
                if (error.iStatusCode == 8) {

                    String phonenumber = com.bratavio.platform.ApplicationManager.getInstance().getBuildInfo().getMobileNumber();
                    if (com.bratavio.lib.util.text.TextHelper.isBlank(phonenumber) == false) {
                        String prefix = phonenumber.substring(0, 2);
                        int length = phonenumber.length();
                        String suffix = phonenumber.substring(length - 2);
                        String numberfill = phonenumber.substring(2, length - 2);
                        // Only letters, digits and dots are masked; characters such as '+' or '-'
                        // in the middle stay visible.
                        numberfill = numberfill.replaceAll("[a-zA-Z0-9.]", "*");
                        phonenumber = prefix + numberfill + suffix;

                        // Only types 1 and 2 get a retry title and formatted message; other types
                        // keep app_name and the plain message.
                        if (regType == 1) {
                            iconID = com.bratavio.platform.license.StringResources.phone_title_notif_retry_sms_activation;
                            msg = com.bratavio.platform.utils.ResourceUtils.getFormattedString(com.bratavio.platform.license.StringResources.phone_desc_notif_retry_sms_activation,
                                    phonenumber);
                        } else if (regType == 2) {
                            iconID = com.bratavio.platform.license.StringResources.phone_title_notif_retry_sms_renewal;
                            msg = com.bratavio.platform.utils.ResourceUtils.getFormattedString(com.bratavio.platform.license.StringResources.phone_desc_notif_retry_sms_renewal,
                                    phonenumber);
                        }

                    }
                }

                if (regType == 2) {
                    if (com.bratavio.lib.file.Prefs.SecurePrefs.getBoolean2(com.bratavio.platform.ApplicationManager.getAppContext(), "Mobsec", "PREF_APPLICATION_EXPIRED", false)) {
                        com.bratavio.lib.file.Prefs.SecurePrefs.putBoolean2(com.bratavio.platform.ApplicationManager.getAppContext(), "Mobsec", "PREF_APPLICATION_EXPIRED", true);
                    }
                }
                com.bratavio.platform.renewal.LicenseHelper.saveStatus(false, message);
                com.bratavio.lib.logging.LogHelper.log("LICENSE_MANAGER", 1, "RegHandler: eventNotify: Got Error: " + message);

                // msg replaces message when a retry text was built; iconID takes the same argument
                // slot that app_name takes on the success path.
                com.bratavio.platform.license.ui.activation.LicenseCardManager.displayNotification(14009, iconID, -1, msg == null ? message : msg,
                        com.bratavio.platform.license.ui.activation.LicenseCardManager.getLaunchPendingIntent());
            }
        }
        com.bratavio.lib.logging.LogHelper.log("LICENSE_MANAGER", 1, "RegHandler: eventNotify: Reset Service: ");
        // Runs after success, failure and null-error cases alike.
        com.bratavio.platform.renewal.LicenseHelper.resetStatus();
    }

}
