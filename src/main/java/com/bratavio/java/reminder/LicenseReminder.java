/*
 * Decides which license notification or dashboard card to show from the license state flags,
 * reached through one shared instance. refreshState clears every license notification and cards 2
 * and 3, then picks a single branch by flag precedence; the trial and activated branches hand off
 * to showTrial and showExpiryReminder, which count days left with daysUntilPremiumEnd or
 * daysUntilExpiry. When online, those reminders start a sync task instead of notifying, and
 * ReminderCallback calls them back with refresh off so the notification is posted after the sync.
 * handle lets an application event trigger a forced recheck.
 */
package com.bratavio.java.reminder;

import android.content.res.Resources;
import android.os.AsyncTask;

import com.bratavio.java.StateUpdater;
import com.bratavio.java.bus.Handler2;
import com.bratavio.java.license.LicenseManager2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.RdmBackupManager;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.license.LicenseTimeResIds;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.license.ui.activation.LicenseMessages;
import com.bratavio.platform.settings2.NotificationMessages;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ResultListener;

public class LicenseReminder implements Handler2 {
    private boolean suppressed;
    /**
     * Set by the trial and activated branches of refreshState; a later not-activated pass consumes
     * it to register this object for a one-time recheck.
     */
    private boolean deactivationPending;
    private ResultListener listener;
    /**
     * Time of the last refresh that got past the throttle; it starts at 0, so the first call is
     * far more than 30 seconds later and always runs.
     */
    private long lastCheckTime;
    public int daysRemaining;
    /**
     * Eagerly created singleton; the private constructor means every caller shares these fields.
     */
    private static final LicenseReminder instance = new LicenseReminder();

    private LicenseReminder() {
        daysRemaining = -1;
        // One shared callback is handed to every sync task, so a finished sync always re-enters
        // showTrial or showExpiryReminder on this same instance.
        listener = new ReminderCallback(this);
        lastCheckTime = 0;
    }

    public static final LicenseReminder getInstance() {
        return instance;
    }

    /**
     * getQuantityString picks the plural form of the day word for days, and the text resource is
     * then filled with the count and that word as its two format arguments; for days = 3 it gets 3
     * and the plural day word.
     */
    public static final String formatDaysMessage(int textId, int days) {
        Resources res = ApplicationManager.getAppContext().getResources();
        String dayText = res.getQuantityString(LicenseTimeResIds.day, days);
        return String.format(ResourceUtils.getString(textId), Integer.valueOf(days), dayText);
    }

    /**
     * Uses the shared LicenseManager; passing force true skips the 30-second throttle in
     * refreshState.
     */
    public void checkLicense(boolean force) {
        refreshState(force, LicenseManager.getInstance());
    }

    public void refreshState(boolean force, LicenseManager mgr) {
        long time;

        // Math.abs makes a clock moved back by more than 30 seconds count as elapsed too.
        time = System.currentTimeMillis();
        // If more than 30 seconds have elapsed since the last check, or
        // if refresh is being forced, then update the license state.
        if (force || Math.abs(time - lastCheckTime) > 30000) {
            lastCheckTime = time;
            // Clear all the notifications related to licensing
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14002);
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(),
                    14005);
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14004);
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14003);
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14013);
            // Cards 2 and 3 are the reminder and expired cards that showExpiryReminder posts, so
            // they are cleared with the notifications and only the current state's ones come back.
            DashboardCardManager.getInstance().removeCard(3);
            DashboardCardManager.getInstance().removeCard(2);
            // Branches are tried in a fixed order: flag 256 wins over all others, flag 16 over the
            // activation check, and the stale-database check is reached only when activated and
            // flag 8 is clear.
            if (StateUpdater.isFlagSet(256L)) {
                // Pirated
                NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14003);
                // A version of 2 posts the not-purchased notification under id 14006; any other
                // version ends in the last branch and posts notification 14007.
                int version = LicenseManager2.getInstance().getVersion();


                if (version == 2) {
                    int messageId = StringResources.phone_msg_notif_license_not_purchased_desc;
                    LicenseCardManager.displayNotification(14006, StringResources.phone_msg_notif_license_not_purchased_ticker, messageId, null, LicenseCardManager.getLaunchPendingIntent());
                } else if (version == 2) {
                    int messageId = StringResources.phone_msg_notif_license_pirated_deactivated_desc;
                    LicenseCardManager.displayNotification(14007, StringResources.phone_msg_notif_license_pirated_deactivated_ticker, messageId, null, LicenseCardManager.getLaunchPendingIntent());
                } else {
                    int messageId = StringResources.phone_msg_notif_license_pirated_desc;
                    LicenseCardManager.displayNotification(14007, StringResources.phone_msg_notif_license_pirated_ticker, messageId, null, LicenseCardManager.getLaunchPendingIntent());
                }
            } else if (StateUpdater.isFlagSet(16L)) {
                // Flag 16 only records suppression; no notification or card is posted, so
                // everything cleared above stays cleared.
                suppressed = true;
            } else if (!StateUpdater.isFlagSet(1L)) {
                // Not activated
                NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14003);
                LicenseCardManager.displayNotification(14002, StringResources.app_name,
                        NotificationMessages.NOTIFICATION_NOT_ACTIVATED,
                        null, LicenseCardManager.getLaunchPendingIntent());
                // Only a pass that follows a trial or activated pass registers the notifier, and
                // clearing the flag keeps later not-activated passes from adding it again.
                if (deactivationPending) {
                    // Re-check the license when event 65 arrives
                    deactivationPending = false;
                    ApplicationManager.getInstance().addNotifier(6, this, 0);
                }
            } else if (StateUpdater.isFlagSet(8L)) {
                // Trial
                deactivationPending = true;
                showTrial(force, true);
            } else if (ApplicationManager.getInstance().getBuildInfo().isVirusDatabaseStale()) {
                LicenseCardManager.displayNotification(14005, StringResources.app_name,
                        NotificationMessages.NOTIFICATION_EXPIRED
                        , null, LicenseCardManager.getLaunchPendingIntent());
            } else {
                // Activated
                deactivationPending = true;
                NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14003);
                showExpiryReminder(force, true);
            }
        }
    }

    /**
     * Does nothing unless the build reports a trial, and otherwise runs at most once per calendar
     * day unless forced.
     */
    void showTrial(boolean force, boolean refresh) {
        long currTime;
        long lastUpdate;
        int daysLeft;
        AsyncTask syncTask;

        currTime = DateTimeUtils.getTodayStartMillis();
        lastUpdate = LicenseManager2.getInstance().getTimestamp();
        LogHelper.log("REGISTRATION", 1, "Inside showTrial ");
        if (ApplicationManager.getInstance().getBuildInfo().isTrial()) {
            if (force || lastUpdate != currTime) {
                // The start-of-today timestamp is stored before any notification work, so a second
                // unforced call on the same day finds lastUpdate equal to currTime and returns.
                LicenseManager2.getInstance().setTimestamp(currTime);
                syncTask = null;

                // refresh is false on the callback pass, so that pass never starts another sync.
                if (NetworkUtils.isConnected(ApplicationManager.getAppContext()) && refresh) {
                    // Sync with the server
                    syncTask = LicenseHelper.createSyncTask(listener);
                }
                // Trial notification
                daysLeft = daysUntilPremiumEnd();
                LogHelper.log("REGISTRATION", 1, "showTrial days for expiry : " + daysLeft);

                // hasFlag(3L) needs both low bits set; a negative day count also counts as
                // expired. Notification 72 is used for both the expired and the about-to-expire
                // message.
                if (PremiumStateUpdater.hasFlag(3L) || daysLeft < 0) {
                    LogHelper.log("REGISTRATION", 1, "showTrial Premium expired ");
                    LicenseCardManager.showPremiumExpiryNotification(72, NotificationMessages.NOTIFICATION_EXPIRED, null, StringResources.msg_premium_expired, null);
                } else {
                    // Only exactly three days left produces a reminder, either directly or after
                    // the sync through the callback; for example 2 days left falls to the else and
                    // cancels 14001.
                    if (daysLeft == 3) {
                        if (syncTask != null) {
                            syncTask.execute();
                        } else {
                            String tickerText = ResourceUtils.getFormattedString(StringResources.msg_premium_expires_in_days, new Object[]{daysLeft});
                            String message = formatDaysMessage(StringResources.msg_premium_expires_in_days, daysLeft);
                            LicenseCardManager.showPremiumExpiryNotification(72, -1, message, -1, tickerText);
                            LogHelper.log("REGISTRATION", 1, "Show premium about to expire");
                        }
                    } else {
                        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 14001);
                    }
                }

            }
        }
    }


    /**
     * Flag 4 posts the expired card 3; otherwise daysUntilExpiry decides. Unlike showTrial there
     * is no once-per-day guard, only the 30-second throttle in refreshState.
     */
    final void showExpiryReminder(boolean force, boolean refresh) {
        int daysLeft;
        AsyncTask syncTask;

        if (StateUpdater.isFlagSet(4L)) {
            LicenseCardManager.showRenewCardNotification(3, NotificationMessages.NOTIFICATION_EXPIRED,
                    null, StringResources.phone_msg_notif_license_expired_ticker, null);
        } else {
            daysLeft = daysUntilExpiry();
            syncTask = null;
            if (NetworkUtils.isConnected(ApplicationManager.getAppContext()) && refresh) {
                // Sync with the server
                syncTask = LicenseHelper.createSyncTask(listener);
            }
            // A negative count posts nothing in this method.
            if (daysLeft >= 0) {
                String tickerText = null;

                if (daysLeft == 0) {
                    // Every reminder branch follows this rule: with a sync task the notification
                    // is deferred until ReminderCallback calls back with refresh false.
                    if (syncTask != null) {
                        syncTask.execute();
                    } else {
                        LicenseCardManager.showRenewCardNotification(2,
                                NotificationMessages.NOTIFICATION_EXPIRY_REMINDER_1,
                                null, StringResources.phone_msg_notif_license_expiry_today_ticker, null);
                    }
                } else if (daysLeft == 30 || daysLeft == 20 || daysLeft == 15) {
                    // 30, 20 and 15 are tested before the renewal window, so they remind even when
                    // getRenewalNotificationDays is smaller; with a window of 10, 20 days left
                    // still notifies while 19 does not.
                    if (syncTask != null) {
                        syncTask.execute();
                    } else {
                        tickerText = ResourceUtils.getFormattedString(StringResources.phone_msg_notif_license_expiry_near_ticker, new Object[]{daysLeft});
                        LicenseCardManager.showRenewCardNotification(2, -1,
                                formatDaysMessage(NotificationMessages.NOTIFICATION_EXPIRY_REMINDER_2, daysLeft), -1, tickerText);
                    }
                } else if (daysLeft <= LicenseMessages.getRenewalNotificationDays()) {
                    // Any other count within the renewal window reminds on every pass, for example
                    // each of days 10 down to 1 with a window of 10.
                    if (syncTask != null) {
                        syncTask.execute();
                    } else {
                        if (daysLeft == 0) {
                            tickerText = ResourceUtils.getString(StringResources.phone_msg_notif_license_expiry_today_ticker);
                        } else {
                            tickerText = ResourceUtils.getFormattedString(StringResources.phone_msg_notif_license_expiry_near_ticker, new Object[]{daysLeft});
                        }
                        LicenseCardManager.showRenewCardNotification(2, -1, formatDaysMessage(NotificationMessages.NOTIFICATION_EXPIRY_REMINDER_2, daysLeft), -1, tickerText);
                        // The card removal at exactly 7 days is scheduled only when the
                        // notification is posted directly, not on the pass that starts a sync.
                        if (daysLeft == 7) {
                            RdmBackupManager.scheduleCardRemoval(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adding one day before dividing, and taking one more day off negative values, gives: expiry
     * 2.5 days ahead yields 3.5 days and returns 3; 12 hours past yields 0.5 and returns 0; 1.5
     * days past yields -0.5, shifted to -1.5, and returns -1.
     */
    public int daysUntilExpiry() {
        long currTime;
        long days;

        currTime = System.currentTimeMillis();
        days = ApplicationManager.getInstance().getBuildInfo().getExpiryTime() - currTime + 86400000L;
        // Round down to nearest day
        if (days < 0) {
            days -= 86400000L;
        }
        return (int) (days / 86400000L);
    }

    /**
     * Same arithmetic as daysUntilExpiry, applied to the premium expiry time.
     */
    public int daysUntilPremiumEnd() {
        long currTime;
        long days;

        currTime = System.currentTimeMillis();
        days = ApplicationManager.getInstance().getBuildInfo().getPremiumExpiryTime() - currTime + 86400000L;
        // Round down to nearest day
        if (days < 0) {
            days -= 86400000L;
        }
        return (int) (days / 86400000L);
    }

    /**
     * Message 65 removes the notifier that refreshState registered, so the recheck happens once,
     * then forces checkLicense; it returns 2 for that message and 3 for any other.
     */
    @Override
    public int handle(int msgId, Object param) {
        int ret;

        ret = 3;
        switch (msgId) {
            case 65: {
                ApplicationManager.getInstance().removeNotifier(6, this, 0);
                checkLicense(true);
                ret = 2;
                break;
            }
        }
        return ret;
    }
}
