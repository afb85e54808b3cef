package com.bratavio.platform.quicksettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;

import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.platform.AppBootstrap;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.registerapi.LicenceSeed;
import com.bratavio.registerapi.RegisterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/**
 * Once the licensed modules start, the quick-settings module posts its ongoing
 * notification (id 40000) with the optimize, clean-cache and scan switches.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickSettingsNotificationTest {

    @Test
    public void modulesStartPostTheOngoingNotificationWithItsSwitches() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        RegisterInfo info = new RegisterInfo();
        info.strUserName = "Owner";
        info.strProductKey = "SEED-TEST";
        SimpleDateFormat shortDate = new SimpleDateFormat("ddMMyy");
        String expiry = shortDate.format(new Date(System.currentTimeMillis() + 86400000L * 365));
        info.strPremiumPurchaseDate = shortDate.format(new Date());
        info.strPremiumExpiryDate = expiry;
        LicenceSeed.writeActivated(StorageFile.combineDirPath(StorageUtils.getInternalRootPath(app), "register"),
                info, "IN0000000001", expiry);
        LicenseManager.getInstance().setAgreementAccepted(true);

        AppBootstrap.initializeComponents();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Notification shown = null;
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            if (posted.getId() == 40000) {
                shown = posted.getNotification();
            }
        }
        assertNotNull(shown);
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View views = shown.contentView.apply(app, new FrameLayout(app));
        assertEquals(View.VISIBLE, views.findViewById(QuickSettingsResourceIds.ll_optimise).getVisibility());
        assertEquals(View.VISIBLE, views.findViewById(QuickSettingsResourceIds.ll_clean_cache).getVisibility());
        assertEquals(View.VISIBLE, views.findViewById(QuickSettingsResourceIds.ll_scan).getVisibility());
    }
}
