package com.bratavio.platform.scan.antivirus.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.backend.GeneralSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The "update the virus database" reminder (29009) is posted as an ongoing notification
 * the user cannot clear, only while the antivirus notifications (index 9) are on, and goes away
 * through removeNotification.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateReminderNotificationTest {

    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void reminderIsOngoingAndNotClearable() {
        GeneralSettings.setAllNotificationSettingEnabled(true);
        GeneralSettings.setFeatureEnabled(9, true);

        AntivirusNotificationHelper.handleAction(29009);

        Notification notification = shadowOf(notificationManager).getNotification(29009);
        assertNotNull(notification);
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(Notification.FLAG_NO_CLEAR, notification.flags & Notification.FLAG_NO_CLEAR);

        AntivirusNotificationHelper.removeNotification(29009);
        assertNull(shadowOf(notificationManager).getNotification(29009));
    }

    @Test
    public void noReminderWhileAntivirusNotificationsAreOff() {
        GeneralSettings.setAllNotificationSettingEnabled(true);
        GeneralSettings.setFeatureEnabled(9, false);

        AntivirusNotificationHelper.handleAction(29009);

        assertNull(shadowOf(notificationManager).getNotification(29009));
    }
}
