/*
 * Dashboard promo card that invites the user to start using the vault. Its action and config taps
 * both call startVaultActivity. When a launch intent is available, that method starts the password
 * screen with request code 0, and onActivityResult opens vault setup on RESULT_OK; otherwise vault
 * setup opens at once. The other overrides supply the card's analytics name, texts, id and
 * animation category.
 */
package com.bratavio.platform.vault.ui.intruder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.dashboard.components.cards.PromoCardFragment;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.platform.vault.VaultStrings;
import com.bratavio.platform.vault.ui.VaultUiHelper;

public class PromotionalCardFragment extends PromoCardFragment {
    @Override
    public String getAnalyticsName() {
        final StringBuilder value = new StringBuilder();
        value.append("Vault");
        // The name is "Vault" joined directly to the localized promo card title.
        value.append(getString(VaultStrings.vault_promotional_card));
        return value.toString();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(VaultStrings.lbl_vault_heading));
        setSubText(getString(VaultStrings.lbl_vault_promotional_card_subtext));
        setStateLevel(3);
        // The action button is made visible here with the start-now label.
        setActionVisible(true);
        setActionText(getString(VaultStrings.lbl_vault_start_now));
    }

    @Override
    public void shareCard() {
        LogHelper.log("VAULT", 3, "performAction Vault Promotional card");
        startVaultActivity();
    }

    @Override
    public void openConfig() {
        LogHelper.log("VAULT", 3, "Config clicked from Vault Promotional card");
        startVaultActivity();
    }

    @Override
    public int getCardId() {
        return 52;
    }

    @Override
    public int getAnimationCategory() {
        return 5;
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cardAnimationView) {

    }

    /*
     * This method will check for the vault password
     * if it is not set then it will show Vault password fragment
     * and after password is set it will show vault screen
     * else it will show the vault screen
     * */
    private void startVaultActivity() {
        final Intent intent = SettingsFacade.createLaunchIntent(getActivity());
        if (intent != null) {
            final Bundle intruderBundle2 = VaultCardHelper.getIntruderBundle2();
            if (null != intruderBundle2) {
                intent.putExtras(intruderBundle2);
            }
            // Request code 0 is the one onActivityResult checks, so any result code other than
            // RESULT_OK leaves the card unchanged.
            startActivityForResult(intent, 0);
        } else {
            openVaultSetup();
        }
    }

    /*
     * Opens the vault screen and updates the dashboard card.
     */
    private void openVaultSetup() {
        // After the vault screen is started, the dashboard is told the card closed and then the
        // summary opens, in that order.
        VaultUiHelper.openVaultSettingsForResult(getActivity());
        notifyDashboardClosed();
        openSummary();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0 with RESULT_OK goes on to vault setup; a cancellation gets nothing beyond
        // the superclass handling.
        if (requestCode == 0) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    openVaultSetup();
                    break;

                default:
                    break;
            }
        }
    }
}
