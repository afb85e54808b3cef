package com.bratavio.platform.websecurity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;

import com.bratavio.platform.AppBootstrap;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.websecurity.controller.settings.WebSecuritySettingsController;
import com.bratavio.sdk.webblock.BlockWebsiteManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Parental control, the switch of the parental-control screen: turning it on stores the
 * setting, turns it on in the blocking engine and takes the parental-control promo card (12) off
 * the dashboard; turning it off stores and applies that too.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentalControlTest {

    @Before
    public void setUp() {
        ApplicationManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        // On the first load Main leaves the bootstrap to the launcher (ScrInitialization's
        // InitializationTask); the settings screen runs only after it.
        AppBootstrap.initializeComponents();
    }

    @Test
    public void enablingParentalControlStoresItAndRemovesPromoCard() {
        DashboardCardManager.getInstance().addCard(Fragment.class, 12);

        WebSecuritySettingsController.setParentalControl(true);

        assertTrue(WebSecuritySettingsController.isParentalControl());
        assertTrue(BlockWebsiteManager.getParentalControlEnabled());
        assertFalse(DashboardCardManager.getInstance().containsCard(12));

        WebSecuritySettingsController.setParentalControl(false);

        assertFalse(WebSecuritySettingsController.isParentalControl());
        assertFalse(BlockWebsiteManager.getParentalControlEnabled());
    }
}
