package com.bratavio.platform.securityadviser.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.provider.Settings;

import com.bratavio.platform.AppBootstrap;
import com.bratavio.platform.ApplicationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/**
 * Security adviser: USB debugging and installs from unknown sources are listed as risks
 * (with the card that fixes them) while they are on, and as secure settings once they are off.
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
