/*
 * Lowers screen brightness and timeout, remembers the earlier values and restores them later,
 * kills other apps' processes, and runs the manual power-save flow for the battery feature. Values
 * are kept in the "PREF_BATTERY_SETTINGS" store, so each setter saves the value it replaces and
 * the matching reset reads it back and deletes it. savePowerManually2 decides between a toast, a
 * confirm dialog or savePower2, which starts a PowerSavingTask in the background and sends
 * analytics. Other helpers add and remove dashboard cards and map a battery percentage to text
 * resources and level buckets.
 */
package com.bratavio.platform.battery.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.bratavio.lib.apps.text.StringUtils;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.apps.util.BluetoothUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.apps.util.MobileDataHelper;
import com.bratavio.lib.apps.util.SystemSettingsHelper;
import com.bratavio.lib.apps.util.WifiHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.callblockui.ui.activities.ScrCBDialogTransperantActivity;
import com.bratavio.platform.analytics.AppsFlyerTracker;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.battery.BatteryStrings;
import com.bratavio.platform.battery.alert.BatteryAlertSettings;
import com.bratavio.platform.battery.alert.BatteryController;
import com.bratavio.platform.battery.ui.activities.ScrRefreshScreen;
import com.bratavio.platform.battery.ui.batterysettings.AutoSavePromoCard;
import com.bratavio.platform.battery.ui.batterysettings.BatterySaveCardFragment;
import com.bratavio.platform.battery.ui.batterysettings.BatteryWallpaperFragment;
import com.bratavio.platform.battery.ui.batterysettings.StatusCard;
import com.bratavio.platform.battery.ui.charging.BatteryChargingOverlay;
import com.bratavio.platform.battery.ui.powersave.PowerSaveConfirmDialog;
import com.bratavio.platform.battery.ui.powersave.PowerSaveEnableDialog;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless static helpers; the only shared state is the static context and the two reset flags
 * below.
 */
public class BatteryUIHelper {
	/**
	 * Taken once, when the class is first loaded, so ApplicationManager must already hold a
	 * context by then.
	 */
	private static Context appContext = ApplicationManager.getAppContext();        
	/**
	 * Set to true by resetBrightness2 after a restore and back to false whenever setBrightness2
	 * lowers brightness; timeoutReset follows the same pattern for the timeout methods.
	 */
	public static boolean brightnessReset;
    public static boolean timeoutReset;
    static {
        // Assume settings not reset by default
        brightnessReset = false;
        timeoutReset = false;
    }
    
    /**
     * Applies a percentage to the system brightness and then opens ScrRefreshScreen with that
     * percentage as the "BRIGHTNESS" extra.
     */
    private static boolean setDeviceBrightness2(int value) {
        Context context = ApplicationManager.getInstance().getContext();
        // value is an approx. 0-100 based android brightness value
        // to be converted to range 0-255
        int newValue = (int) ((value * 255) / ((float) 100));
        LogHelper.log("BATTERY",1,"UIHelper: setDeviceBrightness() to value=" + value + " %=" + newValue);
        
        // The refresh activity is started even if this write reports failure, and the write's
        // result is what the method returns.
        boolean done = SystemSettingsHelper.setScreenBrightness(context, newValue);
        
        // NEW_TASK is needed because the context here is not an Activity.
        Intent i = new Intent(context, ScrRefreshScreen.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("BRIGHTNESS", value);
        context.startActivity(i);
        return done;
    }

    /**
     * Only ever lowers brightness: with current 70 and new 20 it sets 20 and stores 70; with
     * current 15 and new 20 nothing happens and false is returned.
     */
    public static boolean setBrightness2(int newValue) {
        int currentValue = SystemSettingsHelper.getScreenBrightnessPercent(appContext);
        boolean changed = false;
        
        LogHelper.log("BATTERY",1,"UIHelper: setBrightness(): current is:" + currentValue + " ,new is:" + newValue);
        if (currentValue > newValue) {
            LogHelper.log("BATTERY",3,"UIHelper: setBrightness(): setting as current is greater");
            
            changed = setDeviceBrightness2(newValue);
            // This stored value is what resetBrightness2 later restores. It is written only when
            // brightness is lowered.
            SecurePrefs.putInt2(appContext, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_DEFAULT_BRIGHTNESS", currentValue);
            brightnessReset = false;
        }
        
        return changed;
    }

    /**
     * The device timeout is compared with the stored limit (default 30000), not with newValue.
     * With device 60000 and limit 30000, newValue is applied and 60000 is saved for resetTimeout2.
     */
    public static boolean setScreenTimeout(int newValue) {
        int deviceTimeout = DeviceInfo.getScreenTimeout2(appContext);
        int storedTimeout = SecurePrefs.getInt2(appContext, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_SCREEN_TIMEOUT", 30000);
        boolean changed = false;
        
        LogHelper.log("BATTERY",1,"UIHelper: screen current Timeout: " + deviceTimeout + " ,stored Timeout: " + storedTimeout);
        if (deviceTimeout > storedTimeout) {
            LogHelper.log("BATTERY",3,"UIHelper: Toggling screen timeout as current is greater, new=" + newValue);
            changed = SystemSettingsHelper.setScreenTimeout(appContext, newValue);
            // Saves the value being replaced so that resetTimeout2 can restore it.
            SecurePrefs.putInt2(appContext, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_DEFAULT_TIMEOUT", deviceTimeout);
            timeoutReset = false;
        }
        
        return changed;
    }

    /**
     * Restores the brightness saved by setBrightness2, but only if it exists (-1 means none), the
     * current level still equals the configured limit (default 20), and that level is below the
     * saved one. Example: saved 80, limit 20, current 20 restores 80; current 50 leaves everything
     * as it is.
     */
    public static void resetBrightness2() {
        int oldValue = SecurePrefs.getInt2(appContext, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_DEFAULT_BRIGHTNESS", -1);
        int settingValue = SecurePrefs.getInt2(appContext, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_BRIGHTNESS_LIMIT", 20);
        int currentValue = SystemSettingsHelper.getScreenBrightnessPercent(appContext);

        LogHelper.log("BATTERY",1,"BatteryUIHelper: resetBrightness(): oldValue=" + oldValue + " settingValue=" + settingValue + " currentValue=" + currentValue);
        if ( (-1 != oldValue) && (currentValue == settingValue) && (currentValue < oldValue) ) {
            LogHelper.log("BATTERY",1,"BatteryUIHelper: resetBrightness to stored value: " + oldValue);
            setDeviceBrightness2(oldValue);
            brightnessReset = true;
            // Removing the key means a second call finds -1 and does nothing until setBrightness2
            // saves a new value.
            SecurePrefs.remove2(appContext, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_DEFAULT_BRIGHTNESS");
            String label = ResourceUtils.getString(BatteryStrings.analytics_battery_reset_brightness);
            GoogleAnalyticsTracker.getInstance().sendEvent("Battery", "Functionality", label, null);
        }
    }

    /**
     * Same rule as resetBrightness2, applied to the screen timeout: saved 60000, limit 30000 and
     * current 30000 restores 60000 and deletes the saved key.
     */
    public static void resetTimeout2() {
        int oldValue = SecurePrefs.getInt2(appContext, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_DEFAULT_TIMEOUT", -1);
        int settingValue = SecurePrefs.getInt2(appContext, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_SCREEN_TIMEOUT", 30000);
        int currentValue = DeviceInfo.getScreenTimeout2(appContext);

        LogHelper.log("BATTERY",1,"BatteryUIHelper: resetTimeout(): oldValue=" + oldValue + " settingValue=" + settingValue + " currentValue=" + currentValue);
        
        if ( (-1 != oldValue) && (currentValue == settingValue) && (currentValue < oldValue) ) {
            LogHelper.log("BATTERY",1,"BatteryUIHelper: resetTimeout stored value: " + oldValue);
            SystemSettingsHelper.setScreenTimeout(appContext, oldValue);
            timeoutReset = true;
            SecurePrefs.remove2(appContext, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_DEFAULT_TIMEOUT");
            String label = ResourceUtils.getString(BatteryStrings.analytics_battery_reset_timeout);
            GoogleAnalyticsTracker.getInstance().sendEvent("Battery", "Functionality", label, null);
        }
    }

    /**
     * Returns how many kill requests succeeded. The method blocks while it walks every package, so
     * it refuses the main thread and stops with InterruptedException as soon as the calling thread
     * is interrupted.
     */
    public static int killRunningApps2(boolean includeSystemApps) throws InterruptedException {
        int killedApps = 0;
        Context context = appContext;
        List<String> apps = null;
        
        LogHelper.log("BATTERY",1,"BatteryUIHelper: killRunningApps() includeSystem=" + includeSystemApps);
        
        // Compares threads instead of loopers; calling from the UI thread fails at once with a
        // RuntimeException.
        if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            LogHelper.log("BATTERY",5,"BatteryUIHelper: not background thread. Throwing exception");
            throw new RuntimeException("killRunningApps() must be called from background thread only.");
        }
        
        // Before Android N the list holds running packages; from N on it holds every installed
        // package, and each one is passed to killApp.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            apps = AppUtils.getRunningAppsPackageName2(context);
        } else {
            apps = getInstalledPackageNames(context);
        }
        
        // Own package is always skipped. When includeSystemApps is false, system apps are skipped;
        // when it is true, packages matched by isProtectedPackage are skipped instead. Below
        // Honeycomb the launcher and a few fixed packages are also left alone.
        for (String app : apps) {
            if (Thread.currentThread().isInterrupted()) {
                LogHelper.log("BATTERY",5,"BatteryUIHelper: Interrupted. Throwing Interrupted exception");
                throw new InterruptedException();
            }
            
            // Skip packages which are protected
            if (!AppUtils.isOwnPackage(context, app) && (includeSystemApps || (!AppUtils.isSystemApp2(context, app))) && (!includeSystemApps || (!isProtectedPackage(app)))
                    && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                            || !(app.equals(AppUtils.getLauncherPackageName(context)) || app.equals("com.android.defcontainer") || app.startsWith("com.sec.android.widgetapp") || app
                                    .equals("com.android.providers.applications")))) {
                // Only requests where killApp returns true are counted.
                if (AppUtils.killApp(context, app)) {
                    killedApps++;
                }
            }
        }
        
        LogHelper.log("BATTERY",1,"BatteryUIHelper: Done killing apps: " + killedApps);
        
        return killedApps;
    }
    
    
    /**
     * Flag 0 asks for basic ApplicationInfo for every installed app. The list starts at capacity
     * 0, grows as names are added and is trimmed at the end.
     */
    private static List<String> getInstalledPackageNames(Context context) {
        
        List<ApplicationInfo> installedApplicationsInfo = context.getPackageManager().getInstalledApplications(0);
        ArrayList<String> packageNames = new ArrayList<String>(0);
        for (ApplicationInfo applicationInfo : installedApplicationsInfo) {
            packageNames.add(applicationInfo.packageName);
        }
        packageNames.trimToSize();
        return packageNames;
        
    }

    /**
     * Uses substring matching, so any name containing one of these three strings is protected;
     * null gives false.
     */
    public static boolean isProtectedPackage(String packageName) {
        return (packageName != null) && (packageName.contains("com.android.phone") || packageName.contains("com.android.systemui") || packageName.contains("com.android.providers.media"));
    }

    
    /**
     * Tests the conditions in order and stops at the first one that holds. It returns false only
     * when no setting differs from what a power save would leave behind.
     */
    public static boolean hasAnySettingChanged2() {
        // Starts as true, so the mobile-data and brightness branches, which never assign it, still
        // return true.
        boolean result = true;
        LogHelper.log("BATTERY",3,"BatteryUIHelper: hasAnySettingChanged()");
        if (
        // mobile data is only checked below api 21
        (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        // if setting set to on
        && (!SecurePrefs.getBoolean2(appContext, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_MOBILE_DATA", false))
        // and mobile data is on
                && (MobileDataHelper.isMobileDataEnabled(appContext))) {

            // definitely setting is changed
            LogHelper.log("BATTERY",3,"BatteryUIHelper: return true for mobile data");
        } else if (
        // if brightness is greater than limit
        (SystemSettingsHelper.getScreenBrightnessPercent(appContext) > SecurePrefs.getInt2(appContext, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_BRIGHTNESS_LIMIT",
                20))) {
            // For example, brightness 50 above a limit of 20 counts as changed.
            LogHelper.log("BATTERY",3,"BatteryUIHelper: return true for brightness");
            // definitely setting is changed
        } else if (
        // if timeout greater than limit
        (DeviceInfo.getScreenTimeout2(appContext) > SecurePrefs.getInt2(appContext, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_SCREEN_TIMEOUT",
                30000))) {
            LogHelper.log("BATTERY",3,"BatteryUIHelper: return true for timeout");
            // Timeout is changed
            result = true;
        } else if (
        // disabled setting
        (!SecurePrefs.getBoolean2(appContext, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_BLUETOOTH", false))
        // and bluetooth is enabled
                && (BluetoothUtils.isBluetoothEnabled())) {
            // Bluetooth is enabled
            LogHelper.log("BATTERY",3,"BatteryUIHelper: return true for bluetooth");
            result = true;
        } else if (
        // if disabled setting
        (!SecurePrefs.getBoolean2(appContext, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_WIFI", false))
        // and wifi is enabled
                && (WifiHelper.isWifiEnabled2(appContext))) {
            // Wifi is enabled
            LogHelper.log("BATTERY",3,"BatteryUIHelper: return true for wifi");
            result = true;
        } else if (
        // if disabled setting
        (!SecurePrefs.getBoolean2(appContext, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_SYNC", false))
        // and autosync is enabled
                && (SystemSettingsHelper.getMasterSync())) {
            // auto sync is enabled
            LogHelper.log("BATTERY",3,"BatteryUIHelper: return true for sync");
            result = true;
        } else {
            // Settings are unchanged
            LogHelper.log("BATTERY",3,"BatteryUIHelper: hasAnySettingsChanged(): return false");
            // Reached only when every check above failed. The boolean prefs default to false, so
            // each radio that is switched on counts as changed unless its pref is true.
            result = false;
        }
        return result;
    }

    /**
     * Stores a discharge estimate only while not charging; when charging, the call is ignored.
     */
    public static void updateDischargeDummyTime(int timeLeftMins) {
        if (!DeviceInfo.isCharging(appContext)) {
            LogHelper.log("BATTERY",1,"BatteryUIHelper: updateDummyTime=" + timeLeftMins + "mins as discharging");
            // The cast to long happens before multiplying, so large minute counts cannot overflow
            // int; 90 minutes gives 5,400,000 ms.
            SecurePrefs.putLong2(appContext, "PREF_BATTERY_TIME", "KEY_DISCHARGING_AVG_DIFF_DUMMY", (long) timeLeftMins * 60 * 1000);
        }
    }

    /**
     * If power saving is supported and nothing has changed, shows "already saved" and sends
     * analytics only. Otherwise it shows the confirm dialog, or calls savePower2 directly once the
     * user has chosen not to see that dialog again.
     */
    public static void savePowerManually2() {
        if (BatteryAlertSettings.isPowerSavingSupported() && !hasAnySettingChanged2()) {
            LogHelper.log("BATTERY",3,"BatteryUIHelper: savePowerManually(): alreadysaved and no setting changed ");
            UiUtils.showToast(ResourceUtils.getString(BatteryStrings.msg_battery_already_saved_power), Toast.LENGTH_SHORT);
            String label = ResourceUtils.getString(BatteryStrings.analytics_battery_no_power_save);
            GoogleAnalyticsTracker.getInstance().sendEvent("Battery", "Functionality", label, null);
        } else {
            if (!isDoNotShowDialog()) {
                showConfirmDialog2();
            } else {
                LogHelper.log("BATTERY",3,"BatteryUIHelper: savePowerManually() : !alreadysaved  or some setting changed ");
                savePower2();
            }
        }
    }

    /**
     * Starts the task and returns at once. State reset, the promo algorithm, the toast and the
     * analytics calls all run without waiting for the task to finish.
     */
    public static void savePower2() {
        LogHelper.log("BATTERY",3,"BatteryUIHelper: savePower()");
        PowerSavingTask token = new PowerSavingTask();

        // From Honeycomb on, execute() runs tasks one after another, so the thread pool executor
        // is chosen to run this task in parallel with other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            token.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
        } else {
            token.execute(true);
        }
        BatteryAlertSettings.resetPowerSavingState();
        BatteryController.executePromoAlgorithm2();
        UiUtils.showToast(ResourceUtils.getString(BatteryStrings.msg_battery_more_saved_power), Toast.LENGTH_SHORT);
        String label = ResourceUtils.getString(BatteryStrings.analytics_battery_power_save);
        AppsFlyerTracker.trackEvent("type_battery", label);
        GoogleAnalyticsTracker.getInstance().sendEvent("Battery", "Functionality", label, null);
    }

    /**
     * Opens the transparent host activity and passes the dialog fragment's class name as an extra.
     * That activity shows PowerSaveConfirmDialog here and PowerSaveEnableDialog in showDialog.
     */
    private static void showConfirmDialog2() {
        LogHelper.log("BATTERY",3,"BatteryUIHelper: showConfirmDialog()");
        Intent intent = new Intent (ApplicationManager.getInstance().getContext(), ScrCBDialogTransperantActivity.class);
        // setFlags replaces any flags, then the adds apply. NEW_TASK with CLEAR_TASK clears any
        // existing task of the host activity before it starts, and EXCLUDE_FROM_RECENTS keeps it
        // out of the recents list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("EXTRA_DIALOG_FRAGMENT_NAME", PowerSaveConfirmDialog.class.getName());
        ApplicationManager.getAppContext().startActivity(intent);        
    }

    /**
     * Same launch as showConfirmDialog2, but with the enable dialog fragment.
     */
    public static void showDialog() {
        LogHelper.log("BATTERY",3,"BatteryUIHelper: showConfirmDialog()");
        Intent intent = new Intent (ApplicationManager.getInstance().getContext(), ScrCBDialogTransperantActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("EXTRA_DIALOG_FRAGMENT_NAME", PowerSaveEnableDialog.class.getName());
        ApplicationManager.getAppContext().startActivity(intent);        
    }
    
    /**
     * Defaults to false, so the confirm dialog appears until setDoNotShowAgain2(true) is called.
     */
    private static boolean isDoNotShowDialog() {
        boolean result = SecurePrefs.getBoolean2(appContext, "PREF_BATTERY_SETTINGS", "KEY_DO_NOT_SHOW_DLG_AGAIN", false);
        LogHelper.log("BATTERY",1,"BatteryUIHelper: is doNotShow dialog : " + result);
        return result;
    }

    /**
     * Saves the choice that savePowerManually2 reads through isDoNotShowDialog, then reports it as
     * a setting change.
     */
    public static void setDoNotShowAgain2(boolean value) {
        LogHelper.log("BATTERY",1,"BatteryUIHelper: setDoNotShowAgain() : " + value);
        SecurePrefs.putBoolean2(appContext, "PREF_BATTERY_SETTINGS", "KEY_DO_NOT_SHOW_DLG_AGAIN", value);
        String label = value ? ResourceUtils.getString(BatteryStrings.analytics_battery_dlg_dnd_on) : ResourceUtils.getString(BatteryStrings.analytics_battery_dlg_dnd_off);
        GoogleAnalyticsTracker.getInstance().sendEvent("Battery", "Setting Changed", label, null);
    }

    /**
     * Each card class is added under a fixed id, and the matching remove method below must use the
     * same id (38 here, 42 for status, 41 for wallpaper, 37 for low).
     */
    public static void addAutoCard2() {
        boolean result = DashboardCardManager.getInstance().addCard(AutoSavePromoCard.class, 38);
        LogHelper.log("BATTERY",1,"BatteryUIHelper: addAutoCard() : adding promo card result=" + result);
    }
    
    public static void addStatusCard2() {
        boolean result = DashboardCardManager.getInstance().addCard(StatusCard.class, 42);
        LogHelper.log("BATTERY",1,"BatteryUIHelper: addStatusCard() result=" + result);
    }

    public static void addWallpaperCard2() {
      boolean result = DashboardCardManager.getInstance().addCard(BatteryWallpaperFragment.class, 41);
      LogHelper.log("BATTERY",1,"BatteryUIHelper: addWallpaperCard() result=" + result);
    }
    
    public static void addLowCard2() {
        boolean result = DashboardCardManager.getInstance().addCard(BatterySaveCardFragment.class, 37);
        LogHelper.log("BATTERY",1,"BatteryUIHelper: addLowCard() result=" + result);
    }

    /**
     * Removes by id alone, passing true as the second argument; the outcome is only logged.
     */
    public static void removeAutoCard2() {
        boolean result = DashboardCardManager.getInstance().removeCard(38, true);
        LogHelper.log("BATTERY",1,"BatteryUIHelper: removeAutoCard() result=" + result);
    }
    
    public static void removeStatusCard2() {
        boolean result = DashboardCardManager.getInstance().removeCard(42, true);
        LogHelper.log("BATTERY",1,"BatteryUIHelper: removeStatusCard() result=" + result);
    }

    public static void removeLowCard2() {
        boolean result = DashboardCardManager.getInstance().removeCard(37, true);
        LogHelper.log("BATTERY",1,"BatteryUIHelper: removeLowCard() result=" + result);
    }
    
    public static void removeWallpaperCard2() {
      boolean result = DashboardCardManager.getInstance().removeCard(41, true);
      LogHelper.log("BATTERY",1,"BatteryUIHelper: removeWallpaperCard() result=" + result);
    }

    /**
     * Gets the overlay for the app context and asks it to show through postShow.
     */
    public static void showChargingScreen() {
        LogHelper.log("BATTERY",3,"BatteryUIHelper: Showing charging screen");
        BatteryChargingOverlay.getAppTheme(ApplicationManager.getAppContext()).postShow();
    }

    /**
     * Uses a charge-time or discharge-time estimate depending on the charging flag. If the
     * estimate is blank, it falls back to a percentage text such as "45%".
     */
    public static String getBatteryDescription(int batteryPercentage, boolean batteryCharging) {
        String strBatteryLeft;
        String estimatedBatteryPowerTime;

        if (batteryCharging) {
            estimatedBatteryPowerTime = BatteryController.formatChargeTime(batteryPercentage);
        } else {
            estimatedBatteryPowerTime = BatteryController.formatDischargeTime(batteryPercentage);
        }

        // The blank check comes first, so the time-based strings are used only when an estimate
        // exists.
        if (StringUtils.isBlank(estimatedBatteryPowerTime)) {
            strBatteryLeft = ResourceUtils.getFormattedString(com.bratavio.platform.battery.BatteryStrings.battery_desc_perc, batteryPercentage + "%");
        } else if (batteryCharging) {
            strBatteryLeft = ResourceUtils.getFormattedString(com.bratavio.platform.battery.BatteryStrings.battery_desc_time_charge, estimatedBatteryPowerTime);
        } else {
            strBatteryLeft = ResourceUtils.getFormattedString(com.bratavio.platform.battery.BatteryStrings.battery_desc_time_discharge, estimatedBatteryPowerTime);
        }

        return strBatteryLeft;
    }

    /**
     * Charging takes priority over level; otherwise 0–10 is critical, 11–30 low, 31–59 ok, and 60
     * or more good.
     */
    public static int getBatteryStatusLowercaseRes(int batteryPercentage, boolean batteryCharging) {
        if (batteryCharging) {
            return BatteryStrings.battery_charging_lowercase;
        } else if (batteryPercentage <= 10) {
            return BatteryStrings.battery_critical_lowercase;
        } else if (batteryPercentage <= 30) {
            return BatteryStrings.battery_low_lowercase;
        } else if (batteryPercentage < 60) {
            return BatteryStrings.battery_ok_lowercase;
        } else {
            return BatteryStrings.battery_good_lowercase;
        }
    }

    /**
     * Same thresholds as getBatteryStatusLowercaseRes, but it returns the non-lowercase resources;
     * both must change together to stay consistent.
     */
    public static int getBatteryStatusRes(int batteryPercentage, boolean batteryCharging) {
        if (batteryCharging) {
            return BatteryStrings.battery_charging;
        } else if (batteryPercentage <= 10) {
            return BatteryStrings.battery_critical;
        } else if (batteryPercentage <= 30) {
            return BatteryStrings.battery_low;
        } else if (batteryPercentage < 60) {
            return BatteryStrings.battery_ok;
        } else {
            return BatteryStrings.battery_good;
        }
    }

    /**
     * Uses the same 30 and 60 boundaries as the status methods: 60 or more gives 2, 31–59 gives 1,
     * and 30 or less gives 0.
     */
    public static int getBatteryLevelBucket(int batteryPercentage) {
        if (batteryPercentage >= 60) {
            return 2;
        } else if (batteryPercentage > 30) {
            return 1;
        } else {
            return 0;
        }
    }

}
