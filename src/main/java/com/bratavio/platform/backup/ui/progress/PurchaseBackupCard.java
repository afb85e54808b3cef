/*
 * Builds a dashboard card that shows free server space and offers a purchase-backup action.
 * onCreateView inflates the layout and bindViews fills it once from BackupHelper's percent. From
 * that percent a state level is derived, and the level drives the page, the state label, the
 * animation and the button colour. onPause then switches the button and description text on a flag
 * that is shared by every instance. A button click checks connectivity and opens the purchase link
 * through BackupController.
 */
package com.bratavio.platform.backup.ui.progress;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.StorageCardHelper;
import com.bratavio.platform.backup.BackupController;
import com.bratavio.platform.backup.ui.BackupHelper;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.dashboard.cards.CardStateMapper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.views.CardAnimationView;

public class PurchaseBackupCard extends DashboardCard implements View.OnClickListener {
    /**
     * Static, so the flag is shared by every card instance and lasts for the process; the static
     * block starts it at false.
     */
    private static boolean purchaseBackupDone;
    private CardAnimationView animationView3;
    private TextView actionDescView;
    private Button actionButton;

    static {
        purchaseBackupDone = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View cardView = inflater.inflate(com.bratavio.platform.backup.LayoutRes.phone_manual_backup_card, container, false);
        bindViews(cardView);
        return cardView;
    }

    /**
     * Must run after inflation. It caches actionDescView, actionButton and animationView3, which
     * onPause and onClick later use.
     */
    private void bindViews(View cardView) {
        TextView heading = (TextView) cardView.findViewById(com.bratavio.platform.backup.BackupViewIds.tvTitle);
        TextView stateText = (TextView) cardView.findViewById(com.bratavio.platform.backup.BackupViewIds.tvState);
        TextView subText = (TextView) cardView.findViewById(com.bratavio.platform.backup.BackupViewIds.tvSubText);
        this.actionDescView = (TextView) cardView.findViewById(com.bratavio.platform.backup.BackupViewIds.tvActionDesc);
        this.actionButton = (Button) cardView.findViewById(com.bratavio.platform.backup.BackupViewIds.btnAction);
        this.animationView3 = (CardAnimationView) cardView.findViewById(com.bratavio.platform.backup.BackupViewIds.cvAnimation);
        this.actionButton.setOnClickListener(this);
        heading.setText(com.bratavio.platform.backup.BackupStrings.storage_restore_card_title);
        // Example: a percent of 40 is shown as the formatted free-space text. The level that
        // percentToLevel returns for it then selects the page, label, animation and colour, so all
        // four stay consistent.
        int serverFreeSpacePercent = BackupHelper.getServerSpacePercent();
        int stateLevel = BackupHelper.percentToLevel(serverFreeSpacePercent);
        subText.setText(ResourceUtils.getFormattedString(com.bratavio.platform.backup.BackupStrings.storage_result_free_space, new Object[]{Integer.valueOf(serverFreeSpacePercent)}));
        this.actionButton.setText(com.bratavio.platform.backup.BackupStrings.storage_bkup_card_purchase_backup_btn_text);
        setPage(stateLevel);
        this.actionDescView.setVisibility(View.VISIBLE);
        stateText.setText(StorageCardHelper.getStateLabelRes(stateLevel));
        // Category 3 here matches getAnimationCategory.
        this.animationView3.setAnimationCategory(3, stateLevel, false);
        setPage(stateLevel);
        this.actionButton.setTextColor(ResourceUtils.getColor(CardStateMapper.mapToState(stateLevel)));
    }

    @Override
    public void onPause() {
        super.onPause();
        LogHelper.log("BACKUP", 1, "CardPurchaseBackup : isPurchaseBackupDone :" + getPurchaseBackupDone());
        // Done path: hide the button, show the success text, call notifyCardOpened and return
        // early so the prompt text below is not set.
        if (getPurchaseBackupDone()) {
            this.actionButton.setVisibility(View.GONE);
            // actionDescView is nulled in onDestroyView, so this guard covers a pause after the
            // view is gone; actionButton has no such guard.
            if (this.actionDescView != null) {
                this.actionDescView.setText(com.bratavio.platform.backup.BackupStrings.storage_purchase_backup_success_text);
            }
            notifyCardOpened();
            return;
        }
        this.actionButton.setVisibility(View.VISIBLE);
        if (this.actionDescView != null) {
            this.actionDescView.setText(com.bratavio.platform.backup.BackupStrings.storage_bkup_purchase_backup_text);
        }
    }

    /**
     * The purchase link is opened only when checkNetworkAndWarn returns false.
     */
    public void startPurchase() {
        if (!UiUtils.checkNetworkAndWarn()) {
            BackupController.purchaseBackupLink(getHostActivity());
        }
    }

    @Override
    public void onConfigClicked() {
        // Opens BaseActionBarActivity, which gets the fragment to show by class name in the
        // EXTRA_FRAGMENT_NAME extra.
        Intent intent = new Intent(getHostContext(), BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", BackupStorageFragment.class.getName());
        getHostActivity().startActivity(intent);
    }

    @Override
    public int getCardId() {
        // Fixed id 68 for this card.
        return 68;
    }

    @Override
    public int getAnimationCategory() {
        return 3;
    }

    @Override
    public String getAnalyticsName() {
        return "Backup : " + getStringResource(com.bratavio.platform.backup.BackupStrings.phone_ga_purchase_backup_card);
    }

    @Override
    public void onAnimationCompleted(CardAnimationView animationView) {
    }

    public boolean getPurchaseBackupDone() {
        return purchaseBackupDone;
    }

    @Override
    public void onClick(View view) {
        // Only the action button triggers work, and it needs ensureInternetAvailable to return
        // true before startPurchase runs its own network check.
        if (view.getId() == com.bratavio.platform.backup.BackupViewIds.btnAction) {
            if (BackupHelper.ensureInternetAvailable(this)) {
                startPurchase();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.actionDescView = null;
    }
}
