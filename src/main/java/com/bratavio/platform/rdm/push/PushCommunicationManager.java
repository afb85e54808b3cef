package com.bratavio.platform.rdm.push;

import com.bratavio.java.deviceapi.PushMessage;
import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PushUtils;
import com.bratavio.platform.rdm.PushControlMessages;
import com.bratavio.platform.utils.ResourceUtils;

/**
 * Handles the push message event. It decodes the payload, checks its request token and starts the
 * matching command, or stores an OTP when there is no token.
 */
public class PushCommunicationManager implements Handler2 {

    static Integer retryLimit = 100;
    static String separator = ",";
    /**
     * Control message texts are read from resources once, when the class is first loaded.
     */
    public final static String blockMsg = ResourceUtils.getString(PushControlMessages.control_msg_block);
    final static String unblockMsg = ResourceUtils.getString(PushControlMessages.control_msg_unblock);
    final static String ringMsg = ResourceUtils.getString(PushControlMessages.control_msg_ring);
    final static String getLocationMsg = ResourceUtils.getString(PushControlMessages.control_msg_get_location);
    final static String remoteWipeMsg = ResourceUtils.getString(PushControlMessages.control_msg_remote_wipe);
    final static String snapMsg = ResourceUtils.getString(PushControlMessages.snap);
    final static String dialMsg = ResourceUtils.getString(PushControlMessages.dial);
    final static String pickUpMsg = ResourceUtils.getString(PushControlMessages.pick_up);
    final static String recordMsg = ResourceUtils.getString(PushControlMessages.record);
    final static String videoMsg = ResourceUtils.getString(PushControlMessages.video);


    /**
     * Returns 4 when event 37 carries no String and 3 for any other event. It returns 1 otherwise,
     * even when validation of the command fails.
     */
    @Override
    public int handle(int event, Object info) {
        int ack = 1;
        switch (event) {
            case 37:
                if (!(info instanceof String)) {
                    return 4;
                }
                // FcmRegistrationHelper sets this marker before posting event 37. It is cleared
                // here once the message is taken, whatever the validation result.
                SecurePrefs.putString(ApplicationManager.getAppContext(), "Mobsec", "PREF_PAYLOAD", null);
                String messageString = (String) info;
                validateCommand(messageString);
                break;
            default:
                ack = 3;
        }
        return ack;
    }

    /**
     * Validate if the push notification is genuine.
     *
     * @param messageString Message received from the server
     */
    private int validateCommand(String messageString) {
        try {
            // Result is 3 for a valid token of command type "5", 0 for another valid token and 1
            // for an OTP message. It is -1 when the token is rejected, the message has neither, or
            // any step throws.
            int tokenOk = -1;
            PushMessage psi = new PushMessage();
            psi.deSerialize(messageString);
            String requestToken = psi.getToken();

            LogHelper.log("PUSH NOTIFICATION", 3, "PushCommunicationManager.validateCommand(): " + psi.toString() + ":" + requestToken);
            if (requestToken != null) {
                if (validateRequestToken(requestToken)) {
                    String actionType = getRequestCommandType(requestToken);
                    // The type is null only when decryption or the substring at offset 26 fails.
                    // Such a token is still started with mode 0.
                    if (actionType != null && actionType.equals("5")) {
                        new SmsMessage2(this, 3, requestToken).start();
                        tokenOk = 3;
                    } else {
                        new SmsMessage2(this, 0, requestToken).start();
                        tokenOk = 0;
                    }
                } else {
                    // A rejected token is passed on with code 803, and no command is started.
                    new AlarmEventRecorder(requestToken, 803, null);
                }
            } else {
                // A message without a request token may carry an OTP
                if (psi.getOtp() != null) {
                    PushHelper.getInstance().showOtpDialog(psi.getOtp());
                    String otp = psi.getOtp();
                    SecurePrefs.putString(ApplicationManager.getAppContext(), "Mobsec", "PREF_PUSH_OTP", otp);
                    ApplicationManager.getInstance().notifyEvent(32, 1, 37);
                    LogHelper.log("PUSH NOTIFICATION", 1, "OTP message received");
                    tokenOk = 1;
                }
            }
            return tokenOk;
        } catch (Exception ex) {
            LogHelper.logException("PUSH NOTIFICATION", 5, "PushCommunicationManager.validateCommand(): ", ex);
            return -1;
        }
    }

    /**
     * Extract the command type from the request sent by the server
     *
     * @param requestToken Token received from the server
     * @return Returns the type of the command
     */
    private String getRequestCommandType(String requestToken) {
        String type = null;
        try {
            String decryptRequestToken = PushUtils.decrypt(requestToken);
            if (decryptRequestToken != null) {
                // Everything after the first 26 characters of the decrypted token is the command
                // type. A shorter text makes substring throw, which is caught and leaves the type
                // null.
                String exceptionMessage = decryptRequestToken.substring(26, decryptRequestToken.length());
                LogHelper.log("PUSH NOTIFICATION", 1, "PushCommunicationManager.getRequestCommandType(): " + exceptionMessage);
                type = exceptionMessage;
            }
        } catch (Exception e) {
            LogHelper.logException("PUSH NOTIFICATION", 5, "PushCommunicationManager.getRequestCommandType(): ", e);
        }
        return type;
    }

    /**
     * Validate if the push notification is genuine.
     *
     * @param requestToken Token received from the server
     * @return Returns whether the token is valid or not
     */
    private boolean validateRequestToken(String requestToken) {
        boolean result = false;
        try {
            String decryptRequestToken = PushUtils.decrypt(requestToken);
            if (decryptRequestToken != null) {

                boolean featureEnabled = ApplicationManager.getInstance().isFeatureEnabled();
                // Whether or not the feature is enabled, a token is accepted only if its decrypted
                // text starts with the upper-cased build number. A null decryption result leaves
                // it rejected.
                if (!featureEnabled && decryptRequestToken.startsWith(ApplicationManager.getInstance().getBuildNumber().toUpperCase())) {
                    LogHelper.log("PUSH NOTIFICATION", 3, "PushCommunicationManager.validateRequestToken() success");
                    result = true;
                } else {
                    if (featureEnabled && decryptRequestToken.startsWith(ApplicationManager.getInstance().getBuildNumber().toUpperCase())) {
                        LogHelper.log("PUSH NOTIFICATION", 3, "PushCommunicationManager.validateRequestToken() success");
                        result = true;
                    } else {
                        result = false;
                        LogHelper.log("PUSH NOTIFICATION", 3, "PushCommunicationManager.validateRequestToken() failed " + decryptRequestToken);
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.logException("PUSH NOTIFICATION", 5, "PushCommunicationManager.validateRequestToken", e);
        }
        return result;
    }

    /**
     * The pattern uses "hh", a 12-hour clock with no AM/PM marker, so 2:05 PM is formatted as
     * "02:05:00" in the time part.
     */
    public static String getCurrentTimestamp() {
        return DateTimeUtils.formatMillisWithPattern(ApplicationManager.getInstance().getLaunchTime(), "yyyy-MM-dd hh:mm:ss");
    }

}
