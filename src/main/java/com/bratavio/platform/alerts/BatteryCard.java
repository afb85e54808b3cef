/*
 * Builds the battery dashboard card, the battery summary text and the intents that open the
 * battery settings screen, all from the device's current battery level and charging state. The
 * card and the text both take a remaining-time string from BatteryController and fall back to
 * other text when that string is blank. The card carries the intent from getBatteryLaunchIntent2,
 * so tapping it opens the settings screen. launchBatterySettings2 opens the same screen above the
 * dashboard and menu screens. isBatteryAvailable gates addBatteryCard2.
 */
package com.bratavio.platform.alerts;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.version.CalendarHelper;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.activities.ScrMenuActivity;
import com.bratavio.platform.battery.BatteryStrings;
import com.bratavio.platform.battery.alert.BatteryController;
import com.bratavio.platform.battery.ui.BatteryUIHelper;
import com.bratavio.platform.battery.ui.activities.ScrBatterySettings;
import com.bratavio.platform.dashboard.DashboardEntry;
import com.bratavio.platform.utils.ResourceUtils;

public class BatteryCard
{
    /**
     * Reads the level and charging state once, so the bucket, status icon and title all describe
     * the same reading. For example, at level 40 while discharging with a blank discharge time,
     * the title is battery_desc_perc with the argument "40%".
     */
    public static Object getDashboardMenuItem3() {
        final Context context = ApplicationManager.getAppContext();
        final int batteryLevel = DeviceInfo.getBatteryLevel(context);
        final boolean charging = DeviceInfo.isCharging(context);
        int title;
        int batteryLevelBucket;
        int batteryStatusRes;
        String[] descArgs;
        if (charging) {
            // While charging, the bucket is fixed at 3 whatever the level; only the discharging
            // branch derives it from the level.
            batteryLevelBucket = 3;
            batteryStatusRes = BatteryUIHelper.getBatteryStatusRes(batteryLevel, true);
            final String chargeTime = BatteryController.formatChargeTime(batteryLevel);
            // A blank charge-time string falls back to the percentage title, so the card always
            // has a description argument.
            if (CalendarHelper.StringUtils.isBlank(chargeTime)) {
                title = BatteryStrings.battery_desc_perc;
                descArgs = new String[] { batteryLevel + "%" };
            }
            else {
                title = BatteryStrings.battery_desc_time_charge;
                descArgs = new String[] { "" + chargeTime };
            }
        }
        else {
            batteryLevelBucket = BatteryUIHelper.getBatteryLevelBucket(batteryLevel);
            batteryStatusRes = BatteryUIHelper.getBatteryStatusRes(batteryLevel, false);
            // The discharging branch mirrors the charging one, but uses the discharge-time string
            // and its own title resource.
            final String dischargeTime = BatteryController.formatDischargeTime(batteryLevel);
            if (CalendarHelper.StringUtils.isBlank(dischargeTime)) {
                title = BatteryStrings.battery_desc_perc;
                descArgs = new String[] { batteryLevel + "%" };
            }
            else {
                title = BatteryStrings.battery_desc_time_discharge;
                descArgs = new String[] { "" + dischargeTime };
            }
        }
        LogHelper.log("BATTERY", 3, "BatteryUtil: getDashboardMenuItem(): charging:" + charging + " " + ResourceUtils.getString(batteryStatusRes));
        // The launch intent is built fresh on every call, so each card gets its own Intent
        // instance.
        return DashboardEntry.createAction(2, BatteryStrings.battery_menu_title, batteryLevelBucket, batteryStatusRes, title, descArgs, getBatteryLaunchIntent2());
    }
    
    public static Intent getBatteryLaunchIntent2() {
        LogHelper.log("BATTERY", 3, "BatteryUtil: getBatteryLaunchIntent()");
        final Intent intent = new Intent(ApplicationManager.getInstance().getContext(), ScrBatterySettings.class);
        // setFlags replaces every flag on the intent, so it must run before addFlags; swapping the
        // two calls would drop the added flag.
        intent.setFlags(268435456);
        intent.addFlags(67108864);
        return intent;
    }
    
    /**
     * Each intent gets its own flags before being stacked; the settings intent uses the same flags
     * as getBatteryLaunchIntent2, and the menu and dashboard intents share a different added flag.
     */
    public static void launchBatterySettings2() {
        LogHelper.log("BATTERY", 3, "BatteryUtil: launchBatterySettings()");
        final Context context = ApplicationManager.getInstance().getContext();
        final Intent settingsIntent = new Intent(context, ScrBatterySettings.class);
        settingsIntent.setFlags(268435456);
        settingsIntent.addFlags(67108864);
        final Intent menuIntent = new Intent(context, ScrMenuActivity.class);
        menuIntent.setFlags(268435456);
        menuIntent.addFlags(536870912);
        final Intent dashboardIntent = new Intent(context, ScrDashboard.class);
        dashboardIntent.setFlags(268435456);
        dashboardIntent.addFlags(536870912);
        // Back stack: dashboard, then menu, then battery settings on top
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(dashboardIntent);
        stackBuilder.addNextIntent(menuIntent);
        stackBuilder.addNextIntent(settingsIntent);
        // startActivities starts the whole stack in one call, so the settings screen shows with
        // the other two already behind it.
        stackBuilder.startActivities();
    }
    
    public static boolean isBatteryAvailable() {
        // The && short-circuits, so the policy handler is only consulted when build info is
        // present.
        return ApplicationManager.getInstance().getBuildInfo() != null && ApplicationManager.getInstance().getPolicyHandler().isEnabled(37);
    }
    
    /**
     * Returns the formatted remaining time when one exists. Otherwise it returns an empty string,
     * unless the device is charging at level 100 or above. For example, a charging device at 100
     * with a blank charge time gets the full-charge message. The same level while discharging gets
     * "".
     */
    public static String getBatteryInfoText2() {
        LogHelper.log("BATTERY", 3, "BatteryUtil: getBatteryInfoText()");
        final Context context = ApplicationManager.getAppContext();
        final boolean charging = DeviceInfo.isCharging(context);
        final int batteryLevel = DeviceInfo.getBatteryLevel(context);
        String remainingTime;
        if (charging) {
            remainingTime = BatteryController.formatChargeTime(batteryLevel);
        }
        else {
            remainingTime = BatteryController.formatDischargeTime(batteryLevel);
        }
        if (!CalendarHelper.StringUtils.isBlank(remainingTime)) {
            if (charging) {
                return ResourceUtils.getFormattedString(BatteryStrings.battery_desc_time_charge, new Object[] { remainingTime });
            }
            return ResourceUtils.getFormattedString(BatteryStrings.battery_desc_time_discharge, new Object[] { remainingTime });
        }
        else {
            // Either condition alone, a level below 100 or not charging, yields the empty string.
            if (batteryLevel < 100 || !charging) {
                return "";
            }
            return ResourceUtils.getString(BatteryStrings.msg_battery_notify_full_charge_text);
        }
    }
    
    public static String getBatteryDeepLink() {
        // The two resource strings are joined directly, with no separator added between them.
        return ResourceUtils.getString(BatteryStrings.base_deep_link) + ResourceUtils.getString(BatteryStrings.battery_deeplink);
    }
    
    public static void addBatteryCard2() {
        // When the feature is unavailable this does nothing and logs nothing.
        if (isBatteryAvailable()) {
            LogHelper.log("BATTERY", 3, "BatteryUtil: addBatteryCard() as feature is available");
            BatteryUIHelper.addLowCard2();
        }
    }
}
