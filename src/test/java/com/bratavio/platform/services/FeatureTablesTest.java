package com.bratavio.platform.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bratavio.java.StateUpdater;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.licensing.state.LicenseServiceRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The registry lets the feature modules run by the licence state's
 * table: none before the agreement or when pirated, all present ones once activated, only the
 * licence scheduler when expired; a feature without a module in this build never runs.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureTablesTest {

    private static final long ACTIVATED = 1L, EXPIRED = 4L, PIRATED = 256L, AGREED = 16384L;
    private static final long ALL = ACTIVATED | EXPIRED | 8L | PIRATED | AGREED;

    @Before
    public void setUp() {
        ApplicationManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        StateUpdater.clearFlags(ALL);
    }

    @After
    public void tearDown() {
        StateUpdater.clearFlags(ALL);
    }

    @Test
    public void modulesRunOnlyInStatesThatAllowThem() {
        LicenseServiceRegistry registry = new LicenseServiceRegistry();
        assertTrue(registry.hasFlag(2));
        assertFalse(registry.hasFlag(4));

        // agreement not accepted
        assertFalse(registry.isEnabled(1));
        assertFalse(registry.isEnabled(2));

        StateUpdater.setFlags(AGREED);
        assertTrue(registry.isEnabled(1));
        assertFalse(registry.isEnabled(2));

        StateUpdater.setFlags(ACTIVATED);
        assertTrue(registry.isEnabled(2));
        assertTrue(registry.isEnabled(25));
        assertFalse(registry.isEnabled(4));

        StateUpdater.setFlags(EXPIRED);
        assertTrue(registry.isEnabled(1));
        assertFalse(registry.isEnabled(2));

        StateUpdater.setFlags(PIRATED);
        assertFalse(registry.isEnabled(1));
        assertFalse(registry.isEnabled(25));
    }
}
