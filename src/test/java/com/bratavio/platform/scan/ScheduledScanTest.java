package com.bratavio.platform.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.R;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.scan.antivirus.AntiVirusController;
import com.bratavio.platform.scan.engine.schedule.ScanSchedule;
import com.bratavio.platform.scan.engine.schedule.ScheduleScanController;
import com.bratavio.platform.scan.report2.ScanDbController;
import com.bratavio.platform.scan.ui.antivirus.AvScheduleDetailsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Scheduled scan (job 530) and one-off system-app scan (job 531): a daily schedule set the
 * way the schedule picker sets it is stored with its time, listed with its frequency and arms job
 * 530; a charging schedule arms no job; the system-app scan arms job 531.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledScanTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScanDbController.createDatabase3(app);
        // the scan database stays open across the tests of this class: start from no schedules
        for (ScanSchedule stored : ScheduleScanController.getScheduleList2()) {
            ScheduleScanController.removeSchedule2(stored);
        }
        // the system's sticky battery state, which a device always holds
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private static boolean isJobPending(Context context, int jobId) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getId() == jobId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void dailyScheduleIsStoredListedAndArmsJob530() throws Exception {
        ScanSchedule schedule = new ScanSchedule();
        // the picker leaves the scan type at 0 and sets the frequency
        schedule.setScanType(0);
        schedule.setType(1);
        schedule.setHour(7);
        schedule.setMinute(30);

        ScheduleScanController.addSchedule2(schedule);
        ScheduleScanController.registerSchedule2(schedule);

        ArrayList<ScanSchedule> stored = ScheduleScanController.getScheduleList2();
        assertEquals(1, stored.size());
        assertEquals(schedule.getId(), stored.get(0).getId());
        assertEquals(7, stored.get(0).getHour());
        assertEquals(30, stored.get(0).getMinute());
        assertEquals(1, stored.get(0).getType());
        assertTrue(ScheduleScanController.isScheduleScanUsed2());
        assertTrue(isJobPending(app, 530));

        // the antivirus settings' schedule list, as its "schedule scan" entry opens it
        BaseActionBarActivity list = Robolectric.buildActivity(BaseActionBarActivity.class,
                new Intent(app, BaseActionBarActivity.class).putExtra("EXTRA_FRAGMENT_NAME",
                        AvScheduleDetailsFragment.class.getName())).setup().get();
        ViewGroup rows = list.findViewById(R.id.rvAllSchedules);
        long end = System.currentTimeMillis() + 10000;
        while (rows.getChildCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("Once a day", ((TextView) rows.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void chargingScheduleArmsNoTimedJob() {
        ScanSchedule schedule = new ScanSchedule();
        schedule.setType(0);
        assertEquals(2, schedule.getKind());

        ScheduleScanController.addSchedule2(schedule);
        ScheduleScanController.registerSchedule2(schedule);

        assertFalse(isJobPending(app, 530));
    }

    @Test
    public void systemAppScanArmsJob531() {
        AntiVirusController.scheduleSystemAppScan2();

        assertTrue(isJobPending(app, 531));
    }
}
