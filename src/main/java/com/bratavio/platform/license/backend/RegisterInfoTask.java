/*
 * Runs LicenseManager registration on a background thread for the first RegisterInfo passed to
 * execute. Before the run it cancels notifications chosen by StateUpdater flags 128 and 4.
 * Afterwards it posts the matching notification again for whichever flag is then set, and passes
 * the result to the listener. Flag 128 is checked first, so it takes priority over flag 4 in both
 * steps.
 */
package com.bratavio.platform.license.backend;

import android.os.AsyncTask;

import com.bratavio.java.StateUpdater;
import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.AntitheftUtil;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.settings2.NotificationMessages;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.registerapi.RegisterInfo;

/**
 * An asynchronous task to perform registration.<br>
 * Use the {@link android.os.AsyncTask#execute(Object[])
 * AsyncTask.execute(RegisterInfo...)} method to run registration with the
 * passed RegisterInfo object in a background thread.
 */
public class RegisterInfoTask extends AsyncTask<RegisterInfo, Void, Boolean> {

    /**
     * Holds the last RegisterInfo handed to runRegistration.
     */
    RegisterInfo registerInfo;

    @Override
    protected Boolean doInBackground(RegisterInfo... params) {
        return runRegistration(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }

    private ResultListener listener;

    /**
     * Instantiate RegisterInfoTask with a listener to be notified when task
     * completes.<br>
     * Pass null as listener to avoid notification
     *
     * @param listener ResultListener to send updates back
     */
    public RegisterInfoTask(ResultListener listener) {
        this.listener = listener;
    }

    public void detach() {
        this.listener = null;
    }

    @Override
    protected void onPreExecute() {
        // Notification ids 14002, 14004 and 14005 match the ones notifyResult may post again after
        // registration. 14004 is only cancelled here.
        if (StateUpdater.isFlagSet(128L)) {
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14002);
        } else if (StateUpdater.isFlagSet(4L)) {
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14005);
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14004);
        }
    }

    /**
     * At least one argument is required, because params[0] is read unconditionally; extra
     * arguments are ignored.
     */
    protected Boolean runRegistration(RegisterInfo... params) {
        registerInfo = params[0];
        return LicenseManager.getInstance().register(registerInfo);
    }

    protected void notifyResult(Boolean result) {
        // Flags are read again here, after registration, so the notification shown reflects the
        // state that registration left.
        if (StateUpdater.isFlagSet(128L)) {
            LicenseCardManager.displayNotification(14002,
                    StringResources.app_name, NotificationMessages.NOTIFICATION_NOT_ACTIVATED, null, LicenseCardManager.getLaunchPendingIntent());
        } else if (StateUpdater.isFlagSet(4L)) {
            LicenseCardManager.displayNotification(14005,
                    StringResources.app_name, NotificationMessages.NOTIFICATION_EXPIRED, null, LicenseCardManager.getLaunchPendingIntent());
        }

        // The antitheft status is logged only on successful registration.
        if(result)
            AntitheftUtil.logAtStatus();

        RegistrationError errorTypeForCard = LicenseManager.getInstance().getRegistrationError();
        String buildTimeStamp = String.valueOf(ApplicationManager.getInstance().getBuildTimestamp());
        if (listener != null) {
            // The listener receives the result, the build timestamp as a string and
            // LicenseManager's current registration error. A detached listener skips only this
            // step; the notifications above are still posted.
            listener.onActionSelected(new TaskResult(result.booleanValue(), buildTimeStamp, errorTypeForCard));
        }
    }
}
