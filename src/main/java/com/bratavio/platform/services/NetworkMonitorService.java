/*
 * Handles the lifecycle callbacks of the network data-usage monitor by toggling the
 * tracker-enabled preference, initializing or resetting NetworkMonitorFacade, and adding or
 * removing the event notifier. Start, stop, retry and timeout do not do their work inline: they
 * queue runnables through submitTask, which builds a one-thread executor on first use.
 * startService and stopService are guarded by the started flag, so repeated calls do nothing, and
 * startService rebuilds the mobile data plan's alarms and receivers according to its plan type.
 * shutdownExecutor tears the executor down only when no other task is running or queued.
 */
package com.bratavio.platform.services;

import android.os.Build;

import com.bratavio.java.StatusListener;
import com.bratavio.java.ExtendedTransactionListener;
import com.bratavio.java.AvailabilityChecker;
import com.bratavio.java.UpdateListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.DataNetworkMenuUtil;
import com.bratavio.platform.networkmonitor.dataplan.NetworkMonitorEventHandler;
import com.bratavio.platform.networkmonitor.dataplan.NetworkMonitorHelper;
import com.bratavio.platform.networkmonitor.dataplan.UpgradeHandler;
import com.bratavio.platform.networkmonitor.tracker.DataPlanHelper;
import com.bratavio.platform.networkmonitor.tracker.TrackerHelper;
import com.bratavio.platform.networkmonitor.dataplan2.DataPlanSettings;
import com.bratavio.platform.networkmonitor.dataplan2.TrackerPreferences;
import com.bratavio.sdk.networkmonitor.NetworkMonitorFacade;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetworkMonitorService implements StatusListener,
        ExtendedTransactionListener, AvailabilityChecker, UpdateListener {

    /**
     * Created lazily by submitTask and set back to null by shutdownExecutor; both methods are
     * synchronized on this instance, so they never see a half-built or half-released executor.
     */
    private ThreadPoolExecutor executor;
    /**
     * Set by the thread factory to the newest pool thread, so shutdownExecutor can tell whether it
     * is being called from inside the pool.
     */
    private volatile Thread executorThread;
    boolean enabled;
    /**
     * Set by startService and cleared by stopService, so each of them only acts on a real change
     * of state.
     */
    private boolean started = false;

    public NetworkMonitorService() {
    }

    @Override
    public void onUpdate(final int oldVersionCode, final int newVersionCode) {
        LogHelper
                .log("NETWORK_MONITOR",
                        1,
                        "NetworkMonitorService: onUpgrade: " + oldVersionCode + ", newVersionCode: " + newVersionCode);
        UpgradeHandler upgrader = new UpgradeHandler();
        upgrader.onUpdate(oldVersionCode, newVersionCode);
    }

    @Override
    public void onStarted() {
        LogHelper.log(
                "NETWORK_MONITOR",
                3,
                "NetworkMonitorService: Inside: onInitialize "
        );
        TrackerPreferences pref = TrackerPreferences.getInstance();

        if (!pref.isTrackerEnabled()) {
            LogHelper.log("NETWORK_MONITOR", 1,
                    "NetworkMonitorService: Inside: onInitialize:tracker is off.");
            return;
        }

        if (NetworkMonitorHelper.isFirstRun()) {
            LogHelper.log("NETWORK_MONITOR", 3,
                    "NetworkMonitorService: Network monitor service first call.");
            onRetry();
            NetworkMonitorHelper.setFirstRun(false);
            return;
        }

        // Repeats the facade init and event notification done in onRetry, but does not rewrite the
        // preference or queue the enable task.
        NetworkMonitorFacade.init(ApplicationManager.getAppContext(), null);
        ApplicationManager
                .getInstance()
                .notifyEvent(
                        39,
                        DataNetworkMenuUtil.getDataNetworkMenuItem(),
                        98
                );
    }

    @Override
    public void onFailed() {
        LogHelper.log(
                "NETWORK_MONITOR",
                3,
                "NetworkMonitorService: Inside: onDeinitialize "
        );

        // Takes off the notifier that onFinished adds, passing the same three arguments.
        ApplicationManager.getInstance().removeNotifier(
                6,
                NetworkMonitorEventHandler.getInstance(),
                1000);

        TrackerHelper.getInstance().onProductDeactivation();
        try {
            NetworkMonitorFacade.reset();
        } catch (Exception e) {
            return;
        }

    }

    @Override
    public void onFinished() {
        LogHelper.log("NETWORK_MONITOR", 3,
                "NetworkMonitorService: Inside: first run");
        TrackerPreferences.getInstance().resetTrackerEnabled();
        ApplicationManager.getInstance().addNotifier(6,
                NetworkMonitorEventHandler.getInstance(),
                1000);
    }

    @Override
    public void onStart() {
        LogHelper.log("NETWORK_MONITOR", 3,
                "NetworkMonitorService: In start.");
        // The start work runs on the executor thread, so this callback returns right away.
        submitTask(new NetworkMonitorStarter(this));
    }

    @Override
    public void onStop() {
        LogHelper.log("NETWORK_MONITOR", 3,
                "NetworkMonitorService: In stop.");
        submitTask(new StopServiceThread(this));
    }

    @Override
    public void onRetry() {
        LogHelper.log("NETWORK_MONITOR", 3,
                "NetworkMonitorService: In onEnable.");
        TrackerPreferences pref = TrackerPreferences.getInstance();
        pref.setTrackerEnabled(true);
        NetworkMonitorFacade.init(ApplicationManager.getAppContext(), null);
        ApplicationManager
                .getInstance()
                .notifyEvent(
                        39,
                        DataNetworkMenuUtil.getDataNetworkMenuItem(),
                        98
                );
        // The preference and facade are set up synchronously before this task is queued, so the
        // task always runs after them.
        submitTask(new NetworkMonitorEnableTask(this));
    }

    @Override
    public void onTimeout() {
        LogHelper.log("NETWORK_MONITOR", 3,
                "NetworkMonitorService: In onDisable.");
        submitTask(new DisableServiceRunnable(this));
    }

    /**
     * started is set before the pending-plan check, so an early return still leaves it true, and
     * later calls return at once until stopService clears it.
     */
    final void startService() {
        LogHelper.log(
                "NETWORK_MONITOR",
                3,
                "NetworkMonitorService: Inside: onServiceStart."
        );

        if (started) {
            LogHelper.log("NETWORK_MONITOR", 3,
                    "NetworkMonitorService: Inside Service: service already started hence returning.");
            return;
        }

        started = true;

        final DataPlanHelper dataPlanHelper = DataPlanHelper.getInstance();

        dataPlanHelper.checkAndUpdateMobilePlan();

        // When the plan start is still pending after the plan check, the data plan service is
        // stopped and the facade, listeners and alarms are not started.
        if (dataPlanHelper.isDataPlanStartPending()) {
            dataPlanHelper.stopDataPlanService();
            return;
        }

        NetworkMonitorFacade.startService();
        NetworkMonitorHelper.removeDataUsageDashboardCard();

        LogHelper.log("NETWORK_MONITOR", 3,
                "NetworkMonitorService: Updating data usage records.");

        TrackerHelper trackerHelper = TrackerHelper.getInstance();
        dataPlanHelper.handleNetworkChange(NetworkUtils
                .getSimplifiedNetworkType(ApplicationManager.getAppContext()));

        NetworkMonitorEventHandler.getInstance().registerListeners();

        // Without a data plan only an activation retry is made; no plan alarms or receivers are
        // set up.
        if (!dataPlanHelper.hasDataPlanSet()) {
            trackerHelper.handleActivationRetry();
            return;
        }

        if (DataPlanHelper.getInstance().isDataPlanStartPending()) {
            return;
        }

        // Resume the mobile data plan according to its configured cycle type.
        int iCyclicCycle = DataPlanSettings.getInstance().getPlanType(
                "NETWORK_MOBILE");
        // For plan type 2 with a stored start time, only the custom alarm is rescheduled.
        // Otherwise types 2 and 1 get the same four setup calls and the same day-change check, and
        // any other type gets no plan alarms.
        if (2 == iCyclicCycle) {
            // Plan start time already known: only reschedule its alarm.
            if (NetworkMonitorHelper
                    .hasDataPlanStartTime("NETWORK_MOBILE")) {
                NetworkMonitorHelper
                        .scheduleCustomDataPlanAlarm("NETWORK_MOBILE");
                return;
            }

            DataPlanHelper.getInstance().postPlanStartAlarm(
                    "NETWORK_MOBILE");
            DataPlanHelper.getInstance().postDailyUsageAlarm(
                    "NETWORK_MOBILE");
            NetworkMonitorHelper
                    .registerDataPlanReceivers("NETWORK_MOBILE");
            // Set Alarm for Daily Datalimit
            NetworkMonitorHelper
                    .scheduleDailyLimitAlarm("NETWORK_MOBILE");

            // handleDateChange runs only when isDayChanged3 reports true for the mobile plan.
            if (NetworkMonitorHelper
                    .isDayChanged3("NETWORK_MOBILE")) {
                dataPlanHelper.handleDateChange();
            }
        } else if (1 == iCyclicCycle) {
            DataPlanHelper.getInstance().postPlanStartAlarm(
                    "NETWORK_MOBILE");
            DataPlanHelper.getInstance().postDailyUsageAlarm(
                    "NETWORK_MOBILE");
            NetworkMonitorHelper
                    .registerDataPlanReceivers("NETWORK_MOBILE");
            // Set Alarm for Daily Datalimit
            NetworkMonitorHelper
                    .scheduleDailyLimitAlarm("NETWORK_MOBILE");

            if (NetworkMonitorHelper
                    .isDayChanged3("NETWORK_MOBILE")) {
                dataPlanHelper.handleDateChange();
            }
        }

    }

    /**
     * Undoes startService: it stops the facade and unregisters the listeners that startService
     * registered, and it does nothing if the service was never started.
     */
    final void stopService() {

		/* If not started, no need to shut down tracker */
        if (!started) {
            LogHelper
                    .log("NETWORK_MONITOR", 3,
                            "NetworkMonitorService: Cannot stop service as service is not started.");
            return;
        }

        /* Tracker had been started, thus update started flag. */
        started = false;

        LogHelper.log("NETWORK_MONITOR", 3,
                "NetworkMonitorService: Inside: service stop ");
        NetworkMonitorFacade.stopService();
        NetworkMonitorHelper.scheduleAllAlarms();
        // unregister current receivers
        NetworkMonitorEventHandler.getInstance().unregisterListeners();
        NetworkMonitorHelper.cancelAllAlarms();
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isAvailable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean pending = DataPlanHelper.getInstance()
                    .isDataPlanStartPending();
            if (pending
                    && NetworkMonitorHelper.hasUsageAccessPermissions()) {
                NetworkMonitorHelper.showDataUsageDashboard();
            }
            return !pending;
        }

        return true;
    }

    @Override
    public void onStatusChanged(int newOsVersion) {
        LogHelper
                .log("NETWORK_MONITOR",
                        1,
                        "NetworkMonitorService: In onOsUpgrade:newOsVersion: " + newOsVersion);

        if (newOsVersion == 23) {

            try {
                UpgradeHandler upgrader = new UpgradeHandler();

                upgrader.updateMobileNetworkEntry();
            } catch (Exception ex) {
                return;
            }
        }
    }

    /**
     * A null task is logged and dropped. Holding the lock keeps shutdownExecutor from nulling the
     * executor between the null check and execute.
     */
    private synchronized void submitTask(Runnable task) {
        LogHelper.log("NETWORK_MONITOR", 3,
                "NetworkMonitorService: In addTaskForExecutionInQueue.");

        if (task == null) {
            LogHelper.log("NETWORK_MONITOR", 5,
                    "NetworkMonitorService: null task.");
            return;
        }

        if (executor == null) {
            LogHelper.log("NETWORK_MONITOR", 1,
                    "NetworkMonitorService: Creating executor service of size 1 thread.");
            NetworkRejectionHandler handler = new NetworkRejectionHandler(this);
            // Because the LinkedBlockingQueue has no bound, the pool never grows past its core
            // size of one thread, so tasks run one at a time in submission order. With
            // allowCoreThreadTimeOut that thread exits after 100 ms idle, and the factory records
            // its replacement.
            executor = new ThreadPoolExecutor(1, 4, 100,
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread t = Executors.defaultThreadFactory().newThread(r);
                            executorThread = t;
                            return t;
                        }
                    },
                    handler);
            executor.allowCoreThreadTimeOut(true);
        }

        executor.execute(task);
    }

    final synchronized void shutdownExecutor() {
        LogHelper.log("NETWORK_MONITOR", 3,
                "NetworkMonitorService: In shutdownExecutorService.");

        if (executor == null) {
            LogHelper.log("NETWORK_MONITOR", 3,
                    "NetworkMonitorService: null thread pool executor instance.");
            return;
        }

        BlockingQueue<Runnable> queue = executor.getQueue();
        // Shutdown is skipped while any other task is running or queued. Once the field is nulled,
        // the next submitTask builds a new executor.
        int self = (Thread.currentThread() == executorThread) ? 1 : 0;
        if ((executor.getActiveCount() > self) || ((queue != null) && (queue.size() > 0))) {
            // Some thread is running or pending to run.
            return;
        }

        // shutdown lets the running task finish; nulling the field makes the next submitTask build
        // a fresh executor instead of handing work to one that has shut down.
        executor.shutdown();
        executor = null;
    }
}
