/*
 * Shows the apps recorded as uninstalled in a RecyclerView backed by a CardController adapter that
 * lives as long as the fragment, not just its view. onCreate starts a LoadAppsTask that fills the
 * adapter through addItem; onStop cancels it, and onStart reloads from scratch if it was
 * cancelled. While started, the fragment is registered with ApplicationManager. On an install
 * event for a listed package, it schedules that row's removal and deletes the package's database
 * record. Changes made through addItem, removeItem and the load task's completion are followed by
 * refreshOnUiThread, which posts the empty-state update to the main thread.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.optimization.LayoutIds;
import com.bratavio.platform.optimization.OptimizationStrings;
import com.bratavio.platform.optimization.ViewIds;
import com.bratavio.platform.optimization.db.OptUninstalledAppsDb;
import com.bratavio.platform.utils.AppInfo2;
import com.bratavio.platform.views.DividerItemDecoration;

public class UninstallAppListFragment extends BaseFragment implements Handler2 {


    private RecyclerView recyclerView;
    View blankView;
    Button clearAllButton;
    private View rootView;
    CardController adapter;
    private LoadAppsTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView so items loaded by the task survive view
        // destruction and recreation.
        adapter = new CardController(this);
        // Both arguments are this fragment; the task keeps only a weak reference to it.
        loadTask = new LoadAppsTask(this);
        loadTask.execute();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.frg_opt_uninstall_applist, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.lstApps);
        clearAllButton = (Button) rootView.findViewById(ViewIds.btnClearAll);
        // The update is posted, not run, so it happens after this method has assigned the views
        // below.
        refreshOnUiThread();
        clearAllButton.setOnClickListener(new ClearUninstalledAppsClickListener(this));
        blankView = rootView.findViewById(ViewIds.viewBlank);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false));
        recyclerView.setAdapter(adapter);

        return rootView;

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = getString(OptimizationStrings.strings_opt_settings_listitem_title_uninstalled_apps);
        getActivity().setTitle(title);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only view references are dropped; the adapter and its items stay for the next
        // onCreateView.
        blankView = null;
        recyclerView = null;
        rootView = null;
        clearAllButton = null;
    }

    @Override
    public String getAnalyticsName() {
        return "Optimization" + getString(OptimizationStrings.analytics_opt_uninstalled_apps_screen_name);
    }


    @Override
    public int handle(int event, Object appInfo) {

        // A payload that is not an AppInfo2 throws ClassCastException, which is caught and
        // printed, so a bad event never propagates back to the notifier.
        try {
            AppInfo2 appInfo2 = (AppInfo2) appInfo;
            if (event == 24) {

                LogHelper.log("OPTIMIZATION", 3, "Uninstall App List: Received Install event");


                int index;
                index = adapter.indexOfPackage(appInfo2.getPackageName());

                // For example, with packages a and b listed, an install of b gives index 1 and
                // posts a DelayedCallRunnable for row 1; a package not in the list gives a
                // negative index and changes nothing.
                if (index >= 0) {
                    getActivity().runOnUiThread(new DelayedCallRunnable(this, index));
                    OptUninstalledAppsDb.removeUninstalledApp(appInfo2.getPackageName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 2 is returned on every path, whether or not the event was handled.
        return 2;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so events arrive whenever the fragment is
        // started.
        ApplicationManager.getInstance().addNotifier(17, this, 0);
        // Once onStop has cancelled the task, its progress no longer reaches the list, which may
        // be incomplete, so the items are cleared and a fresh task loads them all again.
        if (loadTask != null && loadTask.isCancelled()) {
            adapter.items.clear();
            adapter.notifyDataSetChanged();
            refreshOnUiThread();
            loadTask = new LoadAppsTask(this);
            loadTask.execute();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loadTask != null) {
            // With false, doInBackground is not interrupted and keeps pruning the database, but
            // its published items no longer reach the list.
            loadTask.cancel(false);
        }
        ApplicationManager.getInstance().removeNotifier(17, this, 0);
    }


    void addItem(StringPair item) {
        adapter.items.add(item);
        // The new item is the last element, so its position is the size minus one.
        adapter.notifyItemInserted(adapter.items.size() - 1);
    }

    /**
     * position must be a valid index into adapter.items, or List.remove throws.
     */
    void removeItem(int position) {
        adapter.items.remove(position);
        adapter.notifyItemRemoved(position);
        refreshOnUiThread();
    }


    final void refreshOnUiThread() {
        new Handler(Looper.getMainLooper()).post(new EmptyStateUpdateTask(this));
    }


}
