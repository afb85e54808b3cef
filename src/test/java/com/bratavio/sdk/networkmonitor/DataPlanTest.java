package com.bratavio.sdk.networkmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.INetworkStatsService;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.Button;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.StartDriver;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.networkmonitor.ViewResourceIds;
import com.bratavio.platform.networkmonitor.dataplan.NetworkMonitorHelper;
import com.bratavio.platform.networkmonitor.ui.datausage.DataPlanFragment;
import com.bratavio.platform.networkmonitor.DataUsageConstants;
import com.bratavio.platform.networkmonitor.services.NetworkMonitorJobService;
import com.bratavio.platform.networkmonitor.tracker.DataPlanHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.Calendar;

/**
 * A mobile data plan (amount, bill cycle, alerts) is stored by DataPlanHelper as the data
 * plan screen saves it, and the data used in the cycle is read from the system's statistics and
 * rated against the plan. The date picked for a custom plan reaches the form also when the screen
 * was built again while the picker was open. A scheduled plan job is finished once its work is done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { FakeNetworkStats.ShadowStatsManager.class, FakeNetworkStats.ShadowStats.class })
public class DataPlanTest {

    private static final long MB = 1024L * 1024L;

    @Before
    public void setUp() {
        ShadowServiceManager.addBinderService("netstats", INetworkStatsService.class, new INetworkStatsService.Default());
        Context context = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(context);
        NetworkMonitorController.reset();
        NetworkMonitorFacade.init(context, null);
    }

    @Test
    public void savedPlanIsKeptAndRatedAgainstTheDataUsedInTheCycle() {
        DataPlanHelper plans = DataPlanHelper.getInstance();
        assertFalse(plans.hasDataPlanSet());
        FakeNetworkStats.setDevice(ConnectivityManager.TYPE_MOBILE, 300 * MB, 100 * MB);

        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -15);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DATE, 29);
        plans.refreshDataPlan("404450000000001", start.get(Calendar.DATE), 1024 * MB, 2, -1, 2, true, false,
                start, end, 1, "NETWORK_MOBILE", false);

        assertTrue(plans.hasDataPlanSet());
        assertTrue(plans.isCycleAlertPending("NETWORK_MOBILE"));
        assertFalse(plans.isAlertPending("NETWORK_MOBILE"));
        assertEquals(400 * MB, plans.getUsedInCycle("NETWORK_MOBILE"));
        // 39 % of the plan used in half of the cycle
        assertEquals(DataUsageConstants.okLabel, plans.getPlanStatus("NETWORK_MOBILE"));

        FakeNetworkStats.setDevice(ConnectivityManager.TYPE_MOBILE, 1000 * MB, 100 * MB);
        assertEquals(DataUsageConstants.exhaustedLabel, plans.getPlanStatus("NETWORK_MOBILE"));
    }

    @Test
    public void dateSetAfterTheScreenIsBuiltAgainReachesTheForm() {
        Calendar start = Calendar.getInstance();
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DATE, 10);
        // a custom plan, whose form picks its start and end dates
        DataPlanHelper.getInstance().refreshDataPlan("404450000000001", 1, 1024 * MB, 2, -1, 2, true, false,
                start, end, 2, "NETWORK_MOBILE", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", DataPlanFragment.class.getName());
        ActivityController<BaseActionBarActivity> controller = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup();
        controller.get().findViewById(ViewResourceIds.btnBillEndDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the phone is turned while the picker is open
        BaseActionBarActivity screen = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("End Date Picker")).getDialog();
        end.add(Calendar.DATE, 5);
        picker.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(NetworkMonitorHelper.formatDate(end),
                ((Button) screen.findViewById(ViewResourceIds.btnBillEndDate)).getText().toString());
    }

    @Test
    public void planJobIsFinishedOnlyOnceItsWorkIsDone() throws InterruptedException {
        NetworkMonitorJobService service = Robolectric.buildService(NetworkMonitorJobService.class).create().get();
        JobParameters params = StartDriver.jobParameters(328, new android.os.PersistableBundle(), new android.os.Bundle());
        // The plan reset waits for DataPlanHelper while this holds it.
        synchronized (DataPlanHelper.class) {
            assertTrue(service.onStartJob(params));
            Thread.sleep(200);
            assertFalse(shadowOf(service).getIsJobFinished());
        }
        for (int i = 0; i < 100 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }
}
