/*
 * Dashboard card that prompts the user to set a mobile data plan, showing mobile usage figures
 * until one exists. On every resume handleScreen rebuilds the card: with a plan set it shows the
 * result summary; otherwise it shows either a zero-usage message or the total, daily average and
 * mobile/Wi-Fi split. The card action needs the tracker enabled and, on Android M and later, may
 * first launch a permission screen with request code 1001. onActivityResult then decides whether
 * to continue to openDataPlan, which either shows a no-SIM dialog or starts the data plan screen.
 * The card listens on notifier 10 from onCreateView to onDestroyView, and handle refreshes it on
 * the UI thread when a matching result event arrives.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.Analytics;
import com.bratavio.platform.dashboard.components.cards.PromoCardFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.networkmonitor.NetworkMonitorStrings;
import com.bratavio.platform.networkmonitor.dataplan.NetworkMonitorHelper;
import com.bratavio.platform.networkmonitor.dataplan2.TrackerPreferences;
import com.bratavio.platform.networkmonitor.tracker.DataPlanHelper;
import com.bratavio.platform.networkmonitor.tracker.TrackerHelper;
import com.bratavio.platform.networkmonitor.ui.activities.ScrDUSettings;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.ui.ResultPayload;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.java.bus.Handler2;

import java.util.ArrayList;
import java.util.HashMap;

public class SetDataPlanCard extends PromoCardFragment implements
                                        Handler2, ButtonListener {
    private final static String TAG = "NETWORK_MONITOR";
    /**
     * Every usage query on this card passes this fixed value, so only mobile usage is shown.
     */
    private String networkType = "NETWORK_MOBILE";
    /**
     * totalUsage and dailyAverage hold formatted text written by both showResultScreen and
     * handleScreen.
     */
    private String totalUsage;
    private String dailyAverage;
    /**
     * Set in shareCard before the permission screen starts, and read again in onActivityResult to
     * check what the user left unselected.
     */
    private ArrayList<String> deniedPermissions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the addNotifier call in onCreateView with the same arguments, so handle stops
        // getting events once the view is gone.
        ApplicationManager.getInstance().removeNotifier(10, this, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers again each time the view is created, so a recreated view keeps getting events
        // after the earlier removal.
        ApplicationManager.getInstance().addNotifier(10, this, 0);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(ResourceUtils.getString(NetworkMonitorStrings.du_settings_scr_title));
        setStateLevel(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log(TAG, 3,
                "card onresume");
        // Runs on every resume, so the card reflects a plan saved on a screen the user has just
        // left.
        handleScreen();

    }

    @Override
    public void shareCard() {
        if (TrackerPreferences.getInstance().isTrackerEnabled()) {
            // Below Android M no permission check runs and the data plan opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                deniedPermissions = PermissionUtil.getDeniedPermissions
                        (getContext(), NetworkMonitorHelper.getRequiredPermissions());
                // A null intent means no permission screen is needed, so control falls through to
                // openDataPlan. Otherwise the data plan opens later from onActivityResult.
                Intent intent = NetworkMonitorHelper.buildFragmentIntent(getContext(), deniedPermissions);
                if (intent != null) {
                    startActivityForResult(intent, 1001);
                    return;
                }
            }
            openDataPlan();
        } else {
            UiUtils.makeToast((NetworkMonitorStrings.du_msg_enable_tracker), 0);
        }
    }

    private void openDataPlan() {
        // A missing IMSI is treated as no SIM present, but only on Android M and later. Older
        // versions always open the plan screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !TelephonyInfo.getInstance(getActivity()).hasImsi()) {
            showNoSimDialog();
        } else {
            Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
            // The host activity receives the data plan fragment's class name as an extra, rather
            // than a dedicated activity being started.
            intent.putExtra("EXTRA_FRAGMENT_NAME",
                    DataPlanFragment.class.getName());
            startActivity(intent);
            // The event label joins the two strings with a single space.
            Analytics.getInstance().sendEvent("Network Monitor", "Setting Changed",
                    getString(NetworkMonitorStrings.du_ga_plan_set_from_card) + " "
                            + getString(NetworkMonitorStrings.du_ga_action_card_action_taken), null);
        }
    }

    private void showNoSimDialog() {
        BaseDialogFragment baseDialogFragment = new BaseDialogFragment();
        baseDialogFragment.setTitle((CharSequence) ResourceUtils.getString(
                                        NetworkMonitorStrings.du_lbl_data_plan));
        baseDialogFragment.setDescription(ResourceUtils.getString(
                                            NetworkMonitorStrings.du_msg_sim_not_present));
        // The button's click goes to onPositiveClick, which only dismisses the dialog.
        baseDialogFragment.setPositiveButton
                (ResourceUtils.getString(NetworkMonitorStrings.du_dlg_no_sim_btn_title), this);
        showDialog(baseDialogFragment, null);
    }

    @Override
    public void openConfig() {
        LogHelper.log(TAG, 3,
                "Config clicked on set data plan promo card");
        Intent intent = new Intent(getActivity(), ScrDUSettings.class);
        startActivity(intent);
    }

    @Override
    public int getCardId() {
        return 43;
    }

    @Override
    public int getAnimationCategory() {
        return 4;
    }

    @Override
    public String getAnalyticsName() {
        // No separator is added between the prefix and the resource string.
        return "Network Monitor" + ResourceUtils.getString(
                NetworkMonitorStrings.du_ga_set_data_plan_card);
    }

    @Override
    public void onAnimationCompleted(CardAnimationView animationView) {
    }

  /**
     * Shows result screen.
     */
    private void showResultScreen() {
        // Fills the card from fresh tracker figures, hides the action button because a plan
        // already exists, then closes the dashboard and opens the summary in that order.
        LogHelper.log(TAG, 3,
                "showResultScreen");
        TrackerHelper trackerHelper = TrackerHelper.getInstance();

        totalUsage = SizeFormatter.formatDouble(trackerHelper.getTotalDataUsage(networkType));
        dailyAverage = SizeFormatter.formatDouble
                (trackerHelper.getDailyAverageUsage(networkType));

        String stateDesc = String.format(ResourceUtils.getString(
                                            NetworkMonitorStrings.du_state_set_data_plan_card),
                                            totalUsage);
        String subStateDesc = String.format(ResourceUtils.getString(
                                    NetworkMonitorStrings.du_sub_state_set_data_plan_card),
                                            dailyAverage);
        String actionDesc = ResourceUtils.getString(
                                    NetworkMonitorStrings.du_result_set_data_plan_card);

        setStateText(stateDesc);
        setSubVisible(true);
        setSubText(subStateDesc);
        setActionDescVisible(true);
        setActionDesc(actionDesc);
        setActionVisible(false);
        notifyDashboardClosed();
        openSummary();
    }

    /**
     * Handles screen.
     */
    private void handleScreen() {
        LogHelper.log(TAG, 3,
                "handleScreen");
        TrackerHelper trackerHelper = TrackerHelper.getInstance();
        String stateDesc;
        if (DataPlanHelper.getInstance().hasDataPlanSet()) {
            LogHelper.log(TAG, 1,
                    "data plan is set.");
            showResultScreen();
        } else {
            LogHelper.log(TAG, 1,
                    "data plan is not yet set.");
            // This local long hides the field of the same name. The field is assigned through
            // this.totalUsage below.
            long totalUsage = trackerHelper.getTotalDataUsage(networkType);
            // Zero or negative usage shows the zero-usage message and hides the sub text and
            // action description, since there are no figures to put in them.
            if (totalUsage <= 0) {
                stateDesc = ResourceUtils.getString(
                                NetworkMonitorStrings.du_state_set_data_plan_card_zero_usage);
                setSubVisible(false);
                setActionDescVisible(false);
            } else {
                setSubVisible(true);
                setActionDescVisible(true);
                this.totalUsage = SizeFormatter.formatDouble(totalUsage);
                this.dailyAverage = SizeFormatter.formatDouble
                        (trackerHelper.getDailyAverageUsage(networkType));
                stateDesc = String.format(
                        ResourceUtils.getString(NetworkMonitorStrings.du_state_set_data_plan_card),
                        this.totalUsage);
                setSubText(String.format(
                        ResourceUtils.getString(
                                NetworkMonitorStrings.du_sub_state_set_data_plan_card),
                        dailyAverage));

                // Percentages are looked up by network-type key. A missing key gives null, which
                // String.format prints as the text "null".
                HashMap<String,String> usagePercentage = trackerHelper.getUsagePercentages();
                String mobileData = usagePercentage.get("NETWORK_MOBILE");
                String wifi = usagePercentage.get("NETWORK_WIFI");
                setActionDesc(String.format(
                        ResourceUtils.getString(
                                NetworkMonitorStrings.du_action_desc_set_data_plan_card),
                        mobileData,wifi));
            }
            // Both no-plan branches show the same state text slot and the same action button
            // label.
            setStateText(stateDesc);
            setActionVisible(true);
            setActionText(
                    ResourceUtils.getString(NetworkMonitorStrings.du_btn_action_set_data_plan_card));
        }
    }

    final void refreshState() {

    }

    @Override
    public int handle(int qhEvent, Object obj) {
        LogHelper.log(TAG, 1,
                "Uninstall Protection Promotional card::eventNotify():qhEvent: " + qhEvent);

        // Only this event with a ResultPayload of code 12 triggers a refresh. The cast assumes obj
        // is a ResultPayload for this event. Any other case returns the second value.
        if (56 == qhEvent) {
            ResultPayload payload = (ResultPayload) obj;
            if (payload != null && 12 == payload.getCode()) {
                // The refresh goes through runOnUiThread, so the card's views are updated on the
                // UI thread.
                getActivity().runOnUiThread(new TrackerRefreshRunnable(this));
                return 2;
            }
        }
        return 3;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The request code matches the one used in shareCard. A null intent leaves the card
        // unchanged and does not open the plan.
        if (1001 == requestCode) {
            if (intent != null) {
                // If any denied permission is still unselected, the stored permission state is
                // cleared and the plan does not open. Otherwise the flow continues as if
                // permissions were already granted.
                if (NetworkMonitorHelper.hasUnselectedItem(intent, deniedPermissions)) {
                    PermissionUtil.clearPermissionState();
                } else {
                    openDataPlan();
                }
            }
        }
    }

    @Override
    public boolean onPositiveClick(android.support.v4.app.DialogFragment
                                                         baseDialogFragment) {
        // Both buttons only dismiss the dialog and return false.
        baseDialogFragment.dismiss();
        return false;
    }

    @Override
    public boolean onNegativeClick(android.support.v4.app.DialogFragment
                                                         baseDialogFragment) {
        baseDialogFragment.dismiss();
        return false;
    }

    @Override
    public void onCardClosed() {
        super.onCardClosed();
    }

}
