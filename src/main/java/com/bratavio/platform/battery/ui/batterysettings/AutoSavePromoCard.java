/*
 * Battery promo card that offers to turn on automatic power saving and shows the current battery
 * description as its subtext. When its view is made it registers with the ApplicationManager
 * notifier under 28 and id 99, then fills the title and summary, and onDestroyView removes that
 * same registration. On each resume it picks one of two action texts, depending on whether auto
 * power saving is already on. shareCard turns auto saving on, sends an analytics event and
 * switches the card to the result message. Events with id 99 are passed to AutoSaveRefreshTask on
 * the UI thread, which recomputes and shows the summary.
 */
package com.bratavio.platform.battery.ui.batterysettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.battery.BatteryStrings;
import com.bratavio.platform.battery.alert.BatteryAlertSettings;
import com.bratavio.platform.battery.ui.BatteryUIHelper;
import com.bratavio.platform.dashboard.components.cards.PromoCardFragment;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.CardAnimationView;

public class AutoSavePromoCard extends PromoCardFragment implements Handler2 {

    /**
     * Cached battery description, written by updateSummary and read by showSummary; the two must
     * run in that order for the subtext to be current.
     */
    private String summaryText = "";


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes this card with id 99, the only id that handle reacts to. Registered with each
        // new view, as onDestroyView removes it.
        ApplicationManager.getInstance().addNotifier(28, this, 99);
        setTitle(getString(BatteryStrings.battery_lbl_title_line_1));
        setStateLevel(3);
        updateSummary();
        showSummary();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Decided again on every resume: with auto saving on, the card shows the threshold result
        // and hides the action; otherwise it shows the promo description and button text.
        if (BatteryAlertSettings.isAutoPowerSavingEnabled()) {
            refreshPromoMessage();
        } else {
            setActionDesc(getString(BatteryStrings.msg_battery_auto_card_action_text));
            setActionText(getString(BatteryStrings.btn_battery_promo_card_action));
        }
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cardAnimationView) {

    }
    @Override
    public int getCardId() {
        return 38;
    }

    @Override
    public int getAnimationCategory() {
        return 2;
    }

    @Override
    public String getAnalyticsName() {
        return "Battery" + ResourceUtils.getString(BatteryStrings.analytics_battery_auto_saving_card);
    }

    @Override
    public void shareCard() {
        BatteryAlertSettings.setAutoPowerSavingEnabled(true);

        // The label is the auto-enabled analytics string followed directly by the card string,
        // with no separator.
        String activated_act_label = ResourceUtils.getString(BatteryStrings.analytics_battery_auto_enabled) + ResourceUtils.getString(BatteryStrings.analytics_battery_card);
        GoogleAnalyticsTracker.getInstance().sendEvent("Battery", "Setting Changed",
                activated_act_label, null);
        // Switches the card to the result message and hides the action button right after
        // enabling, without waiting for the next resume.
        refreshPromoMessage();
        openSummary();
    }

    @Override
    public void openConfig() {
        Intent settingsIntent = new Intent(getActivity(), BaseActionBarActivity.class);
        settingsIntent.putExtra("EXTRA_FRAGMENT_NAME", BatterySettingsFragment.class.getName());
        getActivity().startActivity(settingsIntent);
    }

    private void refreshPromoMessage() {
        int curr_perc = BatteryAlertSettings.getAutoSavingPerc();
        // The percentage gets a percent sign before formatting, so a stored 20 is passed as "20%".
        setActionDesc(getFormattedString(BatteryStrings.msg_battery_promo_card_action_result_conditional, curr_perc + "%"));
        setActionVisible(false);
    }

    @Override
    public int handle(int id, Object obj) {
        switch (id) {
            case 99:
                LogHelper.log("BATTERY", 3, "FrgAutoSavePromoCard: eventNotify(): Battery time changed event received");
                // Posted through runOnUiThread so the subtext is changed on the UI thread,
                // whichever thread delivers the event.
                this.getActivity().runOnUiThread(new AutoSaveRefreshTask(this));
                break;
        }
        // Returns 2 for every id, including ids it ignores.
        return 2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same 28, this and 99 as the registration in onViewCreated.
        ApplicationManager.getInstance().removeNotifier(28, this, 99);
    }

    /**
     * Package-private so AutoSaveRefreshTask can call it; reads the level and charging flag
     * through the current activity.
     */
    final void updateSummary() {
        summaryText = BatteryUIHelper.getBatteryDescription(DeviceInfo.getBatteryLevel(getActivity()), DeviceInfo.isCharging(getActivity()));
    }

    final void showSummary() {
        this.setSubText(this.summaryText);
    }
}
