/*
 * Informational battery card showing a status title and description derived from the battery level
 * and charging state, plus a tip and a card state chosen by level bucket. A tip is loaded once in
 * onCreate. Each onResume resets lastStatus, runs showUnderstandWhyDialog to compute the status
 * text and apply the state, then runs shareTip to write that text to the card. Each new view
 * registers with the notifier under 28 and id 99, and events with id 99 are handed to
 * PowerStatusRunner on the UI thread. The card also builds the app-invite data.
 */
package com.bratavio.platform.battery.ui.batterysettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.java.bus.Handler2;
import com.bratavio.java.event.EventSource;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.battery.BatteryStrings;
import com.bratavio.platform.battery.alert.BatteryAlertSettings;
import com.bratavio.platform.battery.tipdb.BatteryTip;
import com.bratavio.platform.battery.tipdb.BatteryTipsDbController;
import com.bratavio.platform.battery.ui.BatteryUIHelper;
import com.bratavio.platform.dashboard.components.cards.InformationalCard;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.appinvite.AppInviteInfo;

import java.util.HashMap;

public class StatusCard extends InformationalCard implements Handler2 {

    private String statusDescription;
    private String statusTitle;
    private String tipDescription;
    private String tipTitle;
    /**
     * Bucket last applied while discharging, or -1 to force the next discharging reading to apply
     * its state; set to -1 in onCreate, in onResume and on every charging reading.
     */
    private int lastStatus;

    /**
     * Text fields start as empty strings rather than null.
     */
    public StatusCard() {
        this.statusTitle = "";
        this.statusDescription = "";
        this.tipTitle = "";
        this.tipDescription = "";
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        BatteryTip tip = BatteryTipsDbController.getNextTip();

        // With no tip from the tip database, the temperature tip strings are used instead.
        if (tip != null) {
            tipTitle = tip.getTipTitle();
            tipDescription = tip.getTipDescription();
        } else {
            tipTitle = getString(BatteryStrings.msg_battery_tip_temperature_title);
            tipDescription = getString(BatteryStrings.msg_battery_tip_temperature_desc);
        }

        lastStatus = -1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered with each new view, as onDestroyView removes it.
        ApplicationManager.getInstance().addNotifier(28, this, 99);

        setTitle(ResourceUtils.getString(BatteryStrings.battery_lbl_title_line_1));
        setTipVisible(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared so the card state and tip visibility are applied again on every resume, even
        // when the bucket has not changed.
        lastStatus = -1;

        // Errors are logged and swallowed so they don't stop onResume; if showUnderstandWhyDialog
        // throws, shareTip is skipped.
        try {
            showUnderstandWhyDialog();
            shareTip();
        } catch (Exception e) {
            LogHelper.log("BATTERY", 5, "FrgStatusCard: onResume(): Exception: " + e);
        }
    }

    @Override
    public void onConfigClicked() {
        Intent settingsIntent = new Intent(getActivity(), BaseActionBarActivity.class);
        settingsIntent.putExtra("EXTRA_FRAGMENT_NAME", BatterySettingsFragment.class.getName());
        getActivity().startActivity(settingsIntent);
    }

    @Override
    public String getDialogTitle() {
        // Returns the tip's description, not its title.
        return tipDescription;
    }

    @Override
    public int getCardId() {
        return 42;
    }

    @Override
    public int getAnimationCategory() {
        return 2;
    }

    @Override
    public String getAnalyticsName() {
        return "Battery" + ResourceUtils.getString(BatteryStrings.analytics_battery_status_card);
    }

    @Override
    public int handle(int id, Object obj) {
        switch (id) {
            case 99:
                LogHelper.log("BATTERY", 3, "FrgStatusCard: event received for battery time chng, upating UI with new values");
                this.getActivity().runOnUiThread(new PowerStatusRunner(this));
                break;
        }
        // Returns 2 for every id, whether handled or not.
        return 2;
    }

    @Override
    protected AppInviteInfo getInviteTarget() {
        AppInviteInfo inviteTarget = new AppInviteInfo();
        inviteTarget.title = getString(BatteryStrings.lbl_invite_title);
        inviteTarget.message = getString(BatteryStrings.lbl_invite_message);
        inviteTarget.actionButtonText = getString(BatteryStrings.btn_invite_action);
        // The battery deep link, built like the optimization one: base link plus the battery path.
        inviteTarget.deepLink = ResourceUtils.getString(BatteryStrings.base_deep_link) + ResourceUtils.getString(BatteryStrings.battery_deeplink);
        inviteTarget.imageUri = getString(BatteryStrings.uri_invite_img);
        inviteTarget.schema = getString(BatteryStrings.app_invite_scheme);
        inviteTarget.host = getString(BatteryStrings.app_invite_host);
        inviteTarget.gaTrackingId = GoogleAnalyticsTracker.getInstance().getTrackingId();

        HashMap<String, String> referrerMap = new HashMap<String, String>();
        // The referrer map stays empty unless build info exists and is active.
        EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
        if (buildInfo != null && buildInfo.isActive()) {
            referrerMap.put("sn", buildInfo.getProductKey());
            referrerMap.put("spk", buildInfo.getMasterKey());
        }

        inviteTarget.referrerMap = referrerMap;
        return inviteTarget;
    }

    final void showUnderstandWhyDialog() {
        boolean charging = DeviceInfo.isCharging(getActivity());
        int level = DeviceInfo.getBatteryLevel(getActivity());

        // Title and description are refreshed on every call, even when the bucket is unchanged, so
        // shareTip always gets current text.
        statusTitle = getString(BatteryUIHelper.getBatteryStatusRes(level, charging));
        statusDescription = BatteryUIHelper.getBatteryDescription(level, charging);

        int bucket = BatteryUIHelper.getBatteryLevelBucket(level);

        if (!charging) {
            // Example: while discharging with lastStatus 2, another bucket-2 reading skips this
            // block; when the bucket changes, state and tip are applied once and lastStatus
            // records the new bucket.
            if (lastStatus != bucket) {
                LogHelper.log("BATTERY", 1, "FrgStatusCard: status change so setting new state: " + bucket);

                setCardState(bucket);
                lastStatus = bucket;

                // Bucket 1 marks power saving active and bucket 2 marks auto saving running; both
                // show the tip title with the share and understand-why buttons. Any other bucket
                // shows the low tip and hides both buttons.
                switch (bucket) {
                    case 1:
                        BatteryAlertSettings.setPowerSavingActive(true);
                        setTipText(tipTitle);
                        setShareVisible(true);
                        setUnderstandWhyVisible(true);
                        LogHelper.log("BATTERY", 3, "FrgStatusCard: made ok true");
                        break;

                    case 2:
                        setTipText(tipTitle);
                        setShareVisible(true);
                        setUnderstandWhyVisible(true);
                        BatteryAlertSettings.setAutoSavingRunning(true);

                        LogHelper.log("BATTERY", 3, "FrgStatusCard: made Good true");
                        break;

                    default:
                        LogHelper.log("BATTERY", 3, "FrgStatusCard: received battery low");
                        setTipText(getString(BatteryStrings.msg_battery_discharging_low_tip));
                        setShareVisible(false);
                        setUnderstandWhyVisible(false);
                        notifyTitleChanged();
                        break;
                }

            }
        } else {
            // Unlike the discharging branch, this runs on every call while charging, not only when
            // something changes.
            LogHelper.log("BATTERY", 3, "FrgStatusCard: received charging");

            setTipText(getString(BatteryStrings.msg_battery_charging_tip));
            setShareVisible(false);
            setUnderstandWhyVisible(false);
            // With -1 set here, the first reading after unplugging applies its bucket's state.
            lastStatus = -1;

            notifyTitleChanged();
        }

    }

    /**
     * Must run after showUnderstandWhyDialog, which fills statusTitle and statusDescription.
     */
    final void shareTip() {
        setStateText(statusTitle);
        setSubText(statusDescription);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same 28, this and 99 as the registration in onViewCreated.
        ApplicationManager.getInstance().removeNotifier(28, this, 99);
    }
}
