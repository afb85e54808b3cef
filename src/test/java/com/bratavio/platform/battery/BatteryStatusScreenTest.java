package com.bratavio.platform.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.bratavio.batterywidget.ScrBatteryTransparentActivity;
import com.bratavio.platform.battery.ui.activities.ScrBatterySettings;
import com.bratavio.platform.ui.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The battery settings screen heads with the battery status the system reports
 * in its sticky ACTION_BATTERY_CHANGED broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryStatusScreenTest {

    @Test
    public void batterySettingsShowTheReportedLevel() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));

        ScrBatterySettings screen = Robolectric.buildActivity(ScrBatterySettings.class).setup().get();

        // no discharge-time estimate has been measured yet, so the status line gives the level
        String expected = screen.getString(BatteryStrings.battery_desc_perc, "37%");
        assertEquals(expected, ((TextView) screen.findViewById(ViewIds.tvTitle2)).getText().toString());
    }

    @Test
    public void widgetPowerSaveWithWriteSettingsAllowedClosesItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, app.getApplicationInfo().uid, app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);

        ScrBatteryTransparentActivity screen = Robolectric.buildActivity(ScrBatteryTransparentActivity.class).setup().get();

        assertTrue(screen.isFinishing());
    }
}
