/*
 * Shows the excluded websites and keeps the list in step with BlockWebsiteManager. onCreate2
 * builds the adapter and starts LoadExcludedUrlsTask, which fills urlAdapter.sites. onCreateView,
 * which runs later, binds the RecyclerView to that same adapter and adds an add action to the host
 * activity's menu. addUrl and the TaskResult values delivered to onActionSelected each edit
 * urlAdapter.sites in place, notify the adapter and refresh the empty-state view.
 */
package com.bratavio.platform.websecurity.ui.blockwebsites;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.lib.common.text.UrlValidator;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.platform.websecurity.DrawableIds;
import com.bratavio.platform.websecurity.R;
import com.bratavio.platform.websecurity.WebSecurityLayouts;
import com.bratavio.platform.websecurity.WebSecurityStrings;
import com.bratavio.platform.websecurity.ui.dialogs.AddUrlDialogFragment;
import com.bratavio.sdk.webblock.BlockWebsiteManager;

public class ExcludedWebsitesFragment extends BaseFragment implements ResultListener
{
	/**
	 * Created in onCreate2, before the view exists, so the load task and the RecyclerView both
	 * work on this one instance.
	 */
	ExcludedSitesAdapter urlAdapter;

	private LoadExcludedUrlsTask loadTask;

	/**
	 * empty list message view
	 */
	private TextView emptyListMessage;
	/**
	 * viewforlistbackground
	 */
	private View viewBlack;
	/**
	 * ivforlistbackground
	 */
	private ImageView ivlist;

	@Override
	public String getAnalyticsName()
	{
		return "Block Websites" + 
				ResourceUtils.getString(WebSecurityStrings.analytics_block_websites_excluded_websites_list);
	}

	@Override
	public void onCreate2(Bundle savedInstanceState)
	{
		super.onCreate2(savedInstanceState);
		// The adapter must exist before loadUrls runs, because the task's onPreExecute clears
		// urlAdapter.sites on the UI thread.
		urlAdapter = new ExcludedSitesAdapter(this);

		loadUrls();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View v = (View) inflater.inflate(WebSecurityLayouts.frg_pc_excluded_websites, container, false);
		RecyclerView rvUrlsList = (RecyclerView) v.findViewById(R.id.rvExcludedWebsites);
		rvUrlsList.setLayoutManager(new LinearLayoutManager(getActivity()));
		rvUrlsList.setHasFixedSize(true);
		rvUrlsList.addItemDecoration(new DividerItemDecoration(getActivity(), false));
		rvUrlsList.setAdapter(urlAdapter);
		  // viewBlank is the view that updateEmptyView shows for an empty list; ivEmptyList starts
		  // hidden and is not touched again here.
		  viewBlack=v.findViewById(R.id.viewBlank);
		ivlist=(ImageView)v.findViewById(R.id.ivEmptyList);
		ivlist.setVisibility(View.GONE );
		emptyListMessage = (TextView) v.findViewById(R.id.tvEmptyListMsg);
		emptyListMessage.setText(WebSecurityStrings.lbl_pc_no_websites_listed);
		// This call is needed here because the load may finish before the view exists, and at that
		// point updateEmptyView skips its work because viewBlack is null.
		updateEmptyView();
		/*
		 * Setting Excluded websites activity title
		 */
		getActivity().setTitle(
				ResourceUtils.getString(WebSecurityStrings.lbl_pc_excluded_websites_title));
		addAddMenuItem();

		return v;
	}

	@Override
	public void onActionSelected(TaskResult result)
	{
		// Failed results are ignored; only the ADD and REMOVE types, matched by ListAction
		// ordinal, change the list.
		if (result.isSuccess())
		{
			if (result.getType() == ListAction.ADD.ordinal())
			{
				final String url = (String) result.getData();
				LogHelper.log("WEB SECURITY", 1, "Url added to exclusion list: " + url);
				if (StringUtils.isBlank(url))
				{
					return;
				}
				// Finds the first entry that sorts after url, ignoring case, so a new entry goes
				// after any equal ones; e.g. with [a.com, c.com], B.com stops at position 1 and
				// lands between them.
				int position = 0;
				while (position < urlAdapter.sites.size() && urlAdapter.sites.get(position).compareToIgnoreCase(url) <= 0)
				{
					++position;
				}
				urlAdapter.sites.add(position, url);
				urlAdapter.notifyItemInserted(position);
				GoogleAnalyticsTracker.getInstance().sendEvent("Block Websites",
						"Setting Changed",
						ResourceUtils.getString(WebSecurityStrings.analytics_block_websites_url_added),
						null);
			}
			else if (result.getType() == ListAction.REMOVE.ordinal())
			{
				final String url = (String) result.getData();
				if (StringUtils.isBlank(url))
				{
					return;
				}
				final int position = urlAdapter.sites.indexOf(url);
				urlAdapter.sites.remove(position);
				urlAdapter.notifyItemRemoved(position);
				UiUtils.makeToast(WebSecurityStrings.msg_pc_url_removed,
						Toast.LENGTH_SHORT);
				GoogleAnalyticsTracker.getInstance().sendEvent("Block Websites",
						"Setting Changed",
						ResourceUtils.getString(WebSecurityStrings.analytics_block_websites_url_removed),
						null);
			}
			// Runs after either branch, and also for an unknown type, but not after a blank URL,
			// which returns early.
			updateEmptyView();
		}
	}

	@Override
	public void onAsyncTaskStarted(TaskResult result)
	{
		UiUtils.makeToast(result.getMessage(), Toast.LENGTH_SHORT);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(loadTask!=null)
		{
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the load no
			// longer reaches this destroyed fragment.
			loadTask.cancel(true);
			loadTask=null;
		}
	}

	/**
	 * Add add menu item
	 */
	private void addAddMenuItem()
	{
		  ((BaseActionBarActivity) getActivity()).addMenuItem(new ActionMenuItem( 0, null, DrawableIds.ic_add_white , false,
		  new AddUrlMenuListener(this)));
	}

	final void showAddUrlDialog()
	{
		AddUrlDialogFragment dialog = new AddUrlDialogFragment();
		dialog.setTitle(WebSecurityStrings.lbl_pc_add_url_title);
		dialog.setPositiveButton(WebSecurityStrings.btn_add, new RemoveSiteCallback(this));
		dialog.setNegativeButton(WebSecurityStrings.btn_cancel, null);
		openScreen(dialog, null);
	}

	/**
	 * Loads the URL from controller asynchronously and populates it in the listview
	 */
	private void loadUrls()
	{
		if (loadTask != null)
		{
			loadTask.cancel(true);
		}
		loadTask = new LoadExcludedUrlsTask(this);
		// From Honeycomb on, execute() runs tasks one at a time on a shared serial executor; the
		// thread pool lets this load start without waiting behind other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			loadTask.execute();
		}
	}

	/**
	 * Adds the url and also updates the url listview.
	 * @param url
	 */
	void addUrl(String url)
	{
		// The checks run in this order: blank, already excluded, the 100-entry limit, then URL
		// validity; an invalid URL falls through with nothing changed.
		if (StringUtils.isBlank(url))
		{
			LogHelper.log("WEB SECURITY", 1, "URL to be added is null or empty.");
			return;
		}

		if(BlockWebsiteManager.isUrlPresent(true,url))
		{
			UiUtils.showSuccessToast(WebSecurityStrings.msg_url_exists_in_excluded_websites,Toast.LENGTH_LONG);
			return;
		}
		// The limit uses the adapter's count, so 99 entries still allow one more, while 100 shows
		// the limit toast.
		if (urlAdapter.sites.size() < 100)
		{
			if (UrlValidator.isValidUrl(url))
			{
				boolean isAdded= BlockWebsiteManager.addUrl(true,url);
				if(isAdded)
				{
					// New entries go at the end, at the item count, rather than at their sorted
					// place.
					int position = urlAdapter.getItemCount();
					urlAdapter.sites.add(position, url);
					urlAdapter.notifyItemInserted(position);
					updateEmptyView();
				}
				else
				{
					UiUtils.showSuccessToast(WebSecurityStrings.msg_failure_adding_url_to_excluded_websites,Toast.LENGTH_LONG);
				}
			}
		}else
		{
			LogHelper.log("WEB SECURITY", 1, "Limit of 100 URL reached");
			UiUtils.makeToast(ResourceUtils.getFormattedString(WebSecurityStrings.msg_url_limit_reached,
					100), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Removes the URL from the excluded websites.
	 * @param url
	 */
	void removeUrl(String url)
	{
		if(StringUtils.isBlank(url))
		{
			return ;
		}
		BlockWebsiteManager.removeExcludeWebsites(url);
	}

	void updateEmptyView ()
	{
		LogHelper.log("WEB SECURITY", 1, "checkForEmptyList ");
		// Skips its work while the view is absent, before onCreateView or after onDestroyView
		// clears viewBlack; only viewBlank's visibility changes here.
		if ((urlAdapter.sites != null) && (viewBlack != null))
		{
			LogHelper.log("WEB SECURITY", 1, "checkForEmptyList viewBlank!=null");
			if (urlAdapter.sites.size() > 0)
			{
				LogHelper.log("WEB SECURITY", 1, "viewBlank size>0");
				viewBlack.setVisibility(View.GONE );
			}
			else
			{
				LogHelper.log("WEB SECURITY", 1, "viewBlank size<0");
				viewBlack.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void onDestroyView()
	{
		// Cleared before super, so that when the load task or a later result calls
		// updateEmptyView, it finds viewBlack null and does nothing.
		emptyListMessage = null;
		ivlist=null;
		viewBlack=null;
		super.onDestroyView();
	}
}
