/*
 * Stores battery alert state and user settings as key/value pairs through SecurePrefs. Each getter
 * and setter pair reads or writes one key with a fixed default, and every key except the charge
 * type lives in the "PREF_BATTERY_SETTINGS" store. The class keeps no state of its own beyond the
 * shared context, so other classes see each other's writes only through storage. Power-save timing
 * is a two-step protocol: updatePowerSaveTime records the moment, and isPowerSaveRecent then
 * checks against it.
 */
package com.bratavio.platform.battery.alert;

import android.content.Context;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

import java.util.Date;

class BatterySettings {
   /**
    * Read once when the class is first initialized and reused by every accessor, so the
    * application context must already be available before any method here is first called.
    */
   private static Context context = ApplicationManager.getAppContext();

   static boolean isAutoSaving() {
      // Defaults to false, so auto saving stays off until setAutoSaving(true) is called.
      return SecurePrefs.getBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_AUTO_SAVING", false);
   }

   static void setAutoSaving(boolean isPreferenceEnabled) {
      SecurePrefs.putBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_AUTO_SAVING", isPreferenceEnabled);
   }

   static boolean isAutoSavingDone() {
      return SecurePrefs.getBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_IS_AUTO_SAVING_DONE", false);
   }

   static void setAutoSavingDone(boolean isAutoSavingDone) {
      SecurePrefs.putBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_IS_AUTO_SAVING_DONE", isAutoSavingDone);
   }

   static int getPowerSavingActionCount() {
      // Defaults to 0; the setter stores any value it is given with no bounds or overflow check,
      // so callers that increment must read, add and write back themselves.
      return SecurePrefs.getInt2(context, "PREF_BATTERY_SETTINGS", "KEY_POWER_SAVING_ACTION_COUNT", 0);
   }

   static void setPowerSavingActionCount(int powerSaveCount) {
      SecurePrefs.putInt2(context, "PREF_BATTERY_SETTINGS", "KEY_POWER_SAVING_ACTION_COUNT", powerSaveCount);
   }

   static void updatePowerSaveTime() {
      // Wall-clock milliseconds, the same clock isPowerSaveRecent compares against.
      long currentTime = System.currentTimeMillis();
      LogHelper.log("BATTERY", 1, "BatterySettings:  Setting last optimization performed time to: " + (new Date(currentTime)).toString());
      SecurePrefs.putLong2(context, "PREF_BATTERY_SETTINGS", "KEY_RECENT_POWER_SAVE_TIME", currentTime);
   }

   static boolean isPowerSaveRecent() {
      // Defaults to 0 when nothing has been stored, which makes the difference equal to the
      // current epoch time, so a never-stamped value reads as not recent.
      long lastPowerSaveTime = SecurePrefs.getLong2(context, "PREF_BATTERY_SETTINGS", "KEY_RECENT_POWER_SAVE_TIME", 0L);
      long timeDiff = System.currentTimeMillis() - lastPowerSaveTime;
      // The window is two minutes. For example, a stamp at 1,000,000 checked at 1,100,000 gives
      // 100,000, which is recent, while checked at 1,130,000 it gives 130,000, which is not. If
      // the clock moves backwards the difference is negative and counts as recent.
      return timeDiff < 120000L;
   }

   static long getBatteryPercentage() {
      // Kept as a long, whereas the last-charging percentage below is kept as an int under a
      // separate key.
      return SecurePrefs.getLong2(context, "PREF_BATTERY_SETTINGS", "KEY_BATTERY_PERCENTAGE", 0L);
   }

   static void setBatteryPercentage(long batteryPercentage) {
      SecurePrefs.putLong2(context, "PREF_BATTERY_SETTINGS", "KEY_BATTERY_PERCENTAGE", batteryPercentage);
   }

   static boolean isBatteryChargingShown() {
      // This flag, and each of the shown flags below, defaults to false and changes only when its
      // setter is called.
      return SecurePrefs.getBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_IS_BATTERY_CHARGING_SHOWN", false);
   }

   static void setBatteryChargingShown(boolean isBatteryChargingShown) {
      SecurePrefs.putBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_IS_BATTERY_CHARGING_SHOWN", isBatteryChargingShown);
   }

   static boolean isBatteryFullShown() {
      return SecurePrefs.getBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_IS_BATTERY_FULL_SHOWN", false);
   }

   static void setBatteryFullShown(boolean isBatteryFullShown) {
      SecurePrefs.putBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_IS_BATTERY_FULL_SHOWN", isBatteryFullShown);
   }

   static boolean isBatteryLowShown() {
      return SecurePrefs.getBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_IS_BATTERY_LOW_SHOWN", false);
   }

   static void setBatteryLowShown(boolean isBatteryLowShown) {
      SecurePrefs.putBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_IS_BATTERY_LOW_SHOWN", isBatteryLowShown);
   }

   static boolean isBatteryGoodShown() {
      return SecurePrefs.getBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_IS_BATTERY_GOOD_SHOWN", false);
   }

   static void setBatteryGoodShown(boolean isBatteryGoodShown) {
      SecurePrefs.putBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_IS_BATTERY_GOOD_SHOWN", isBatteryGoodShown);
   }

   static boolean isBatteryOkShown() {
      return SecurePrefs.getBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_IS_BATTERY_OK_SHOWN", false);
   }

   static void setBatteryOkShown(boolean isBatteryOkShown) {
      SecurePrefs.putBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_IS_BATTERY_OK_SHOWN", isBatteryOkShown);
   }

   static boolean isBatteryCriticalShown() {
      return SecurePrefs.getBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_IS_BATTERY_CRITICAL_SHOWN", false);
   }

   static void setBatteryCriticalShown(boolean isBatteryCriticalShown) {
      SecurePrefs.putBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_IS_BATTERY_CRITICAL_SHOWN", isBatteryCriticalShown);
   }

   static String getBatteryStatus() {
      // Returns "Charging" when no status has been stored yet.
      return SecurePrefs.getString2(context, "PREF_BATTERY_SETTINGS", "KEY_BATTERY_STATUS", "Charging");
   }

   static void setBatteryStatus(String batteryStatus) {
      SecurePrefs.putString2(context, "PREF_BATTERY_SETTINGS", "KEY_BATTERY_STATUS", batteryStatus);
   }

   static int getBatterySaverModePercentage() {
      // Defaults to 30 when the user has not chosen a value.
      return SecurePrefs.getInt2(context, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_BATTERY_SAVER_MODE_PERCENTAGE", 30);
   }

   static void setBatterySaverModePercentage(int batterSaverModePercentage) {
      SecurePrefs.putInt2(context, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_BATTERY_SAVER_MODE_PERCENTAGE", batterSaverModePercentage);
   }

   static boolean isBatteryAutoWarningShown() {
      return SecurePrefs.getBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_IS_BATTERY_AUTO_WARNING_SHOWN", false);
   }

   static void setBatteryAutoWarningShown(boolean isBatteryAutoWarningShown) {
      SecurePrefs.putBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_IS_BATTERY_AUTO_WARNING_SHOWN", isBatteryAutoWarningShown);
   }

   static boolean isChargingScreenEnabled() {
      // Unlike the other flags, the charging screen and power boost both default to true, so they
      // are on until explicitly disabled.
      return SecurePrefs.getBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_CHARGING_SCREEN", true);
   }

   static void setChargingScreenEnabled(boolean isChargingScreenEnabled) {
      SecurePrefs.putBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_CHARGING_SCREEN", isChargingScreenEnabled);
   }

   static boolean isPowerBoostEnabled() {
      return SecurePrefs.getBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_POWER_BOOST", true);
   }

   static void setPowerBoostEnabled(boolean isPowerBoostEnabled) {
      SecurePrefs.putBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_POWER_BOOST", isPowerBoostEnabled);
   }

   static int getLastChargingBatteryPercentage() {
      // Defaults to 0 when no charging percentage has been recorded.
      return SecurePrefs.getInt2(context, "PREF_BATTERY_SETTINGS", "KEY_LAST_CHARGING_BATTERY_PERCENTAGE", 0);
   }

   static void setLastChargingBatteryPercentage(int lastChargingBatteryPercentage) {
      SecurePrefs.putInt2(context, "PREF_BATTERY_SETTINGS", "KEY_LAST_CHARGING_BATTERY_PERCENTAGE", lastChargingBatteryPercentage);
   }

   static int getChargeType() {
      // The only key read from the "PREF_BATTERY_TIME" store, so it must be written there too; the
      // setter below uses the same store. It defaults to 3.
      return SecurePrefs.getInt2(context, "PREF_BATTERY_TIME", "KEY_CHARGE_TYPE", 3);
   }

   static void setChargeType(int chargeType) {
      SecurePrefs.putInt2(context, "PREF_BATTERY_TIME", "KEY_CHARGE_TYPE", chargeType);
   }

   static boolean isInviteReceived() {
      // Defaults to false; the sender is stored under its own key and is not cleared when this
      // flag is reset.
      return SecurePrefs.getBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_IS_INVITE_RECEIVED", false);
   }

   static void setInviteReceived(boolean isInviteReceived) {
      SecurePrefs.putBoolean2(context, "PREF_BATTERY_SETTINGS", "KEY_IS_INVITE_RECEIVED", isInviteReceived);
   }

   static String getInviteSender() {
      // Defaults to an empty string when no sender has been stored.
      return SecurePrefs.getString2(context, "PREF_BATTERY_SETTINGS", "KEY_INVITE_SENDER", "");
   }

   static void setInviteSender(String invite_sernder) {
      SecurePrefs.putString2(context, "PREF_BATTERY_SETTINGS", "KEY_INVITE_SENDER", invite_sernder);
   }
}
