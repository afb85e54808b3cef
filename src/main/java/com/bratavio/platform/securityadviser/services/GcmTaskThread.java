/*
 * Maps a GCM task's tag to a Security Adviser card: tag 601 adds the security-off card, 602 adds
 * the insecure-settings card, and any other number does nothing.
 */
package com.bratavio.platform.securityadviser.services;

import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.securityadviser.cards.SecurityCardManager;

class GcmTaskThread extends Thread {
    final SecurityAdviserGcmTaskService service;
    final TaskParams taskParams;

    GcmTaskThread(SecurityAdviserGcmTaskService gcmService, TaskParams gcmTaskParam)
    {
        service = gcmService;
        taskParams = gcmTaskParam;
    }

    @Override
    public void run()
    {


        // Null params do nothing. A null or non-numeric tag makes parseInt throw
        // NumberFormatException, which is caught and logged, as is any failure while adding a
        // card.
        if(taskParams!=null) {
            try {
                // the task tag carries the numeric task id
                int taskId = Integer.parseInt(taskParams.getTag());
                if (taskId == 601) {
                    SecurityCardManager
                            .addSecurityOffCard();
                } else if (taskId == 602) {
                    SecurityCardManager
                            .addInsecureSettingsCard();
                }


            }catch (Exception ex){
                LogHelper.log("SECURITY ADVISER",1,"SecurityAdviserGcmTaskService : onRunTask() ex "+ex);
            }


        }
    }
}
