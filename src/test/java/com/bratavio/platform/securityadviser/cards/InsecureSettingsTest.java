package com.bratavio.platform.securityadviser.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bratavio.platform.AppBootstrap;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.antitheft.backend.AntitheftHelper;
import com.bratavio.platform.scan.antivirus.settings.ScanSettings;
import com.bratavio.platform.securityadviser.ViewIds;
import com.bratavio.platform.securityadviser.receivers.BluetoothStateReceiver;
import com.bratavio.platform.securityadviser.receivers.WifiStateReceiver;
import com.bratavio.platform.securityadviser.ui.cards.RiskSettingFragment;
import com.bratavio.platform.utils.BackgroundHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Security adviser: USB debugging and installs from unknown sources are listed as risks
 * (with the card that fixes them) while they are on, and as secure settings once they are off;
 * the risk screen (RiskSettingFragment) follows the setting events while it is open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InsecureSettingsTest.IdleTetheringManager.class)
public class InsecureSettingsTest {

    /**
     * The system's tethering service, idle: no interface is tethered. Robolectric binds no
     * tethering service, so the framework's TetheringManager waits 60 s for it on every query
     * (ConnectivityManager.getTetheredIfaces, read by the hotspot card).
     */
    @Implements(className = "android.net.TetheringManager", isInAndroidSdk = false)
    public static class IdleTetheringManager {
        @Implementation
        protected String[] getTetheredIfaces() {
            return new String[0];
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        // The components the launcher's InitializationTask sets up before any screen is reached.
        AppBootstrap.initializeComponents();
    }

    private static boolean listed(List<CardInfo> cards, int id) {
        for (CardInfo card : cards) {
            if (card != null && card.cardId == id) {
                return true;
            }
        }
        return false;
    }

    /** Screen lock set, virus protection on and anti-theft running: no setting is a risk. */
    private void allSecure() {
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        ScanSettings.setVirusProtection(true);
        shadowOf(app).grantPermissions(AntitheftHelper.getRequiredPermissions());
        ShadowSettings.setCanDrawOverlays(true);
        ApplicationManager.getInstance().enableFeature(3);
    }

    private BaseActionBarActivity openRisks() {
        Intent intent = new Intent(app, BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", RiskSettingFragment.class.getName());
        BaseActionBarActivity screen = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Lets a setting event pass the bus's background thread and the screen's handler. */
    private static void deliver() throws InterruptedException {
        CountDownLatch drained = new CountDownLatch(1);
        BackgroundHandler.newLooper().post(drained::countDown);
        assertTrue(drained.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void riskScreenHidesItsEmptyViewOnAWifiEventWhileARiskRemains() throws Exception {
        allSecure();
        View empty = openRisks().findViewById(ViewIds.viewBlankSecurityAdviser);
        assertEquals(View.VISIBLE, empty.getVisibility());

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, 1);
        ApplicationManager.getInstance().enableFeature(21);
        new WifiStateReceiver().reportSecureState(true);
        deliver();
        assertEquals(View.GONE, empty.getVisibility());
    }

    /** Bluetooth goes on or off, and the system reports it to the app's receiver. */
    private void bluetooth(boolean on) throws InterruptedException {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        new BluetoothStateReceiver().onReceive(app, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        deliver();
    }

    @Test
    public void bluetoothIsListedOnTheOpenRiskScreenWhileItIsOn() throws Exception {
        allSecure();
        BaseActionBarActivity screen = openRisks();

        RecyclerView list = (RecyclerView) screen.findViewById(ViewIds.lv_risk);
        View empty = screen.findViewById(ViewIds.viewBlankSecurityAdviser);
        bluetooth(true);
        assertEquals(1, list.getChildCount());
        assertEquals(View.GONE, empty.getVisibility());

        bluetooth(false);
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void usbDebuggingAndUnknownSourcesAreRisksWhileOn() {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, 1);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        assertFalse(SecurityCardManager.isCardSecure(1));
        assertFalse(SecurityCardManager.isCardSecure(2));
        int risks = SecurityCardManager.countInsecureSettings();
        List<CardInfo> insecure = SecurityCardManager.getInsecureSettingCards();
        assertEquals(risks, insecure.size());
        assertTrue(listed(insecure, 1));
        assertTrue(listed(insecure, 2));

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
        assertTrue(SecurityCardManager.isCardSecure(1));
        assertEquals(risks - 2, SecurityCardManager.countInsecureSettings());
        assertTrue(listed(SecurityCardManager.getSecureSettingCards(), 1));
        assertFalse(listed(SecurityCardManager.getInsecureSettingCards(), 2));
    }

    @Test
    public void fixingAccountSyncLeavesItOffWhenItIsAlreadyOff() {
        ContentResolver.setMasterSyncAutomatically(false);
        SecurityCardManager.getSettingsIntent(5);
        assertFalse(ContentResolver.getMasterSyncAutomatically());
    }
}
