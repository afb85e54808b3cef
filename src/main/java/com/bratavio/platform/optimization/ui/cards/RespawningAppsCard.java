/*
 * A dashboard card fragment that loads a short list of apps in the background, shows up to four of
 * them as checkable rows, and offers two actions on the selected ones. Ignore excludes each
 * selected app at once through OptimizeFacade. Force stop queues the selected apps and opens the
 * system app details screen for each in turn, with onActivityResult advancing the queue. Bus
 * events arrive through handle, are reposted to the main thread, and processQhEvent updates the
 * memory header or drops an uninstalled package. Once the list empties, showResultScreen switches
 * to a result state that resultShown keeps across view recreation.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.optimization.ColorResources;
import com.bratavio.platform.optimization.LayoutIds;
import com.bratavio.platform.optimization.MemoryInfo;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.OptimizationStrings;
import com.bratavio.platform.optimization.ViewIds;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;
import com.bratavio.platform.utils.AppInfo2;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.optimization.OptimizeFacade;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as the click listener for both action buttons and as the Handler2 that ApplicationManager
 * delivers notifier events to.
 */
public class RespawningAppsCard extends DashboardCard implements View.OnClickListener, Handler2 {
    private ViewGroup appListContainer;
    private LoadRespawningAppsTask loadTask = null;
    private TextView actionDescText, stateText, subText;
    /**
     * Null only after refresh(); onCreateView treats null as the signal to start a fresh load.
     */
    ArrayList<AppInfo> apps = null;
    /**
     * Queue of apps still to be shown on the app details screen during a force-stop pass, head at
     * index 0; null when no pass is running.
     */
    private ArrayList<AppInfo> selectedApps;
    private long lastUpdateTime = 0;
    /**
     * Four pre-inflated rows, row i bound to apps.get(i); null while no view exists or when the
     * view was built in result mode.
     */
    private View[] appRowViews = null;
    private Button ignoreButton = null, forceStopButton;
    private View actionButtons;
    private CardAnimationView animationView15;
    /**
     * Set by showResultScreen and cleared only when a new load starts, so a recreated view goes
     * straight to the result layout.
     */
    private boolean resultShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.log("OPTIMIZATION", 1, "RespawningAppsCard: on create");
        super.onCreate(savedInstanceState);
        this.apps = new ArrayList<>(4);
        this.resultShown = false;
        this.loadTask = new LoadRespawningAppsTask(this);
        // executeParallel runs the task on the thread pool executor, so it does not wait behind
        // other AsyncTasks on the serial executor.
        AsyncTaskCompat.executeParallel(this.loadTask, new Void[0]);
        // The same ids and arguments are passed to removeNotifier in onDestroy; both pairs must
        // stay in step.
        ApplicationManager.getInstance().addNotifier(45, this, 0);
        ApplicationManager.getInstance().addNotifier(17, this, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.log("OPTIMIZATION", 1, "RespawningAppsCard: on create view");
        // Reached after refresh() cleared the list while the fragment instance survived, so
        // loading restarts here.
        if (this.apps == null) {
            this.apps = new ArrayList<>(4);
            this.resultShown = false;
            this.loadTask = new LoadRespawningAppsTask(this);
            AsyncTaskCompat.executeParallel(this.loadTask, new Void[0]);
        }
        View view = inflater.inflate(LayoutIds.frg_opt_respawning_apps_card, container, false);
        this.stateText = (TextView) view.findViewById(ViewIds.tvState);
        this.subText = (TextView) view.findViewById(ViewIds.tvSubText);
        this.actionDescText = (TextView) view.findViewById(ViewIds.tvActionDesc);
        this.animationView15 = (CardAnimationView) view.findViewById(ViewIds.cvAnimation);
        this.actionButtons = view.findViewById(ViewIds.vgActionButtons);
        this.ignoreButton = (Button) view.findViewById(ViewIds.btnIgnore);
        this.forceStopButton = (Button) view.findViewById(ViewIds.btnForceStop);
        this.ignoreButton.setOnClickListener(this);
        this.forceStopButton.setOnClickListener(this);
        this.appListContainer = (ViewGroup) view.findViewById(ViewIds.vgAppList);
        // In result mode no rows are inflated and appRowViews stays null, which makes addListItem
        // and initListItemViews skip all row work.
        if (this.resultShown) {
            showResultScreen();
        } else {
            this.appRowViews = new View[4];
            ViewGroup appList = (ViewGroup) view.findViewById(ViewIds.llAppList);
            // All four rows are created whatever the list size; initListItemViews hides the ones
            // past the end of apps.
            for (int i = 0; i < this.appRowViews.length; i++) {
                this.appRowViews[i] = inflater.inflate(LayoutIds.list_item_uninstall_app_checkbox, appList, false);
                appList.addView(this.appRowViews[i]);
            }
            initListItemViews();
        }
        // Fills the header from a synchronous memory reading so it is not blank until the first
        // memory event arrives.
        updateRamState(OptimizationHelper.reportMemoryInfo(ApplicationManager.getAppContext()));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the null checks in updateRamState, showResultScreen and the list
        // methods skip UI work while no view exists.
        this.animationView15 = null;
        this.stateText = null;
        this.subText = null;
        this.actionDescText = null;
        this.actionButtons = null;
        this.appListContainer = null;
        this.appRowViews = null;
        this.ignoreButton = null;
        this.forceStopButton = null;
    }

    /**
     * Rebinds every row from apps, tagging each row with its index. It must run after any removal
     * because later apps shift down; with two apps, rows 0 and 1 are shown and rows 2 and 3 are
     * GONE.
     */
    private void initListItemViews() {
        LogHelper.log("OPTIMIZATION", 1, "RespawningAppsCard: init list item views");
        if (this.appRowViews != null) {
            RespawningAppClickListener clickListener = new RespawningAppClickListener(this);
            LogHelper.log("OPTIMIZATION", 1, "RespawningAppsCard: size of apps list=" + this.apps.size());
            for (int i = 0; i < 4; i++) {
                this.appRowViews[i].setTag(Integer.valueOf(i));
                this.appRowViews[i].setOnClickListener(clickListener);
                if (this.apps == null || i >= this.apps.size()) {
                    this.appRowViews[i].setVisibility(View.GONE);
                } else {
                    this.appRowViews[i].setVisibility(View.VISIBLE);
                    AppInfo app = this.apps.get(i);
                    ((ImageView) this.appRowViews[i].findViewById(ViewIds.ivIcon)).setImageDrawable(app.icon);
                    ((TextView) this.appRowViews[i].findViewById(ViewIds.tvAppName)).setText(app.label);
                    ((CheckBox) this.appRowViews[i].findViewById(ViewIds.cbSelected)).setChecked(app.selected);
                }
            }
        }
    }

    /**
     * Records result mode even without a view; the actionButtons check stands in for the whole
     * view being present.
     */
    private void showResultScreen() {
        LogHelper.log("OPTIMIZATION", 1, "RespawningAppsCard: show result screen");
        this.resultShown = true;
        if (this.actionButtons != null) {
            this.actionButtons.setVisibility(View.GONE);
            this.appListContainer.removeAllViews();
            this.actionDescText.setText(getString(OptimizationStrings.opt_card_respawning_apps_action_text_result));
        }
        super.notifyCardOpened();
        // Leaves apps holding only the selected entries.
        removeUnselectedApps();
        OptimizationUiHelper.getInstance().showRespawningNotification(getContext());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        LogHelper.log("OPTIMIZATION", 1, "RespawningAppsCard: on view state restored");
        super.onViewStateRestored(savedInstanceState);
        // In result mode the rows no longer exist, so there is nothing to rebind.
        if (!this.resultShown) {
            initListItemViews();
        }
        if (this.stateText != null) {
            try {
                this.stateText.setVisibility(View.VISIBLE);
                this.subText.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                LogHelper.logException("OPTIMIZATION", 5, "RespawningAppsCard: Error making text view visible", ex);
            }
        }
    }

    @Override
    public void onDestroy() {
        LogHelper.log("OPTIMIZATION", 1, "RespawningAppsCard: on destroy");
        super.onDestroy();
        ApplicationManager.getInstance().removeNotifier(45, this, 0);
        ApplicationManager.getInstance().removeNotifier(17, this, 0);
    }

    @Override
    public void refresh() {
        super.refresh();
        LogHelper.log("OPTIMIZATION", 1, "RespawningAppsCard: detachCard()");
        try {
            this.apps = null;
            this.selectedApps = null;
            if (this.loadTask != null) {
                // cancel(true) also requests interruption of the worker thread running the load.
                this.loadTask.cancel(true);
                this.loadTask = null;
            }
        } catch (Exception ex) {
            LogHelper.logException("OPTIMIZATION", 5, "RespawningAppsCard: Error in detachCard()", ex);
        }
    }

    /**
     * The animation view doubles as the check that a view exists; the other header views are
     * assumed set together with it.
     */
    private void updateRamState(MemoryInfo ramStateInfo) {
        LogHelper.log("OPTIMIZATION", 1, "RespawningAppsCard: set ram data = " + ramStateInfo);
        if (this.animationView15 != null) {
            this.animationView15.setAnimationCategory(1, ramStateInfo.stateLevel, false);
            this.stateText.setText(ramStateInfo.stateText);
            // The percent is formatted with a trailing sign, so 63 becomes "63%" in the subtext.
            this.subText.setText(getString(OptimizationStrings.strings_opt_settings_optimize_now_card_subtext, ramStateInfo.percent + "%"));
            int color;
            // Level 0 picks the low color, 1 the ok color, and any other level, such as 2, the
            // good color; both buttons share it.
            switch (ramStateInfo.stateLevel) {
                case 0:
                    color = OptimizationHelper.getColor(getContext(), ColorResources.card_state_low);
                    break;
                case 1:
                    color = OptimizationHelper.getColor(getContext(), ColorResources.card_state_ok);
                    break;
                default:
                    color = OptimizationHelper.getColor(getContext(), ColorResources.card_state_good);
                    break;
            }
            this.ignoreButton.setTextColor(color);
            this.forceStopButton.setTextColor(color);
        }
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cardAnimationView) {
    }

    @Override
    public int getCardId() {
        return 73;
    }

    @Override
    public int getAnimationCategory() {
        return 1;
    }

    @Override
    public String getAnalyticsName() {
        // The resolved screen name is appended to the fixed prefix.
        return "Optimization" + getString(OptimizationStrings.analytics_opt_respawning_apps_card_screen_name);
    }

    /**
     * Appends an app and binds it directly into the row at its new index, so the third app goes to
     * row 2. Without a view only the list grows and initListItemViews binds it later. While apps
     * is null the app is dropped.
     */
    void addListItem(AppInfo app) {
        LogHelper.log("OPTIMIZATION", 1, "RespawningAppsCard: adding app: " + app.packageName);
        if (this.apps == null) {
            LogHelper.log("OPTIMIZATION", 5, "RespawningAppsCard: addListItem: app list is null");
            return;
        }
        this.apps.add(app);
        if (this.appRowViews != null) {
            int pos = this.apps.size() - 1;
            this.appRowViews[pos].setVisibility(View.VISIBLE);
            ((ImageView) this.appRowViews[pos].findViewById(ViewIds.ivIcon)).setImageDrawable(app.icon);
            ((TextView) this.appRowViews[pos].findViewById(ViewIds.tvAppName)).setText(app.label);
            ((CheckBox) this.appRowViews[pos].findViewById(ViewIds.cbSelected)).setChecked(app.selected);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; clicks from any other view are ignored.
        if (ViewIds.btnForceStop == view.getId()) {
            onForceStopClicked();
        } else if (ViewIds.btnIgnore == view.getId()) {
            onIgnoreClicked();
        }
    }

    /**
     * Excludes and removes every selected app in one pass, then shows a toast if none was
     * selected, switches to the result screen if the list emptied, or otherwise rebinds the rows
     * so the remaining apps move up.
     */
    private void onIgnoreClicked() {
        LogHelper.log("OPTIMIZATION", 1, "RespawningAppsCard: Ignore clicked.");
        if (this.apps == null) {
            LogHelper.log("OPTIMIZATION", 5, "RespawningAppsCard: onClickBtnIgnore: app list is null");
            return;
        }
        boolean anySelected = false;
        // Removal goes through the iterator so the list can shrink during the loop.
        Iterator<AppInfo> iterator = this.apps.iterator();
        while (iterator.hasNext()) {
            AppInfo app = iterator.next();
            if (app.selected) {
                LogHelper.log("OPTIMIZATION", 1, "RespawningAppsCard: Ignoring app: " + app.packageName);
                OptimizeFacade.addExcludedApp(app.packageName);
                iterator.remove();
                anySelected = true;
            }
        }
        if (!anySelected) {
            LogHelper.log("OPTIMIZATION", 1, "RespawningAppsCard: No apps selected. showing toast");
            UiUtils.makeToast(OptimizationStrings.opt_card_respawning_apps_no_app_selected_ignore, 0);
        } else {
            super.notifyCardOpened();
            if (this.apps.size() == 0) {
                showResultScreen();
            } else {
                initListItemViews();
            }
        }
        // The analytics event is sent whether or not anything was selected.
        AnalyticsTracker.getInstance().sendEvent("Optimization", "Functionality", getString(OptimizationStrings.analytics_opt_respawning_apps_card_ignore_clicked), null);
    }

    /**
     * Copies the selected apps into the queue in list order; for apps [A selected, B, C selected]
     * the queue becomes [A, C] and A's details screen opens first.
     */
    private void onForceStopClicked() {
        LogHelper.log("OPTIMIZATION", 1, "RespawningAppsCard: Force stop clicked.");
        if (this.apps == null) {
            LogHelper.log("OPTIMIZATION", 5, "RespawningAppsCard: onClickBtnForceStop: app list is null");
            return;
        }
        this.selectedApps = new ArrayList<>(4);
        boolean anySelected = false;
        for (AppInfo app : this.apps) {
            if (app.selected) {
                this.selectedApps.add(app);
                anySelected = true;
            } else {
                LogHelper.log("OPTIMIZATION", 1, "RespawningAppsCard: Resetting respawn count of: " + app.packageName);
            }
        }
        if (!anySelected) {
            LogHelper.log("OPTIMIZATION", 1, "RespawningAppsCard: No apps selected. showing toast");
            UiUtils.makeToast(OptimizationStrings.opt_card_respawning_apps_no_app_selected_force_stop, 0);
            // Keeping the queue null makes onActivityResult ignore any later result for request
            // code 1.
            this.selectedApps = null;
        } else {
            forceStopNextApp();
        }
        AnalyticsTracker.getInstance().sendEvent("Optimization", "Functionality", getString(OptimizationStrings.analytics_opt_respawning_apps_card_force_stop_clicked), null);
    }

    // Opens the system app info screen for the first pending app
    private boolean forceStopNextApp() {
        // Returns false when no app is pending or the launch throws; a failed launch leaves the
        // app at the head of the queue.
        if (this.selectedApps != null && this.selectedApps.size() > 0) {
            AppInfo app = this.selectedApps.get(0);
            String packageName = app.packageName;
            LogHelper.log("OPTIMIZATION", 1, "RespawningAppsCard: Force stopping app: " + packageName);
            try {
                // Request code 1 is what onActivityResult matches to advance the queue.
                startActivityForResult(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", packageName, null)), 1);
                return true;
            } catch (Exception e) {
                LogHelper.logException("FLOATING_WINDOW", 5, "RespawningAppsCard: Error launching app info screen for app: " + packageName, e);
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Back from the app info screen of the first pending app
                if (this.selectedApps != null) {
                    if (this.selectedApps.size() > 0) {
                        // The head app is taken off the queue whether or not it ends up excluded.
                        AppInfo removedApp = this.selectedApps.remove(0);
                        // When isAppProtected reports the package, it stays in apps and keeps its
                        // selection.
                        if (isAppNotIgnored(removedApp.packageName)) {
                            OptimizeFacade.addExcludedApp(removedApp.packageName);
                            this.apps.remove(removedApp);
                            super.notifyCardOpened();
                            // With the list empty, the queue is discarded and the result screen
                            // takes over at once.
                            if (this.apps.size() <= 0) {
                                this.selectedApps = null;
                                showResultScreen();
                                return;
                            } else {
                                initListItemViews();
                            }
                        }
                        // Continues with the next queued app; each return re-enters here until the
                        // queue drains.
                        if (this.selectedApps.size() > 0) {
                            forceStopNextApp();
                            return;
                        }
                        this.selectedApps = null;
                        // After the queue drains, apps still selected here were kept by the
                        // protection check. For apps [A, B] with only A selected and excluded, B
                        // is unselected, the scan finds nothing, and the result screen then drops
                        // B.
                        boolean unhandledApps = false;
                        Iterator<AppInfo> iterator = this.apps.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().selected) {
                                unhandledApps = true;
                                break;
                            }
                        }
                        if (!unhandledApps) {
                            showResultScreen();
                            return;
                        }
                        return;
                    }
                    // An empty queue is cleared so later results are ignored.
                    this.selectedApps = null;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Inverts OptimizationHelper.isAppProtected for the package.
     */
    private boolean isAppNotIgnored(String packageName) {
        return !OptimizationHelper.isAppProtected(getContext(), packageName);
    }

    @Override
    public void onConfigClicked() {
        OptimizationUiHelper.getInstance().openSettings(getContext());
    }

    // Events are handled on the main thread
    @Override
    public int handle(int eventId, Object qhEventObj) {
        // Returns 2 before the posted task runs; the value processQhEvent produces is not passed
        // back to the bus.
        LogHelper.log("OPTIMIZATION", 1, "RespawningAppsCard: Got qhEvent=" + eventId);
        ApplicationManager.getInstance().getMainHandler().post(new QhEventTask(this, eventId, qhEventObj));
        return 2;
    }

    int processQhEvent(int eventId, Object qhEventObj) {
        LogHelper.log("OPTIMIZATION", 1, "RespawningAppsCard: processing qhEvent = " + eventId);
        // A detached fragment has no context for strings or colors, so the event is dropped with
        // 3.
        if (!isAdded()) {
            LogHelper.log("OPTIMIZATION", 5, "Fragment is not added. not processing the event = " + eventId);
            return 3;
        } else {
            switch (eventId) {
                case 25:
                    LogHelper.log("OPTIMIZATION", 1, "RespawningAppsCard: Got app uninstalled event: " + qhEventObj);
                    // Payloads that are not AppInfo2 are skipped silently and still yield 2.
                    if (qhEventObj instanceof AppInfo2) {
                        String packageName = ((AppInfo2) qhEventObj).getPackageName();
                        LogHelper.log("OPTIMIZATION", 1, "RespawningAppsCard: App uninstalled : " + packageName);
                        if (this.apps == null) {
                            LogHelper.log("OPTIMIZATION", 5, "RespawningAppsCard: onQhEvent: app list is null");
                            break;
                        }
                        Iterator<AppInfo> iterator = this.apps.iterator();
                        while (iterator.hasNext()) {
                            AppInfo app = iterator.next();
                            if (app.packageName.equals(packageName)) {
                                LogHelper.log("OPTIMIZATION", 1, "RespawningAppsCard: Uninstalled App is in the list");
                                this.apps.remove(app);
                                // A package still queued for force stop is dropped too, so its
                                // details screen is never opened.
                                if (this.selectedApps != null && this.selectedApps.contains(app)) {
                                    this.selectedApps.remove(app);
                                    super.notifyCardOpened();
                                }
                                if (this.apps.size() == 0) {
                                    showResultScreen();
                                } else if (!this.resultShown) {
                                    initListItemViews();
                                }
                                // Package names are unique and the list was changed under the iterator
                                break;
                            }
                        }
                    }
                    break;
                case 96:
                    LogHelper.log("OPTIMIZATION", 1, "RespawningAppsCard: Got ram state changed event: " + qhEventObj);
                    // A wrong payload returns 3, unlike the uninstall case, which returns 2.
                    if (!(qhEventObj instanceof MemoryInfo)) {
                        LogHelper.log("OPTIMIZATION", 5, "RespawningAppsCard: Failed to cast eventObject into Ram state info");
                        return 3;
                    }
                    updateRamState((MemoryInfo) qhEventObj);
                    break;
            }
        }
        return 2;
    }

    /**
     * Keeps only selected apps; the iterator allows removal during the walk, and a null list is
     * left as is.
     */
    private void removeUnselectedApps() {
        if (this.apps != null) {
            Iterator<AppInfo> iterator = this.apps.iterator();
            while (iterator.hasNext()) {
                if (!iterator.next().selected) {
                    iterator.remove();
                }
            }
        }
    }
}
