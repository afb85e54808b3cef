package com.bratavio.platform.scan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.scan.engine.schedule.ScanSchedule;
import com.bratavio.platform.scan.engine.schedule.ScheduleScanController;
import com.bratavio.platform.scan.report2.ScanDbController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reminder cards and threat cards: the schedule-scan reminder card (19) is added while no
 * schedule is set and not once one is; the malware (15) and adware (16) cards are added for their
 * threat kinds.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreatCardsTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScanDbController.createDatabase3(app);
    }

    @Test
    public void scheduleReminderCardShownOnlyWithoutSchedule() {
        ScanUiHelper.addScheduleScanNowCard2();
        assertTrue(DashboardCardManager.getInstance().containsCard(19));

        DashboardCardManager.getInstance().removeCard(19);
        ScheduleScanController.addSchedule2(new ScanSchedule());
        ScanUiHelper.addScheduleScanNowCard2();
        assertFalse(DashboardCardManager.getInstance().containsCard(19));
    }

    @Test
    public void threatKindPicksMalwareOrAdwareCard() {
        ScanUiHelper.addCard(1);
        assertTrue(DashboardCardManager.getInstance().containsCard(15));
        assertFalse(DashboardCardManager.getInstance().containsCard(16));

        ScanUiHelper.addCard(2);
        assertTrue(DashboardCardManager.getInstance().containsCard(16));
    }
}
