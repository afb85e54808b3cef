package com.bratavio.platform.appaccess.intruder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.bratavio.platform.R;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.sdk.appaccess.AppAccessManager;
import com.bratavio.sdk.appaccess.AppEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * App Access list: every launchable app with a lock switch. AppLoadTask queries the apps (filtered
 * by the search text), refreshList turns them into rows with their lock state, and AppListAdapter
 * locks or unlocks an app on a tap.
 */
public class AppListFragment extends BaseFragment {

    /** Rows shown by the list. */
    AppListAdapter adapter;
    EditText searchField;
    AppLoadTask loadTask;
    Toast toast;
    /** Set when the user toggled a lock on this screen. */
    boolean appsChanged;
    /** Number of apps locked now; trial and expired licences may lock 3 at most. */
    int toggleCount;
    /** Icon loads run in parallel. */
    final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
    /** Selected row of the list, dropped when the search text changes. */
    final Selection lastSelectedId = new Selection();

    private final AppIconCache iconCache =
            new AppIconCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 16));
    private ArrayList<AppEntry> appList;
    private View emptyView;

    @Override
    public String getAnalyticsName() {
        return "App Access App List";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_aa_app_list, container, false);
        searchField = (EditText) view.findViewById(R.id.etAppSearch);
        emptyView = view.findViewById(R.id.tvAppListEmpty);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvAppList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new AppListAdapter(this);
        recyclerView.setAdapter(adapter);
        searchField.addTextChangedListener(new SearchTextWatcher(this));
        // The lock/unlock message reuses this toast (ToastUtils.configureToast gives it its view).
        toast = new Toast(getContext());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        runDelayedSearch();
    }

    @Override
    public void onDestroyView() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroyView();
    }

    /** Starts a new load with the current search text, dropping a running one. */
    void runDelayedSearch() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new AppLoadTask(this);
        loadTask.execute();
    }

    /**
     * Launchable apps other than this one and the excluded packages, plus the default apps the
     * SDK can lock, whose label or package contains filter (ignoring case). Runs off the UI
     * thread.
     */
    ArrayList<AppEntry> queryApps(Context context, String filter) {
        ArrayList<AppEntry> result = new ArrayList<AppEntry>();
        Set<String> seen = new HashSet<String>();
        PackageManager manager = context.getPackageManager();
        String ownPackage = context.getPackageName();
        String needle = filter == null ? null : filter.toLowerCase(Locale.getDefault());

        List<AppEntry> candidates = new ArrayList<AppEntry>();
        List<AppEntry> defaults = AppAccessManager.getDefaultApps(context);
        if (defaults != null) {
            candidates.addAll(defaults);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN, null);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> activities = manager.queryIntentActivities(launcher, 0);
        if (activities != null) {
            for (ResolveInfo info : activities) {
                String pkg = info.activityInfo.packageName;
                candidates.add(new AppEntry(pkg, info.loadLabel(manager).toString(), 0, 0, null));
            }
        }
        for (AppEntry entry : candidates) {
            String pkg = entry.getPackageName();
            if (pkg == null || ownPackage.equals(pkg) || AppAccessManager.isExcludedPackage(pkg)
                    || !seen.add(pkg)) {
                continue;
            }
            String label = entry.getLabel() == null ? pkg : entry.getLabel();
            if (needle != null && !label.toLowerCase(Locale.getDefault()).contains(needle)
                    && !pkg.toLowerCase(Locale.getDefault()).contains(needle)) {
                continue;
            }
            result.add(entry);
        }
        return result;
    }

    static void setAppList(AppListFragment fragment, ArrayList<AppEntry> apps) {
        fragment.appList = apps;
    }

    /** Rebuilds the rows from the loaded apps and their current lock state. */
    void refreshList() {
        if (adapter == null) {
            return;
        }
        ArrayList<AppInfo> rows = new ArrayList<AppInfo>();
        int locked = 0;
        if (appList != null) {
            for (AppEntry entry : appList) {
                boolean isLocked = AppAccessManager.isAppLocked(entry.getPackageName());
                if (isLocked) {
                    locked++;
                }
                // AppInfo keeps the label in packageName and the package in appLabel.
                rows.add(new AppInfo(entry.getLabel(), entry.getPackageName(), isLocked));
            }
        }
        Collections.sort(rows, new AppNameComparator(this));
        toggleCount = locked;
        adapter.apps.clear();
        adapter.apps.addAll(rows);
        adapter.notifyDataSetChanged();
        if (emptyView != null) {
            emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    Drawable getCachedIcon(String key) {
        return iconCache.get(key);
    }

    void cacheIcon(String key, Drawable icon) {
        if (key != null && icon != null) {
            iconCache.put(key, icon);
        }
    }

    /** Id of the selected row, null when none. */
    static final class Selection {
        private Long selectedId;

        Long getSelectedId() {
            return selectedId;
        }

        void select(long id) {
            selectedId = id;
        }

        void clearSelection() {
            selectedId = null;
        }
    }
}
