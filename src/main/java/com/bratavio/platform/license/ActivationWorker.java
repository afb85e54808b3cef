/*
 * Runs one activation attempt per posted instance. run reads the card id from
 * LicenseActivationChecker and, if a card applies and no attempt is under way, starts a
 * PromoSmsSender with this object as its listener. The sender's answer arrives in
 * onActionSelected, which either completes the card through finish or sorts the error in
 * handleResult. The shared static running flag is set before the sender starts and is cleared on
 * every path out of onActionSelected.
 */
package com.bratavio.platform.license;

import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.backend.PromoSmsSender;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;

/**
 * Async worker for activation scenarios
 */
final class ActivationWorker implements ResultListener, Runnable {
    /**
     * Static, so every freshly posted worker sees the same in-progress flag.
     */
    private static boolean running = false;

    private PromoSmsSender task;
    private int activationState;

    /**
     * An error's description wins. Without one, card 109 and any other id get the same
     * activation-detail text, formatted with the build date.
     */
    private void postNotification(int cardId, RegistrationError error) {
        String desc = null;

        if (error != null) {
            desc = error.getDescription();
        } else if (cardId == 109) {
            desc = ResourceUtils
                    .getFormattedString(
                            StringResources.phone_msg_activation_detail,
                            new Object[] { ApplicationManager.getInstance()
                                    .getFormattedBuildDate() });
        } else {
            desc = ResourceUtils
                    .getFormattedString(
                            StringResources.phone_msg_activation_detail,
                            new Object[] { ApplicationManager.getInstance()
                                    .getFormattedBuildDate() });
        }

        LicenseCardManager.displayNotification(
                14010,
                StringResources.app_name, -1, desc,
                LicenseCardManager.getHomePendingIntent());
    }

    /**
     * Taken when the sender reports isExtended. It does the same steps as the status-1000 case,
     * but with no error the notification falls back to the build-date text.
     */
    private void finish() {
        LicenseCardManager.markCardDismissed(activationState);
        ApplicationManager.getInstance().notifyCoreEvent(2,
                LicenseActivationChecker.getInstance(), 5000);
        postNotification(activationState, null);
        running = false;
    }

    private void handleResult(RegistrationError error) {
        if (error != null
                && error.getStatusCode() == 1000) {
            LicenseCardManager.markCardDismissed(activationState);
            ApplicationManager.getInstance().notifyCoreEvent(2,
                    LicenseActivationChecker.getInstance(), 5000);
            postNotification(activationState, error);
            running = false;
        } else {
            // A null error counts as type 3 and takes the default branch: the card is dismissed
            // and event 2 is sent, but no notification is posted.
            int type = 3;

            if (error != null) {
                type = error.getType();
            }

            // Types 5 and 6 leave the card undismissed and only clear running, so a later worker
            // can retry.
            switch (type) {
                case 5:
                case 6:
                    running = false; // Allow re-run when network changed
                    break;
                default: {
                    LicenseCardManager.markCardDismissed(activationState);
                    ApplicationManager.getInstance().notifyCoreEvent(
                            2,
                            LicenseActivationChecker.getInstance(), 5000);
                    running = false;
                }
            }
        }
    }

    @Override
    public void run() {
        activationState = LicenseActivationChecker.getActivationState();

        // A negative id means no card applies: event 2 is sent, no sender starts and running is
        // left unchanged.
        if (activationState < 0) {
            ApplicationManager.getInstance().notifyCoreEvent(2,
                    LicenseActivationChecker.getInstance(), 5000);
        } else if (!running) {
            running = true;

            task = new PromoSmsSender(this);
            task.execute();
        }
    }

    @Override
    public void onAsyncTaskStarted(TaskResult result) {
    }

    @Override
    public void onActionSelected(TaskResult result) {
        if (task.isExtended()) {
            finish();
        } else {
            handleResult((RegistrationError) result.getResult());
        }
    }
}
