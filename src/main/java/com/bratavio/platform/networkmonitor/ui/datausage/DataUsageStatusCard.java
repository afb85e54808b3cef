/*
 * Shows a dashboard card that turns the mobile plan status from DataPlanHelper into a card state,
 * a state text and a tip text. Each onPause first sets the sub text to the data used and days
 * remaining. It then uses isDataPlanAvailable to choose between the not-available state and
 * matching the status label against the DataUsageConstants labels. showStatus is the single place
 * where the state and both texts are applied, so every branch sets all three together.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dashboard.components.cards.InformationalCard;
import com.bratavio.platform.networkmonitor.DataUsageConstants;
import com.bratavio.platform.networkmonitor.NetworkMonitorStrings;
import com.bratavio.platform.networkmonitor.dataplan.NetworkMonitorHelper;
import com.bratavio.platform.networkmonitor.tracker.DataPlanHelper;
import com.bratavio.platform.networkmonitor.dataplan2.DataPlanSettings;
import com.bratavio.platform.networkmonitor.dataplan2.TrackerPreferences;
import com.bratavio.platform.networkmonitor.ui.activities.ScrDUSettings;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.networkmonitor.BillCycleInfo;

public class DataUsageStatusCard extends InformationalCard {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(ResourceUtils.getString(NetworkMonitorStrings.du_settings_scr_title));
        setShareVisible(false);
        setUnderstandWhyVisible(false);
    }

    @Override
    public int getCardId() {
        return 46;
    }

    @Override
    public int getAnimationCategory() {
        return 4;
    }

    @Override
    public String getAnalyticsName() {
        // The prefix and the localized string are joined with no separator, the same way as in the
        // daily limit card.
        return "Network Monitor" + getString(NetworkMonitorStrings.du_ga_frg_status_card_ok);
    }

    @Override
    public String getDialogTitle() {
        return "";
    }

    @Override
    public void onConfigClicked() {
        super.onConfigClicked();
        LogHelper.log("NETWORK_MONITOR",3,"Config clicked on status card card");
        startActivity(new Intent(getActivity(), ScrDUSettings.class));
    }

    @Override
    public void onCardClosed() {
        // Only delegates to the base class and adds no behaviour of its own.
        super.onCardClosed();
    }

    @Override
    public void onPause() {
        super.onPause();
        DataPlanHelper dph = DataPlanHelper.getInstance();
        // The sub text is set before the availability check, so it is refreshed even when the plan
        // turns out to be unavailable.
        setSubText(dph.getDataUsedAndDaysRemaining("NETWORK_MOBILE"));

        if (!isDataPlanAvailable()) {
            // Both text ids are -1, so an unavailable plan shows state 3 with the state and tip
            // texts cleared.
            showStatus(3, -1, -1);
        } else {
            // The status is compared with the label constants in order. A status that matches none
            // of them gets the same rendering as ok. For example, an over-consumed status gives
            // state 0 with the low text and the over tip, while an under-consumed status shares
            // state 2 with good but also gets a tip.
            String appDataUsageStatus = dph.getPlanStatus("NETWORK_MOBILE");
            if (DataUsageConstants.okLabel.equals(appDataUsageStatus))
                showStatus(1, NetworkMonitorStrings.du_settings_scr_sub_title_state_ok, -1);
            else if (DataUsageConstants.goodLabel.equals(appDataUsageStatus))
                showStatus(2, NetworkMonitorStrings.du_settings_scr_sub_title_state_good, -1);
            else if (DataUsageConstants.overConsumedLabel.equals(appDataUsageStatus))
                showStatus(0, NetworkMonitorStrings.du_settings_scr_sub_title_state_low, NetworkMonitorStrings.du_card_msg_data_usage_over);
            else if (DataUsageConstants.underConsumedLabel.equals(appDataUsageStatus))
                showStatus(2, NetworkMonitorStrings.du_settings_scr_sub_title_state_underconsumed, NetworkMonitorStrings.du_card_msg_underconsumed);
            else if (DataUsageConstants.exhaustedLabel.equals(appDataUsageStatus))
                showStatus(0, NetworkMonitorStrings.du_settings_scr_sub_title_state_exhausted, NetworkMonitorStrings.du_card_msg_data_usage_exhausted);
            else if (DataUsageConstants.abortedLabel.equals(appDataUsageStatus)) {
                int state, message;
                // When usage access permission is missing, the permission-specific state and tip
                // are chosen; otherwise the generic aborted texts are used.
                if (!NetworkMonitorHelper.hasUsageAccessPermissions()) {
                    state = NetworkMonitorStrings.du_settings_scr_sub_title_state_aborted_perm_missing;
                    message = NetworkMonitorStrings.du_card_msg_data_usage_aborted_perm_missing;
                } else {
                    state = NetworkMonitorStrings.du_settings_scr_sub_title_state_aborted;
                    message = NetworkMonitorStrings.du_card_msg_data_usage_aborted;
                }
                // Both aborted cases use state 0 and differ only in their texts.
                showStatus(0, state, message);
            } else
                showStatus(1, NetworkMonitorStrings.du_settings_scr_sub_title_state_ok, -1);
        }
    }

    /**
     * Uses the same rules as the daily limit card's check, but logs its reasons at level 1.
     */
    private boolean isDataPlanAvailable() {
        boolean isDataPlanAvail = false;
        DataPlanHelper dph = DataPlanHelper.getInstance();
        if(!TrackerPreferences.getInstance().isTrackerEnabled() || !dph.hasDataPlanSet())
        {
            String logMsg = "Tracker is OFF or data plan is not set.";
            LogHelper.log("NETWORK_MONITOR", 1, logMsg);
        }
        else
        {
            // A null bill cycle skips the over check, so the plan counts as available.
            BillCycleInfo billCycle = dph.getBillCycle("NETWORK_MOBILE");
            DataPlanSettings planSettings = DataPlanSettings.getInstance();

            // A plan whose cycle day setting is 2 counts as unavailable once its bill cycle is over
            if(2 == planSettings.getPlanType("NETWORK_MOBILE")
                    && billCycle != null
                    && NetworkMonitorHelper.isDataPlanOver(billCycle))
            {
                String logMsg = "Data plan is over.";
                LogHelper.log("NETWORK_MONITOR",1,logMsg);
            }
            else
                isDataPlanAvail = true;
        }

        return isDataPlanAvail;
    }

    // A text id of -1 clears the corresponding text
    private void showStatus(int stateIndex, int stateTextId, int tipTextId) {
        // The state is set before the texts. For example, showStatus(1, ok text, -1) sets state 1,
        // shows the ok state text and clears the tip.
        setCardState(stateIndex);
        if (-1 == stateTextId)
            setStateText(null);
        else
            setStateText(stateTextId);

        if (-1 == tipTextId)
            setTipText(null);
        else
            setTipText(tipTextId);
    }
}
