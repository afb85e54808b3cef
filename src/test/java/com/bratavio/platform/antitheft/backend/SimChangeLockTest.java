package com.bratavio.platform.antitheft.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.bratavio.java.antitheft.settings.AltContact;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.contact.QhContact;
import com.bratavio.lib.system.telephony.contact.QhPhoneNumber;
import com.bratavio.platform.AppBootstrap;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.atqueue.AntitheftSettings;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.registerapi.LicenceSeed;
import com.bratavio.registerapi.RegisterInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * With "block on SIM change" on, another SIM than the one anti-theft trusted at its start
 * blocks the phone for the SIM change once the radio reports its service state.
 */
@RunWith(RobolectricTestRunner.class)
public class SimChangeLockTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        AntitheftSettings.getInstance().resetSettings();
        insertSim("8901260000000000001");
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
        // The user grants what anti-theft asks; the components start again from the store with them.
        shadowOf(app).grantPermissions(AntitheftHelper.getRequiredPermissions());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        AppBootstrap.initializeComponents();
        SettingsFacade.setPassword("1357");
        new ContactNumberRegistry().addContact(new QhContact("Owner", "mobile",
                new IPhoneNumber[] {new QhPhoneNumber("5551234")}));
        AntitheftSettings.getInstance().setBlockOnSimChangeEnabled(true);
        // The first start of the service trusts the SIM in the phone.
        new AntitheftController().setAntitheftEnabled(true);
    }

    @Test
    public void anotherSimInThePhoneBlocksItForTheSimChange() throws InterruptedException {
        insertSim("8901260000000000002");
        // The radio reports its service state with the new SIM; the check runs 15 s later.
        app.sendBroadcast(new Intent("android.intent.action.SERVICE_STATE"));
        for (int i = 0; i < 250 && SecurePrefs.getString(app, "Mobsec", "PREF_BLOCK_REASON", null) == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(AntitheftSettings.getInstance().isPhoneBlocked());
        assertEquals(app.getString(AntiTheftStrings.msg_at_report_reason_sim_changed),
                SecurePrefs.getString(app, "Mobsec", "PREF_BLOCK_REASON", null));
    }

    @Test
    public void theSettingsMessageForTheWebConsoleReadsBackItsSimFlags() {
        com.bratavio.java.antitheft.settings.AntitheftSettings message =
                new com.bratavio.java.antitheft.settings.AntitheftSettings(new ArrayList<AltContact>(), null, true, true, true);
        assertTrue(message.isNotifySC());
        assertTrue(message.isBlockSC());
    }

    private void insertSim(String serial) {
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setSimState(TelephonyManager.SIM_STATE_READY);
        tm.setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
        tm.setSimSerialNumber(serial);
        tm.setSubscriberId("310260" + serial.substring(serial.length() - 9));
        tm.setSimOperator("310260");
        tm.setNetworkOperator("310260");
    }
}
