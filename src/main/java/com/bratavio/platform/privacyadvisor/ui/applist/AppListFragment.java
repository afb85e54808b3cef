/*
 * Shows the installed apps that hold one permission type, or the apps the user has trusted when
 * the type is 9, and keeps that list current. onCreate reads the type, registers the fragment for
 * repository events and starts an AsyncTask that fills the shared AppListAdapter2. Later, handle()
 * receives scan or single-app events and posts runnables to the UI thread that remove, insert or
 * replace rows. Every change to adapter.apps goes through the add, insert, replace and remove
 * helpers, which pair each list mutation with the matching notify call. refreshList then switches
 * between the list and the empty-state view.
 */
package com.bratavio.platform.privacyadvisor.ui.applist;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.utils.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.Analytics;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.privacyadvisor.AnalyticsRanges;
import com.bratavio.platform.privacyadvisor.LayoutRes;
import com.bratavio.platform.privacyadvisor.ResourceIds;
import com.bratavio.platform.privacyadvisor.ui.PaUiHelper;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.privacy.AppPermissionRecord;
import com.bratavio.sdk.privacy.PrivacyAdvisor;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements Handler2 so that ApplicationManager can deliver events to handle() once it is
 * registered in onCreate.
 */
public class AppListFragment extends BaseFragment implements Handler2 {
    AppListAdapter2 adapter;
    private AppLoadTask loadTask;
    /**
     * Icon cache keyed by package name, sized in onCreate from the VM's heap limit.
     */
    private DrawableSizeCalculator imageCache;
    ExecutorService executor;

    /**
     * Stays 0 when no arguments are supplied; the value 9 selects the trusted-apps list instead of
     * a permission filter.
     */
    int permissionType = 0;
    TextView subtextView;
    View blankView;

    public AppListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            // If the bundle lacks this key, getInt returns 0.
            permissionType = bundle.getInt("Permission_Type");
        }
        String title = PaUiHelper.getAppLabel(permissionType);
        Analytics.getInstance().sendScreenView("Privacy Adviser:" + title);

        adapter = new AppListAdapter2(this);
        // Registration under id 55 is paired with removeNotifier in onDestroy, so events are not
        // delivered to a destroyed fragment.
        ApplicationManager.getInstance().addNotifier(55, this, 0);
        // The heap limit in bytes is divided by 8 and then by 1024 to give kilobytes, e.g.
        // 268435456 bytes becomes 33554432 and then 32768.
        int maxMemory = (int) Runtime.getRuntime().maxMemory() / 8 / 1024;
        imageCache = new DrawableSizeCalculator(maxMemory);
        // Shut down with shutdownNow in onDestroy.
        executor = Executors.newSingleThreadExecutor();

        // Runs before any view exists, which is why the adapter is created first: loadApps clears
        // and notifies it.
        loadApps();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutRes.frg_pa_applist, container, false);
        RecyclerView lstApps = (RecyclerView)v.findViewById(ResourceIds.lstApps);
        subtextView = (TextView)v.findViewById(ResourceIds.tvPermissionSubtext);
        blankView = v.findViewById(ResourceIds.viewBlank);
        View emptyIv = blankView.findViewById(ResourceIds.ivEmptyList);

        // Only the text message is shown for an empty list; the image stays hidden.
        emptyIv.setVisibility(View.GONE);
        TextView emptyTv = (TextView)blankView.findViewById(ResourceIds.tvEmptyListMsg);
        // Permission type 9 is the trusted apps list
        if(permissionType != 9) {
            emptyTv.setText(this.getString(AnalyticsRanges.msg_pa_empty_permission_list));
        } else {
            emptyTv.setText(this.getString(AnalyticsRanges.msg_no_trusted_apps));
        }

        lstApps.setLayoutManager(new LinearLayoutManager(getActivity()));
        lstApps.setHasFixedSize(true);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), false);
        lstApps.addItemDecoration(itemDecoration);

        String title = PaUiHelper.getTitle(permissionType);
        String subtitle = PaUiHelper.getLabel(permissionType);

        // Assumes the host activity is a BaseActionBarActivity; any other host throws
        // ClassCastException here.
        BaseActionBarActivity actBar = (((BaseActionBarActivity)getActivity()));
        actBar.setTitle(title);
        subtextView.setText(subtitle);

        // The adapter lives as long as the fragment, so rows loaded earlier reappear when the view
        // is recreated.
        lstApps.setAdapter(adapter);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to views that are now detached; anything reading these fields
        // afterwards gets null.
        subtextView = null;
        blankView = null;
    }

    // Handles full-scan complete or single-app change events
    @Override
    public int handle(int event, Object data) {
        // Only event 110 is handled and returns 2; every other event returns 3.
        if(event == 110) {
            try {
                if(data == null) {
                    LogHelper.log("PRIVACY ADVISOR", 3, "PAAppList - > Event Received Full Scan Complete");
                    getActivity().runOnUiThread(new RefreshRunnable2(this));
                } else if(data instanceof AppPermissionRecord) {
                    /** A new AppPermissionRecord has been received, either for an existing app
                     *  or a new app */
                    AppPermissionRecord r = (AppPermissionRecord)data;
                    String pkgName = r.getPkgName();
                    // Returns a negative index when the app is not currently listed.
                    int index = adapter.indexOfApp(pkgName);

                    /** In case appName is empty, or app is no longer required (based on filter),
                     *  remove it from the listing
                     * */
                    if(index >= 0 &&
                            (StringUtils.isBlank(r.getAppName()) || shouldRemoveApp(r))) {
                        LogHelper.log("PRIVACY ADVISOR", 3, "PAAppList - > Event Received To Remove App");
                        getActivity().runOnUiThread(new AppRemoveRunnable(this, index));
                    }
                    else {
                        LogHelper.log("PRIVACY ADVISOR", 3, "PAAppList - > Event Received To Add/Update App");
                        // Re-queries the repository and finds the record by equals(), so the row
                        // is built from the stored copy rather than from the event payload.
                        List<AppPermissionRecord> apps = queryApps(permissionType);
                        if (apps != null && apps.contains(r)) {
                            AppPermissionRecord rec = apps.get(apps.indexOf(r));
                            String appUsage = "";
                            int riskLevel = r.getRiskCnt();
                            // The risk count maps 3 to high and 2 to medium; any other value,
                            // including 0 or anything above 3, is labelled low.
                            if (riskLevel == 3) {
                                appUsage = getString(AnalyticsRanges.lbl_high_risk_app);
                            } else if (riskLevel == 2) {
                                appUsage = getString(AnalyticsRanges.lbl_medium_risk_app);
                            } else {
                                appUsage = getString(AnalyticsRanges.lbl_low_risk_app);
                            }
                            AppUsageInfo app = new AppUsageInfo(this, rec.getAppName(), rec.getPkgName(), appUsage);

                            // The index passed here may be negative when the app is new to the
                            // list.
                            getActivity().runOnUiThread(new AppUpdateRunnable(this, index, app, apps, r));
                        }
                    }
                }
            }
            catch(Exception ex) {
                LogHelper.log("PRIVACY ADVISOR", 5, "PAAppList - > Exception in eventNotify():" + ex);
            }
            // Runs even if the block above threw, so the empty-state view is still updated.
            refreshList();
            return 2;
        }
        return 3;
    }

    /**
     * For example, type 9 with an untrusted record returns true, and type 5 with a trusted record
     * also returns true; only records whose trust matches the list type are kept.
     */
    private boolean shouldRemoveApp(AppPermissionRecord r) {
        /** After receiving a new AppPermissionRecord, we check whether it makes sense to show it in
         * this permission app list. In particular, e.g. In case of Trusted Apps permission type,
         * we don't show an app which has not been trusted by user.
         */
        return (permissionType != 9 && r.isTrusted()) ||
                (permissionType == 9 && !r.isTrusted());
    }

    /**
     * Cancels any earlier load without interrupting it, then empties the list before starting a
     * fresh task for the current type.
     */
    final void loadApps() {
        if(loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
        adapter.apps.clear();
        adapter.notifyDataSetChanged();
        LogHelper.log("PRIVACY ADVISOR", 3, "PAAppList - > Starting PA App List task");
        loadTask = new AppLoadTask(this, this);
        // From Honeycomb on, execute() is serial, so the thread pool executor is requested
        // explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, permissionType);
        else
            loadTask.execute(permissionType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(loadTask != null)
            loadTask.cancel(false);
        ApplicationManager.getInstance().removeNotifier(55, this, 0);
        executor.shutdownNow();
    }

    @Override
    public String getAnalyticsName() {
        // No name is reported here; the screen view is sent directly in onCreate instead.
        return null;
    }

    void addItem(AppUsageInfo info) {
        adapter.apps.add(info);
        // The new row is at the last position, so that position is notified.
        adapter.notifyItemInserted(adapter.apps.size() - 1);
    }

    void insertItem(AppUsageInfo info, int index) {
        adapter.apps.add(index, info);
        // Index must lie between 0 and the list size, or add() throws.
        adapter.notifyItemInserted(index);
    }

    void replaceItem(AppUsageInfo info, int index) {
        // Replaces the row in place and notifies only that position.
        adapter.apps.set(index, info);
        adapter.notifyItemChanged(index);
    }

    void removeItem(int index) {
        // Index must refer to an existing row.
        adapter.apps.remove(index);
        adapter.notifyItemRemoved(index);

        // Handle the case when the displayed list becomes empty, because we want to show an appropriate
        // empty message. Mostly the caller of this method will not be equipped to check for this case.
        refreshList();
    }

    /**
     * Returns null both on a cache miss and when the lookup throws.
     */
    Drawable getCachedIcon(String pkgName) {
        Drawable icon = null;
        try {
            icon = (Drawable) imageCache.get(pkgName);
        }
        catch (Exception e) {}

        return icon;
    }

    void setAppIcon(String pkgName, Drawable icon, ImageView iv) {
        // The icon is cached even if the view has since been reused, so a later bind can take it
        // from the cache.
        imageCache.put(pkgName, icon);
        // handle recycler-view reuse of view holders as well
        if(pkgName.equals(iv.getTag())) {
            iv.setImageDrawable(icon);
        }
    }

    // Fetch the AppPermissionRecords matching a particular permission type from repository
    synchronized List<AppPermissionRecord> queryApps(int permissionType) {
        // The method is synchronized on the fragment, so concurrent calls are serialized; it
        // returns null, never an empty list, when nothing is found or the query throws.
        List<AppPermissionRecord> records = null;
        try {
            // Trusted apps list
            if(9 == permissionType) {
                // The trusted-apps query ignores the permission type and passes -1.
                records = PrivacyAdvisor.getReports(1, -1);
            }
            else // Fetch all AppPermissionRecords for the given permission type
                records = PrivacyAdvisor.getReports(2,
                        permissionType);
        }
        catch (Exception e) {}

        // Folding empty results into null lets callers such as handle() test for null alone.
        if(records == null || records.size() == 0)
            records = null;
        return records;
    }

    /** Refreshes the displayed list of apps, to show an empty view or the app list, considering
     * the current number of items in the list.
     */
    final void refreshList() {
        (new Handler(Looper.getMainLooper())).post(new ListVisibilityRunnable(this));
    }
}
