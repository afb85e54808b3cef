/*
 * Registers the device from a RegisterInfo through LicenseManager.register on a background thread,
 * then updates push and remote-management state on the main thread. doInBackground stores whether
 * activation method 2 was used and the GCM registration id in fields that onPostExecute reads
 * later. AsyncTask runs doInBackground before onPostExecute, so these fields are set by the time
 * they are read. Notification 14002 is cancelled before the attempt and shown again afterwards
 * while state flag 128 is set. The listener gets a TaskResult holding the outcome, the build
 * timestamp and the last registration error.
 */
package com.bratavio.platform.license.backend;

import android.os.AsyncTask;

import com.bratavio.java.StateUpdater;
import com.bratavio.java.deviceapi.PushSettings;
import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.AntitheftUtil;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.PushUtils;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.settings2.NotificationMessages;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.registerapi.RegisterInfo;

public class ActivationTask extends
        AsyncTask<RegisterInfo, Void, Boolean> {

    /**
     * May be null, in which case the outcome is only logged and the follow-up steps still run.
     */
    private ResultListener listener;

    /**
     * Written in doInBackground and read in onPostExecute, so it describes the last execution of
     * this task.
     */
    private boolean productKeyMode;
    private String gcmRegistrationId;

    public ActivationTask(ResultListener listener) {
        this.listener = listener;
        LogHelper.log("ACTIVATION", 1,
                "ActivationAsyncTask");
    }

    @Override
    protected void onPreExecute() {
        NotificationHelper.cancelNotification(
                ApplicationManager.getAppContext(), 14002);
        LogHelper.log("ACTIVATION", 1,
                "ActivationAsyncTask : preExecute");

    }

    @Override
    protected Boolean doInBackground(RegisterInfo... params) {
        LogHelper.log("ACTIVATION", 1,
                "ActivationAsyncTask : doInBackground");
        // Only the first RegisterInfo is used; any further arguments are ignored.
        RegisterInfo info = params[0];
        // For example, iActivationMethod 2 sets productKeyMode to true, and any other value such
        // as 1 sets it to false.
        if (info.iActivationMethod
                == 2) {
            productKeyMode = true;
        } else {
            productKeyMode = false;
        }
        gcmRegistrationId = info.strGCMRegistrationId;
        LogHelper.log("PUSH NOTIFICATION", 1,
                "ActivationAsyncTask: GCM Id being sent:" + info.strGCMRegistrationId);
        // The Boolean returned by register becomes the result argument of onPostExecute.
        return LicenseManager.getInstance().register(info);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        LogHelper.log("ACTIVATION", 1,
                "ActivationAsyncTask : onPostExecute");

        if (result) {
            AntitheftUtil.logAtStatus();

            // The activated flag is set only for method-2 activations that already have an RDM
            // identifier.
            if (productKeyMode && (PushUtils.getRdmIdentifier() != null && result)) {
                PushUtils.setRdmActivated(true);
            }

            // When no identifier exists yet, the service is started instead, so the activated flag
            // above stays unset in that case.
            if (PushUtils.getRdmIdentifier() == null) {
                PushUtils.startRdmService();
            }

            // Records whether a GCM id accompanied this successful activation.
            if (gcmRegistrationId == null) {
                PushSettings.setWasGcmIdAvailableAtActivation(false);
            } else {
                PushSettings.setWasGcmIdAvailableAtActivation(true);
            }
        }
        /*
         * Show the not-activated notification again if the flag is still set.
         */
        if (StateUpdater.isFlagSet(128L)) {
            // This check runs whether or not registration succeeded.
            LicenseCardManager.displayNotification(
                    14002,
                    StringResources.app_name,
                    NotificationMessages.NOTIFICATION_NOT_ACTIVATED,
                    null, LicenseCardManager.getLaunchPendingIntent());
        }

        // Fetch the last error, if any
        RegistrationError error = LicenseManager.getInstance().getRegistrationError();
        // The build timestamp is turned into its decimal string form for the TaskResult.
        String timeString = String.valueOf(ApplicationManager.getInstance().getBuildTimestamp());

        LogHelper.log("ACTIVATION", 1,
                "ActivationAsyncTask : listenerNull : " + (listener == null));
        if (listener != null) {
            listener.onActionSelected(new TaskResult(result, timeString, error));
        }

        // Runs whatever the registration result was, and only while the build is premium or
        // trial-over and premium has not lapsed.
        if (ApplicationManager.getInstance().getBuildInfo().isPremiumOrTrialOver()
                &&
                !ApplicationManager.getInstance().getBuildInfo().hasPremiumLapsed()) {
            LicenseHelper.placeholderAction();
            LicenseHelper.startBackgroundThread();
        }
    }

}
