package com.bratavio.platform.galleryintruder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.GalleryIntruderUtil;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

/**
 * Intruder photos: the intruder promo card (84) is offered while a permission the
 * intruder photo needs is missing, and not once all are granted; the low-storage card (76) is
 * posted when a photo cannot be stored.
 */
@RunWith(RobolectricTestRunner.class)
public class IntruderCardsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        clear();
    }

    @After
    public void clear() {
        DashboardCardManager.getInstance().removeCard(84);
        DashboardCardManager.getInstance().removeCard(76);
    }

    @Test
    public void promoCardWhilePermissionsAreMissing() {
        ShadowSettings.setCanDrawOverlays(false);
        GalleryIntruderUtil.addIntruderPromoCard();
        assertTrue(DashboardCardManager.getInstance().hasCard(84));
    }

    @Test
    public void noPromoCardOnceAllPermissionsAreGranted() {
        shadowOf(app).grantPermissions(GalleryIntruderUtil.getRequiredPermissions());
        ShadowSettings.setCanDrawOverlays(true);
        GalleryIntruderUtil.addIntruderPromoCard();
        assertFalse(DashboardCardManager.getInstance().hasCard(84));
    }

    @Test
    public void lowStorageCard() {
        GalleryIntruderUtil.addLowMemoryCardForIntruder();
        assertTrue(DashboardCardManager.getInstance().hasCard(76));
    }
}
