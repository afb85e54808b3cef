package com.bratavio.platform.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bratavio.platform.AppBootstrap;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.DashboardEntry;
import com.bratavio.platform.settings.ui.activities.ScrGlobalSettings;
import com.bratavio.platform.ui.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The menu opened from the dashboard opens the feature a tapped entry names, opens
 * the global settings from its settings button and goes back to the dashboard when closed.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrMenuActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        // The components the launcher's InitializationTask sets up before any screen is reached.
        AppBootstrap.initializeComponents();
    }

    @Test
    public void entriesAndButtonsOpenTheirScreens() {
        ScrMenuActivity menu = Robolectric.buildActivity(ScrMenuActivity.class).setup().get();
        assertNotNull(menu.menuAdapter);

        Intent featureScreen = new Intent(app, ScrDashboard.class);
        menu.onItemClick(DashboardEntry.createAction(3, 0, 2, 0, 0, null, featureScreen), null, 1);
        assertEquals(ScrDashboard.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        menu.findViewById(ViewIds.ivSettings).performClick();
        assertEquals(ScrGlobalSettings.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        menu.findViewById(ViewIds.ivShowMenu).performClick();
        assertTrue(menu.isFinishing());
    }
}
