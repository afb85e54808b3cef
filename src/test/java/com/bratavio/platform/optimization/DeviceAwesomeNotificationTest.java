package com.bratavio.platform.optimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;
import com.bratavio.platform.settings.backend.GeneralSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The "device is awesome" notification opens the dashboard at its card (69): the card number reaches
 * the tap intent of the card notifications' summary (999998) as "dashboard_card".
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAwesomeNotificationTest {

    @Test
    public void tappingTheNotificationOpensItsCard() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        GeneralSettings.setAllNotificationSettingEnabled(true);
        GeneralSettings.setFeatureEnabled(1, true);

        OptimizationUiHelper.getInstance().showDeviceAwesomeNotification(app);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification summary = shadowOf(manager).getNotification(999998);
        assertNotNull(summary);
        assertEquals(69, shadowOf(summary.contentIntent).getSavedIntent().getIntExtra("dashboard_card", -1));
    }
}
