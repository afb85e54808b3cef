/*
 * Shows the installed apps as a sortable, multi-select list and uninstalls the selected ones one
 * after another. onCreate starts an InstalledAppsLoadTask that feeds items in through
 * insertSortedItem, and an event from ApplicationManager adds apps installed later. selectedCount
 * is kept in step with the adapter's items on every insert, removal and deselection, and the
 * uninstall button's enabled state follows it. Uninstalling runs as a chain through
 * onActivityResult: each finished request 11 removes or deselects the package held in the static
 * uninstallPackageName, then starts the next selected app. sortMode is a spinner position, which
 * differs from the stored sort type when the RAM option is hidden.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.Analytics;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.optimization.LayoutIds;
import com.bratavio.platform.optimization.OptimizationResourceIds;
import com.bratavio.platform.optimization.OptimizationStrings;
import com.bratavio.platform.optimization.ViewIds;
import com.bratavio.platform.optimization.forcestop.OptimizationSettings;
import com.bratavio.platform.optimization.db.AppUsageRecord;
import com.bratavio.platform.optimization.db.OptUninstalledAppsDb;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;
import com.bratavio.platform.utils.AppInfo2;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InstalledAppsFragment extends BaseFragment implements View.OnClickListener, Handler2 {
    private InstalledAppsAdapter appListAdapter;
    private View emptyView;
    private Button uninstallButton;
    /**
     * Spinner position, not the stored sort type; when not pre-Nougat the stored type is sortMode
     * + 1.
     */
    private int sortMode;
    /**
     * Non-null while the initial load is running; sortItems refuses to sort until clearAppLoadTask
     * sets it back to null.
     */
    private InstalledAppsLoadTask appLoadTask;
    /**
     * Icons keyed by uri, with a size budget in kilobytes set in onCreate.
     */
    private DrawableSizeCalculator iconCache;
    private ArrayAdapter<String> sortAdapter = null;
    /**
     * Created only on API 11 and above, so it may be null; onDestroy checks for that before
     * shutting it down.
     */
    ExecutorService executor = null;
    private Spinner sortSpinner;
    private RecyclerView recyclerView;
    /**
     * Used both for incremental inserts in insertSortedItem and for full sorts in sortItems, so it
     * must be rebuilt whenever sortMode changes.
     */
    private Comparator<AppItem> comparator;
    /**
     * Number of adapter items whose selected flag is true; every change to the items or to a flag
     * has to adjust it by hand.
     */
    int selectedCount;
    /**
     * Static, so it is shared by all instances; it holds the package of the uninstall in progress
     * for onActivityResult and uninstallNext to read back.
     */
    private static String uninstallPackageName;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.setTitle(getString(OptimizationStrings.strings_opt_settings_listitem_title_installed_apps));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.log("OPTIMIZATION", 3, "InstalledAppsList: onCreate");
        super.onCreate(savedInstanceState);
        this.appListAdapter = new InstalledAppsAdapter(this);
        this.selectedCount = 0;
        this.sortMode = OptimizationSettings.getAppsSortType(getActivity());
        // Without the RAM usage option the spinner positions are one behind the stored sort type
        if (!OptimizationUiHelper.isPreNougat()) {
            // A stored 0 (RAM) is left as 0 here, which createComparator turns into type 1, so it
            // falls back to sorting by name.
            if (2 == this.sortMode) {
                this.sortMode = 1;
            } else if (1 == this.sortMode) {
                this.sortMode = 0;
            }
        }
        this.comparator = createComparator();
        // Paired with the removeNotifier(17) call in onDestroy.
        ApplicationManager.getInstance().addNotifier(17, this, 0);
        // Icon cache gets a tenth of the heap, in kilobytes
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 10L >> 10);
        // Example: a 512 MB heap gives 536870912 / 10 = 53687091, shifted right by 10 = 52428 KB;
        // division binds tighter than the shift.
        this.iconCache = new DrawableSizeCalculator(maxMemory);
        if (Build.VERSION.SDK_INT >= 11) {
            this.executor = Executors.newSingleThreadExecutor();
        }
        this.appLoadTask = new InstalledAppsLoadTask(this);
        // The load starts before any view exists; its items land in the adapter whatever the view
        // state.
        AsyncTaskCompat.executeParallel(this.appLoadTask, new Void[0]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.log("OPTIMIZATION", 3, "InstalledAppsList: onCreateView");
        View view = inflater.inflate(LayoutIds.frg_opt_install_app_list, container, false);
        this.uninstallButton = (Button) view.findViewById(ViewIds.btnUninstall);
        this.uninstallButton.setOnClickListener(this);
        this.recyclerView = (RecyclerView) view.findViewById(ViewIds.rvAppList);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setAdapter(this.appListAdapter);
        this.emptyView = view.findViewById(ViewIds.emptyListView);
        this.sortAdapter = new ArrayAdapter<>(getActivity(), LayoutIds.spinner_item);
        this.sortAdapter.setDropDownViewResource(LayoutIds.dropdown_item_single_text);
        String[] adapterData = ResourceUtils.getStringArray(OptimizationResourceIds.opt_frg_apps_list_sort_items);
        for (int i = 0; i < adapterData.length; i++) {
            // Index 0 is the RAM usage label, kept only pre-Nougat; dropping it shifts every later
            // label down one position, matching the sortMode shift.
            if (i != 0 || OptimizationUiHelper.isPreNougat()) {
                this.sortAdapter.add(adapterData[i]);
            }
        }
        this.sortSpinner = (Spinner) view.findViewById(ViewIds.spinnerSort);
        this.sortSpinner.setAdapter(this.sortAdapter);
        this.sortSpinner.setSelection(this.sortMode);
        this.sortSpinner.setOnItemSelectedListener(new InstalledAppsSelectionListener(this));
        // Items may already have arrived from the load task before the view was created, so the
        // empty view and button are synced now.
        updateEmptyView();
        updateUninstallButton();
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (ViewIds.btnUninstall == id) {
            showUninstallDialog();
            Analytics.getInstance().sendEvent("Optimization", "Functionality", getString(OptimizationStrings.analytics_opt_installed_apps_uninstall_clicked), null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are nulled so that later callbacks from the load task or events hit the null
        // checks instead of touching detached views.
        this.uninstallButton = null;
        this.recyclerView = null;
        this.emptyView = null;
        this.sortSpinner = null;
    }

    @Override
    public void onDestroy() {
        LogHelper.log("OPTIMIZATION", 3, "InstalledAppsList: destroy");
        super.onDestroy();
        ApplicationManager.getInstance().removeNotifier(17, this, 0);
        if (this.appLoadTask != null) {
            // cancel(false) does not interrupt a running background step, but AsyncTask then skips
            // onPostExecute.
            this.appLoadTask.cancel(false);
        }
        if (this.executor != null) {
            this.executor.shutdownNow();
        }
    }

    /**
     * Toggles the empty view's visibility on whether the adapter holds any items; it is a no-op
     * while the view is destroyed.
     */
    private void updateEmptyView() {
        if (this.emptyView == null) {
            LogHelper.log("OPTIMIZATION", 5, "InstalledAppsList: blank list view = null");
        } else if (this.appListAdapter == null) {
            LogHelper.log("OPTIMIZATION", 5, "InstalledAppsList: blank list view: adapter = null");
        } else {
            LogHelper.log("OPTIMIZATION", 1, "InstalledAppsList: blank list view: List size=" + this.appListAdapter.items.size());
            if (this.appListAdapter.items.size() > 0) {
                this.emptyView.setVisibility(8);
            } else {
                this.emptyView.setVisibility(0);
            }
        }
    }

    void updateUninstallButton() {
        if (this.uninstallButton == null) {
            LogHelper.log("OPTIMIZATION", 5, "InstalledAppsList: uninstall button = null");
            return;
        }
        LogHelper.log("OPTIMIZATION", 3, "InstalledAppsList: enable disable button: selected items count = " + this.selectedCount);
        if (this.selectedCount > 0) {
            this.uninstallButton.setEnabled(true);
        } else {
            this.uninstallButton.setEnabled(false);
        }
    }

    /**
     * Linear scan for the first existing item that compares greater; inserting before it keeps the
     * order, and equal items stay in arrival order. Example by name: list [A, C] with B gives
     * compare(A,B) < 0 and compare(C,B) > 0, so B goes to position 1; if nothing is greater it is
     * appended.
     */
    void insertSortedItem(AppItem item) {
        int listSize = this.appListAdapter.items.size();
        int insertPosition = listSize;
        for (int i = 0; i < listSize; i++) {
            if (this.comparator.compare(this.appListAdapter.items.get(i), item) > 0) {
                insertPosition = i;
                break;
            }
        }
        LogHelper.log("OPTIMIZATION", 1, "InstalledAppsList: Inserting list item = " + item.appName + " at pos = " + insertPosition);
        this.appListAdapter.items.add(insertPosition, item);
        this.appListAdapter.notifyItemInserted(insertPosition);
        if (item.selected) {
            this.selectedCount++;
        }
        // After an insert at the top, the list scrolls to 0 only when the first visible position
        // is 0 or 1, so a user who has scrolled down is left where they are.
        if (insertPosition == 0 && this.recyclerView != null) {
            try {
                int pos = this.recyclerView.getLayoutManager().getPosition(this.recyclerView.getLayoutManager().getChildAt(0));
                if (pos >= 0 && pos <= 1) {
                    this.recyclerView.scrollToPosition(0);
                }
            } catch (Exception e) {
                LogHelper.logException("OPTIMIZATION", 5, "InstalledAppsList: Error in getting first item position for scrolling to top", e);
            }
        }
        updateEmptyView();
        updateUninstallButton();
    }

    /**
     * The count is adjusted before removal while the flag can still be read; an unknown package
     * does nothing.
     */
    void removeAppItem(String packageName) {
        int pos = indexOfPackage(packageName);
        LogHelper.log("OPTIMIZATION", 1, "InstalledAppsList: removing list item at pos=" + pos);
        if (-1 != pos) {
            if (this.appListAdapter.items.get(pos).selected) {
                this.selectedCount--;
            }
            this.appListAdapter.items.remove(pos);
            this.appListAdapter.notifyItemRemoved(pos);
            updateEmptyView();
            updateUninstallButton();
        }
    }

    /**
     * Keeps the item in the list and only clears its flag; the count drops only if it was set, so
     * repeated calls never undercount. The list size doesn't change, so the empty view is left
     * alone.
     */
    void deselectAppItem(String packageName) {
        int pos = indexOfPackage(packageName);
        LogHelper.log("OPTIMIZATION", 1, "InstalledAppsList: removing list item at pos=" + pos);
        if (-1 != pos) {
            AppItem item = this.appListAdapter.items.get(pos);
            if (item.selected) {
                this.selectedCount--;
            }
            item.selected = false;
            this.appListAdapter.notifyItemChanged(pos);
            updateUninstallButton();
        }
    }

    /**
     * Returns the first match, or -1; packageName must not be null, because equals is called on
     * it.
     */
    private int indexOfPackage(String packageName) {
        int listSize = this.appListAdapter.items.size();
        for (int i = 0; i < listSize; i++) {
            if (packageName.equals(this.appListAdapter.items.get(i).packageName)) {
                return i;
            }
        }
        return -1;
    }

    void clearAppLoadTask() {
        this.appLoadTask = null;
    }

    /**
     * Takes a spinner position, then rebuilds the comparator, resorts and persists. Example when
     * not pre-Nougat: position 0 (name) is saved as 1, which onCreate maps back to 0.
     */
    void setSortMode(int sortMode) {
        this.sortMode = sortMode;
        this.comparator = createComparator();
        sortItems();
        int sortType = sortMode;
        if (!OptimizationUiHelper.isPreNougat()) {
            sortType = sortMode + 1;
        }
        OptimizationSettings.setAppsSortType(getActivity(), sortType);
    }

    /**
     * Maps type 1 to name order, 2 to AscendingComparator for least used, and anything else to
     * DescendingComparator for RAM usage.
     */
    private Comparator<AppItem> createComparator() {
        int sortType = this.sortMode;
        if (!OptimizationUiHelper.isPreNougat()) {
            sortType = this.sortMode + 1;
        }
        switch (sortType) {
            case 1:
                LogHelper.log("OPTIMIZATION", 3, "InstalledAppsList: Sorting list by name");
                return new AppNameComparator();
            case 2:
                LogHelper.log("OPTIMIZATION", 3, "InstalledAppsList: Sorting list by least used");
                long startTimeMillis = OptimizationSettings.getOptimizationStartTime();
                // Example: start time 15 March 10:00 gives 15 April 00:00, so until then the toast
                // warns that usage data only goes back to that date.
                if (System.currentTimeMillis() <= getMidnightMillis(startTimeMillis)) {
                    UiUtils.showInfoToast(getFormattedString(OptimizationStrings.strings_opt_settings_installed_apps_rarely_used_msg, new Object[]{DateTimeUtils.formatMillisWithPattern(startTimeMillis, "dd/MM/yyyy")}), 0);
                }
                return new AscendingComparator();
            default:
                LogHelper.log("OPTIMIZATION", 3, "InstalledAppsList: Sorting list by ram usage");
                return new DescendingComparator();
        }
    }

    // Start of the given day (today when 0), one month later
    private static long getMidnightMillis(long time) {
        Time midnightTime = new Time();
        midnightTime.set(time);
        if (0L == time) {
            midnightTime.setToNow();
        }
        midnightTime.second = 0;
        midnightTime.minute = 0;
        midnightTime.hour = 0;
        midnightTime.month++;
        // Month 12 rolls over into January of the next year; a day that doesn't exist rolls
        // forward, so 31 January becomes 3 March in a non-leap year.
        midnightTime.normalize(true);
        return midnightTime.toMillis(true);
    }

    private void sortItems() {
        LogHelper.log("OPTIMIZATION", 1, "InstalledAppsList: Sorting list items");
        if (this.appListAdapter.items.size() <= 0) {
            LogHelper.log("OPTIMIZATION", 5, "InstalledAppsList: Nothing to sort as list is empty");
        } else if (this.appLoadTask != null) {
            LogHelper.log("OPTIMIZATION", 5, "InstalledAppsList: Cannot sort as items are being added");
        } else {
            Collections.sort(this.appListAdapter.items, this.comparator);
            this.appListAdapter.notifyDataSetChanged();
            if (this.recyclerView != null) {
                this.recyclerView.scrollToPosition(0);
            }
            // The analytics label is picked by spinner position, so the options array is indexed
            // by sortMode, not by the stored sort type.
            Analytics.getInstance().sendEvent("Optimization", "Functionality", getFormattedString(OptimizationStrings.analytics_opt_installed_apps_sort_by, new Object[]{getResources().getStringArray(OptimizationResourceIds.analytics_opt_installed_apps_sort_by_options)[this.sortMode]}), null);
        }
    }

    void cacheIcon(String uri, Drawable icon) {
        this.iconCache.put(uri, icon);
    }

    Drawable getCachedIcon(String uri) {
        // The cast is needed because the cache's get returns Object.
        return (Drawable) this.iconCache.get(uri);
    }

    void showUninstallDialog() {
        // A single selection skips confirmation; any other count, zero included, builds the
        // dialog.
        if (this.selectedCount == 1) {
            LogHelper.log("OPTIMIZATION", 3, "InstalledAppsList: Only 1 app is selected. Uninstalling it");
            uninstallFirstSelected();
            return;
        }
        BaseDialogFragment rateDialog = new BaseDialogFragment();
        StringBuilder selectedAppNames = new StringBuilder("\n");
        for (AppItem item : this.appListAdapter.items) {
            if (item.selected) {
                selectedAppNames.append("- ");
                selectedAppNames.append(item.appName);
                selectedAppNames.append("\n");
            }
        }
        // More than one selection takes the plural title; otherwise the singular one.
        rateDialog.setTitle(this.selectedCount > 1 ? getFormattedString(OptimizationStrings.title_uninstall_dialog, new Object[]{Integer.valueOf(this.selectedCount)}) : getFormattedString(OptimizationStrings.title_uninstall_single_dialog, new Object[]{Integer.valueOf(this.selectedCount)}));
        rateDialog.setDescription(getString(OptimizationStrings.subtitle_uninstall_dialog) + selectedAppNames.toString());
        rateDialog.setPositiveButton(getString(OptimizationStrings.btn_uninstall), new ConfirmDialogListener(this));
        rateDialog.setNegativeButton(getString(OptimizationStrings.strings_opt_format_phone_uninstall_dialog_btn_cancel), null);
        rateDialog.show(getActivity().getSupportFragmentManager(), null);
    }

    public void uninstallApp(String packageName) {
        if (packageName != null) {
            // Stored before any activity is launched, because the result callbacks identify the
            // package only through this field.
            uninstallPackageName = packageName;
            try {
                // A device admin app has to be deactivated before it can be uninstalled
                if (AppUtils.isDeviceAdmin(ApplicationManager.getAppContext(), packageName)) {
                    Intent launchIntent = com.bratavio.lib.feedback.UiUtils.getDeviceAdminSettingsIntent(false, null);
                    if (launchIntent != null) {
                        // Request 10 is answered in onActivityResult, which rechecks admin
                        // status before starting the uninstall.
                        startActivityForResult(launchIntent, 10);
                        return;
                    }
                    // With no settings intent the chain stops here and the remaining selections
                    // stay as they are.
                    return;
                }
                Intent packageUninstallIntent = com.bratavio.lib.feedback.UiUtils.getUninstallPackageIntent(packageName, false, 1073741824);
                if (packageUninstallIntent != null) {
                    // Request 11 always continues the chain in onActivityResult, whatever the
                    // result code.
                    startActivityForResult(packageUninstallIntent, 11);
                }
            } catch (Exception e) {
                // Any exception is printed and swallowed, which also ends the chain.
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the first selected item in list order; with none selected it does nothing, which ends
     * the chain.
     */
    void uninstallFirstSelected() {
        for (AppItem item : this.appListAdapter.items) {
            if (item.selected) {
                uninstallApp(item.packageName);
                return;
            }
        }
    }

    @Override
    public int handle(int qhEventId, Object eventArgs) {
        LogHelper.log("OPTIMIZATION", 1, "InstalledAppsList: Got qhEvent = " + qhEventId);
        // A detached fragment ignores the event and returns 3; an attached one returns 2 whatever
        // the event id.
        if (!isAdded()) {
            LogHelper.log("OPTIMIZATION", 5, "Fragment is not added. not processing the event = " + qhEventId);
        } else {
            switch (qhEventId) {
                case 24:
                    AppInfo2 packageInfo = (AppInfo2) eventArgs;
                    LogHelper.log("OPTIMIZATION", 3, "InstalledAppsList: Received installed event for app: " + packageInfo);
                    if (packageInfo != null) {
                        String packageName = packageInfo.getPackageName();
                        if (packageName == null) {
                            LogHelper.log("OPTIMIZATION", 5, "InstalledAppsList: installed app package name is null");
                            break;
                        }
                        // Only the package name is taken from the event; the item is rebuilt
                        // through the same factory the load task uses.
                        AppItem item = InstalledAppsLoadTask.createAppInfo(getActivity(), packageName, null);
                        if (item != null) {
                            // The item is added later by DeferredCallRunnable through a post to
                            // the main handler, not inserted here.
                            ApplicationManager.getInstance().getMainHandler().post(new DeferredCallRunnable(this, item));
                            break;
                        }
                    }
                    break;
            }
            return 2;
        }
        return 3;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.log("SCANNER", 3, "InstalledAppsList: onActivityResult()");
        if (requestCode == 10) {
            // Only a -1 result goes on, and the uninstall starts only if the package is no longer
            // a device admin; otherwise the chain ends with the apps still selected.
            if (resultCode == -1) {
                LogHelper.log("SCANNER", 1, "InstalledAppsList: onActivityResult() : Device admin deactivated");
                try {
                    if (!AppUtils.isDeviceAdmin(ApplicationManager.getAppContext(), uninstallPackageName)) {
                        LogHelper.log("SCANNER", 1, "InstalledAppsList: onActivityResult() : Launch uninstall screen");
                        int[] flags = new int[]{1073741824};
                        Intent packageUninstallIntent = com.bratavio.lib.feedback.UiUtils.getUninstallPackageIntent(uninstallPackageName, false, flags);
                        if (packageUninstallIntent != null) {
                            startActivityForResult(packageUninstallIntent, 11);
                        }
                    }
                } catch (Exception e) {
                    LogHelper.logException("SCANNER", 5, "InstalledAppsList: onActivityResult()", e);
                }
            }
        } else if (requestCode == 11) {
            LogHelper.log("SCANNER", 1, "InstalledAppsList: onActivityResult() : Application uninstalled");
            // Runs for any result code, since uninstallNext checks the real install state itself.
            uninstallNext();
        }
    }

    private void uninstallNext() {
        LogHelper.log("SCANNER", 3, "InstalledAppsList: getNextAppToUninstall()");
        // A package that is still installed (cancelled or failed) is deselected, so
        // uninstallFirstSelected can't pick it again and loop.
        if (AppUtils.isAppInstalled(ApplicationManager.getAppContext(), uninstallPackageName)) {
            deselectAppItem(uninstallPackageName);
        } else {
            int pos = indexOfPackage(uninstallPackageName);
            if (-1 != pos) {
                AppItem item = this.appListAdapter.items.get(pos);
                LogHelper.log("OPTIMIZATION", 1, "InstalledAppsList: Adding app to uninstalled apps database: " + item.packageName);
                // Recorded before removeAppItem, which drops the item along with its name.
                OptUninstalledAppsDb.insertUninstalledApp(new AppUsageRecord(item.appName, item.packageName));
            }
            removeAppItem(uninstallPackageName);
        }
        // Starts the next selected app, or ends the chain when none is left.
        uninstallFirstSelected();
    }

    @Override
    public String getAnalyticsName() {
        // The analytics screen name is the fixed prefix joined to the localized screen name.
        return "Optimization" + getString(OptimizationStrings.analytics_opt_installed_apps_screen_name);
    }
}
