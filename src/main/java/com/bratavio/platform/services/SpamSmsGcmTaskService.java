/*
 * Runs scheduled call-block work under the GCM network manager, keyed by the task tag read as a
 * number. Tag 678 adds the block-number dashboard card when feature 5 is not supported and records
 * that in secure prefs. Any other tag runs the spam SMS deletion schedule. When tasks need
 * re-registering, onInitializeTasks hands that to a CallBlockGcmTaskRunnable on its own thread.
 */
package com.bratavio.platform.services;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.callblockui.ui.cards.BlockNumberCardFragment;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;

public class SpamSmsGcmTaskService extends GcmTaskService {

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
        // A separate thread keeps onInitializeTasks from blocking while the runnable re-registers
        // tasks.
        Thread t = new Thread(new CallBlockGcmTaskRunnable(this));
        t.start();
    }

    @Override
    public int onRunTask(TaskParams taskParams) {
        int id = 0;
        String temp = taskParams.getTag();
        // A tag that is not a number, or a null tag, throws NumberFormatException and leaves id at
        // 0, so it falls through to the spam deletion branch.
        try {
            id = Integer.parseInt(temp);
        } catch (NumberFormatException e) {
            LogHelper.log("CALL_BLOCKER", 1, "Call Block GCM id null");
        }

        if (id == 678) {
            LogHelper.log("CALL_BLOCKER", 1, "Call block dashboard card started on its time.");
            boolean isPremiumUser = ApplicationManager.getInstance().isFeatureSupported(5);
            if (!isPremiumUser) {
                DashboardCardManager.getInstance().addCard(BlockNumberCardFragment.class, 87);
                SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", "PREF_BN_CARD_ADDED", true);
            }
        } else {
            LogHelper.log("CALL_BLOCKER", 1, "Delete spam sms onrun task : ");
            CallBlockManager.onJobStarted();
            CallBlockManager.processDeleteSpamSchedule();
        }

        // 0 equals GcmNetworkManager.RESULT_SUCCESS, so every run is reported as successful and
        // none is rescheduled.
        return 0;
    }

}
