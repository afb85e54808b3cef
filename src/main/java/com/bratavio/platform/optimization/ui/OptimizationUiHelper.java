/*
 * Drives the optimization feature's dashboard UI: it opens the settings screen alone or above a
 * dashboard and menu back stack, starts the app's launch intent, adds and removes dashboard cards
 * through DashboardCardManager by fixed integer ids, and shows or cancels notifications through
 * NotificationHelper. The optimize-now, auto-optimize, status and device-awesome cards form a
 * group in which each add method first removes the other three. The uninstall-apps and
 * respawning-apps cards stand alone. Apart from the singleton instance the helper has no fields,
 * and nextTip reads and writes a tip index persisted in OptimizationSettings.
 */
package com.bratavio.platform.optimization.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.TaskStackBuilder;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.activities.ScrMenuActivity;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.notification.NotificationType;
import com.bratavio.platform.optimization.OptimizationResourceIds;
import com.bratavio.platform.optimization.OptimizationStrings;
import com.bratavio.platform.optimization.forcestop.OptimizationSettings;
import com.bratavio.platform.optimization.ui.activities.ScrOptSettings;
import com.bratavio.platform.optimization.ui.cards.AutoOptimizeCard;
import com.bratavio.platform.optimization.ui.cards.DeviceAwesomeCard;
import com.bratavio.platform.optimization.ui.cards.OptimizeNowCard;
import com.bratavio.platform.optimization.ui.cards.RespawningAppsCard;
import com.bratavio.platform.optimization.ui.cards.StatusCard;
import com.bratavio.platform.optimization.ui.cards.UninstallAppsCard;
import com.bratavio.platform.utils.UiUtils;

public class OptimizationUiHelper {
    /**
     * Created lazily on the first getInstance call; the synchronized getter keeps concurrent first
     * calls from building two instances.
     */
    private static OptimizationUiHelper instance = null;

    public static synchronized OptimizationUiHelper getInstance() {
        if (instance == null)
            instance = new OptimizationUiHelper();
        return instance;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as a service or
     * receiver, and FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
     * ScrOptSettings in its task.
     */
    public void openSettings(Context context) {
        Intent settings = new Intent(context, ScrOptSettings.class);
        settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        settings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(settings);
    }

    /**
     * Unlike openSettings, this puts the dashboard and menu beneath the settings screen, so
     * pressing Back walks out through them instead of leaving the app.
     */
    public void openSettingsStack(Context context) {
        Intent settingsIntent = new Intent(context, ScrOptSettings.class);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent menuIntent = new Intent(context, ScrMenuActivity.class);
        // setFlags replaces any flags on the new intent before SINGLE_TOP is added, so a menu
        // already at the top of the stack is reused rather than duplicated.
        menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        menuIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Intent dashboardIntent = new Intent(context, ScrDashboard.class);
        dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Back stack: dashboard -> menu -> settings
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // The order of the addNextIntent calls sets the back order, and the last intent added,
        // settings, is the one shown when startActivities runs.
        stackBuilder.addNextIntent(dashboardIntent);
        stackBuilder.addNextIntent(menuIntent);
        stackBuilder.addNextIntent(settingsIntent);
        stackBuilder.startActivities();
    }

    public void launchDashboard(Context context) {
        try {
            // Any exception from building or starting the launch intent is logged at level 5 and
            // swallowed, so callers get no failure signal.
            context.startActivity(UiUtils.createLaunchIntent(context));
        } catch (Exception e) {
            LogHelper.logException("OPTIMIZATION", 5, "OptimizationUiHelper: Error launching dashboard", e);
        }
    }

    public void addOptimizeNowCard(Context context) {
        LogHelper.log("OPTIMIZATION", 1, "OptimizationUiHelper: Adding optimize now card");
        GoogleAnalyticsTracker.getInstance().trackEvent("Optimization", "Card Operations", "Added OptimizeNow card", null);
        // The optimize-now, auto-optimize, status and device-awesome cards replace one another.
        removeAutoOptimizeCard(context);
        removeStatusCard(context);
        removeDeviceAwesomeCard(context);
        // 33 is the id that removeOptimizeNowCard later passes to removeCard, so add, remove and
        // has calls for a card must all use the same id.
        DashboardCardManager.getInstance().addCard(OptimizeNowCard.class, 33);

        // The static flag is cleared after the card is added, so a fresh card starts in the
        // not-finished state.
        OptimizeNowCard.optimizationFinished = false;
    }

    public void removeOptimizeNowCard(Context context) {
        LogHelper.log("OPTIMIZATION", 1, "OptimizationUiHelper: Removing optimize now card");
        DashboardCardManager.getInstance().removeCard(33);
    }

    public void showOptimizeNowNotification(Context context) {
        // Only cancels notification id 15001; no notification is built here.
        NotificationHelper.cancelNotification(context, 15001);
    }

    public void addAutoOptimizeCard(Context context) {
        LogHelper.log("OPTIMIZATION", 1, "OptimizationUiHelper: Adding auto optimize card");
        GoogleAnalyticsTracker.getInstance().trackEvent("Optimization", "Card Operations", "Added AutoOptimize card", null);
        removeOptimizeNowCard(context);
        removeStatusCard(context);
        removeDeviceAwesomeCard(context);
        DashboardCardManager.getInstance().addCard(AutoOptimizeCard.class, 34);
    }

    public void removeAutoOptimizeCard(Context context) {
        LogHelper.log("OPTIMIZATION", 1, "OptimizationUiHelper: Removing auto optimize card");
        DashboardCardManager.getInstance().removeCard(34);
    }

    public void showAutoOptimizeNotification(Context context) {
        // Only cancels notification 15002, in the same way that showOptimizeNowNotification
        // cancels its own id.
        NotificationHelper.cancelNotification(context, 15002);
    }

    public boolean hasAutoOptimizeCard(Context context) {
        // Reports whether card 34 is registered with DashboardCardManager; the context argument is
        // not used.
        return DashboardCardManager.getInstance().hasCard(34);
    }

    public void addStatusCard(Context context) {
        LogHelper.log("OPTIMIZATION", 1, "OptimizationUiHelper: Adding Status card");
        GoogleAnalyticsTracker.getInstance().trackEvent("Optimization", "Card Operations", "Added Status card", null);
        removeOptimizeNowCard(context);
        removeAutoOptimizeCard(context);
        removeDeviceAwesomeCard(context);
        DashboardCardManager.getInstance().addCard(StatusCard.class, 36);
    }

    public void removeStatusCard(Context context) {
        LogHelper.log("OPTIMIZATION", 1, "OptimizationUiHelper: Removing status card");
        DashboardCardManager.getInstance().removeCard(36);
    }

    public void addUninstallAppsCard(Context context) {
        LogHelper.log("OPTIMIZATION", 1, "OptimizationUiHelper: Adding uninstall apps card");
        GoogleAnalyticsTracker.getInstance().trackEvent("Optimization", "Card Operations", "Added UninstallApps card", null);
        // Nothing is removed first, so this card can sit beside whichever card of the exclusive
        // group is present.
        DashboardCardManager.getInstance().addCard(UninstallAppsCard.class, 35);
    }

    public void removeUninstallAppsCard(Context context) {
        LogHelper.log("OPTIMIZATION", 1, "OptimizationUiHelper: Removing uninstall apps card");
        DashboardCardManager.getInstance().removeCard(35);
    }

    public void showUninstallAppsNotification(Context context) {
        // Only cancels notification 15003.
        NotificationHelper.cancelNotification(context, 15003);
    }

    public void addDeviceAwesomeCard(Context context) {
        LogHelper.log("OPTIMIZATION", 1, "OptimizationUiHelper: Adding Device is awesome card");
        // These three removals keep the exclusive group down to one card, and
        // removeDeviceAwesomeCard is skipped because this is the card being added.
        removeOptimizeNowCard(context);
        removeStatusCard(context);
        removeAutoOptimizeCard(context);
        DashboardCardManager.getInstance().addCard(DeviceAwesomeCard.class, 69);
        // Runs after the card is added, so if optimization notifications are disabled the card
        // still appears, just without a notification.
        showDeviceAwesomeNotification(context);

        GoogleAnalyticsTracker.getInstance().trackEvent("Optimization", "Card Operations", "Added Device is awesome card", null);
    }

    public void removeDeviceAwesomeCard(Context context) {
        LogHelper.log("OPTIMIZATION", 1, "OptimizationUiHelper: Removing Device is awesome card");
        DashboardCardManager.getInstance().removeCard(69);
        // Because of this cancel, adding the optimize-now, auto-optimize or status card also
        // clears the device-awesome notification.
        dismissDeviceAwesomeNotification(context);
    }

    public void showDeviceAwesomeNotification(Context context) {
        // Notification setting 1 gates this method; when it is off, the method logs at level 5 and
        // returns before building anything.
        if (!SettingsFacade.isNotificationEnabled(1)) {
            LogHelper.log("OPTIMIZATION", 5, "OptimizationUiHelper: Optimization Notification is disabled");
            return;
        }

        NotificationBuilder notification = new NotificationBuilder();
        // 15004 is the same id that dismissDeviceAwesomeNotification cancels, and auto-cancel also
        // removes the notification once the user taps it.
        notification.setNotificationId(15004);
        notification.setAutoCancel(true);
        notification.setTitle(context.getString(OptimizationStrings.opt_notification_device_awesome_title));
        notification.setText(context.getString(OptimizationStrings.opt_notification_device_awesome_subtitle));
        notification.setNumber(69);

        NotificationHelper.showNotificationWithCallback(context, notification, NotificationType.CARD);
    }

    public void dismissDeviceAwesomeNotification(Context context) {
        NotificationHelper.cancelNotification(context, 15004);
    }

    public void addRespawningAppsCard(Context context) {
        LogHelper.log("OPTIMIZATION", 1, "OptimizationUiHelper: Adding respawning apps card");
        GoogleAnalyticsTracker.getInstance().trackEvent("Optimization", "Card Operations", "Added Respawning apps card", null);
        // Like the uninstall-apps card, this card stands outside the exclusive group and removes
        // nothing first.
        DashboardCardManager.getInstance().addCard(RespawningAppsCard.class, 73);
    }

    public void removeRespawningAppsCard(Context context) {
        LogHelper.log("OPTIMIZATION", 1, "OptimizationUiHelper: Removing respawning apps card");
        DashboardCardManager.getInstance().removeCard(73);
    }

    public void showRespawningNotification(Context context) {
        // Only cancels notification 15005.
        NotificationHelper.cancelNotification(context, 15005);
    }

    /**
     * Returns the tip after the stored one and saves its index, so successive calls cycle through
     * the tips resource array.
     */
    public OptimizationTip nextTip(Context context) {
        String[] tips = context.getResources().getStringArray(OptimizationResourceIds.opt_tips);
        String[] tipsDescription = context.getResources().getStringArray(OptimizationResourceIds.opt_tips_description);
        // The tips array must be non-empty, because a zero length makes the modulo below throw
        // ArithmeticException; descriptions are read at the same position.
        int length = tips.length;

        // Advance to the next tip, wrapping around, and remember it
        int currentTipIndex = OptimizationSettings.getTipsIndex(context);
        // Example: with 5 tips and a stored index of 4, (4 + 1) % 5 gives 0 and wraps back to the
        // first tip, while a stored 1 gives 2.
        int newTipIndex = (currentTipIndex + 1) % length;

        // The index is saved before the tip is built, so the next call moves on from this tip even
        // if the caller never shows it.
        OptimizationSettings.setTipsIndex(context, newTipIndex);

        OptimizationTip tip = new OptimizationTip();
        tip.text = tips[newTipIndex];
        tip.description = tipsDescription[newTipIndex];

        return tip;
    }

    public static boolean isPreNougat() {
        // True on API levels below 24 (Nougat), for example 23.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }
}
