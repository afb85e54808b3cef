/*
 * Shows a dashboard promo card that follows the security off-card flag read from
 * SecurityCardManager. updateButtonState reads the flag when the view is created and again on
 * every resume. shareCard asks for the opposite value, refreshes the card and reports the new
 * value to analytics. When the flag is set, the card hides its action, opens the summary and
 * notifies the dashboard; otherwise it shows the action button text. openConfig starts the
 * ScrSecurityAdviser activity from the host context.
 */
package com.bratavio.platform.securityadviser.ui.cards;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.cards.PromoCardFragment;
import com.bratavio.platform.securityadviser.SecurityAdviserStrings;
import com.bratavio.platform.securityadviser.cards.SecurityCardManager;
import com.bratavio.platform.securityadviser.ui.activities.ScrSecurityAdviser;
import com.bratavio.platform.views.CardAnimationView;

public class AdviserOffCard extends PromoCardFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogHelper.log("SECURITY ADVISER", 3, "SecurityAdvisorCardCreating");
        setTitle(SecurityAdviserStrings.card_title_sa);
        updateButtonState();
        setStateLevel(3);
    }

    @Override
    public void onAnimationCompleted(CardAnimationView view) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the flag on each resume so a change made while paused is shown; while the flag
        // stays set, openSummary and notifyDashboardClosed run again on every resume.
        updateButtonState();
    }

    @Override
    public void onCardClosed() {

    }

    @Override
    public void openConfig() {
        Intent summaryActivity = new Intent(getHostContext(), ScrSecurityAdviser.class);
        getHostContext().startActivity(summaryActivity);
    }

    @Override
    public int getCardId() {
        return 9;
    }

    @Override
    public int getAnimationCategory() {
        return 0;
    }

    @Override
    public String getAnalyticsName() {
        return "Security Adviser:" + getString(SecurityAdviserStrings.ga_sa_off_card);
    }

    @Override
    public void shareCard() {
        // Requests the negation of the flag as read just now; the second argument is passed as 0.
        SecurityCardManager.handleSecurityOffCardEvent(!SecurityCardManager.isSecurityOffCardVisible(),
                0);
        updateButtonState();
        // The flag is read again after the change, so the label ends with the value now reported,
        // e.g. the two strings joined by " : " and then " true".
        AnalyticsTracker
                .getInstance()
                .sendEvent(
                        "Security Adviser",
                        "Setting Changed",
                        getString(SecurityAdviserStrings.ga_sa_off_card)
                                + " : "
                                + getString(SecurityAdviserStrings.ga_subtitle_sa_setting)
                                + ' ' + SecurityCardManager.isSecurityOffCardVisible(), null);
        if(SecurityCardManager.isSecurityOffCardVisible()){
            LogHelper.log("SECURITY ADVISER", 3, "Action completed on card");
        }
    }

    private void updateButtonState() {
        // The set branch hides the action instead of setting button text, so the button text is
        // only set while the flag is clear.
        if(Boolean.valueOf(SecurityCardManager.isSecurityOffCardVisible())){
            setActionDesc(SecurityAdviserStrings.sa_action_text_on);
            setActionVisible(false);
            openSummary();
            notifyDashboardClosed();
        }else{
            setActionDesc(SecurityAdviserStrings.sa_action_text_off);
            setActionText(SecurityAdviserStrings.sa_button);
        }
    }
}
