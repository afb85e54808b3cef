/*
 * Carries out a remote lock request: startLock stores the request in static fields and starts a
 * check thread, lockPhoneWithMessage marks the phone blocked and picks a reply status, and the
 * reply is either sent at once or held until two bus notifications arrive. One feature and premium
 * condition decides whether the reply waits; the constructor checks it and handleResult checks its
 * negation, so exactly one of the two paths sends it. Location results from sendLockCommand are
 * handled on a separate thread. The static request fields are shared by all instances and
 * overwritten by each startLock.
 */
package com.bratavio.platform.antitheft.backend;

import com.bratavio.java.antitheft.ATCommand;
import com.bratavio.java.antitheft.CommandQueueManager;
import com.bratavio.java.asset.TransferRequest;
import com.bratavio.java.event.EventSource;
import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.file.prefs.StorageHelper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.atqueue.AntitheftSettings;
import com.bratavio.platform.antitheft.ui.AntiTheftDeviceBlocker;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.PushUtils;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.location.LocationCallback;
import com.bratavio.sdk.location.LocationEntry;
import com.bratavio.sdk.location.LocationHelper;

public class LockPhoneWithMessageService implements Handler2, LocationCallback {
    /**
     * lockReason, lockCode and lockMessageId are static, so a second startLock replaces the values
     * that any earlier instance still reads in its callbacks.
     */
    static String lockReason;
    ATCommand pendingCommand;
    static String lockCode;
    private boolean smsReceived;
    private boolean commandReceived;
    EventSource phoneState;
    private String pendingMessage;
    private int statusCode;
    private int receivedCount;
    private int expectedCount;
    private static int lockMessageId;

    static {
        lockReason = null;
        lockCode = null;
        lockMessageId = 0;
    }

    private LockPhoneWithMessageService() {
        this.receivedCount = 0;
        this.expectedCount = 0;
        this.smsReceived = false;
        this.commandReceived = false;
        this.phoneState = ApplicationManager.getInstance().getBuildInfo();
        LogHelper.log("AT", 3, "Register lock listener..");
        // When this holds, the service listens on notifier 19 and waits for two notifications, one
        // command and one SMS; otherwise expectedCount stays 0, no listener is added and
        // handleResult sends the reply directly.
        if (!FeatureFlags.isFdn() || (FeatureFlags.isSupportedCode(3) && this.phoneState.hasPremiumLapsed() && !this.phoneState.isPremiumOrTrialOver() && !this.phoneState.isTrial())) {
            ApplicationManager.getInstance().addNotifier(19, this, 1000);
            this.expectedCount = 2;
            this.receivedCount = 0;
        }
    }

    public static final void startLock(int messageId, String reason, String senderAddress) {
        // On Marshmallow or later the lock is dropped entirely, with nothing stored, unless every
        // overlay permission is granted.
        if (DeviceInfo.isMarshmallowOrLater() && !PermissionUtil.hasAllPermissions(AntitheftHelper.getOverlayPermissions())) {
            LogHelper.log("AT", 3, "LockPhoneWithMessageService : Permission Denied");
            return;
        }
        lockMessageId = messageId;
        lockReason = reason;
        lockCode = senderAddress;
        AntiTheftDeviceBlocker.setSource(lockReason);
        AntiTheftDeviceBlocker.setSourceAddress(senderAddress);
        // The static fields must be set before the instance is built, because the constructor may
        // register for notifications whose handling compares against lockCode.
        new LockPhoneWithMessageService().launchLockThread();
    }

    public void launchLockThread() {
        new Thread(new StartCheckTask(this)).start();
    }

    public void sendLockCommand(String code, String senderAddress) {
        // The command is queued before location tracking starts; an IllegalStateException from the
        // lookup by code is logged and does not undo the dispatch.
        ATCommand atCommand = new ATCommand(CommandQueueManager.snapCommand, code, senderAddress, true);
        CommandQueueManager.getInstance().dispatchCommand(atCommand);
        LocationHelper.start(ApplicationManager.getAppContext(), this);
        try {
            LocationHelper.findEntry(code);
        } catch (IllegalStateException e) {
            LogHelper.log("AT", 5, "executeLockCommand " + e);
        }
    }

    /**
     * Both paths end with the phone marked blocked. Status 774 is used when it was not blocked or
     * the block screen was active; otherwise 775 reports that the phone is already locked.
     */
    public void lockPhoneWithMessage() {
        AntitheftSettings settings = AntitheftSettings.getInstance();
        if (!settings.isPhoneBlocked() || AntitheftController.getBlockScreenActive()) {
            // Clearing the block screen flag here means a later call sees only the stored blocked
            // state and takes the 775 path.
            AntitheftController.setBlockScreenActive(false);
            handleResult(774, ResourceUtils.getString(AntiTheftStrings.msg_at_phone_locked));
            String deviceBlockReason = ResourceUtils.getString(AntiTheftStrings.msg_at_report_reason_control_msg_received);
            AntiTheftDeviceBlocker atDeviceBlocker = AntiTheftDeviceBlocker.getInstance();
            settings.setPhoneBlocked(true);
            // The active card follows a fixed priority: the HTTP channel reason first, then the
            // stored admin-tool block flag (false when absent), then a found trusted friend,
            // otherwise the SMS reason.
            if (TransferRequest.HTTP_CHANNEL.equals(lockReason)) {
                AntitheftHelper.setActiveCardId(ResourceUtils.getString(AntiTheftStrings.ga_at_reason_control_msg_received_rdm));
            } else if (Boolean.valueOf(StorageHelper.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "KEY_ADMIN_TOOL_BLOCK", false))) {
                AntitheftHelper.setActiveCardId(ResourceUtils.getString(AntiTheftStrings.ga_at_admin_tool_block));
            } else if (AntitheftController.trustedFriendFound) {
                AntitheftHelper.setActiveCardId(ResourceUtils.getString(AntiTheftStrings.ga_at_trusted_friend_block));
            } else {
                AntitheftHelper.setActiveCardId(ResourceUtils.getString(AntiTheftStrings.ga_at_reason_control_msg_received_sms));
            }
            LogHelper.log("AT", 3, "LockPhoneWithMessageService -> lockPhoneWithMessage() -> Starting AtDeviceBlocker.start()");
            atDeviceBlocker.reportEvent(deviceBlockReason, ResourceUtils.getString(AntiTheftStrings.lbl_at_report_device_blocked_remotely), lockMessageId);
            UiUtils.showSuccessToast(ResourceUtils.getString(AntiTheftStrings.lbl_at_report_device_blocked_remotely), 1);
            return;
        }
        settings.setPhoneBlocked(true);
        handleResult(775, ResourceUtils.getString(AntiTheftStrings.msg_at_phone_already_locked));
    }

    @Override
    public int handle(int eventId, Object data) {
        // Any event other than 85 or 86, any repeat, and any SMS from another sender return 3; a
        // first command returns 2 and a first matching SMS returns 1.
        int result = 3;
        LogHelper.log("AT", 1, "LockPhoneWithMessageService -> Notifies: " + eventId);
        switch (eventId) {
            case 85:
                if (this.commandReceived) {
                    result = 3;
                    break;
                } else {
                    this.commandReceived = true;
                    this.receivedCount++;
                    // Only the first command is kept; later ones are refused because
                    // commandReceived is never reset.
                    this.pendingCommand = (ATCommand) data;
                    checkCounts();
                    result = 2;
                    break;
                }
            case 86:
                String senderAddress = (String) data;
                // A null sender counts as a match, so an SMS without an address is accepted like
                // one from the stored lockCode.
                if (lockCode.equals(senderAddress) || senderAddress == null) {
                    if (this.smsReceived) {
                        result = 3;
                        break;
                    } else {
                        this.smsReceived = true;
                        this.receivedCount++;
                        checkCounts();
                        result = 1;
                        break;
                    }
                } else {
                    result = 3;
                    break;
                }
        }
        return result;
    }

    private synchronized void checkCounts() {
        LogHelper.log("AT", 1, "Counts: " + this.receivedCount + ":" + this.expectedCount);
        // Reply only once every expected notification has arrived
        if (this.receivedCount == this.expectedCount) {
            // Each flag allows only one increment, so with expectedCount 2 this runs once, after
            // one command and one SMS, and pendingCommand has then been set by event 85.
            unregisterListener();
            // The upload id returned by PushUtils becomes the pending command's payload before the
            // deferred reply goes out with the message and status stored by handleResult.
            String uid = PushUtils.uploadImage(lockCode, this.pendingCommand.getMediaIds(), this.pendingCommand.getCommandName(), this.pendingCommand.retries, this.pendingCommand.isNetworkRequired());
            this.pendingCommand.payload = uid;
            SimChangeMonitor.sendMessage(lockReason, lockCode, this.pendingMessage, this.statusCode);
        }
    }

    private void handleResult(int statusCode2, String message) {
        this.pendingMessage = message;
        this.statusCode = statusCode2;
        // This is the negation of the constructor's listening condition: without a listener the
        // reply is sent now; with one it waits for checkCounts, and only the HTTP channel logs an
        // event here, with an extra argument for 775.
        if (FeatureFlags.isFdn() && (!FeatureFlags.isSupportedCode(3) || !this.phoneState.hasPremiumLapsed() || this.phoneState.isPremiumOrTrialOver() || this.phoneState.isTrial())) {
            SimChangeMonitor.sendMessage(lockReason, lockCode, this.pendingMessage, this.statusCode);
        } else if (TransferRequest.HTTP_CHANNEL.equals(lockReason)) {
            if (statusCode2 == 775) {
                PushUtils.logEvent(lockCode, 791, "166");
            } else {
                PushUtils.logEvent(lockCode, 791, null);
            }
        }
    }

    private void unregisterListener() {
        LogHelper.log("AT", 3, "Unregister lock listener..");
        ApplicationManager.getInstance().removeNotifier(19, this, 1000);
    }

    @Override
    public void onLocationUpdate(int requestId, LocationEntry entry, String message) {
    }

    @Override
    public void onLocationResult(int requestId, LocationEntry entry) {
        // Uses the static reason and code current when the result arrives, not necessarily those
        // of the request that started tracking.
        processLocation(entry, lockReason, lockCode);
    }

    @Override
    public void onLocationFailure(int requestId, LocationEntry entry, String message) {
    }

    public void processLocation(LocationEntry entry, String reason, String senderAddress) {
        new Thread(new LocationNotifyTask(this, entry, reason, senderAddress)).start();
    }
}
