package com.bratavio.platform.settings.ui.contactus;

import android.os.Bundle;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dashboard.components.cards.PromoCardFragment;
import com.bratavio.platform.settings.StringIds;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.settings.backend.SettingsUtils;
import com.bratavio.platform.settings.ui.SettingsHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.CardAnimationView;

/**
 * Dashboard promo card asking the user to configure a PIN. It switches to its summary once a valid
 * PIN exists.
 */
public class ConfigurePinPromoCard extends PromoCardFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDismissable(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(StringIds.lbl_configure_pin_heading);
        setActionDesc(StringIds.lbl_configure_pin_promo_card_subtext);
        setStateLevel(3);
        setActionVisible(true);
        setSummaryVisible(false);
        setActionText(StringIds.btn_title_configure_pin_promo_card_action);
    }

    @Override
    public int getCardId() {
        return 83;
    }

    @Override
    public int getAnimationCategory() {
        return 6;
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePromoState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Re-checked on every resume and pause, so a PIN set elsewhere is reflected on return.
        updatePromoState();
    }

    // Once a PIN is set and intact, the card shows the updated text and a summary
    private void updatePromoState() {
        // A corrupted PIN counts as not configured, so the card keeps offering the action.
        if (GeneralSettings.hasPassword() && !SettingsUtils.checkPinCorrupted(false)) {
            setActionDesc(StringIds.lbl_configure_pin_promo_card_updated_subtext);
            setActionVisible(false);
            notifyDashboardClosed();
            openSummary();
        }
    }

    @Override
    public void shareCard() {
        // Needs the fragment to be attached; getActivity() is null otherwise.
        getActivity().startActivity(SettingsHelper.createSettingsFragmentIntent(getActivity()));
    }

    @Override
    public void openConfig() {
        LogHelper.log("SETTINGS", 3, "Config clicked from Configure PIN Promotional card.");
        startActivity(SettingsHelper.createGlobalSettingsIntent());
    }

    @Override
    public String getAnalyticsName() {
        // No separator is added between the prefix and the resource string, so any spacing must
        // come from the string itself.
        return "General Settings" + ResourceUtils.getString(StringIds.analytics_gs_card_configure_pin);
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cardAnimationView) {
    }
}
