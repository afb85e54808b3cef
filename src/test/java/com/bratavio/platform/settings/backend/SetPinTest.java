package com.bratavio.platform.settings.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The PIN the change-PIN screen accepts is stored, it
 * then unlocks (matches) while other input does not, and the "configure a PIN" card (83) leaves
 * the dashboard; a blank PIN is never stored.
 */
@RunWith(RobolectricTestRunner.class)
public class SetPinTest {

    @Before
    public void setUp() {
        ApplicationManager.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void acceptedPinIsStoredAndRemovesTheConfigurePinCard() {
        DashboardCardManager.getInstance().addCard(Fragment.class, 83);
        assertFalse(GeneralSettings.hasPassword());

        SettingsUtils.clearOtpIfMatches("4826");

        assertTrue(GeneralSettings.hasPassword());
        assertEquals("4826", GeneralSettings.getPassword());
        assertTrue(SettingsUtils.matchesStoredPin("4826"));
        assertFalse(SettingsUtils.matchesStoredPin("1111"));
        assertFalse(DashboardCardManager.getInstance().containsCard(83));
    }

    @Test
    public void blankPinIsNotStored() {
        DashboardCardManager.getInstance().addCard(Fragment.class, 83);

        SettingsUtils.clearOtpIfMatches("  ");

        assertFalse(GeneralSettings.hasPassword());
        assertTrue(DashboardCardManager.getInstance().containsCard(83));
        DashboardCardManager.getInstance().removeCard(83);
    }
}
