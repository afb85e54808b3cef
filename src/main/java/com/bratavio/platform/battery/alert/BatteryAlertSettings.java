/*
 * Static facade over the persistent battery state kept in BatterySettings. Most methods read or
 * write one BatterySettings value directly, and two getters also require a BatteryController
 * check. Two setters do more: changing the auto-saving toggle or its threshold percentage also
 * clears stored alert flags and cancels the auto-saving notification through
 * BatteryNotificationController. Several getter/setter pairs share a stored value with another
 * pair, so writing through one method changes what another one reads.
 */
package com.bratavio.platform.battery.alert;

import com.bratavio.lib.logging.LogHelper;

public class BatteryAlertSettings {

    public static boolean isAutoPowerSavingEnabled() {
        return BatterySettings.isAutoSaving();
    }

    /**
     * Enabling refreshes the UI through BatteryController and clears the auto-warning flag read by
     * isLowAlertShown, then returns early, leaving the counter and other flags as they were.
     * Disabling instead zeroes the action count, clears the auto-saving-done, low-shown and
     * critical-shown flags, and cancels notification 3004. Nothing compares the new value with the
     * old one, so calling this twice with the same value repeats the resets.
     */
    public static void setAutoPowerSavingEnabled(boolean enabled) {
        LogHelper.log("BATTERY", 1, "BatterySettingsController: setAutoPowerSavingEnabled(): " + enabled);
        BatterySettings.setAutoSaving(enabled);
        if (enabled) {
            LogHelper.log("BATTERY", 1, "BatterySettingsController: enabled so remove promo card and setWarningShown=false");
            BatteryController.refreshUiState();
            BatterySettings.setBatteryAutoWarningShown(false);
            return;
        }
        LogHelper.log("BATTERY", 1, "BatterySettingsController: disable so reset powerSavingCnt,autoSaving,low,critical,cancel auto notification");
        BatterySettings.setPowerSavingActionCount(0);
        BatterySettings.setAutoSavingDone(false);
        BatterySettings.setBatteryLowShown(false);
        BatterySettings.setBatteryCriticalShown(false);
        BatteryNotificationController.removeAutoSavingNotification();
    }

    /**
     * Only calls updatePowerSaveTime; unlike the two setters above it clears no flag and cancels
     * no notification.
     */
    public static void resetPowerSavingState() {
        BatterySettings.updatePowerSaveTime();
    }

    public static boolean isPowerSavingSupported() {
        return BatterySettings.isPowerSaveRecent();
    }

    public static int getAutoSavingPerc() {
        return BatterySettings.getBatterySaverModePercentage();
    }

    /**
     * Stores the threshold without a range check, then clears the same three flags and
     * notification as disabling does, but keeps the action count and the toggle. For example, if
     * isCriticalNotified is true, it reads false after setAutoSavingPerc(20).
     */
    public static void setAutoSavingPerc(int perc) {
        LogHelper.log("BATTERY", 1, "BatterySettingsController: setAutoSavingPerc(): perc=  " + perc + " reset auto,low,critical,charging,remove auto notification");
        BatterySettings.setBatterySaverModePercentage(perc);
        BatterySettings.setAutoSavingDone(false);
        BatterySettings.setBatteryLowShown(false);
        BatterySettings.setBatteryCriticalShown(false);
        BatteryNotificationController.removeAutoSavingNotification();
    }

    /**
     * True only when the flag written by setChargingAlertEnabled and
     * BatteryController.isLowBatteryEnabled both hold; with && the controller is not consulted
     * when the stored flag is false.
     */
    public static boolean isLowBatteryNotified() {
        return BatterySettings.isChargingScreenEnabled() && BatteryController.isLowBatteryEnabled();
    }

    public static void setChargingAlertEnabled(boolean enabled) {
        BatterySettings.setChargingScreenEnabled(enabled);
    }

    /**
     * Reads the power-boost flag shared with setAutoSavingCancelled and isWarningShown, plus
     * BatteryController. After setAutoSavingCancelled(true), isWarningShown is true but this is
     * true only if the controller check also passes.
     */
    public static boolean isChargingAlertShown() {
        return BatterySettings.isPowerBoostEnabled() && BatteryController.isPowerSavingEnabled();
    }

    public static void setAutoSavingCancelled(boolean cancelled) {
        BatterySettings.setPowerBoostEnabled(cancelled);
    }

    public static boolean isWarningShown() {
        return BatterySettings.isPowerBoostEnabled();
    }

    /**
     * Shares the auto-saving-done flag with setWarningShown; both reset paths above set it back to
     * false.
     */
    public static boolean isCriticalNotified() {
        return BatterySettings.isAutoSavingDone();
    }

    public static void setWarningShown(boolean shown) {
        BatterySettings.setAutoSavingDone(shown);
    }

    public static int getPowerSavingCount() {
        return BatterySettings.getPowerSavingActionCount();
    }

    /**
     * No bounds check; disabling auto power saving sets this count back to 0.
     */
    public static void setNoOfTimesPowerSaved(int cnt) {
        LogHelper.log("BATTERY", 1, "BatterySettingsController: setNoOfTimesPowerSaved(): cnt=  " + cnt);
        BatterySettings.setPowerSavingActionCount(cnt);
    }

    public static long getLastPowerSavedTime() {
        return BatterySettings.getBatteryPercentage();
    }

    public static void setLastPowerSavedTime(long time) {
        BatterySettings.setBatteryPercentage(time);
    }

    public static boolean isAutoSavingOn() {
        return BatterySettings.isBatteryChargingShown();
    }

    public static void setLowBatteryNotified(boolean notified) {
        BatterySettings.setBatteryChargingShown(notified);
    }

    public static boolean isLowAlertEnabled() {
        return BatterySettings.isBatteryFullShown();
    }

    public static void setChargingFlag(boolean charging) {
        BatterySettings.setBatteryFullShown(charging);
    }

    /**
     * Shares the battery-low-shown flag, which both reset paths clear.
     */
    public static boolean isFullChargeShown() {
        return BatterySettings.isBatteryLowShown();
    }

    public static void setFullChargeShown(boolean shown) {
        BatterySettings.setBatteryLowShown(shown);
    }

    public static boolean isAutoSavingRunning() {
        return BatterySettings.isBatteryGoodShown();
    }

    public static void setAutoSavingRunning(boolean running) {
        BatterySettings.setBatteryGoodShown(running);
    }

    public static boolean isPowerSavingActive() {
        return BatterySettings.isBatteryOkShown();
    }

    public static void setPowerSavingActive(boolean active) {
        BatterySettings.setBatteryOkShown(active);
    }

    /**
     * Backed by the critical-shown flag that both reset paths clear.
     */
    public static boolean isCriticalChargeAlert() {
        return BatterySettings.isBatteryCriticalShown();
    }

    public static void setCriticalChargeAlert(boolean critical) {
        BatterySettings.setBatteryCriticalShown(critical);
    }

    public static String getPowerSavingLabel() {
        return BatterySettings.getBatteryStatus();
    }

    public static void setPowerSavingLabel(String label) {
        BatterySettings.setBatteryStatus(label);
    }

    /**
     * Backed by the auto-warning flag that enabling auto power saving clears.
     */
    public static boolean isLowAlertShown() {
        return BatterySettings.isBatteryAutoWarningShown();
    }

    public static void setLowAlertShown(boolean shown) {
        BatterySettings.setBatteryAutoWarningShown(shown);
    }

    /**
     * This and the remaining pairs pass straight through to one BatterySettings value each, and
     * neither reset path touches them.
     */
    public static int getLowBatteryCount() {
        return BatterySettings.getLastChargingBatteryPercentage();
    }

    public static void setLowBatteryCount(int count) {
        BatterySettings.setLastChargingBatteryPercentage(count);
    }

    public static int getCriticalCount() {
        return BatterySettings.getChargeType();
    }

    public static void setCriticalCount(int count) {
        BatterySettings.setChargeType(count);
    }

    public static boolean isAutoCancelPending() {
        return BatterySettings.isInviteReceived();
    }

    public static void setAutoCancelPending(boolean pending) {
        BatterySettings.setInviteReceived(pending);
    }

    public static String getAutoSavingLabel() {
        return BatterySettings.getInviteSender();
    }

    public static void setAutoSavingLabel(String label) {
        BatterySettings.setInviteSender(label);
    }
}
