/*
 * Shows each app's mobile and Wi-Fi data usage over the last 30 days in a RecyclerView. onCreate
 * sets up an icon cache, a single-thread executor and the adapter, then starts a NetworkUsageTask.
 * buildUsageList queries usage and turns the per-app map into sorted AppUsageItem rows, folding
 * system uids into one "Android OS Framework" row that is appended last. The load is cancelled in
 * onPause and restarted in onResume, and a local broadcast receiver lives from onCreateView to
 * onDestroyView. View fields are nulled when the view is torn down, so late callbacks such as
 * scrollToTop must check them, and cached icons are applied only to views whose tag still matches.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.networkmonitor.DrawableResourceIds;
import com.bratavio.platform.networkmonitor.LayoutResourceIds;
import com.bratavio.platform.networkmonitor.NetworkMonitorStrings;
import com.bratavio.platform.networkmonitor.ViewResourceIds;
import com.bratavio.platform.networkmonitor.dataplan.NetworkMonitorHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.networkmonitor.AppDataUsage;
import com.bratavio.sdk.networkmonitor.AppInfo;
import com.bratavio.sdk.networkmonitor.NetworkMonitorFacade;
import com.bratavio.sdk.networkmonitor.UsageQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppWiseUsageFragment extends BaseFragment {
    RecyclerView recyclerView;
    UsageAdapter adapter;
    /**
     * Current loader; startLoading replaces it, onPause cancels it, and onResume restarts it only
     * when it was cancelled.
     */
    private NetworkUsageTask loadTask;
    ExecutorService executor;
    private DrawableSizeCache imageCache;
    private DataUsageUpdateReceiver updateReceiver;
    /**
     * Loaded by loadIcons at the start of every buildUsageList call.
     */
    Drawable appIcon;
    Drawable uninstalledIcon;
    Drawable systemAppIcon;
    View blankView;
    TextView dataUsageText, wifiUsageText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cache size in KB: an eighth of the heap limit
        final int maxMemory = (int) Runtime.getRuntime().maxMemory() / 8;
        // The (int) cast applies to maxMemory() before dividing; with a 256 MB heap, 268435456 / 8
        // = 33554432 bytes, and / 1024 gives 32768 KB.
        final int cacheSize = maxMemory / 1024;
        imageCache = new DrawableSizeCache(cacheSize);

        // Tasks submitted here run one at a time, in submission order, on a single worker thread.
        executor = Executors.newSingleThreadExecutor();
        adapter = new UsageAdapter(this);
        // The adapter is created before loading starts and is attached to the RecyclerView later
        // in onCreateView, so the same adapter is reused when the view is recreated.
        startLoading();
    }

    /**
     * Asks any unfinished previous task to cancel and replaces it with a new one bound to this
     * fragment; the old task is only asked to cancel, not waited for.
     */
    final void startLoading() {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        loadTask = new NetworkUsageTask(this, this);
        loadTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be a BaseActionBarActivity; any other host makes this cast throw
        // ClassCastException.
        BaseActionBarActivity activity = (BaseActionBarActivity) getActivity();
        activity.setTitle(ResourceUtils.getString(NetworkMonitorStrings.du_title_app_wise_breakup));
        final View frgView = inflater.inflate(LayoutResourceIds.frg_du_appwise_data_usage, container, false);
        recyclerView = (RecyclerView) frgView.findViewById(ViewResourceIds.rvDataUsage);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false));

        blankView = frgView.findViewById(ViewResourceIds.viewBlank);
        dataUsageText = (TextView) frgView.findViewById(ViewResourceIds.tvDataUsage);
        wifiUsageText = (TextView) frgView.findViewById(ViewResourceIds.tvWifiUsage);

        // Each onCreateView registers a new receiver for data-update broadcasts, and onDestroyView
        // unregisters it; the two calls must stay paired or an old receiver would stay registered.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bratavio.sdk.networkmonitor.ACTION_NM_DATA_UPDATED");

        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        updateReceiver = new DataUsageUpdateReceiver(this);
        broadcastManager.registerReceiver(updateReceiver, intentFilter);

        return frgView;
    }

    @Override
    public String getAnalyticsName() {
        return "Network Monitor" + ResourceUtils.getString(NetworkMonitorStrings.du_ga_frg_appwise_breakup);
    }

    /**
     * Builds the list rows: loads icons, queries receive and transmit usage for the primary
     * subscriber over the last 30 days, then groups and sorts the per-app entries. A query
     * exception, or a null or empty map, gives an empty list rather than an error.
     */
    final ArrayList<AppUsageItem> buildUsageList() {
        loadIcons();

        UsageQuery usageQuery = new UsageQuery();
        usageQuery.toDate = Calendar.getInstance();
        // Rebuilds today through createCalendar from only its year, month and day fields.
        usageQuery.toDate = NetworkMonitorFacade.createCalendar(usageQuery.toDate.get(Calendar.YEAR), usageQuery.toDate.get(Calendar.MONTH), usageQuery.toDate.get(Calendar.DAY_OF_MONTH));
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so a negative day-of-month rolls back into the previous
        // month: on day 10, 10 - 29 = -19 lands 29 days earlier, giving a 30-day span that counts
        // today.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 29);
        usageQuery.fromDate = DateTimeUtils.startOfDay(calendar);
        usageQuery.includeRx = true;
        usageQuery.includeTx = true;
        usageQuery.subscriberId = NetworkMonitorHelper.getPrimaryImsi();
        usageQuery.usageType = 1;

        HashMap<AppInfo, AppDataUsage> appDataUsages;

        try {
            appDataUsages = NetworkMonitorFacade.getUsageByNetworkType(usageQuery);
        } catch (Exception e) {
            appDataUsages = new HashMap<>();
        }

        final ArrayList<AppUsageItem> usageList = new ArrayList<>();

        if (appDataUsages != null && !appDataUsages.isEmpty()) {
            // Remembers uids that already have a row; HashSet.add returns false for a repeat,
            // which sends that entry to the group branch below.
            HashSet<Long> uidAddedHashset = new HashSet<>();
            AppDataUsage osAppDataUsage = new AppDataUsage();
            long osMbDataUsage = 0;
            long osWifiDataUsage = 0;
            for (final AppInfo appInfo : appDataUsages.keySet()) {
                final long uid = appInfo.uid;
                final AppDataUsage appDataUsage = appDataUsages.get(appInfo);
                //Building Android System Group
                if (uid != -999999L && uid < 0) {
                    osAppDataUsage.mobileDataUsage.rxBytes += appDataUsage.mobileDataUsage.rxBytes;
                    osAppDataUsage.mobileDataUsage.txBytes += appDataUsage.mobileDataUsage.txBytes;
                    osAppDataUsage.wifiDataUsage.rxBytes += appDataUsage.wifiDataUsage.rxBytes;
                    osAppDataUsage.wifiDataUsage.txBytes += appDataUsage.wifiDataUsage.txBytes;
                }
                //Skipping Android OS Framework, its usage will be added later
                else if (uid == -999999L) {
                    // Entries with uid -999999 add straight to the running mobile and Wi-Fi totals
                    // for the combined row.
                    osMbDataUsage += appDataUsage.getMobileDataUsage();
                    osWifiDataUsage += appDataUsage.getWifiDataUsage();
                } else {
                    AppUsageItem usageItem = new AppUsageItem();
                    if(uidAddedHashset.add(uid)){
                        usageItem.packageName = appInfo.packageName;
                        usageItem.appName = appInfo.appName;
                        usageItem.mobileUsage = SizeFormatter.formatBytes(appDataUsage.getMobileDataUsage(), 0, false);
                        usageItem.wifiUsage = SizeFormatter.formatBytes(appDataUsage.getWifiDataUsage(), 0, false);
                        usageItem.totalBytes = appDataUsage.getMobileDataUsage();
                        usageItem.uid = appInfo.uid;
                        usageItem.isGroup = false;
                        final ArrayList<String> packageNames = new ArrayList<>();
                        packageNames.add(appInfo.appName);
                        usageList.add(usageItem);
                    }else{
                        // A repeated uid changes only the row created for its first entry: that
                        // row is flagged as a group, and uid 1000 is also relabelled "Android
                        // System".
                        LogHelper.log("NETWORK_MONITOR", Log.DEBUG, "Adding grp : ");
                        // Linear scan of the rows built so far; because uids are deduplicated
                        // above, at most one row can match, and the break stops there.
                        for(AppUsageItem item :usageList) {
                            if(item.uid ==appInfo.uid) {
                                if(item.uid == 1000) {
                                    item.appName = "Android System";
                                }
                                item.isGroup = true;
                                break;
                            }
                        }
                    }

                }
            }
            // Merges the negative-uid bucket into the combined totals only when it recorded some
            // traffic.
            if (osAppDataUsage.getTotalDataUsage() > 0) {
                osMbDataUsage += osAppDataUsage.getMobileDataUsage();
                osWifiDataUsage += osAppDataUsage.getWifiDataUsage();
            }

            // Sorting runs before the combined OS row is appended, so that row always ends up last
            // whatever the comparator orders.
            Collections.sort(usageList, AppUsageItem.comparator);

            // The combined row is added only if either total is positive; its uid is set after the
            // add, which still takes effect because the list holds the same object.
            if (osMbDataUsage > 0 || osWifiDataUsage > 0) {
                AppUsageItem osUagaeItem = new AppUsageItem();
                osUagaeItem.packageName = "Android OS Framework";
                osUagaeItem.appName = "Android OS Framework";
                osUagaeItem.mobileUsage = SizeFormatter.formatBytes(osMbDataUsage, 0, false);
                osUagaeItem.wifiUsage = SizeFormatter.formatBytes(osWifiDataUsage, 0, false);
                osUagaeItem.totalBytes = osMbDataUsage;
                osUagaeItem.isGroup = false;
                usageList.add(osUagaeItem);
                osUagaeItem.uid = -999999L;
            }
        }
        return usageList;
    }

    /**
     * appIcon and systemAppIcon come from the same resource, and all three icons are reloaded on
     * every call.
     */
    final void loadIcons() {
        appIcon = ResourceUtils.getDrawable(DrawableResourceIds.ic_launcher);
        uninstalledIcon = ResourceUtils.getDrawable(DrawableResourceIds.phone_ic_uninstalled_app);
        systemAppIcon = ResourceUtils.getDrawable(DrawableResourceIds.ic_launcher);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Pairs with the registration made in onCreateView.
        broadcastManager.unregisterReceiver(updateReceiver);
        // Views are nulled so that callbacks arriving after the view is gone, such as scrollToTop,
        // see null instead of a detached view; they must check before use.
        recyclerView = null;
        wifiUsageText = null;
        dataUsageText = null;
        blankView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts a load that was cancelled when the fragment last left the foreground.
        if (loadTask != null && loadTask.isCancelled()) {
            startLoading();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume restarts only a task whose isCancelled() is true, so a load that finished
        // before the pause is not rerun.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    Drawable getCachedIcon(final String key) {
        return imageCache.get(key);
    }

    /**
     * Always caches the icon, but shows it only if the ImageView's tag still equals key; a view
     * rebound to another row in the meantime keeps its current image.
     */
    void setCachedIcon(final String key, final Drawable bitmap, final ImageView imageView){
        imageCache.put(key, bitmap);
        if (key.equals(imageView.getTag())) {
            imageView.setImageDrawable(bitmap);
        }
    }

    /**
     * Estimates a drawable's memory in bytes. For bitmaps it uses the allocation or byte count
     * that the running API level offers; otherwise it multiplies intrinsic height × width × 8, for
     * example 48 × 48 × 8 = 18432. A negative intrinsic size, as for drawables that have none,
     * yields 0 with a warning, and a null drawable throws NullPointerException.
     */
    @SuppressLint("NewApi")
    public static int getDrawableSize(Drawable drawable){
        int bitmapSize = 0;
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                bitmapSize = bitmap.getAllocationByteCount();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                bitmapSize = bitmap.getByteCount();
            } else {// Prior to HONEYCOMB_MR1
                // Before HONEYCOMB_MR1, row stride times height gives the size of the pixel
                // buffer.
                bitmapSize = bitmap.getRowBytes() * bitmap.getHeight();
            }
        } else if(drawable.getIntrinsicHeight() >= 0 && drawable.getIntrinsicWidth() >= 0){
            bitmapSize = drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth() * 8;
        }else{
            LogHelper.log("NETWORK_MONITOR", Log.WARN, "FrgDuAppwiseUsageFailed to get the size of drawable: " +drawable);
        }
        return bitmapSize;
    }

    /**
     * Inserts the item at its sorted position through the adapter. It scrolls to the top only when
     * the item landed at position 0 and the first visible child is position 0 or 1, so a user who
     * is already at the top sees the new row; otherwise the scroll position is left alone.
     */
    void scrollToTop(AppUsageItem usageItem) {
        final int pos = adapter.addItemSorted(usageItem);
        if (pos == 0 && recyclerView != null) {
            try {
                // If no child is laid out or the lookup fails in another way, the exception is
                // logged and no scroll happens.
                int position = recyclerView.getLayoutManager().getPosition(recyclerView.getLayoutManager().getChildAt(0));
                if (position >= 0 && position <= 1) {
                    recyclerView.scrollToPosition(0);
                }
            } catch (Exception ex) {
                LogHelper.logException("NETWORK_MONITOR", Log.WARN, "Error in getting first item position for scrolling to top", ex);
            }
        }
    }

    /**
     * Posts a ScrollToTopRunnable for this fragment to the main looper, so this can be called from
     * a background thread; the runnable runs later, after this method returns.
     */
    final void postScrollToTop(){
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final Runnable myRunnable = new ScrollToTopRunnable(this);
        mainHandler.post(myRunnable);
    }
}
