/*
 * On Marshmallow or later devices, runs two pending call-blocker jobs in order: first the
 * block-number schedule, then removal of a pending spam card.
 */
package com.bratavio.platform.services;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.callblockui.ui.CallBlockManager;

/**
 * Runs the pending call blocker tasks on Marshmallow and later.
 *
 */
class CallBlockGcmTaskRunnable implements Runnable {
    final SpamSmsGcmTaskService service;

    CallBlockGcmTaskRunnable(SpamSmsGcmTaskService spamSmsSmsReceiverGcmTaskService) {
        service = spamSmsSmsReceiverGcmTaskService;
    }

    @Override
    public void run() {
        // On earlier versions run does nothing, so neither job is processed there.
        if(DeviceInfo.isMarshmallowOrLater()) {
            LogHelper.log("CALL_BLOCKER", 1, "Processing CallBlock GCM onInitializeTasks()");
            CallBlockManager.processBlockNumberSchedule();
            CallBlockManager.processDeleteSpamCardIfPending();
        }
    }
}
