/*
 * Shows a dashboard card with the mobile data used so far and the data left for today, or a "data
 * plan not set" message. onViewCreated sets the title, hides the share and understand-why controls
 * and fixes the card state once. Each onResume rebuilds only the sub text from DataPlanHelper and
 * DataPlanSettings, chosen by isDataPlanAvailable. The config action opens the ScrDUSettings
 * screen.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.lib.size.SizeValue;
import com.bratavio.platform.dashboard.components.cards.InformationalCard;
import com.bratavio.platform.networkmonitor.NetworkMonitorStrings;
import com.bratavio.platform.networkmonitor.dataplan.NetworkMonitorHelper;
import com.bratavio.platform.networkmonitor.tracker.DataPlanHelper;
import com.bratavio.platform.networkmonitor.dataplan2.DataPlanSettings;
import com.bratavio.platform.networkmonitor.dataplan2.TrackerPreferences;
import com.bratavio.platform.networkmonitor.ui.activities.ScrDUSettings;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.networkmonitor.BillCycleInfo;

public class DailyLimitCard extends InformationalCard {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(ResourceUtils.getString(NetworkMonitorStrings.du_settings_scr_title));
        setShareVisible(false);
        setUnderstandWhyVisible(false);
        // The state is set only here. onResume changes just the sub text.
        setCardState(3);
    }

    @Override
    public String getAnalyticsName() {
        // The prefix and the localized string are joined with no separator between them.
        return "Network Monitor" + getString(NetworkMonitorStrings.du_ga_frg_daily_limit_updated_card);
    }

    @Override
    public int getCardId() {
        return 48;
    }

    @Override
    public int getAnimationCategory() {
        return 4;
    }

    @Override
    public String getDialogTitle() {
        return "";
    }

    @Override
    public void onConfigClicked() {
        super.onConfigClicked();
        LogHelper.log("NETWORK_MONITOR",3,"Config clicked on updated daily limit card");
        // Leaving for the settings screen pauses this card, so the sub text is recomputed in
        // onResume when the user comes back.
        startActivity(new Intent(getActivity(), ScrDUSettings.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the unavailable path only the sub text changes, and refresh-on-dismiss is not set.
        if (!isDataPlanAvailable())
            setSubText(NetworkMonitorStrings.du_status_msg_data_plan_not_set);
        else {
            // The remaining daily figure and the used figure below are normalized and formatted
            // with the same arguments, so both read alike.
            String result = SizeFormatter.formatValue(SizeFormatter.normalize(DataPlanHelper.getInstance().getDailyRemainingData("NETWORK_MOBILE")), 2, true);
            double TotalUsed = DataPlanSettings.getInstance().getUsedBytes("NETWORK_MOBILE");
            // The raw byte count is wrapped in a SizeValue so it can go through the same normalize
            // and format steps as the remaining figure.
            String msg = SizeFormatter.formatValue(SizeFormatter.normalize(new SizeValue(TotalUsed,0)), 2, true);
            LogHelper.log("NETWORK_MONITOR",1,"msg: " + msg);
            // The used figure is passed first and the remaining figure second, so the placeholders
            // in du_status_card_text must follow that order.
            setSubText(String.format(getString(NetworkMonitorStrings.du_status_card_text), new Object[]{msg,result}));
            setRefreshOnDismiss(true);
        }
    }

    /**
     * Returns true only when the tracker is enabled, a plan is set, and the plan is not a type 2
     * plan whose bill cycle has ended. Each false result logs its reason at level 3.
     */
    private boolean isDataPlanAvailable() {
        boolean isDataPlanAvail = false;
        DataPlanHelper dph = DataPlanHelper.getInstance();
        // The check short-circuits, so hasDataPlanSet is not called when the tracker is off.
        if(!TrackerPreferences.getInstance().isTrackerEnabled() || !dph.hasDataPlanSet())
        {
            String logMsg = "Tracker is OFF or data plan is not set.";
            LogHelper.log("NETWORK_MONITOR", 3, logMsg);
        }
        else
        {
            // If no bill cycle is returned, the over check is skipped and the plan still counts as
            // available.
            BillCycleInfo billCycle = dph.getBillCycle("NETWORK_MOBILE");
            DataPlanSettings planSettings = DataPlanSettings.getInstance();

            // A plan whose cycle day setting is 2 counts as unavailable once its bill cycle is over
            if(2 == planSettings.getPlanType("NETWORK_MOBILE")
                    && billCycle != null
                    && NetworkMonitorHelper.isDataPlanOver(billCycle))
            {
                String logMsg = "Data plan is over.";
                LogHelper.log("NETWORK_MONITOR",3,logMsg);
            }
            else
                isDataPlanAvail = true;
        }

        return isDataPlanAvail;
    }
}
