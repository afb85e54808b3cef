/*
 * Runnable started by RegistrationGcmService for each GCM task; at background priority it parses
 * the task tag as an integer and passes it to LicenseCardManager.handleJobAction.
 */
package com.bratavio.platform.license.services;

import com.google.android.gms.gcm.TaskParams;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;

class GcmRegisterTask  implements Runnable{
     final   RegistrationGcmService service;
    final TaskParams taskParams;

     GcmRegisterTask(final  RegistrationGcmService gcm, final TaskParams taskParams) {
        this.service = gcm;
        this.taskParams = taskParams;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(10);
        // The tag must be a decimal integer string, or parseInt throws NumberFormatException on
        // this thread.
        LicenseCardManager.handleJobAction(Integer.parseInt(this.taskParams.getTag()));
    }
}
