package com.bratavio.platform.battery.alert;

import com.bratavio.lib.logging.LogHelper;

/**
 * Each getter and setter pair maps to one BatterySettings key, and the key's name can differ from
 * the accessor's. The key is what other code shares, so keep each getter paired with the setter on
 * the same key.
 */
public class BatteryAlertSettings {

    public static boolean isAutoPowerSavingEnabled() {
        return ParentalControlTimer.isAutoSaving();
    }

    public static void setAutoPowerSavingEnabled(boolean enabled) {
        LogHelper.log("BATTERY", 1, "BatterySettingsController: setAutoPowerSavingEnabled(): " + enabled);
        ParentalControlTimer.setAutoSaving(enabled);
        // Enabling refreshes UI state first, then clears the auto-warning flag that
        // isLowAlertShown reads.
        if (enabled) {
            LogHelper.log("BATTERY", 1, "BatterySettingsController: enabled so remove promo card and setWarningShown=false");
            BatteryController.refreshUiState();
            ParentalControlTimer.setBatteryAutoWarningShown(false);
            return;
        }
        // Disabling zeroes the action count and clears the auto-saving-done, low and critical
        // flags. These are the values isCriticalNotified, isFullChargeShown and
        // isCriticalChargeAlert read.
        LogHelper.log("BATTERY", 1, "BatterySettingsController: disable so reset powerSavingCnt,autoSaving,low,critical,cancel auto notification");
        ParentalControlTimer.setPowerSavingActionCount(0);
        ParentalControlTimer.setAutoSavingDone(false);
        ParentalControlTimer.setBatteryLowShown(false);
        ParentalControlTimer.setBatteryCriticalShown(false);
        BatteryNotificationController.removeAutoSavingNotification();
    }

    public static void resetPowerSavingState() {
        ParentalControlTimer.updatePowerSaveTime();
    }

    public static boolean isPowerSavingSupported() {
        return ParentalControlTimer.isPowerSaveRecent();
    }

    public static int getAutoSavingPerc() {
        return ParentalControlTimer.getBatterySaverModePercentage();
    }

    public static void setAutoSavingPerc(int perc) {
        // Changing the threshold clears the same flags as disabling does, but keeps the
        // power-saving action count.
        LogHelper.log("BATTERY", 1, "BatterySettingsController: setAutoSavingPerc(): perc=  " + perc + " reset auto,low,critical,charging,remove auto notification");
        ParentalControlTimer.setBatterySaverModePercentage(perc);
        ParentalControlTimer.setAutoSavingDone(false);
        ParentalControlTimer.setBatteryLowShown(false);
        ParentalControlTimer.setBatteryCriticalShown(false);
        BatteryNotificationController.removeAutoSavingNotification();
    }

    public static boolean isLowBatteryNotified() {
        // True only when the charging-screen key and BatteryController's low-battery setting are
        // both on.
        return ParentalControlTimer.isChargingScreenEnabled() && BatteryController.isLowBatteryEnabled();
    }

    public static void setChargingAlertEnabled(boolean enabled) {
        ParentalControlTimer.setChargingScreenEnabled(enabled);
    }

    public static boolean isChargingAlertShown() {
        // Reads the key that setAutoSavingCancelled writes, which isWarningShown also returns on
        // its own.
        return ParentalControlTimer.isPowerBoostEnabled() && BatteryController.isPowerSavingEnabled();
    }

    public static void setAutoSavingCancelled(boolean cancelled) {
        ParentalControlTimer.setPowerBoostEnabled(cancelled);
    }

    public static boolean isWarningShown() {
        return ParentalControlTimer.isPowerBoostEnabled();
    }

    public static boolean isCriticalNotified() {
        // isCriticalNotified and setWarningShown share the auto-saving-done key.
        return ParentalControlTimer.isAutoSavingDone();
    }

    public static void setWarningShown(boolean shown) {
        ParentalControlTimer.setAutoSavingDone(shown);
    }

    public static int getPowerSavingCount() {
        return ParentalControlTimer.getPowerSavingActionCount();
    }

    public static void setNoOfTimesPowerSaved(int cnt) {
        LogHelper.log("BATTERY", 1, "BatterySettingsController: setNoOfTimesPowerSaved(): cnt=  " + cnt);
        ParentalControlTimer.setPowerSavingActionCount(cnt);
    }

    public static long getLastPowerSavedTime() {
        // Stored as a long through the battery-percentage key, which setLastPowerSavedTime writes.
        return ParentalControlTimer.getBatteryPercentage();
    }

    public static void setLastPowerSavedTime(long time) {
        ParentalControlTimer.setBatteryPercentage(time);
    }

    public static boolean isAutoSavingOn() {
        return ParentalControlTimer.isBatteryChargingShown();
    }

    public static void setLowBatteryNotified(boolean notified) {
        ParentalControlTimer.setBatteryChargingShown(notified);
    }

    public static boolean isLowAlertEnabled() {
        return ParentalControlTimer.isBatteryFullShown();
    }

    public static void setChargingFlag(boolean charging) {
        ParentalControlTimer.setBatteryFullShown(charging);
    }

    public static boolean isFullChargeShown() {
        // Reads the battery-low-shown key, which setAutoPowerSavingEnabled(false) and
        // setAutoSavingPerc clear.
        return ParentalControlTimer.isBatteryLowShown();
    }

    public static void setFullChargeShown(boolean shown) {
        ParentalControlTimer.setBatteryLowShown(shown);
    }

    public static boolean isAutoSavingRunning() {
        return ParentalControlTimer.isBatteryGoodShown();
    }

    public static void setAutoSavingRunning(boolean running) {
        ParentalControlTimer.setBatteryGoodShown(running);
    }

    public static boolean isPowerSavingActive() {
        return ParentalControlTimer.isBatteryOkShown();
    }

    public static void setPowerSavingActive(boolean active) {
        ParentalControlTimer.setBatteryOkShown(active);
    }

    public static boolean isCriticalChargeAlert() {
        return ParentalControlTimer.isBatteryCriticalShown();
    }

    public static void setCriticalChargeAlert(boolean critical) {
        ParentalControlTimer.setBatteryCriticalShown(critical);
    }

    public static String getPowerSavingLabel() {
        return ParentalControlTimer.getBatteryStatus();
    }

    public static void setPowerSavingLabel(String label) {
        ParentalControlTimer.setBatteryStatus(label);
    }

    public static boolean isLowAlertShown() {
        return ParentalControlTimer.isBatteryAutoWarningShown();
    }

    public static void setLowAlertShown(boolean shown) {
        ParentalControlTimer.setBatteryAutoWarningShown(shown);
    }

    public static int getLowBatteryCount() {
        return ParentalControlTimer.getLastChargingBatteryPercentage();
    }

    public static void setLowBatteryCount(int count) {
        ParentalControlTimer.setLastChargingBatteryPercentage(count);
    }

    public static int getCriticalCount() {
        return ParentalControlTimer.getChargeType();
    }

    public static void setCriticalCount(int count) {
        ParentalControlTimer.setChargeType(count);
    }

    public static boolean isAutoCancelPending() {
        return ParentalControlTimer.isInviteReceived();
    }

    public static void setAutoCancelPending(boolean pending) {
        ParentalControlTimer.setInviteReceived(pending);
    }

    public static String getAutoSavingLabel() {
        return ParentalControlTimer.getInviteSender();
    }

    public static void setAutoSavingLabel(String label) {
        ParentalControlTimer.setInviteSender(label);
    }
}
