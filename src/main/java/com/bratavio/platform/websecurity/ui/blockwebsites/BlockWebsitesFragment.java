/*
 * Shows the website categories that can be blocked in a list and lets the user restore the default
 * category selection. Loading runs in a CategoriesLoaderTask. The task fills
 * categoriesAdapter.urls and then calls updateEmptyView. The first load starts in onCreate, before
 * any view exists, which is why the adapter is created there. Restoring defaults sets the reset
 * flag in WebSecuritySettingsController, disables the restore button and starts a fresh load.
 * onDestroyView cancels the running task and clears loaderTask, so the next onCreateView starts a
 * new load.
 */
package com.bratavio.platform.websecurity.ui.blockwebsites;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.WebSecurityUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.platform.websecurity.ViewIds;
import com.bratavio.platform.websecurity.WebSecurityLayouts;
import com.bratavio.platform.websecurity.WebSecurityStrings;
import com.bratavio.platform.websecurity.controller.settings.WebSecuritySettingsController;

public class BlockWebsitesFragment extends BaseFragment implements OnClickListener {
	/**
	 * Package-private because CategoriesLoaderTask writes into its urls list and refreshes it from
	 * the worker's result.
	 */
	UrlListAdapter categoriesAdapter;
	private Button restoreDefaultsButton;
	/**
	 * Holds at most one task. loadCategories cancels the previous task before replacing it.
	 */
	private CategoriesLoaderTask loaderTask;

	private View emptyView;


	@Override
	public String getAnalyticsName() {
		return "Block Websites"
				+ ResourceUtils.getString(WebSecurityStrings.analytics_block_websites_block_category);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		categoriesAdapter = new UrlListAdapter(this);
		// This load can finish before onCreateView has run, so updateEmptyView has to tolerate a
		// null emptyView.
		loadCategories();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle(ResourceUtils.getString(WebSecurityStrings.lbl_pc_block_websites_title));
        View view = inflater.inflate(WebSecurityLayouts.frg_pc_block_categories, container, false);
		RecyclerView recyclerView = (RecyclerView)view.findViewById(ViewIds.rvExcludedWebsites);
       recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
       recyclerView.setHasFixedSize(true);
       recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),false));
       recyclerView.setAdapter(categoriesAdapter);

       restoreDefaultsButton = (Button) view.findViewById(ViewIds.btnRestoreDefaults);
		restoreDefaultsButton.setOnClickListener(this);
		// Must run after restoreDefaultsButton is assigned, because updateRestoreButtonState
		// dereferences it without a null check.
		updateRestoreButtonState();
        emptyView= view.findViewById(ViewIds.viewBlank);
        TextView errorText = (TextView) view.findViewById(ViewIds.tvEmptyListMsg);
        errorText.setText(WebSecurityStrings.error_pc_category_loading_failed);
		// On the first creation the task started in onCreate is reused. A new load starts only
		// after onDestroyView has cleared loaderTask.
		if (loaderTask == null) {
			loadCategories();
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		if (ViewIds.btnRestoreDefaults == v.getId()) {
			 LogHelper.log("WEB SECURITY",1, "Restore Default selected");
			// The flag is written before updateRestoreButtonState so that the button reads true
			// and disables itself at once.
			WebSecuritySettingsController.setResetToDefaultCategories(true);
			updateRestoreButtonState();
			loadCategories();
			GoogleAnalyticsTracker.getInstance().sendEvent("Block Websites"
					, "Setting Changed", ResourceUtils.getString(WebSecurityStrings.analytics_block_websites_restore_default), null);
			ApplicationManager.getInstance().notifyEvent(39,
					WebSecurityUtil.getWebSecurityDashboardCard(),98);
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A view recreated later reloads from onCreateView, because loaderTask is cleared here.
		if (loaderTask != null) {
			loaderTask.cancel(true);
			loaderTask = null;
		}
	}

	private void loadCategories() {
		 LogHelper.log("WEB SECURITY",1, "FrgPcBlockCategories : loadCategories()");
		if (loaderTask != null) {
			// A cancelled AsyncTask does not run onPostExecute, so a stale load cannot overwrite
			// the list after a newer one starts.
			loaderTask.cancel(true);
		}

		loaderTask = new CategoriesLoaderTask(this);
		// From Honeycomb on, plain execute() runs tasks one at a time on a serial executor. The
		// thread pool is used so this load does not wait behind other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			 LogHelper.log("WEB SECURITY",1, "FrgPcBlockCategories : loadCategories() SDK >= 11");
			loaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			loaderTask.execute();
		}

	}

	void updateRestoreButtonState() {
		// The button stays disabled while the reset flag is set, so restoring defaults cannot be
		// triggered twice.
		if (WebSecuritySettingsController.isResetToDefaultCategories() == true) {
			restoreDefaultsButton.setEnabled(false);
		} else {
			restoreDefaultsButton.setEnabled(true);
		}
	}

    void updateEmptyView(){
        // Each reference can still be null, for example when the load started in onCreate finishes
        // before onCreateView has assigned emptyView. In that case nothing is changed.
        if(categoriesAdapter!=null && categoriesAdapter.urls!=null && emptyView!=null) {
            if (categoriesAdapter.urls.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

	@Override
	public void onDestroy() {
		restoreDefaultsButton = null;
		super.onDestroy();
	}

}
