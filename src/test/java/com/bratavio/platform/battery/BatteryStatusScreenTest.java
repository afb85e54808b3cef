package com.bratavio.platform.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.bratavio.batterywidget.ScrBatteryTransparentActivity;
import com.bratavio.java.event.EventSourceImpl;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.battery.ui.activities.ScrBatterySettings;
import com.bratavio.platform.battery.ui.batterysettings.AutoSavePromoCard;
import com.bratavio.platform.battery.ui.batterysettings.BatterySaveCardFragment;
import com.bratavio.platform.battery.ui.batterysettings.StatusCard;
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
    public void savingCardFollowsTheBatteryAfterItsViewIsBuiltAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        followsTheBatteryAfterItsViewIsBuiltAgain(new BatterySaveCardFragment(), ResourceIds.tvState,
                app.getString(BatteryStrings.battery_ok), app.getString(BatteryStrings.battery_good));
    }

    @Test
    public void statusCardFollowsTheBatteryAfterItsViewIsBuiltAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        followsTheBatteryAfterItsViewIsBuiltAgain(new StatusCard(), ViewIds.tvState,
                app.getString(BatteryStrings.battery_ok), app.getString(BatteryStrings.battery_good));
    }

    @Test
    public void autoSaveCardFollowsTheBatteryAfterItsViewIsBuiltAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        followsTheBatteryAfterItsViewIsBuiltAgain(new AutoSavePromoCard(), ViewIds.tvSubText,
                app.getString(BatteryStrings.battery_desc_perc, "50%"),
                app.getString(BatteryStrings.battery_desc_perc, "80%"));
    }

    /**
     * Shows the card at 50 %, lets the dashboard's pager drop its view and build it again, as when
     * the card leaves the screen and comes back, then checks that the view follows the battery to
     * 80 %.
     */
    private static void followsTheBatteryAfterItsViewIsBuiltAgain(Fragment card, int viewId,
            String at50, String at80) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setNotifierRegistry(new EventSourceImpl());
        battery(app, 50);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        host.getSupportFragmentManager().beginTransaction().detach(card).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(card).commitNow();
        TextView view = (TextView) card.getView().findViewById(viewId);
        assertEquals(at50, view.getText().toString());

        battery(app, 80);
        ApplicationManager.getInstance().notifyEvent(28, null, 99);
        for (int i = 0; i < 60 && !at80.equals(view.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(at80, view.getText().toString());
    }

    private static void battery(Application app, int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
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
