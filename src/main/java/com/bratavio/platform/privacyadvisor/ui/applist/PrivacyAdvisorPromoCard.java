/*
 * Dashboard promo card that offers to turn on the privacy advisor. Each resume checks whether the
 * feature is already enabled and shows either the enable prompt with its button, or an
 * informational result with the action hidden. The enable action and the config action both run
 * only after a license check passes. Enabling switches the feature on, updates the card at once
 * through showEnableResult, opens the summary and records an analytics event.
 */
package com.bratavio.platform.privacyadvisor.ui.applist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.cards.PromoCardFragment;
import com.bratavio.platform.privacyadvisor.AnalyticsRanges;
import com.bratavio.platform.privacyadvisor.core.PrivacyAdvisorController;
import com.bratavio.platform.privacyadvisor.ui.PaUiHelper;
import com.bratavio.platform.privacyadvisor.ui.activities.ScrPrivacyAdvisorSettings;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.CardAnimationView;

public class PrivacyAdvisorPromoCard extends PromoCardFragment {
    @Override
    public int getCardId() {
        return 56;
    }

    @Override
    public int getAnimationCategory() {
        return 6;
    }

    @Override
    public String getAnalyticsName() {
        // The analytics name is the fixed prefix followed by a localized resource string.
        return "Privacy Adviser" + ResourceUtils.getString(AnalyticsRanges.analytics_privacy_advisor_enable_card);
    }

    @Override
    public void shareCard() {
        LogHelper.log("PRIVACY ADVISOR", 3, "PAPromoCard: Enable PA from card");
        // If the license check fails nothing happens here, and the card stays as it is.
        if (PaUiHelper.checkLicense()) {
            // The feature is turned on before the card text changes and before the analytics event
            // is sent.
            PrivacyAdvisorController.setEnabled(true, 0);
            showEnableResult();
            LogHelper.log("PRIVACY ADVISOR", 3, "PAPromoCard:  Removing card as action performed");
            openSummary();
            AnalyticsTracker.getInstance().sendEvent("Privacy Adviser", "Setting Changed", ResourceUtils.getString(AnalyticsRanges.analytics_privacy_advisor_enabled) + ResourceUtils.getString(AnalyticsRanges.analytics_privacy_advisor_card), null);
        }
    }

    @Override
    public void openConfig() {
        LogHelper.log("PRIVACY ADVISOR", 3, "PAPromoCard:  Config clicked from Promo card");
        if (PaUiHelper.checkLicense()) {
            // Opens the privacy advisor settings screen from this card's context.
            Intent privacyconfig = new Intent(getContext(), ScrPrivacyAdvisorSettings.class);
            privacyconfig.addFlags(536870912);
            startActivity(privacyconfig);
        }
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cardAnimationView) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setStateLevel(3);
    }

    /**
     * Resets the title and action on each resume, so the card shows whether the feature was
     * enabled in the meantime.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on each resume, before either branch runs.
        setTitle(ResourceUtils.getString(AnalyticsRanges.lbl_privacy_advisor_heading));
        if (PrivacyAdvisorController.isEnabled()) {
            showEnableResult();
            return;
        }
        // Disabled branch: the prompt text, the enable button label and a visible action invite
        // the user to turn the feature on.
        setActionDesc(ResourceUtils.getString(AnalyticsRanges.msg_pa_privacy_adviser_disabled));
        setActionText(ResourceUtils.getString(AnalyticsRanges.btn_pa_card_feature_enable));
        setActionVisible(true);
    }

    /**
     * Also called from shareCard, so the card changes at once without waiting for a resume.
     */
    private void showEnableResult() {
        LogHelper.log("PRIVACY ADVISOR", 3, "PAPromoCard:  Show PA enable Result card");
        setActionDesc(ResourceUtils.getString(AnalyticsRanges.msg_pa_card_enable_info));
        setActionVisible(false);
    }
}
