/*
 * Keeps a process-wide list of data plans and, on alarm, network-change and date-change events,
 * measures each plan's usage and reports the result through that plan's own callback. Plans enter
 * through addPlan and leave through removePlan or clearPlans under the write lock. The three
 * handle methods read the list under the read lock and are also serialized on the instance
 * monitor. Usage comes from NetworkUsageTracker below API 23 and from NetworkUsageCollector, which
 * also takes the subscriber id, from API 23. On API 23 and above the controller's listeners are
 * registered when the first plan arrives and unregistered when the last one is removed.
 */
package com.bratavio.sdk.networkmonitor;

import android.os.Build;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.lib.version.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Checks the registered data plans against the network usage and notifies each plan's callback
 * when the plan is exhausted, its threshold or Rx/Tx limit is crossed, or its bill cycle changes.
 */
class DataTracker {

    /**
     * Created on the first getInstance call and then returned by every later call.
     */
    private static DataTracker instance = null;
    /**
     * Null whenever no plan is held: removePlan and clearPlans set it back to null rather than
     * leaving an empty list, and addPlan uses null to detect the first plan.
     */
    private ArrayList<IndividualNetworkPlanSettings> planSettings;
    /**
     * Static, so a single lock guards the list; hasDataPlan and the handle methods are the
     * readers, and addPlan, removePlan and clearPlans are the writers.
     */
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private static final ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
    private static final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();

    private DataTracker() {
        // Below API 23 the usage checks read from NetworkUsageTracker, so it is created here
        // before any plan can be checked.
        if (Build.VERSION.SDK_INT < 23) {
            //initialize usage tracker
            NetworkUsageTracker.getInstance();
        }
    }

    public static DataTracker getInstance() {
        if (instance == null) {
            instance = new DataTracker();
        }
        return instance;
    }

    public void clearPlans() {
        writeLock.lock();
        try {
            if (planSettings != null) {
                planSettings.clear();
                // Setting null, not just clearing, makes the next addPlan take its first-plan
                // branch again.
                planSettings = null;
            }
        } finally {
            writeLock.unlock();
        }
    }

    public boolean hasDataPlan() {
        readLock.lock();
        try {
            return planSettings != null && planSettings.size() > 0;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * For each plan only the first matching state is reported: exhaustion wins over the threshold,
     * and Rx and Tx are checked only when neither holds. Rx and Tx are checked independently, so
     * both may fire. Example: max alert 1000, threshold 800, usage 900 and offset 0 give
     * onThresholdCrossed only.
     */
    public synchronized void handleAlarmEvent() {
        LogHelper.log("NETWORK_MONITOR_SDK", Log.DEBUG, "Inside DataPlanController::" +
                "handleNetworkMonitorAlarmEvent.");

        // hasDataPlan takes and releases its own read lock, so the list can change before the lock
        // below is taken; that is why it is checked for null again inside.
        if (!hasDataPlan()) {
            LogHelper.log("NETWORK_MONITOR_SDK", 1, "Data plan is not set.");
            return;
        }

        readLock.lock();
        try {
            if (planSettings == null) {
                return;
            }
            // The read lock is held while callbacks run, and ReentrantReadWriteLock cannot upgrade
            // a read lock to the write lock. A callback that adds, removes or clears plans on this
            // thread would therefore block.
            for (IndividualNetworkPlanSettings plan : planSettings) {
                if (isPlanExhausted(plan)) {
                    plan.callback.onPlanOver(plan);
                } else if (isThresholdCrossed(plan)) {
                    plan.callback.onThresholdCrossed(plan);
                } else {
                    if (isRxCrossed(plan)) {
                        plan.callback.onRxCrossed(plan);
                    }
                    if (isTxCrossed(plan)) {
                        plan.callback.onTxCrossed(plan);
                    }
                }
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Runs the same checks as handleAlarmEvent, but only for plans whose network type matches the
     * current simplified network type, ignoring case. Plans for any other network type get no
     * callback.
     */
    public synchronized void handleNetworkChange() {
        LogHelper.log("NETWORK_MONITOR_SDK", Log.DEBUG, "Inside DataPlanController::" +
                "handleNetworkChange.");

        if (!hasDataPlan()) {
            LogHelper.log("NETWORK_MONITOR_SDK", 1, "DataPlanController::" +
                    "handleNetworkChange:Data plan is not set.");
            return;
        }

        // Resolved once before the loop and compared against every plan's networkType.
        String networkType = NetworkUtils.getSimplifiedNetworkType(NetworkMonitorController.getInstance().getContext());

        readLock.lock();
        IndividualNetworkPlanSettings plan = null;
        try {
            if (planSettings == null) {
                return;
            }
            Iterator iterator = planSettings.iterator();
            while (iterator.hasNext()) {
                plan = (IndividualNetworkPlanSettings) iterator.next();

                String netType = plan.networkType;

                if (networkType.equalsIgnoreCase(netType)) {
                    if (isPlanExhausted(plan)) {
                        plan.callback.onPlanOver(plan);
                    } else if (isThresholdCrossed(plan)) {
                        plan.callback.onThresholdCrossed(plan);
                    } else {
                        if (isRxCrossed(plan)) {
                            plan.callback.onRxCrossed(plan);
                        }
                        if (isTxCrossed(plan)) {
                            plan.callback.onTxCrossed(plan);
                        }
                    }
                }
            }
        } finally {
            readLock.unlock();
        }
    }


    /**
     * Calls onBillCycleChange for each plan whose bill cycle has reset; other plans are only
     * logged. Plans stay in the list either way.
     */
    public synchronized void handleDateChange() {
        LogHelper.log("NETWORK_MONITOR_SDK", Log.DEBUG, "In DataPlanController::" +
                "handleDateChange.");

        if (!hasDataPlan()) {
            LogHelper.log("NETWORK_MONITOR_SDK", 1, "Inside DataPlanController::handleDateChange: " +
                    "data plan is not set.");
            return;
        }

        readLock.lock();
        try {
            if (planSettings == null) {
                return;
            }
            Iterator iterator = planSettings.iterator();
            while (iterator.hasNext()) {
                IndividualNetworkPlanSettings plan = (IndividualNetworkPlanSettings) iterator.next();

                if (isBillCycleReset(plan)) {
                    LogHelper.log("NETWORK_MONITOR_SDK", 1, "In DataPlanController::" +
                            "handleDateChange:bill cycle changed.");
                    LogHelper.log("NETWORK_MONITOR_SDK", 1, "In DataPlanController::handleBillCycleChange:" +
                            "planSettings: " + plan.toString());

                    handlePlanExpired(plan);
                } else {
                    LogHelper.log("NETWORK_MONITOR_SDK", 1, "In DataPlanController::" +
                            "handleDateChange:normal day change.");
                }
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Hands the plan to its own callback's onBillCycleChange. The tracked list is not changed here.
     */
    private synchronized void handlePlanExpired(IndividualNetworkPlanSettings plan) {
        LogHelper.log("NETWORK_MONITOR_SDK", 1, "In DataPlanController::" +
                "handleBillCycleChange:plan is over:planSettings: " + plan.toString());
        plan.callback.onBillCycleChange(plan);
    }

    /**
     * Appends without a duplicate check, so a plan added twice is checked and notified twice per
     * event. The tracking frequency is updated on every add, using the current screen state.
     */
    public void addPlan(IndividualNetworkPlanSettings planSettings) {
        writeLock.lock();
        try {
            if (this.planSettings == null) {
                // First plan: the list is created here, and on API 23+ the controller's listeners
                // are registered once.
                this.planSettings = new ArrayList<IndividualNetworkPlanSettings>();
                this.planSettings.add(planSettings);
                //this is the first time data plan is added so register the network monitor listeners.
                if (Build.VERSION.SDK_INT >= 23) {
                    NetworkMonitorController.getInstance().registerListeners();
                }
            } else {
                this.planSettings.add(planSettings);
            }

            NetworkMonitorController controller = NetworkMonitorController.getInstance();
            controller.updateDataTrackingFrequency(UiUtils.isScreenOn(controller.getContext()));
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Removes the first element equal to the argument; a plan not in the list leaves it unchanged.
     * When the last plan goes, the list becomes null and, on API 23+, the listeners are
     * unregistered, matching the registration in addPlan.
     */
    public void removePlan(IndividualNetworkPlanSettings planSettings) {
        writeLock.lock();
        try {
            if (this.planSettings != null && this.planSettings.size() > 0) {
                this.planSettings.remove(planSettings);
                if (this.planSettings.isEmpty()) {
                    this.planSettings = null;
                    //No plan left, unregister the listeners.
                    if (Build.VERSION.SDK_INT >= 23) {
                        NetworkMonitorController.getInstance().unregisterListeners();
                    }
                }
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * A cycle counts as reset when DateTimeUtils.daysBetweenCalendars reports a positive count
     * from the bill cycle date to now. A count of zero or less means the cycle is still running.
     */
    private static boolean isBillCycleReset(IndividualNetworkPlanSettings planSettings) {
        Calendar billCycleDate = planSettings.getBillCycleCalendar();

        //A missing bill cycle date counts as reset.
        if (billCycleDate == null) {
            return true;
        }

        Calendar currentDate = Calendar.getInstance();
        long daysBetweenBillCycleAndCurrentDate = DateTimeUtils.daysBetweenCalendars(billCycleDate,
                currentDate,
                false,
                true);

        if (daysBetweenBillCycleAndCurrentDate > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares usage over the whole bill cycle, start date to end date, plus startOffset against
     * dataUsageMaxAlertValue. Reaching the value counts: usage 700 with offset 300 and a max of
     * 1000 is exhausted. Missing bill cycle info gives false with a warning.
     */
    private static boolean isPlanExhausted(IndividualNetworkPlanSettings planSettings) {
        boolean isExhausted = false;
        BillCycleInfo billCycleInfo = planSettings.billCycleInfo;
        if (billCycleInfo == null) {
            LogHelper.log("NETWORK_MONITOR_SDK", Log.WARN, "isPlanExhausted::"
                    + "Invalid bill cycle info.");
            return isExhausted;
        }

        DataUsage usage = null;
        // Below API 23 usage is looked up by network type alone; from 23 the subscriber id is
        // passed as well.
        if (Build.VERSION.SDK_INT < 23) {
            usage = NetworkUsageTracker.getInstance().
                    getRangeUsage(
                            planSettings.networkType,
                            billCycleInfo.startYear,
                            billCycleInfo.startMonth,
                            billCycleInfo.startDay,
                            billCycleInfo.endYear,
                            billCycleInfo.endMonth,
                            billCycleInfo.endDay
                    );
        } else {
            usage = NetworkUsageCollector.getUsageForDay(planSettings.networkType,
                    planSettings.subscriberId,
                    billCycleInfo.startYear,
                    billCycleInfo.startMonth,
                    billCycleInfo.startDay,
                    billCycleInfo.endYear,
                    billCycleInfo.endMonth,
                    billCycleInfo.endDay);
        }

        long totalUsage = usage.getTotal() + planSettings.startOffset;

        if (totalUsage >= planSettings.dataUsageMaxAlertValue) {
            isExhausted = true;
        }
        return isExhausted;
    }

    /**
     * Unlike isPlanExhausted, measures from the bill cycle start to today rather than to the cycle
     * end, and still adds startOffset. A threshold of zero or less turns the check off and returns
     * false.
     */
    private static boolean isThresholdCrossed(IndividualNetworkPlanSettings planSettings) {
        boolean isCrossed = false;

        if (planSettings.threshholdValue > 0) {
            BillCycleInfo billCycleInfo = planSettings.billCycleInfo;
            if (billCycleInfo == null) {
                LogHelper.log("NETWORK_MONITOR_SDK", Log.WARN, "isThreshHoldCrossed::" +
                        "Invalid bill cycle info.");
                return isCrossed;
            }

            Calendar c = Calendar.getInstance();
            DataUsage usage = null;

            int day = c.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, so January is 0; the value is passed on unchanged as
            // the end month.
            int month = c.get(Calendar.MONTH);
            int year = c.get(Calendar.YEAR);


            if (Build.VERSION.SDK_INT < 23) {
                usage = NetworkUsageTracker.getInstance().
                        getRangeUsage(planSettings.networkType,
                                billCycleInfo.startYear,
                                billCycleInfo.startMonth,
                                billCycleInfo.startDay,
                                year, month, day);
            } else {
                usage = NetworkUsageCollector.getUsageForDay(planSettings.networkType,
                        planSettings.subscriberId,
                        billCycleInfo.startYear,
                        billCycleInfo.startMonth,
                        billCycleInfo.startDay,
                        year, month, day);
            }


            long totalUsage = usage.getTotal() + planSettings.startOffset;
            if (totalUsage >= planSettings.threshholdValue) {
                isCrossed = true;
            }
        }
        return isCrossed;
    }


    /**
     * Uses the same range as isThresholdCrossed but compares only rxBytes with rxValue, without
     * startOffset. An rxValue of zero or less turns the check off.
     */
    private static boolean isRxCrossed(IndividualNetworkPlanSettings planSettings) {
        boolean isCrossed = false;
        if (planSettings.rxValue > 0) {
            BillCycleInfo billCycleInfo = planSettings.billCycleInfo;
            if (billCycleInfo == null) {
                LogHelper.log("NETWORK_MONITOR_SDK", Log.WARN, "isRxCrossed::" +
                        "Invalid bill cycle info.");
                return isCrossed;
            }

            Calendar c = Calendar.getInstance();
            DataUsage usage = null;

            int day = c.get(Calendar.DAY_OF_MONTH);
            int month = c.get(Calendar.MONTH);
            int year = c.get(Calendar.YEAR);


            if (Build.VERSION.SDK_INT < 23) {
                usage = NetworkUsageTracker.getInstance().
                        getRangeUsage(planSettings.networkType,
                                billCycleInfo.startYear,
                                billCycleInfo.startMonth,
                                billCycleInfo.startDay,
                                year, month, day);
            } else {
                usage = NetworkUsageCollector.getUsageForDay(planSettings.networkType,
                        planSettings.subscriberId,
                        billCycleInfo.startYear,
                        billCycleInfo.startMonth,
                        billCycleInfo.startDay,
                        year, month, day);
            }


            if (usage.rxBytes >= planSettings.rxValue) {
                isCrossed = true;
            }
        }
        return isCrossed;
    }

    /**
     * Mirrors isRxCrossed for txBytes and txValue, again without startOffset.
     */
    private static boolean isTxCrossed(IndividualNetworkPlanSettings planSettings) {
        boolean isCrossed = false;
        if (planSettings.txValue > 0) {
            BillCycleInfo billCycleInfo = planSettings.billCycleInfo;
            if (billCycleInfo == null) {
                LogHelper.log("NETWORK_MONITOR_SDK", Log.WARN,
                        "isTxCrossed::Invalid bill cycle info.");
                return isCrossed;
            }

            Calendar c = Calendar.getInstance();
            DataUsage usage = null;

            int day = c.get(Calendar.DAY_OF_MONTH);
            int month = c.get(Calendar.MONTH);
            int year = c.get(Calendar.YEAR);


            if (Build.VERSION.SDK_INT < 23) {
                usage = NetworkUsageTracker.getInstance().
                        getRangeUsage(planSettings.networkType,
                                billCycleInfo.startYear,
                                billCycleInfo.startMonth,
                                billCycleInfo.startDay,
                                year, month, day);
            } else {
                usage = NetworkUsageCollector.getUsageForDay(planSettings.networkType,
                        planSettings.subscriberId,
                        billCycleInfo.startYear,
                        billCycleInfo.startMonth,
                        billCycleInfo.startDay,
                        year, month, day);
            }

            if (usage.txBytes >= planSettings.txValue) {
                isCrossed = true;
            }
        }
        return isCrossed;
    }
}
