package com.bratavio.java.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.bratavio.java.event.EventSourceImpl;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.platform.license.backend.LicenseStatusChecker;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.registerapi.LicenceSeed;
import com.bratavio.registerapi.RegisterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Licence reminders: a licence that expires in 5 days (status already synced) gets the renew card
 * (2) on the dashboard and its notification (14003) saying so.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseReminderTest {

    @Test
    public void licenceExpiringIn5DaysGetsTheRenewCardAndNotification() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        ApplicationManager.getInstance().setNotifierRegistry(new EventSourceImpl());
        ApplicationManager.getInstance().setBuildInfo(new LicenseStatusChecker());
        RegisterInfo info = new RegisterInfo();
        info.strUserName = "Test User";
        info.strProductKey = "TEST-KEY";
        String expiry = new SimpleDateFormat("ddMMyy").format(new Date(System.currentTimeMillis() + 5 * 86400000L));
        assertTrue(LicenceSeed.writeActivated(StorageFile.combineDirPath(StorageUtils.getInternalRootPath(app),
                "register"), info, "IN0000000001", expiry));
        LicenseCardManager.setStoredFlag(true);

        LicenseManager.getInstance().refreshState();
        LicenseReminder.getInstance().checkLicense(true);

        assertTrue(DashboardCardManager.getInstance().containsCard(2));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = null;
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            if (posted.getId() == 14003) {
                title = String.valueOf(posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE));
            }
        }
        assertEquals("Your licence expires in 5 days.", title);
    }
}
