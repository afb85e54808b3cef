/*
 * Holds int constants, one per licence or trial notification state, each copied from an
 * AnalyticsStrings field. A class that implements the interface can use them by their simple
 * names.
 */
package com.bratavio.platform.settings2;

import com.bratavio.platform.AnalyticsStrings;

/**
 * Interface to entertain different messages needs to show in notification bar
 */
public interface NotificationMessages
{
    /**
     * Each value is exactly the AnalyticsStrings field it names. If that field is a compile-time
     * constant, callers inline it and must be recompiled when it changes.
     */
    public final static int NOTIFICATION_NOT_ACTIVATED=AnalyticsStrings.msg_notification_not_activated;
    public final static int NOTIFICATION_TRIAL_EXPIRY_TODAY=AnalyticsStrings.msg_notification_trial_expiry_today;
    public final static int NOTIFICATION_TRIAL_EXPIRY_REMINDER=AnalyticsStrings.msg_notification_trial_expiry_reminder;
    public final static int NOTIFICATION_TRIAL_REMINDER=AnalyticsStrings.msg_notification_trial_reminder;
    public final static int NOTIFICATION_EXPIRY_REMINDER_1=AnalyticsStrings.msg_notification_expiry_reminder1;
    public final static int NOTIFICATION_EXPIRY_REMINDER_2=AnalyticsStrings.msg_notification_expiry_reminder2;   
    public final static int NOTIFICATION_EXPIRED=AnalyticsStrings.msg_notification_expired;
    public final static int NOTIFICATION_PIRATED=AnalyticsStrings.msg_notification_pirated;
    public final static int NOTIFICATION_NOT_PURCHASED=AnalyticsStrings.msg_notification_not_purchased;
}
