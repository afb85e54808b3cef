/*
 * Dashboard card that shows whether anti-theft is on, with its state text and action refreshed in
 * onViewCreated and again in every onResume. While the service is on, the action is hidden, the
 * summary is opened and the dashboard is notified as closed. Opening or sharing the card goes
 * through a password-protected summary launch. A RESULT_OK under request code 100 then starts
 * ScrAntitheftUiActivity flagged as password-protected.
 */
package com.bratavio.platform.antitheft.ui.antitheftsettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.AntitheftHelper;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.ui.activities.ScrAntitheftUiActivity;
import com.bratavio.platform.dashboard.components.cards.PromoCardFragment;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.CardAnimationView;

/** Dashboard card for the anti-theft feature. */
public class AntitheftCardFragment extends PromoCardFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(AntiTheftStrings.at_title);
        updateAntitheftState();
        setStateLevel(3);
    }

    /**
     * this function is overridden to add password protection to the card.
     */
    @Override
    public void openConfig() {
        // The analytics event is sent after the launch call and carries the card title in its
        // formatted label.
        AntitheftHelper.launchSummaryScreenWithPassword(getActivity());

        //noinspection ConstantConditions
        String sGAName = ResourceUtils.getString(AntiTheftStrings.at_title);
        GoogleAnalyticsTracker.getInstance().sendEvent("Anti-theft",
                "Card Operations", getFormattedString(AntiTheftStrings.ga_at_event_click_on_card_summary, sGAName), null);
    }

    @Override
    public int getCardId() {
        return 8;
    }

    @Override
    public int getAnimationCategory() {
        return 0;
    }

    @Override
    public String getAnalyticsName() {
        return "Anti-theft:" + ResourceUtils.getString(AntiTheftStrings.ga_at_antitheft_off_card);
    }

    /**
     * @see PromoCardFragment#shareCard()
     */
    @Override
    public void shareCard() {
        // Sharing the card opens the same password-protected summary as openConfig but sends no
        // analytics event.
        AntitheftHelper.launchSummaryScreenWithPassword(getActivity());
    }

    /**
     * This method is used to update the state and description of the antitheft card
     */
    private void updateAntitheftState() {
        // Reads the service state each time, so returning to the card through onResume reflects
        // changes made elsewhere.
        boolean isAntitheftOn = isAntitheftOn();
        if (isAntitheftOn) {
            setStateText(AntiTheftStrings.antitheft_state_on);
            setActionDesc(AntiTheftStrings.antitheft_action_text_on);
            setActionVisible(false);

            // When anti-theft is already on, the card opens the summary right away and reports the
            // dashboard closed, rather than offering the action button.
            openSummary();
            notifyDashboardClosed();
        } else {
            setStateText(AntiTheftStrings.antitheft_state_off);
            setActionDesc(AntiTheftStrings.antitheft_action_text_off);
            setActionText(AntiTheftStrings.antitheft_button);
        }
    }

    /**
     * This method is to get the status of antitheft
     *  @return true if antitheft us on else false
     */
    boolean isAntitheftOn() {
        // A new AntitheftController is created on each call, and the result comes from its
        // isServiceEnabled.
        AntitheftController antitheftController = new AntitheftController();
        return antitheftController.isServiceEnabled();
    }

    @Override
    public void onAnimationCompleted(CardAnimationView animView) {
    }

    @Override
    public void onCardClosed() {}

    @Override
    public void onResume() {
        super.onResume();
        updateAntitheftState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();

        // Only RESULT_OK is handled: request code 100 starts the anti-theft screen with the
        // password-protected flag under request code 1, and any other code, including 1, is
        // ignored.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 100:
                    LogHelper.log("AT", 1, "FrgAntitheftCard : password correct");
                    Intent launchIntent = new Intent();
                    launchIntent.setClass(getActivity(), ScrAntitheftUiActivity.class);
                    launchIntent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
                    startActivityForResult(launchIntent, 1);
                    break;
                default:
                    break;
            }
        }
    }

}
