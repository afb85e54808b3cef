/*
 * Drives a dashboard card that lets the user run a battery power-saving task and then shows its
 * outcome. onCreateView binds the views, reads the battery level into status text, description and
 * a level bucket, paints them, and shows the screen chosen by resultCode, which starts at -1 (the
 * idle offer). A click on the action button goes to onActionClicked, which either sets a result
 * code and redraws through showResultScreen2, or starts a background task while the card shows
 * progress. Notifier 28 with code 99 makes handle repaint the card; showProgressState drops that
 * registration and showCardResult adds it back. The invited flag, read once in onCreate, swaps the
 * level-based visuals for state 3 and the description for an invite message.
 */
package com.bratavio.platform.battery.ui.batterysettings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.apps.strings.StringUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.analytics.EventTracker;
import com.bratavio.platform.battery.BatteryStrings;
import com.bratavio.platform.battery.LayoutIds;
import com.bratavio.platform.battery.ResourceIds;
import com.bratavio.platform.battery.alert.BatteryAlertSettings;
import com.bratavio.platform.battery.alert.BatteryController;
import com.bratavio.platform.battery.alert.BatteryNotificationController;
import com.bratavio.platform.battery.ui.BatteryUIHelper;
import com.bratavio.platform.battery.ui.PowerSavingTask;
import com.bratavio.platform.dashboard.cards.CardStateMapper;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.CardAnimationView;

public class BatterySaveCardFragment extends DashboardCard implements Handler2 {
    private String titleText = "";
    private String subText = "";
    private TextView titleView;
    private TextView stateView;
    private TextView subTextView;
    private TextView descriptionView;
    private Button actionButton;
    private View detailsView;
    /**
     * Set when onActionClicked starts a save; showResultScreen2, onAnimationCompleted,
     * onCreateView and onDestroyView clear it. While it is non-null, a click interrupts the run.
     */
    private PowerSavingTask saveTask = null;
    /**
     * When true, the animation and button colour use state 3 instead of the battery bucket, and
     * the texts come from the invited variants.
     */
    private boolean invited = false;
    private CardAnimationView animationView4;
    /**
     * currentState is the bucket last painted by refreshCardUi, and pendingState is the bucket
     * from the latest loadBatteryState. When they differ, the level has crossed a bucket and a
     * repaint follows.
     */
    private int currentState;
    private int pendingState;
    /**
     * Selects the screen in showResultScreen2: -1 is the idle offer, 1 interrupted, 3 the
     * finished-save text, 4 power saving disabled, 5 nothing left to change, and 6 warning not yet
     * shown. Every listed code other than -1 hides the action button.
     */
    int resultCode = -1;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pending flag is consumed here, so a later recreation of this fragment reads false
        // unless something sets the flag again.
        invited = BatteryAlertSettings.isAutoCancelPending();
        if (invited)
            BatteryAlertSettings.setAutoCancelPending(false);

        LogHelper.log("BATTERY", 1, "FrgSaveCard: onCreate():isApInvite="
                + invited);
        BatteryNotificationController.removeLowNotification();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Registered with each new view, as onDestroyView removes it.
        ApplicationManager.getInstance().addNotifier(28, this, 99);
        View rootView = inflater.inflate(LayoutIds.frg_battery_save_card, container, false);
        titleView = (TextView) rootView.findViewById(ResourceIds.tvTitle);
        stateView = (TextView) rootView.findViewById(ResourceIds.tvState);
        subTextView = (TextView) rootView.findViewById(ResourceIds.tvSubText);
        descriptionView = (TextView) rootView.findViewById(ResourceIds.tvDescription);
        actionButton = (Button) rootView.findViewById(ResourceIds.btnAction);
        detailsView = rootView.findViewById(ResourceIds.include);
        animationView4 = (CardAnimationView) rootView.findViewById(ResourceIds.cvAnimation);
        actionButton.setOnClickListener(new PromoClickListener(this));
        animationView4.setAnimationCompletedListener(this, 0L);
        // Forcing -1 makes refreshCardUi treat the new view as unpainted, so it applies the
        // animation category and colour for the current bucket unless that bucket is itself -1.
        currentState = -1;
        loadBatteryState();
        refreshCardUi();
        // resultCode is a field that outlives the view, so a rebuilt view shows the last result
        // instead of the idle offer.
        showResultScreen2();
        if (saveTask != null)
            saveTask = null;
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        setTitleText(getString(BatteryStrings.battery_lbl_title_line_1));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the views are released here; onDestroyView has already removed the notifier and
        // cancelled any task.
        descriptionView = null;
        titleView = null;
        stateView = null;
        subTextView = null;
        actionButton = null;
        detailsView = null;
        animationView4 = null;
    }

    /**
     * The checks run in order. If the warning has not been shown, the code is 6; if power saving
     * is disabled, it is 4. A running task is interrupted with code 1. If saving is supported and
     * no setting is left to change, the card reports code 5; otherwise a new save starts. Only the
     * last three paths send analytics, labelled by the path's string plus the card suffix.
     */
    final void onActionClicked() {
        final String analyticsLabel;
        if (!BatteryAlertSettings.isWarningShown()) {
            resultCode = 6;
            showResultScreen2();
        } else if (!BatteryController.isPowerSavingEnabled()) {
            LogHelper.log("BATTERY", 5, "FrgSaveCard: onClickAction(): permission not granted/disabled hence returning");
            resultCode = 4;
            showResultScreen2();
        } else {
            if (saveTask != null) {
                LogHelper.log("BATTERY", 3, "FrgSaveCard: interrupted task");
                // With cancel(false), a running background step is not interrupted, but AsyncTask
                // skips onPostExecute. The card then freezes the animation at the current bucket.
                saveTask.cancel(false);
                showCardResult(pendingState);
                resultCode = 1;
                // showResultScreen2 clears saveTask, so the next click starts a fresh save.
                showResultScreen2();
                analyticsLabel = (ResourceUtils.getString(BatteryStrings.analytics_battery_interupt_power_save))
                        + ResourceUtils.getString(BatteryStrings.analytics_battery_card);
            } else {
                if (BatteryAlertSettings.isPowerSavingSupported()
                        && !BatteryUIHelper.hasAnySettingChanged2())
                {
                    LogHelper.log("BATTERY", 3, "FrgSaveCard: already saved");
                    resultCode = 5;
                    showResultScreen2();
                    analyticsLabel = (ResourceUtils.getString(BatteryStrings.analytics_battery_no_power_save))
                            + ResourceUtils.getString(BatteryStrings.analytics_battery_card);
                } else {
                    LogHelper.log("BATTERY", 3, "FrgSaveCard: performing save-power task");
                    showProgressState();
                    saveTask = new PowerSaveTask(this);
                    // From API 11, plain execute() runs tasks one at a time on a shared serial
                    // executor. Naming the thread pool executor lets this save run alongside other
                    // AsyncTasks.
                    if (android.os.Build.VERSION.SDK_INT >= 11) {
                        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                new Boolean[]{});
                    } else
                        saveTask.execute();
                    // These run on the calling thread right after the task is queued, not after it
                    // finishes.
                    BatteryAlertSettings.resetPowerSavingState();
                    BatteryController.executePromoAlgorithm2();
                    analyticsLabel = (ResourceUtils.getString(BatteryStrings.analytics_battery_power_save))
                            + ResourceUtils.getString(BatteryStrings.analytics_battery_card);
                }
            }
            // All three paths assign a label, so sending is skipped only when both resource
            // strings resolve blank.
            if (!StringUtils.isBlank(analyticsLabel)) {
                EventTracker.trackEvent("type_battery", analyticsLabel);
                AnalyticsTracker.getInstance().sendEvent(
                        "Battery",
                        "Functionality",
                        analyticsLabel, null);
            }
        }
    }

    /**
     * The notifier is removed here, so handle cannot repaint the status texts and animation
     * category while the save runs.
     */
    private void showProgressState() {
        if (animationView4 != null)
            animationView4.startAnimation();

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(getString(BatteryStrings.btn_power_save_action_stop));
        setDescriptionText(getString(BatteryStrings.msg_battery_power_save_progress));
        // The dashboard stays busy until showCardResult or onAnimationCompleted ends it.
        setDashboardLoading(true);
        detailsView.setVisibility(View.INVISIBLE);
        ApplicationManager.getInstance().removeNotifier(28, this, 99);
    }

    /**
     * Ends the progress look by freezing the animation on the given state (3 when invited),
     * showing the details and re-registering the notifier. The interrupt path calls it with
     * pendingState.
     */
    void showCardResult(int state) {
        if (animationView4 != null)
            animationView4.stopAnimation(!invited ? state : 3);

        detailsView.setVisibility(View.VISIBLE);
        ApplicationManager.getInstance().addNotifier(28, this, 99);
        setDashboardLoading(false);
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cardanimationview) {
        saveTask = null;
        BatteryNotificationController.removeLowNotification();
        setDashboardLoading(false);
        notifyCardOpened();
    }

    @Override
    public String getAnalyticsName() {
        return "Battery" + ResourceUtils.getString(BatteryStrings.analytics_battery_saving_card);
    }

    @Override
    public int getCardId() {
        return 37;
    }

    @Override
    public int getAnimationCategory() {
        return 2;
    }

    @Override
    public void onConfigClicked() {
        Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME",
                BatterySettingsFragment.class.getName());
        getActivity().startActivity(intent);
    }

    final void showResultScreen2() {
        LogHelper.log("BATTERY", 1, "FrgSaveCard: showResultScreen()");
        // Case -1 returns early, so the idle offer neither clears saveTask nor calls
        // notifyCardOpened. Every other code, including unlisted ones such as 2, reaches both.
        switch (resultCode) {
            case -1:
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(getString(BatteryStrings.btn_power_save_action));
                String description = getString(BatteryStrings.battery_lbl_extend_battery_by);
                if (invited) {
                    String senderName = BatteryAlertSettings.getAutoSavingLabel();
                    // A blank label falls back to the generic invite text; otherwise the label is
                    // formatted into the sender variant.
                    description = StringUtils.isBlank(senderName) ? getString(BatteryStrings.lbl_invite_msg) : getString(BatteryStrings.lbl_invite_msg_sender_name, new Object[] { senderName });
                }
                setDescriptionText(description);
                return;
            case 1:
                setDescriptionText(getString(BatteryStrings.msg_battery_power_save_interrupted));
                actionButton.setVisibility(View.INVISIBLE);
                break;
            case 3:
                setDescriptionText(getString(BatteryStrings.msg_battery_power_save_action_result_text));
                actionButton.setVisibility(View.INVISIBLE);
                animationView4.setAnimationCategory(2, !invited ? 2 : 3, false);
                break;
            case 4:
                setDescriptionText(getString(BatteryStrings.msg_save_action_result_fail_perm));
                actionButton.setVisibility(View.INVISIBLE);
                animationView4.setAnimationCategory(2, 3, false);
                break;
            case 5:
                animationView4.startAnimation();
                animationView4.stopAnimation(2);
                setDescriptionText(getString(BatteryStrings.msg_battery_already_saved_power));
                actionButton.setVisibility(View.INVISIBLE);
                break;
            case 6:
                setDescriptionText(getString(BatteryStrings.msg_feature_disabled));
                actionButton.setVisibility(View.INVISIBLE);
                break;
        }
        saveTask = null;
        notifyCardOpened();
    }

    private void setTitleText(String text) {
        // Null becomes an empty string, and a released view is skipped, so this and the next two
        // setters do nothing after onDestroy.
        if (text == null) {
            text = "";
        }
        if (titleView != null)
            titleView.setText(text);
    }

    private void setStatusText(String text) {
        if (text == null) {
            text = "";
        }
        if (stateView != null)
            stateView.setText(text);
    }

    private void setSubText(String text) {
        if (text == null) {
            text = "";
        }

        if (subTextView != null)
            subTextView.setText(text);
    }

    private void setDescriptionText(String text) {
        // Unlike the other setters, this one uses descriptionView directly, so it must only run
        // while the view is bound.
        descriptionView.setText(text);
    }

    @Override
    public int handle(int i, Object obj) {
        // Event 99 triggers a repaint posted with runOnUiThread, since view updates belong on the
        // UI thread. Other codes are ignored, and 2 is returned for every code.
        switch (i) {
            case 99:
                LogHelper.log("BATTERY", 3, "FrgSaveCard: event received for battery time chng, upating UI with new values");
                getActivity().runOnUiThread(new RefreshRunnable(this));
                break;
        }
        return 2;
    }

    final void loadBatteryState() {
        // Reads the charge state and level from the activity, then derives the status text,
        // description and level bucket, with the invited flag picking the text variants. When the
        // device is charging and the card is not invited, it also tells the dashboard the card
        // opened.
        boolean charging = DeviceInfo.isCharging(getActivity());
        int batteryLevel = DeviceInfo.getBatteryLevel(getActivity());
        titleText = ResourceUtils.getString(BatteryUIHelper.getBatteryStatusRes(batteryLevel, invited));
        subText = BatteryUIHelper.getBatteryDescription(batteryLevel,
                invited);
        pendingState = BatteryUIHelper.getBatteryLevelBucket(batteryLevel);
        if (charging && !invited) {
            LogHelper.log("BATTERY", 1, "FrgSaveCard: received charging & not invited");
            notifyCardOpened();
        }
    }

    final void refreshCardUi() {
        // The texts always update. The animation category and button colour change only for codes
        // -1, 1 or 6, and only when the bucket moved. For example, with currentState 2, a new
        // pendingState 1 and resultCode -1, both are repainted and currentState becomes 1; with
        // resultCode 5 they are left alone.
        setStatusText(titleText);
        setSubText(subText);
        if ((resultCode == -1 || resultCode == 1 || resultCode == 6)
                && currentState != pendingState)
        {
            LogHelper.log("BATTERY", 1, "FrgSaveCard: status change so setting new state: " + pendingState);
            animationView4.setAnimationCategory(2, !invited ? pendingState : 3, false);
            actionButton.setTextColor(ResourceUtils.getColor(CardStateMapper
                    .mapToState(!invited ? pendingState : 3)));
            currentState = pendingState;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView so each view holds one listener, and cancels
        // an unfinished save so its result is not delivered into a view being torn down.
        ApplicationManager.getInstance().removeNotifier(28, this, 99);
        if (saveTask != null) {
            saveTask.cancel(false);
            saveTask = null;
        }
    }
}
