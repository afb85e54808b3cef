/*
 * Decides whether the dashboard shows the move-photos card by removing or adding card 26, based on
 * storage state and the share of space that photos use. It does nothing when policy 12 is not
 * enabled.
 */
package com.bratavio.platform.backup;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.StorageCardHelper;
import com.bratavio.platform.backup.ui.BackupHelper;
import com.bratavio.platform.backup.ui.progress.CardMovePhotoFragment;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;

final class MovePhotoRunnable implements Runnable {
    @Override
    public void run() {
        if(!ApplicationManager.getInstance().getPolicyHandler().isEnabled(12)) {
            LogHelper.log("BACKUP", 1, "Move Photo : Service is not accessible");
            return;
        }

        int status = StorageCardHelper.getStorageState(StorageCardHelper.getStoragePercent());
        int sizeInPercent = BackupHelper.getPhotoSpacePercent();
        LogHelper.log("BACKUP", 1, "Move photo : status : " + status + " : sizeInPercent : " + sizeInPercent);

        // Example: at 40 percent the card is added only when status is 0, at 0 percent it is
        // always removed, and at 50 percent or more it is always added.
        if(sizeInPercent < 50 && (0 != status || sizeInPercent < 1)) {
            DashboardCardManager.getInstance().removeCard(26);
            return;
        }

        BackupController.getInstance().clearLastRecord(3);
        DashboardCardManager.getInstance().addCard(CardMovePhotoFragment.class, 26);
        LogHelper.log("BACKUP", 1, "Added move photos to cloud card  ");
    }
}
