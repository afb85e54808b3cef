package com.bratavio.platform.networkmonitor.tracker;

import android.content.Context;
import android.os.Build;

import com.bratavio.java.event.EventSource;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.lib.size.SizeValue;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.networkmonitor.DataUsageConstants;
import com.bratavio.platform.networkmonitor.NetworkMonitorStrings;
import com.bratavio.platform.networkmonitor.dataplan.NetworkMonitorHelper;
import com.bratavio.platform.networkmonitor.dataplan2.DataPlanInfo;
import com.bratavio.platform.networkmonitor.dataplan2.DataPlanSettings;
import com.bratavio.platform.networkmonitor.dataplan2.NotificationSettings;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.networkmonitor.DataPlanCallback;
import com.bratavio.sdk.networkmonitor.BillCycleInfo;
import com.bratavio.sdk.networkmonitor.DataUsage;
import com.bratavio.sdk.networkmonitor.IndividualNetworkPlanSettings;
import com.bratavio.sdk.networkmonitor.NetworkMonitorFacade;
import com.bratavio.sdk.networkmonitor.UsageQuery;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Controller of the data plans (today the mobile plan): saves a plan set by the user, keeps its
 * bill cycle current, has the tracker watch it (plan over at the plan amount, daily limit at the
 * amount left per remaining day) and answers the plan's screens and cards.
 * <p>
 * Plan values as DataPlanSettings keeps them: cycle day = plan type (1 monthly, 2 custom), ratio =
 * plan amount in bytes, start month = its unit, limit = data already used in bytes (negative when
 * none was given), status = its unit, warn day = bill day, traffic record = daily limit alert,
 * last traffic = plan over alert, network key = IMSI of the plan's SIM.
 */
public class DataPlanHelper implements DataPlanCallback {

    private static final String PREFS = "F1PrefNetworkMonitor";
    private static final String KEY_LAST_CHECK_TIME = "KEY_DU_LAST_CHECK_TIME_";
    private static final long DAY_MS = 86400000L;

    private static DataPlanHelper instance;

    private final HashMap<String, IndividualNetworkPlanSettings> watchedPlans = new HashMap<String, IndividualNetworkPlanSettings>();

    private DataPlanHelper() {
    }

    public static synchronized DataPlanHelper getInstance() {
        if (instance == null) {
            instance = new DataPlanHelper();
        }
        return instance;
    }

    public static synchronized void resetInstance() {
        instance = null;
    }

    private static Context getContext() {
        return ApplicationManager.getAppContext();
    }

    public boolean hasDataPlanSet() {
        return DataPlanSettings.getInstance().isEnabled("NETWORK_MOBILE");
    }

    /**
     * Plan alarms are only set on an activated product.
     */
    public boolean isProductActivated() {
        EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
        return buildInfo != null && buildInfo.isActivatedOnServer();
    }

    /**
     * Saves the plan entered on the data plan screen and, when asked, starts watching it at once.
     */
    public void refreshDataPlan(String imsi, int billDay, double planBytes, int planUnit, double usedBytes, int usedUnit,
            boolean dailyLimitNotify, boolean planOverNotify, Calendar startDate, Calendar endDate, int planType,
            String networkType, boolean restart) {
        LogHelper.log("NETWORK_MONITOR", 1, "DataPlanHelper::refreshDataPlan: type " + planType + ", bytes " + planBytes);
        DataPlanSettings settings = DataPlanSettings.getInstance();
        settings.setPlanRecord(networkType, planType, planBytes, planUnit, usedBytes, usedUnit, planOverNotify,
                dailyLimitNotify, startDate, endDate, 0d, System.currentTimeMillis(), billDay, imsi);
        setLastCheckTime(networkType, System.currentTimeMillis());
        NotificationSettings dailyLimit = settings.getDailyLimitSettings(networkType);
        if (dailyLimit != null) {
            dailyLimit.setAlertNotified(false);
            dailyLimit.setDisconnectedForUsageOver(false);
            settings.setDailyLimitSettings(networkType, dailyLimit);
        }
        NotificationSettings planOver = settings.getPlanOverSettings(networkType);
        if (planOver != null) {
            planOver.setAlertNotified(false);
            planOver.setDisconnectedForUsageOver(false);
            settings.setPlanOverSettings(networkType, planOver);
        }
        NetworkMonitorHelper.cancelDailyLimitNotification(networkType);
        NetworkMonitorHelper.cancelDataPlanOverNotification(networkType);
        if (!restart) {
            return;
        }
        stopWatching(networkType);
        if (isDataPlanStartPending()) {
            NetworkMonitorHelper.scheduleCustomDataPlanAlarm(networkType);
            return;
        }
        resetDataPlan(networkType);
    }

    public BillCycleInfo getBillCycle(String networkType) {
        DataPlanInfo info = DataPlanSettings.getInstance().getStartDate(networkType);
        if (info == null) {
            return null;
        }
        BillCycleInfo cycle = new BillCycleInfo();
        cycle.startDay = info.startDay;
        cycle.startMonth = info.startMonth;
        cycle.startYear = info.startYear;
        cycle.endDay = info.endDay;
        cycle.endMonth = info.endMonth;
        cycle.endYear = info.endYear;
        return cycle;
    }

    public Calendar getPlanStartDate(String networkType) {
        BillCycleInfo cycle = hasPlan(networkType) ? getBillCycle(networkType) : null;
        return cycle == null ? null : NetworkMonitorFacade.createDate(cycle.startYear, cycle.startMonth, cycle.startDay);
    }

    public Calendar getPlanEndDate(String networkType) {
        BillCycleInfo cycle = hasPlan(networkType) ? getBillCycle(networkType) : null;
        return cycle == null ? null : NetworkMonitorFacade.createCalendar(cycle.endYear, cycle.endMonth, cycle.endDay);
    }

    /**
     * Whether the daily limit alert of the plan is on (the data plan screen's daily limit box).
     */
    public boolean isCycleAlertPending(String networkType) {
        NotificationSettings dailyLimit = DataPlanSettings.getInstance().getDailyLimitSettings(networkType);
        return dailyLimit != null && dailyLimit.isNotifyOnUsageOver();
    }

    /**
     * Whether the plan over alert of the plan is on (the data plan screen's plan over box).
     */
    public boolean isAlertPending(String networkType) {
        NotificationSettings planOver = DataPlanSettings.getInstance().getPlanOverSettings(networkType);
        return planOver != null && planOver.isNotifyOnUsageOver();
    }

    public long getLastCheckTime(String networkType) {
        return SecurePrefs.getLong2(getContext(), PREFS, KEY_LAST_CHECK_TIME + networkType, System.currentTimeMillis());
    }

    private void setLastCheckTime(String networkType, long time) {
        SecurePrefs.putLong2(getContext(), PREFS, KEY_LAST_CHECK_TIME + networkType, time);
    }

    private boolean hasPlan(String networkType) {
        return DataPlanSettings.getInstance().isEnabled(networkType);
    }

    /** Plan amount in bytes. */
    private double getPlanBytes(String networkType) {
        return DataPlanSettings.getInstance().getPlanBytes(networkType);
    }

    /** Data used in the bill cycle so far, including what was already used when the plan was set. */
    public long getUsedInCycle(String networkType) {
        Calendar start = getPlanStartDate(networkType);
        if (start == null) {
            return 0L;
        }
        long used = getUsage(networkType, start, Calendar.getInstance());
        double alreadyUsed = DataPlanSettings.getInstance().getAlreadyUsedBytes(networkType);
        if (alreadyUsed > 0) {
            used += (long) alreadyUsed;
        }
        return used;
    }

    private long getUsage(String networkType, Calendar from, Calendar to) {
        try {
            UsageQuery query = new UsageQuery();
            query.networkType = networkType;
            query.fromDate = from;
            query.toDate = NetworkMonitorFacade.createCalendar(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DATE));
            query.includeRx = true;
            query.includeTx = true;
            query.subscriberId = Build.VERSION.SDK_INT >= 23 ? DataPlanSettings.getInstance().findSubscriberId(networkType) : null;
            DataUsage usage = NetworkMonitorFacade.getTotalUsage(query);
            return usage == null ? 0L : usage.getTotal();
        } catch (Exception e) {
            LogHelper.log("NETWORK_MONITOR", 5, "DataPlanHelper::getUsage: " + e);
            return 0L;
        }
    }

    private long getUsedToday(String networkType) {
        Calendar today = Calendar.getInstance();
        Calendar start = NetworkMonitorFacade.createDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
        return getUsage(networkType, start, today);
    }

    /** Whole days left in the bill cycle, today included. */
    private int getDaysRemaining(String networkType) {
        Calendar end = getPlanEndDate(networkType);
        if (end == null) {
            return 0;
        }
        Calendar today = Calendar.getInstance();
        Calendar todayStart = NetworkMonitorFacade.createDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
        long days = (end.getTimeInMillis() - todayStart.getTimeInMillis()) / DAY_MS + 1;
        return (int) Math.max(0L, days);
    }

    /** Today's share of the data left in the cycle, in bytes. */
    private long getDailyLimit(String networkType) {
        int days = getDaysRemaining(networkType);
        if (days <= 0) {
            return 0L;
        }
        long usedBeforeToday = getUsedInCycle(networkType) - getUsedToday(networkType);
        long left = (long) getPlanBytes(networkType) - usedBeforeToday;
        return Math.max(0L, left / days);
    }

    /** What may still be used today, as a size. */
    public SizeValue getDailyRemainingData(String networkType) {
        long remaining = Math.max(0L, getDailyLimit(networkType) - getUsedToday(networkType));
        return new SizeValue(remaining, 0);
    }

    public String getDataUsedAndDaysRemaining(String networkType) {
        String used = SizeFormatter.formatBytes(getUsedInCycle(networkType), 2, true);
        String plan = SizeFormatter.formatBytes((long) getPlanBytes(networkType), 2, true);
        return ResourceUtils.getFormattedString(NetworkMonitorStrings.du_data_used_days_remaining, used, plan,
                getDaysRemaining(networkType));
    }

    /**
     * Compares the share of the plan used with the share of the cycle gone by.
     */
    public String getPlanStatus(String networkType) {
        if (!hasPlan(networkType)) {
            return null;
        }
        NotificationSettings planOver = DataPlanSettings.getInstance().getPlanOverSettings(networkType);
        if (planOver != null && planOver.isDisconnectedForUsageOver()) {
            return DataUsageConstants.abortedLabel;
        }
        double planBytes = getPlanBytes(networkType);
        if (planBytes <= 0) {
            return null;
        }
        double usedPercent = getUsedInCycle(networkType) * 100d / planBytes;
        if (usedPercent >= DataUsageConstants.percentage100) {
            return DataUsageConstants.exhaustedLabel;
        }
        Calendar start = getPlanStartDate(networkType);
        Calendar end = getPlanEndDate(networkType);
        double cycleMs = Math.max(1L, end.getTimeInMillis() - start.getTimeInMillis());
        double timePercent = (System.currentTimeMillis() - start.getTimeInMillis()) * 100d / cycleMs;
        double pace = timePercent <= 0 ? usedPercent : usedPercent * 100d / timePercent;
        if (pace > DataUsageConstants.percentage120) {
            return DataUsageConstants.overConsumedLabel;
        }
        if (pace > DataUsageConstants.percentage80) {
            return DataUsageConstants.goodLabel;
        }
        if (pace > DataUsageConstants.percentage40) {
            return DataUsageConstants.okLabel;
        }
        return DataUsageConstants.underConsumedLabel;
    }

    /**
     * A monthly plan whose cycle has ended moves on to the next cycle from its bill day.
     */
    public void checkAndUpdateMobilePlan() {
        String networkType = "NETWORK_MOBILE";
        if (!hasPlan(networkType)) {
            return;
        }
        DataPlanSettings settings = DataPlanSettings.getInstance();
        if (1 != settings.getPlanType(networkType)) {
            return;
        }
        Calendar end = getPlanEndDate(networkType);
        if (end != null && end.getTimeInMillis() >= System.currentTimeMillis()) {
            return;
        }
        BillCycleInfo next = BillCycleInfo.getBillCycle(settings.getBillDay(networkType));
        LogHelper.log("NETWORK_MONITOR", 1, "DataPlanHelper::checkAndUpdateMobilePlan: new cycle " + next);
        refreshDataPlan(settings.findSubscriberId(networkType), settings.getBillDay(networkType), getPlanBytes(networkType),
                settings.getPlanUnit(networkType), -1, 2,
                isNotify(settings.getDailyLimitSettings(networkType)), isNotify(settings.getPlanOverSettings(networkType)),
                NetworkMonitorFacade.createDate(next.startYear, next.startMonth, next.startDay),
                NetworkMonitorFacade.createCalendar(next.endYear, next.endMonth, next.endDay), 1, networkType,
                !watchedPlans.isEmpty());
    }

    private static boolean isNotify(NotificationSettings settings) {
        return settings == null || settings.isNotifyOnUsageOver();
    }

    /** A custom plan whose start date is still ahead. */
    public boolean isDataPlanStartPending() {
        String networkType = "NETWORK_MOBILE";
        if (!hasPlan(networkType) || 2 != DataPlanSettings.getInstance().getPlanType(networkType)) {
            return false;
        }
        Calendar start = getPlanStartDate(networkType);
        return start != null && start.getTimeInMillis() > System.currentTimeMillis();
    }

    /** While the plan has not started, it is not watched; its start alarm starts it. */
    public void stopDataPlanService() {
        stopWatching("NETWORK_MOBILE");
        NetworkMonitorHelper.scheduleCustomDataPlanAlarm("NETWORK_MOBILE");
    }

    public void handleNetworkChange(String networkType) {
        if (hasPlan("NETWORK_MOBILE") && "NETWORK_MOBILE".equalsIgnoreCase(networkType)) {
            checkLimits("NETWORK_MOBILE");
        }
    }

    public void handleDateChange() {
        String networkType = "NETWORK_MOBILE";
        if (!hasPlan(networkType)) {
            return;
        }
        checkAndUpdateMobilePlan();
        onPlanStopped(networkType);
        setLastCheckTime(networkType, System.currentTimeMillis());
        refreshStatusCard(networkType);
    }

    /** Starts watching the plan: the plan amount is its data limit. */
    public void postPlanStartAlarm(String networkType) {
        if (!hasPlan(networkType)) {
            return;
        }
        IndividualNetworkPlanSettings plan = watchedPlans.get(networkType);
        if (plan == null) {
            plan = new IndividualNetworkPlanSettings();
            plan.networkType = networkType;
            plan.planId = 1;
            plan.callback = this;
        } else {
            NetworkMonitorFacade.removeListener(plan);
        }
        plan.billCycleInfo = getBillCycle(networkType);
        plan.dataUsageMaxAlertValue = (long) getPlanBytes(networkType);
        plan.monthlyPlanStartDay = DataPlanSettings.getInstance().getBillDay(networkType);
        plan.subscriberId = Build.VERSION.SDK_INT >= 23 ? DataPlanSettings.getInstance().findSubscriberId(networkType) : null;
        double alreadyUsed = DataPlanSettings.getInstance().getAlreadyUsedBytes(networkType);
        plan.startOffset = alreadyUsed > 0 ? (long) alreadyUsed : 0L;
        watchedPlans.put(networkType, plan);
        NetworkMonitorFacade.addListener(plan);
    }

    /** Sets today's daily limit on the watched plan. */
    public void postDailyUsageAlarm(String networkType) {
        IndividualNetworkPlanSettings plan = watchedPlans.get(networkType);
        if (plan == null) {
            return;
        }
        // The tracker compares the threshold with usage since the cycle start (plus the offset).
        plan.threshholdValue = getUsedInCycle(networkType) - getUsedToday(networkType) + getDailyLimit(networkType);
    }

    /** A new day: the daily limit is worked out again and may be announced again. */
    public void onPlanStopped(String networkType) {
        DataPlanSettings settings = DataPlanSettings.getInstance();
        NotificationSettings dailyLimit = settings.getDailyLimitSettings(networkType);
        if (dailyLimit != null && (dailyLimit.isAlertNotified() || dailyLimit.isDisconnectedForUsageOver())) {
            dailyLimit.setAlertNotified(false);
            dailyLimit.setDisconnectedForUsageOver(false);
            settings.setDailyLimitSettings(networkType, dailyLimit);
        }
        NetworkMonitorHelper.cancelDailyLimitNotification(networkType);
        postDailyUsageAlarm(networkType);
    }

    /** The plan (again) starts now: watched, with its alarms and receivers. */
    public void resetDataPlan(String networkType) {
        if (!hasPlan(networkType)) {
            return;
        }
        postPlanStartAlarm(networkType);
        postDailyUsageAlarm(networkType);
        NetworkMonitorHelper.registerDataPlanReceivers(networkType);
        NetworkMonitorHelper.scheduleDailyLimitAlarm(networkType);
        refreshStatusCard(networkType);
        checkLimits(networkType);
    }

    public void resetOnDayChange(String networkType) {
        stopWatching(networkType);
        NetworkMonitorHelper.cancelDailyLimitNotification(networkType);
        NetworkMonitorHelper.cancelDataPlanOverNotification(networkType);
    }

    private void stopWatching(String networkType) {
        IndividualNetworkPlanSettings plan = watchedPlans.remove(networkType);
        if (plan != null) {
            NetworkMonitorFacade.removeListener(plan);
        }
    }

    public void clearAllPlans() {
        for (String networkType : watchedPlans.keySet().toArray(new String[0])) {
            stopWatching(networkType);
        }
        DataPlanSettings.getInstance().clearSettings();
    }

    public void refreshStatusCard(String networkType) {
        if (hasPlan(networkType)) {
            NetworkMonitorHelper.addPlanStatusDashboardCard(networkType);
        }
    }

    /** A plan set for a SIM that is not the one in the phone now. */
    public boolean isPlanForOtherSim() {
        if (Build.VERSION.SDK_INT < 23 || !hasDataPlanSet()) {
            return false;
        }
        String planImsi = DataPlanSettings.getInstance().findSubscriberId("NETWORK_MOBILE");
        String imsi = NetworkMonitorHelper.getImsi();
        return planImsi != null && planImsi.length() > 0 && imsi != null && !planImsi.equals(imsi);
    }

    public void onContinueOnDailyLimit(String networkType) {
        NetworkMonitorHelper.cancelDailyLimitNotification(networkType);
    }

    public void onDisconnectOnDailyLimit(String networkType) {
        NetworkMonitorHelper.cancelDailyLimitNotification(networkType);
        DataPlanSettings settings = DataPlanSettings.getInstance();
        NotificationSettings dailyLimit = settings.getDailyLimitSettings(networkType);
        if (dailyLimit != null) {
            dailyLimit.setDisconnectedForUsageOver(true);
            settings.setDailyLimitSettings(networkType, dailyLimit);
        }
        NetworkMonitorHelper.openMobileDataSettings();
    }

    public void onContinueOnPlanOver(String networkType) {
        NetworkMonitorHelper.cancelDataPlanOverNotification(networkType);
    }

    public void onDisconnectOnPlanOver(String networkType) {
        NetworkMonitorHelper.cancelDataPlanOverNotification(networkType);
        DataPlanSettings settings = DataPlanSettings.getInstance();
        NotificationSettings planOver = settings.getPlanOverSettings(networkType);
        if (planOver != null) {
            planOver.setDisconnectedForUsageOver(true);
            settings.setPlanOverSettings(networkType, planOver);
        }
        NetworkMonitorHelper.openMobileDataSettings();
    }

    /** Checks the plan now, as the tracker does on its alarm. */
    private void checkLimits(String networkType) {
        IndividualNetworkPlanSettings plan = watchedPlans.get(networkType);
        if (plan == null) {
            return;
        }
        long used = getUsedInCycle(networkType);
        if (plan.dataUsageMaxAlertValue > 0 && used >= plan.dataUsageMaxAlertValue) {
            onPlanOver(plan);
        } else if (plan.threshholdValue > 0 && used >= plan.threshholdValue) {
            onThresholdCrossed(plan);
        }
    }

    /** The bill cycle has ended. */
    @Override
    public void onBillCycleChange(IndividualNetworkPlanSettings plan) {
        checkAndUpdateMobilePlan();
    }

    /** The plan amount is used up. */
    @Override
    public void onPlanOver(IndividualNetworkPlanSettings plan) {
        DataPlanSettings settings = DataPlanSettings.getInstance();
        NotificationSettings planOver = settings.getPlanOverSettings(plan.networkType);
        if (planOver == null || !planOver.isNotifyOnUsageOver() || planOver.isAlertNotified()) {
            return;
        }
        planOver.setAlertNotified(true);
        settings.setPlanOverSettings(plan.networkType, planOver);
        NetworkMonitorHelper.showDataPlanOverNotification(plan.networkType);
        refreshStatusCard(plan.networkType);
    }

    /** Today's share of the plan is used up. */
    @Override
    public void onThresholdCrossed(IndividualNetworkPlanSettings plan) {
        DataPlanSettings settings = DataPlanSettings.getInstance();
        NotificationSettings dailyLimit = settings.getDailyLimitSettings(plan.networkType);
        if (dailyLimit == null || !dailyLimit.isNotifyOnUsageOver() || dailyLimit.isAlertNotified()) {
            return;
        }
        dailyLimit.setAlertNotified(true);
        settings.setDailyLimitSettings(plan.networkType, dailyLimit);
        NetworkMonitorHelper.showDailyLimitNotification(plan.networkType);
        NetworkMonitorHelper.addDataLimitDashboardCard();
    }

    @Override
    public void onRxCrossed(IndividualNetworkPlanSettings plan) {
        LogHelper.log("NETWORK_MONITOR", 1, "DataPlanHelper: received data limit reached for " + plan.networkType);
    }

    @Override
    public void onTxCrossed(IndividualNetworkPlanSettings plan) {
        LogHelper.log("NETWORK_MONITOR", 1, "DataPlanHelper: sent data limit reached for " + plan.networkType);
    }
}
