/*
 * Runs the floating details screen. It builds quick-settings switch items and a list of running
 * apps, inflates a left- or right-aligned layout, and frees RAM either through a force-stop helper
 * with a kill thread or through an AsyncTask. onCreate must run first: it fills the adapters,
 * inflates and binds the views, then registers for foreground-app and screen events. onDestroy
 * stops the controller and tasks, unregisters, removes the view and drops the view references it
 * holds. Progress callbacks drive staged animations that end in a result text, and leaving to
 * another app or turning the screen off finishes the screen.
 */
package com.bratavio.platform.floatingwindow.ui.homescreen;

import android.content.Context;
import android.os.Build;
import android.support.v4.os.AsyncTaskCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.platform.Analytics;
import com.bratavio.platform.floatingwindow.ColorResIds;
import com.bratavio.platform.floatingwindow.FloatingWindowStrings;
import com.bratavio.platform.floatingwindow.Layouts;
import com.bratavio.platform.floatingwindow.ViewIds;
import com.bratavio.platform.floatingwindow.helper.SwitchStateReader;
import com.bratavio.platform.floatingwindow.ui.AppItem;
import com.bratavio.platform.floatingwindow.ui.AppsAdapter;
import com.bratavio.platform.floatingwindow.ui.SwitchItem;
import com.bratavio.platform.floatingwindow.ui.SwitchViewHolder;
import com.bratavio.platform.floatingwindow.ui.SwitchesAdapter;
import com.bratavio.platform.floatingwindow.ui.views.CircularItemAnimator;
import com.bratavio.platform.floatingwindow.ui.views.CircularRecyclerView;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.MemoryInfo;
import com.bratavio.platform.optimization.forcestop.ForceStopper;
import com.bratavio.platform.optimization.forcestop.OptimizationSettings;
import com.bratavio.platform.runningapp.RunningAppManager;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.java.bus.Handler2;
import com.bratavio.java.bus.ScreenStateMonitor;

/**
 * Listens for clicks on the root view and the RAM row, and handles bus events for screen-off and
 * foreground-app changes. The view fields are null before onCreate and after onDestroy, so later
 * callbacks check rootView or availableRamText before touching views.
 */
class DetailsPresenter implements View.OnClickListener, Handler2 {
    final FloatingDetailsScreen screen;
    /**
     * Set to the screen itself in the constructor, so the screen is the Context for every helper
     * call here.
     */
    Context context;
    HomescreenController controller;
    SwitchesAdapter switchesAdapter;
    /**
     * Stays null when the screen was recently optimized or fewer than three apps were collected;
     * null means the apps list is hidden and the RAM button only shows a toast.
     */
    AppsAdapter  appsAdapter;
    RelativeLayout rootView;
    View ramRow;
    CircularRecyclerView switchesList;
    CircularRecyclerView appsList;

    /**
     * Non-null only while the AsyncTask kill path runs; onOptimizeTaskFinish and onDestroy reset
     * it, and onClickStatusButton refuses a new run while it is set.
     */
    KillAppsTask killTask;
    Animation pulseAnimation;
    TextView availableRamText;
    TextView resultText;
    ProgressBar optimizeProgress;

    /**
     * Available RAM sampled just before force stop starts; onForceStopComplete subtracts it from a
     * fresh sample to get the freed amount.
     */
    private long ramBefore;
    /**
     * Non-null only while a force-stop run is active; cleared on completion, on screen-off and in
     * onDestroy.
     */
    private ForceStopHelper forceStopHelper;

    public DetailsPresenter(FloatingDetailsScreen screen) {
        this.screen = screen;
        killTask = null;
        forceStopHelper = null;
        context = screen;
    }

    /**
     * Data has to be built before the views because initViews hands the adapters to the lists; in
     * the other order the lists would get null adapters and the apps list would always be hidden.
     */
    public void onCreate() {
        log(1, "onCreate");
        //
        // initialize members.
        // load the data into adapters
        //
        initData();

        //
        // create view
        //
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutId;
        // A docked screen gets the right-aligned layout and an undocked one the left-aligned
        // layout; both must contain the same view ids that initViews looks up.
        if (screen.isDocked) {
            if (OptimizationHelper.isFeatureEnabled()) log(3, "right aligned layout");
            layoutId = Layouts.fw_scr_details_right;
        } else {
            if (OptimizationHelper.isFeatureEnabled()) log(3, "left aligned layout");
            layoutId = Layouts.fw_scr_details_left;
        }
        rootView = (RelativeLayout) inflater.inflate(layoutId, null);
        // Gives the screen the flAd frame from the inflated layout as its content container.
        screen.contentView = (FrameLayout) rootView.findViewById(ViewIds.flAd);
        initViews(rootView);

        //
        // add view
        //
        screen.addView2(rootView);

        //
        // animate show root view. Don't show without animation.
        //
        showRootView();

        //
        // listen for foreground apps and screen on/off event
        //
        RunningAppManager.getInstance().registerListener(this, 1000L);
        // Undone in onDestroy with the same id. The foreground listener registered just above is
        // also removed during force stop and registered again in onForceStopComplete.
        ScreenStateMonitor.getInstance().register(this, 0);
    }

    /**
     * Work is stopped before listeners are removed and before the view is taken down. This keeps
     * running tasks and events from reaching views that are about to be released.
     */
    public void onDestroy() {
        log(1, "onDestroy");
        //
        // Stop the asynctask and threads
        //
        if(controller != null) {
            controller.requestStop();
            controller = null;
        }
        if (killTask != null) {
            // Cancels with interruption allowed, while the force-stop helper below is cancelled
            // with false.
            killTask.cancel(true);
            killTask = null;
        }
        if (forceStopHelper != null) {
            forceStopHelper.cancel2(false);
            forceStopHelper = null;
        }
        //
        // unregister the events
        //
        RunningAppManager.getInstance().unregisterListener(this);
        ScreenStateMonitor.getInstance().unregister(this, 0);

        //
        // Remove the added views
        //
        screen.removeView2();
        //
        // Free all resources
        //
        rootView = null;
        // ramRow, the lists and the text views are set and cleared together with rootView, so
        // finish and showResult can guard on rootView alone.
        ramRow = null;
        appsList = null;
        switchesList = null;
        resultText = null;
        availableRamText = null;
        optimizeProgress = null;
        pulseAnimation = null;
        switchesAdapter = null;
        appsAdapter = null;
    }

    /**
     * Disables the root view, the RAM row and both lists before the fade-out, so taps during the
     * 300 ms hide animation do nothing.
     */
    void finish() {
        log(1, "finish");
        //
        // If rootview is present. make next click as nop.
        //
        if(rootView != null) {
            rootView.setClickable(false);
            ramRow.setClickable(false);
            appsList.setEnabled(false);
            switchesList.setEnabled(false);
        }
        hideRootView();
    }

    //
    // ======================================================
    //              Initialization
    // ======================================================
    //

    private void initData() {
        initSwitchesData();
        initAppsData();
    }

    /**
     * The order of the adds is the order on the circular list: wifi 0, bluetooth 1, mobile data 2,
     * torch 3, brightness 4, volume 5, battery 6, clean cache 7. Each one except brightness is
     * added only when its capability check passes.
     */
    private void initSwitchesData() {
        if (OptimizationHelper.isFeatureEnabled()) log(3, "initSwitchesData");
        switchesAdapter = new SwitchesAdapter(screen);
        SwitchItem item;

        //
        // First item : WiFi
        //
        if (SwitchStateReader.isSupported()) {
            item = new SwitchItem(0);
            item.state = SwitchStateReader.getWifiState(context);
            item.icon = SwitchesHelper.tintWifiIcon(context, null, item.state);
            switchesAdapter.items.add(item);
        }

        //
        // Next to wifi : Bluetooth
        //
        if (SwitchStateReader.isBluetoothSupported()) {
            item = new SwitchItem(1);
            item.state = SwitchStateReader.getBluetoothState();
            item.icon = SwitchesHelper.tintBluetoothIcon(context, null, item.state);
            switchesAdapter.items.add(item);
        }

        //
        // Mobile data
        //
        if (SwitchStateReader.isPreLollipop()) {
            item = new SwitchItem(2);
            // The mobile-data boolean is stored as 1 or 0 so it fits the same int state field that
            // wifi and bluetooth fill directly.
            item.state = SwitchStateReader.isMobileDataEnabled(context)
                    ? 1 : 0;
            item.icon = SwitchesHelper.tintMobileDataIcon(context, null, item.state);
            switchesAdapter.items.add(item);
        }

        //
        // Torch
        //
        if (SwitchStateReader.hasCameraAccess(context)) {
            item = new SwitchItem(3);
            item.state = SwitchStateReader.isTorchOn() ?
                    1 : 0;
            item.icon = SwitchesHelper.tintTorchIcon(context, null, item.state);
            switchesAdapter.items.add(item);
        }

        //
        // Brightness Settings Item
        //
        item = new SwitchItem(4);
        // Brightness is the only item with no capability check. Its state is a step value, and the
        // same step is used to pick the icon.
        item.state = SwitchStateReader.getBrightnessStep(context);
        item.icon = SwitchesHelper.getBrightnessIcon(context, item.state);
        switchesAdapter.items.add(item);

        //
        // Volume Item
        //
        if (SwitchStateReader.isNotificationPolicyGranted(context)) {
            item = new SwitchItem(5);
            item.state = SwitchStateReader.getRingerMode(context);
            item.icon = SwitchesHelper.getVolumeIcon(context, item.state);
            switchesAdapter.items.add(item);
        }

        //
        // Battery Saver
        //
        if (SwitchesHelper.isPowerSaveSupported(context)) {
            // The battery item gets no state, so it keeps whatever SwitchItem sets by default;
            // only its icon is set.
            item = new SwitchItem(6);
            item.icon = SwitchesHelper.getBatteryIcon(context);
            switchesAdapter.items.add(item);
        }

        //
        // Clean cache or phone state cleaning
        //
        if (SwitchesHelper.isSupported(context)) {
            item = new SwitchItem(7);
            item.icon = SwitchesHelper.getCleanCacheIcon(context);
            switchesAdapter.items.add(item);
        }

        //
        // Start the switches controller
        //
        controller = new HomescreenController(screen);
        // The controller is started once, after all items exist. onSwitchClick asks it to poll
        // right after a toggle, and onDestroy and onForceStopComplete stop it and set it to null.
        controller.start();
    }

    /**
     * Collects running packages into appsAdapter, skipping hidden ones and duplicates, unless the
     * device was recently optimized, in which case the adapter stays null.
     */
    private void initAppsData() {
        if (OptimizationHelper.isFeatureEnabled()) log(3, "initSwitchesData");
        //
        // Apps are shown only when at least 3 of them are running.
        //
        if (OptimizationSettings.wasRecentlyOptimized(context)) {
            log(1, "Already optimized. so no apps.");
        } else {
            appsAdapter = new AppsAdapter(screen);
            for (String pkg : OptimizationHelper.getRunningApps(context)) {
                if (OptimizationHelper.isFeatureEnabled()) log(3, "checking app : " + pkg);
                // On API levels below N, a package is skipped when isAppRunning reports true for
                // it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N &&
                        OptimizationHelper.isAppRunning(context, pkg)) {
                    continue;
                }

                //
                // Don't show hidden apps
                //
                if (OptimizationHelper.isAppHidden(context, pkg)) {
                    continue;
                }

                // contains compares with AppItem.equals, so a package that getRunningApps returns
                // twice is added only once, as far as equals tells two items apart.
                AppItem ai = new AppItem(pkg);
                //
                // Skip duplicates
                //
                if (!appsAdapter.packages.contains(ai)) {
                    if (OptimizationHelper.isFeatureEnabled())
                        log(3, "adding app : " + pkg);
                    appsAdapter.packages.add(ai);
                }
            }

            // For example, two distinct apps collected: the list is cleared and the adapter
            // dropped, so initViews hides appsList and a RAM tap shows the already-optimized
            // toast.
            if (appsAdapter.packages.size() < 3) {
                log(1, "Running apps are less. So don't show any apps");
                appsAdapter.packages.clear();
                appsAdapter = null;
            }
        }
    }

    /**
     * Binds the views of the inflated layout, attaches adapters and colors, and starts the RAM row
     * pulse. The adapters must already exist because they are attached here.
     */
    private void initViews(View rootView) {
        log(1, "initViews");
        //
        // rootview
        //
        rootView.setOnClickListener(this);
        // The two colors are given to each list's arc as first, second, first, so the arc starts
        // and ends on the same color.
        final int backColor1 = SwitchStateReader.getColor(
                context, ColorResIds.fw_circular_list_background_color1);
        final int backColor2 = SwitchStateReader.getColor(
                context, ColorResIds.fw_circular_list_background_color2);
        //
        // Status button
        //
        ramRow = rootView.findViewById(ViewIds.vgRam);
        ramRow.setOnClickListener(this);
        //
        // Available ram percent
        //
        availableRamText = (TextView) rootView.findViewById(ViewIds.tvAvailableRam);
        // Called only after availableRamText is assigned, because updateRamPercent does nothing
        // while that field is null.
        updateRamPercent();
        //
        // result textview
        //
        resultText = (TextView) rootView.findViewById(ViewIds.tvResult);
        //
        // optimize progress
        //
        optimizeProgress = (ProgressBar) rootView.findViewById(ViewIds.pbOptimize);
        //
        // Pulse animation
        //
        pulseAnimation = new ScaleAnimation(
                1.0f, 1.09f, 1.0f, 1.09f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Each pass takes 200 ms and there are six passes: the first run plus five repeats. In
        // reverse mode that is 1.2 s of pulsing that ends back at scale 1.0, growing to 1.09
        // around the row's center.
        pulseAnimation.setDuration(200L);
        pulseAnimation.setRepeatCount(5);
        pulseAnimation.setRepeatMode(Animation.REVERSE);
        pulseAnimation.setInterpolator(new AccelerateInterpolator(0.8f));
        ramRow.startAnimation(pulseAnimation);

        //
        // Switches
        //
        switchesList = (CircularRecyclerView) rootView.findViewById(ViewIds.rvSwitches);
        switchesList.setItemAnimator(new CircularItemAnimator());
        switchesList.setAdapter(switchesAdapter);
        switchesList.setArcColors(backColor1, backColor2, backColor1);
        //
        // Apps
        //
        appsList = (CircularRecyclerView) rootView.findViewById(ViewIds.rvApps);
        // With no adapter or an empty one the apps list is removed from layout and gets no
        // adapter. fadeOutApps then skips it because it is not VISIBLE.
        if (appsAdapter == null || appsAdapter.packages.size() == 0) {
            // No apps to show, so the list is not visible
            appsList.setVisibility(View.GONE);
        } else {
            appsList.setAdapter(appsAdapter);
            appsList.setArcColors(backColor1, backColor2, backColor1);
        }
    }

    //
    // ======================================================
    //                Click Listeners
    // ======================================================
    //

    @Override
    public void onClick(View view) {
        // Only the root view and the RAM row register this listener, and any other id is ignored.
        // A root tap closes through screen.finish, which is separate from this class's own finish
        // animation.
        int id = view.getId();
        if (ViewIds.rootView == id) {
            //
            // Click on the root view closes the screen
            //
            screen.finish();
        } else if (ViewIds.vgRam == id) {
            //
            // click on ram progress view.
            // If no apps, inform
            //
            onClickStatusButton(view);
        }
    }

    /**
     * Starts an optimization once per run. With no apps it shows a toast; with apps it locks the
     * root view and the RAM row, then chooses force stop when the platform supports it and the
     * AsyncTask otherwise.
     */
    private void onClickStatusButton(View view) {
        log(1, "onClickStatusButton");

        //
        // Animate and start async task.
        //
        if (killTask == null) {
            // A null adapter counts as zero apps, so the toast path covers both the
            // recently-optimized case and the fewer-than-three case.
            if ((appsAdapter == null ? 0 : appsAdapter.packages.size()) == 0) {
                //
                // No apps, Nothing to do
                //
                log(3, "Click on optimize. But no apps.");
                UiUtils.showErrorToast(
                        FloatingWindowStrings.fw_already_optimized,
                        Toast.LENGTH_SHORT);
            } else {
                //
                // Do optimization
                //
                log(3, "Click on optimize");
                // The root view and the tapped RAM row stop taking clicks so the screen cannot be
                // closed or optimized again mid-run; nothing in this class makes them clickable
                // again.
                rootView.setClickable(false);
                view.setClickable(false);
                //
                // if force stop is supported, use force stop helper
                //
                if (ForceStopper.isSupported()) {
                    if (OptimizationHelper.isFeatureEnabled())
                        log(3, "force stop is possible");
                    // The force-stop path does not set killTask; it is tracked through
                    // forceStopHelper instead.
                    startOptimization();
                } else {
                    //
                    // Use async task to kill apps
                    //
                    killTask = new KillAppsTask(this);
                    // Runs the task on the parallel executor with no arguments. The task reports
                    // back through onOptimizeTaskStart and onOptimizeTaskFinish.
                    AsyncTaskCompat.executeParallel(killTask, new Void[0]);
                }

                // Analytics
                Analytics.getInstance().sendEvent("Floating Window",
                        "Functionality",
                        screen.getString(
                                FloatingWindowStrings.analytics_fw_optimised_success),
                        null);
            }
        } else {
            // Reached only while killTask is set, which is the AsyncTask path.
            UiUtils.showErrorToast(FloatingWindowStrings.fw_optimization_in_progress, 0);
        }
    }

    //
    // ======================================================
    //                Async task / Thread Listeners
    // ======================================================
    //

    public void onOptimizeTaskStart() {
        // Swaps the percent text for the progress bar, then staggers the animations: apps fade
        // from 200 to 500 ms, switches from 300 to 600 ms, and the RAM row moves to center from
        // 600 to 1000 ms.
        log(1, "onOptimizeTaskStart");
        availableRamText.setVisibility(View.GONE);
        optimizeProgress.setVisibility(View.VISIBLE);
        //
        // Fade out the apps
        //
        fadeOutApps();

        //
        // Hide switches
        //
        fadeOutSwitches(300);

        //
        // Move ram view to center
        //
        centerRamView(600);
    }

    public void onOptimizeTaskFinish(long ramFreed) {
        log(1, "onOptimizeTaskFinish. Ram freed = " + ramFreed);
        // Clearing killTask lets a later RAM tap reach the optimize branch again.
        killTask = null;
        //
        // Show result
        //
        showResult(ramFreed);
    }

    /**
     * Shows available memory as a whole percent, for example 42 becomes "42%", colored by state
     * level. Does nothing before initViews or after onDestroy, when the text view is null.
     */
    public void updateRamPercent() {
        if (availableRamText != null) {
            MemoryInfo mi = OptimizationHelper.reportMemoryInfo(context);
            availableRamText.setText(String.format("%d%%", mi.percent));
            // State level 1 uses the ok color, 2 uses the good color, and any other value,
            // including 0 or an unexpected number, uses the low color.
            switch (mi.stateLevel) {
                case 1:
                    availableRamText.setTextColor(SwitchStateReader.getColor(
                            context, ColorResIds.card_state_ok));
                    break;
                
                case 2:
                    availableRamText.setTextColor(SwitchStateReader.getColor(
                            context, ColorResIds.card_state_good));
                    break;

                default:
                    availableRamText.setTextColor(SwitchStateReader.getColor(
                            context, ColorResIds.card_state_low));
                    break;
            }
        }
    }

    //
    // ======================================================
    //              Animations
    // ======================================================
    //

    public void fadeOutApps() {
        // Fades the apps list out after 200 ms over 300 ms. HideAnimationEndListener is attached
        // for the end of the fade.
        if (appsList != null) {
            if (appsList.getVisibility() == View.VISIBLE) {
                // The hardware layer lets the alpha fade run on a cached layer instead of
                // redrawing the list each frame.
                appsList.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                appsList.animate().alpha(0.0f)
                        .setStartDelay(200)
                        .setDuration(300L)
                        .setListener(new HideAnimationEndListener(this));

            }
        }
    }

    /**
     * The caller passes the delay: 300 ms when the AsyncTask starts, and 0 after force stop, when
     * the apps list has already been handled differently.
     */
    private void fadeOutSwitches(long delay) {
        if (appsList != null) {
            if (switchesList.getVisibility() == View.VISIBLE) {
                switchesList.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                switchesList.animate().alpha(0.0f)
                        .setDuration(300L)
                        .setStartDelay(delay)
                        .setListener(new HideViewOnEndListener(this));
            }
        }
    }

    /**
     * Moves the RAM row horizontally so its center meets the root's center. For example, a root
     * 720 px wide and a row 200 px wide give x = 360 − 100 = 260.
     */
    private void centerRamView(long delay) {
        ramRow.animate().x(rootView.getWidth() / 2.0f - ramRow.getWidth() / 2.0f)
                .setDuration(400)
                .setStartDelay(delay);
    }

    /**
     * Replaces the progress bar with the result text. The text fades in while growing from 1/1.5
     * to full size, the RAM row grows to 1.5×, and a ScaleOutTask is posted 2.5 s later. Skipped
     * when the view was already released.
     */
    final void showResult(long ramFreed) {
        if (rootView != null) {
            // A negative difference is clamped to zero, so a run that lost memory shows the
            // already-optimized message instead of a negative amount.
            if (ramFreed < 0) {
                ramFreed = 0;
            }

            resultText.setVisibility(View.VISIBLE);
            optimizeProgress.setVisibility(View.GONE);
            if (0 == ramFreed) {
                resultText.setText(FloatingWindowStrings.fw_optimization_result_already_optimized);
            } else {
                // The freed value is shifted left by 10, that is multiplied by 1024, before
                // formatting; 5200 becomes 5,324,800.
                resultText.setText(
                        screen.getString(
                                FloatingWindowStrings.fw_optimization_result,
                                OptimizationHelper.formatMemory(ramFreed << 10)));
            }
            // The text starts at the inverse of the row's growth factor, about 0.667, so both
            // animations share one factor and run in step from 200 to 500 ms.
            float scaleupCoarse = 1.5f;
            float initialScale = 1.0f / scaleupCoarse;
            resultText.setAlpha(0.0f);
            resultText.setScaleX(initialScale);
            resultText.setScaleY(initialScale);
            resultText.animate().alpha(1.0f)
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setStartDelay(200)
                    .setDuration(300L);

            //
            // Scale up the ram view
            //
            ramRow.animate()
                    .scaleX(scaleupCoarse)
                    .scaleY(scaleupCoarse)
                    .setStartDelay(200)
                    .setDuration(300L);

            //
            // Wait for a while and then scale out
            //
            rootView.postDelayed(new ScaleOutTask(this), 2500);
        }
    }

    /**
     * Fades the whole root out over 300 ms and attaches ShowAnimationListener for the end of the
     * fade. Nothing happens if the view is gone.
     */
    private void hideRootView() {
        if (rootView != null) {
            log(3, "animateHideRootView");
            SwitchStateReader.animateView(rootView)
                    .alpha(0.0f)
                    .setDuration(300)
                    .setListener(new ShowAnimationListener(this));
        }
    }

    private void showRootView() {
        if (rootView != null) {
            log(3, "animateShowRootView");
            // Alpha is forced to 0 first so the 400 ms fade always starts from invisible and the
            // view never shows at full opacity before animating.
            rootView.setAlpha(0.0f);
            SwitchStateReader.animateView(rootView)
                    .alpha(1.0f)
                    .setDuration(400);
        }
    }

    //
    // =====================================================
    // Screen state and foreground application change events
    // =====================================================
    //

    @Override
    public int handle(int id, Object object) {
        // Id 43 finishes through onScreenOff. Id 121 is acted on only when its payload is a String
        // package name; the instanceof test already rejects null.
        switch (id) {
            case 43:
                onScreenOff();
                break;

            case 121:
                if(object != null && object instanceof String) {
                    final String foregroundApp = (String) object;
                    log(1, "Got FOREGROUND_APPLICATION event, foreground app = " + foregroundApp);
                    onForegroundChanged(foregroundApp);
                }
                break;
        }
        // Returns 2 for every id, handled or not.
        return 2;
    }

    /**
     * Finishes the screen when the new package fails isForegroundPackage and is not this app's own
     * package.
     */
    private void onForegroundChanged(String pkg) {
        //
        // If foreground app changed to something else, other than homescreen,
        // then finish dialog.
        //
        if (!SwitchStateReader.isForegroundPackage(context, pkg) &&
                !screen.getPackageName().equals(pkg)) {
            log(1, "foreground app is not homescreen. finishing");
            screen.finish();
        }
    }

    /**
     * When force stop is running, the helper is asked to launch the home screen and is then
     * cancelled before the screen finishes, so it does not continue after the screen is gone.
     */
    protected void onScreenOff() {
        log(1, "Screen off event");
        if(forceStopHelper != null) {
            forceStopHelper.launchHomescreen();
            forceStopHelper.cancel2(false);
            forceStopHelper = null;
        }
        screen.finish();
    }

    //
    // =====================================================
    //              Force stop helping
    // =====================================================
    //

    private void startOptimization() {
        //
        // Remove the ram available text
        //
        availableRamText.setVisibility(View.GONE);
        // The lists are disabled so switch and app taps are ignored while force stop runs.
        appsList.setEnabled(false);
        switchesList.setEnabled(false);

        //
        // Create force stop helper
        //
        forceStopHelper = new ForceStopHelper(screen, context, this);

        // The RAM baseline is read after the thread is created but before it is started, so the
        // baseline comes before any kills.
        final KillAppsThread thdAll = new KillAppsThread(context);
        //
        // Available ram before optimization
        //
        ramBefore = OptimizationHelper.getAvailableRam(context);
        if (OptimizationHelper.isFeatureEnabled())
            log(3, "Ram before optimization = " + ramBefore);

        //
        // Stop foreground app events till optimization is done
        //
        RunningAppManager.getInstance().unregisterListener(this);
        //
        // Start the kill apps thread
        //
        thdAll.start();

        //
        // Start force stopping
        //
        forceStopHelper.startForceStop();
    }

    /**
     * Clears the helper and stops the controller. If the view still exists, it listens for
     * foreground apps again, computes the freed RAM, moves the RAM row to center and shows the
     * result 700 ms later.
     */
    public void onForceStopComplete(boolean result) {
        log(1, String.format("onForceStopComplete. success=%s", Boolean.toString(result)));
        forceStopHelper = null;
        if(controller != null) {
            controller.requestStop();
            controller = null;
        }

        // After onDestroy the helper and controller are already cleared, so only the view work is
        // skipped.
        if (rootView == null) {
            log(1, "root view is null");
            return;
        }
        //
        // Listen again for foreground apps
        //
        RunningAppManager.getInstance().registerListener(this, 1000L);
        //
        // Calculate ram freed
        //
        long availableRamAfter = OptimizationHelper.getAvailableRam(context);
        if (OptimizationHelper.isFeatureEnabled())
            log(3, "Ram after force stop = " + availableRamAfter);

        // Freed RAM is the after-minus-before difference plus 3200. For example, before 1,000,000
        // and after 1,002,000 give 5200, and a negative difference of more than 3200 stays
        // negative until showResult clamps it.
        long ramdiff = availableRamAfter - ramBefore + 3200;
        log(1, "Ram freed = " + ramdiff);

        //
        // Hide switches
        //
        fadeOutSwitches(0);

        //
        // Move ram view to center
        //
        centerRamView(200L);

        //
        // Show results with delay. Let ram view settle in center
        //
        rootView.postDelayed(new ShowRunnable(this, ramdiff), 700L);
    }

    //
    // =====================================================
    //                   User clicks
    // =====================================================
    //

    public void onSwitchClick(SwitchItem item, SwitchViewHolder holder) {
        // Dispatches on the item id given in initSwitchesData. Wifi, bluetooth and mobile data ask
        // the controller to poll right away, while brightness and volume pass the new value to
        // their update helpers directly.
        switch (item.id) {
            case 0:
                if (OptimizationHelper.isFeatureEnabled()) log(3, "Click on wifi");
                SwitchStateReader.toggleWifi(context);
                controller.pollNow();
                break;

            case 1:
                if (OptimizationHelper.isFeatureEnabled()) log(3, "Click on bluetooth");
                SwitchStateReader.toggleBluetooth();
                controller.pollNow();
                break;

            case 2:
                if (OptimizationHelper.isFeatureEnabled()) log(3, "Click on mobile data");
                // In airplane mode mobile data is not toggled; a warning toast is shown and no
                // poll is requested.
                if (SwitchStateReader.isAirplaneModeOn(context)) {
                    log(1, "Airplane mode is ON. cannot toggle mobil data");
                    UiUtils.showWarningToast(
                            FloatingWindowStrings.fw_airplane_mode_is_on, Toast.LENGTH_SHORT);
                } else {
                    SwitchStateReader.toggleMobileData(context);
                    controller.pollNow();
                }
                break;

            case 3:
                if (OptimizationHelper.isFeatureEnabled()) log(3, "Click on torch");
                SwitchStateReader.toggleTorch();
                SwitchesHelper.updateWifiSwitch(screen);
                break;

            case 4:
                if (OptimizationHelper.isFeatureEnabled()) log(3, "Click on brightness");
                final int step = SwitchStateReader.cycleBrightnessStep(context);
                SwitchesHelper.updateBrightnessSwitch(screen, step);
                break;

            case 5:
                if (OptimizationHelper.isFeatureEnabled()) log(3, "Click on volume");
                final int mode = SwitchStateReader.cycleRingerMode(context);
                SwitchesHelper.updateVolumeSwitch(screen, mode);
                break;

            case 6:
                if (OptimizationHelper.isFeatureEnabled()) log(3, "Click on battery");
                SwitchesHelper.onBatteryClick(screen);
                break;

            case 7:
                if (OptimizationHelper.isFeatureEnabled()) log(3, "Click on clean cache");
                SwitchesHelper.toggleTorch(screen);
                break;
        }
    }

    /**
     * Opens the settings page for wifi, bluetooth, mobile data, brightness or volume and closes
     * the screen if the page opened. An analytics event is sent for every id.
     */
    public void onSwitchLongClick(SwitchItem item, SwitchViewHolder holder) {
        final boolean result;
        String analyticsLabel = "";
        switch (item.id) {
            case 0:
                if (OptimizationHelper.isFeatureEnabled()) log(3, "Long click on wifi");
                result = SwitchStateReader.openWifiSettings(context);
                analyticsLabel = screen.getString(
                        FloatingWindowStrings.analytics_fw_long_tap_wifi);
                break;

            case 1:
                if (OptimizationHelper.isFeatureEnabled()) log(3, "Long click on bluetooth");
                result = SwitchStateReader.openBluetoothSettings(context);
                analyticsLabel = screen.getString(
                        FloatingWindowStrings.analytics_fw_long_tap_bt);
                break;

            case 2:
                if (OptimizationHelper.isFeatureEnabled()) log(3, "Long click on mobile data");
                result = SwitchStateReader.openMobileDataSettings(context);
                analyticsLabel = screen.getString(
                        FloatingWindowStrings.analytics_fw_long_tap_md);
                break;

            case 4:
                if (OptimizationHelper.isFeatureEnabled()) log(3, "Long click on brightness");
                result = SwitchStateReader.openBrightnessSettings(context);
                analyticsLabel = screen.getString(
                        FloatingWindowStrings.analytics_fw_long_tap_brightness);
                break;

            case 5:
                if (OptimizationHelper.isFeatureEnabled()) log(3, "Long click on volume");
                result = SwitchStateReader.openVolumeSettings(context);
                analyticsLabel = screen.getString(
                        FloatingWindowStrings.analytics_fw_long_tap_volume);
                break;

            // Ids 3, 6 and 7 land here: nothing opens, the label keeps its initial value, and the
            // screen stays open.
            default: result = false; break;
        }

        Analytics.getInstance().sendEvent("Floating Window",
            "Functionality",
            analyticsLabel,
            null);
        // The screen closes only when the settings page actually opened.
        if(result) {
            screen.finish();
        }
    }

    void log(int level, String msg) {
        log(level, msg, null);
    }

    /**
     * Adds a "UiHelper: " prefix and forwards to the screen's static logger; the two-argument form
     * passes a null exception.
     */
    void log(int level, String msg, Exception e) {
        FloatingDetailsScreen.log(level, "UiHelper: " + msg, e);
    }
}
