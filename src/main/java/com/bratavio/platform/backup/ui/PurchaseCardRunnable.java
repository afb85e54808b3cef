/*
 * Decides whether to show or remove the purchase backup space dashboard card, based on the server
 * space percentage. Three SecurePrefs flags record which thresholds (1, 15 and 25 percent) have
 * already produced a card, so each threshold adds the card only once until the percentage exceeds
 * 25 and the flags are cleared.
 */
package com.bratavio.platform.backup.ui;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.backup.ui.progress.PurchaseBackupCard;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;

final class PurchaseCardRunnable implements Runnable
{

    /**
     * Card id 68 is the same id that run removes when the percentage exceeds 25.
     */
    private void addPurchaseCard()
    {
        DashboardCardManager.getInstance().addCard(PurchaseBackupCard.class, 68);
    }

    @Override
    public void run()
    {
        LogHelper.log("BACKUP", 1, "Backup Helper : Adding purchase backup space card");

        // When policy 12 is not enabled, nothing is added, removed or recorded.
        if (!ApplicationManager.getInstance().getPolicyHandler().isEnabled(12))
        {
            LogHelper.log("BACKUP", 1, "Backup Helper : App not accessible");
            return;
        }

        int totalPercent = BackupHelper.getServerSpacePercent();
        LogHelper.log("BACKUP", 1, "Backup Helper : Cloud percent :" + totalPercent);
        if (totalPercent <= 1
                && !SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "KEY_PURCHASE_BACKUP_FULL", false))
        {
            addPurchaseCard();
            SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "KEY_PURCHASE_BACKUP_FULL", true);
            LogHelper.log("BACKUP", 1, "Backup Helper : Purchase backup card added for full server");
        }
        else if (totalPercent <= 15
                && !SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "KEY_PURCHASE_BACKUP_15", false))
        {
            // The chain tests thresholds in ascending order and falls through when a flag is set.
            // At 10 percent with the 15 flag already set, the 25 branch adds the card if its own
            // flag is clear.
            addPurchaseCard();
            SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "KEY_PURCHASE_BACKUP_15", true);
            LogHelper.log("BACKUP", 1, "Backup Helper : Purchase backup card added for 15% server");
        }
        else if (totalPercent <= 25
                && !SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "KEY_PURCHASE_BACKUP_25", false))
        {
            addPurchaseCard();
            SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "KEY_PURCHASE_BACKUP_25", true);
            LogHelper.log("BACKUP", 1, "Backup Helper : Purchase backup card added for 25% server");
        }
        else if (totalPercent > 25)
        {
            // Remove from SecurePrefs.
            LogHelper.log("BACKUP", 1, "Backup Helper : Purchase backup card removed");
            // Clearing all three flags resets the thresholds, so later drops in the percentage can
            // add the card again.
            DashboardCardManager.getInstance().removeCard(68);
            SecurePrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "KEY_PURCHASE_BACKUP_FULL");
            SecurePrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "KEY_PURCHASE_BACKUP_15");
            SecurePrefs.remove(ApplicationManager.getAppContext(), "Mobsec", "KEY_PURCHASE_BACKUP_25");
        }
    }

}
