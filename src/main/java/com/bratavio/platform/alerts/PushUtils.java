package com.bratavio.platform.alerts;

import com.bratavio.java.deviceapi.NotificationStatus;
import com.bratavio.java.deviceapi.PushEntry;
import com.bratavio.java.deviceapi.PushPayloadEntry;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.rdm.push.FcmRegistrationHelper;
import com.bratavio.platform.rdm.push.PushStatus;
import com.bratavio.platform.rdm.push.RdmManager;
import com.bratavio.platform.rdm.push.database.PushDatabase;
import com.bratavio.platform.rdm.push.database.PushPayloadsDatabase;
import com.bratavio.sdk.cloudmessage.FcmRegistrationFacade;

import java.util.List;

/**
 * Helpers of the remote device management (RDM) push channel: the push registration, the
 * activation flag, the value encoding of the settings messages, and the recording of the result
 * of each push request in the push database, from which the results are reported to the server.
 */
public class PushUtils {

    private static final String TAG = "PUSH NOTIFICATION";

    /** The one listener registered for push messages; registering it again keeps its id. */
    private static final FcmRegistrationHelper pushListener = new FcmRegistrationHelper();

    private PushUtils() {
    }

    // ------------------------------------------------------------------------------------------
    // Value encoding of the settings messages
    // ------------------------------------------------------------------------------------------

    public static int boolToInt(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean intToBool(int value) {
        return value != 0;
    }

    public static String boolToString(boolean value) {
        return value ? "true" : "false";
    }

    /** True for "true" (any case) and "1"; false otherwise, also for null. */
    public static boolean parseBoolean(String value) {
        if (value == null) {
            return false;
        }
        String v = value.trim();
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    /**
     * The text of a push request token (an RSA block in hex, signed by the web console), opened
     * with the console's public key (java/antitheft/RsaUtils); null when it does not open.
     */
    public static String decrypt(String token) {
        try {
            byte[] data = com.bratavio.java.antitheft.RsaUtils.hexToBytes(token);
            java.security.PublicKey key = com.bratavio.java.antitheft.RsaUtils.parsePublicKey(
                    com.bratavio.java.antitheft.RsaUtils.hexToBytes(com.bratavio.java.antitheft.RsaUtils.getPublicKeyHex()));
            byte[] plain = (data == null || key == null) ? null : com.bratavio.java.antitheft.RsaUtils.decrypt(data, key);
            return plain == null ? null : new String(plain, "UTF-8");
        } catch (Exception e) {
            LogHelper.log(TAG, 5, "PushUtils: push request token does not open: " + e);
            return null;
        }
    }

    /**
     * Uploads the photos of a lock command (media ids) to the web console and returns the id of
     * the upload, which becomes the command payload. The app holds no web console upload service
     * (the deviceapi messages have no sender in the tree), so nothing is uploaded: null.
     */
    public static String uploadImage(String lockCode, String[] mediaIds, String commandName, int retries,
            boolean networkRequired) {
        LogHelper.log(TAG, 5, "PushUtils: no web console upload service, " + commandName + " photos not uploaded");
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // Registration
    // ------------------------------------------------------------------------------------------

    /** The push (FCM) registration id of this device; null while not registered. */
    public static String getRdmIdentifier() {
        return RdmManager.getInstance().fetchCloudToken();
    }

    public static boolean isRdmActivated() {
        return SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_IS_RDM_ACTIVATED", false);
    }

    public static void setRdmActivated(boolean activated) {
        SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_IS_RDM_ACTIVATED", activated);
    }

    /** Registers for push messages (the result arrives at the listener). */
    public static void registerPushListener() {
        FcmRegistrationFacade.registerFcm(ApplicationManager.getAppContext(), pushListener);
    }

    /** Starts the push service: registration, and the re-registration on network changes. */
    public static void startRdmService() {
        RdmManager.getInstance().registerForEvents();
        registerPushListener();
    }

    /** Records the time of the last remote wipe. */
    public static void recordTimestamp(long millis) {
        SecurePrefs.putLong(ApplicationManager.getAppContext(), "Mobsec", "PREF_RDM_WIPE_TIMESTAMP", millis);
    }

    // ------------------------------------------------------------------------------------------
    // Push requests and their results
    // ------------------------------------------------------------------------------------------

    /** The token of the push request of the type in the status, or null when there is none. */
    public static String getTraceSetting(String requestType, NotificationStatus status) {
        PushEntry entry = PushDatabase.getInstance().findEntry(requestType, status.getValue());
        return entry == null ? null : entry.getRequestToken();
    }

    /** Records the result code (and payload) of the push request with the token. */
    public static void logEvent(String requestToken, int code, Object payload) {
        record(requestToken, code, payload == null ? null : String.valueOf(payload));
    }

    /** As logEvent(token, code, payload); the options are stored as a second payload. */
    public static void logEvent(String requestToken, int code, Object payload, List options) {
        PushEntry entry = record(requestToken, code, payload == null ? null : String.valueOf(payload));
        if (entry != null && options != null) {
            PushPayloadsDatabase.getInstance().insert(new PushPayloadEntry(entry.getPushId(), code,
                    String.valueOf(options)));
        }
    }

    /** Records a result whose event time was given (e.g. a location found earlier). */
    public static void logEvent(String requestToken, String dateTime, int code, Object payload) {
        record(requestToken, code, payload == null ? dateTime : dateTime + "," + payload);
    }

    /** Records the result message of a request that came over the HTTP channel. */
    public static void logEvent(String channel, String requestToken, String message, int code) {
        LogHelper.log(TAG, 1, "PushUtils: logEvent channel " + channel);
        record(requestToken, code, message);
    }

    /**
     * Stores the result on the request's entry: code as error code, payload as response value and
     * as a payload row; the entry is then finished (SUCCESS: a result was produced).
     */
    private static PushEntry record(String requestToken, int code, String payload) {
        if (requestToken == null) {
            LogHelper.log(TAG, 5, "PushUtils: result " + code + " without a request token");
            return null;
        }
        PushDatabase db = PushDatabase.getInstance();
        PushEntry entry = db.findEntryByToken(requestToken);
        if (entry == null) {
            LogHelper.log(TAG, 5, "PushUtils: no push request for the token, result " + code);
            return null;
        }
        entry.setErrorCode(String.valueOf(code));
        entry.setResponseValue(payload);
        entry.setStatus(PushStatus.SUCCESS);
        db.update(entry);
        if (payload != null) {
            PushPayloadsDatabase.getInstance().insert(new PushPayloadEntry(entry.getPushId(), code, payload));
        }
        LogHelper.log(TAG, 1, "PushUtils: recorded result " + code + " for push " + entry.getPushId());
        return entry;
    }
}
