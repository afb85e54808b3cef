/*
 * Reads the excluded URLs off the UI thread and loads them into the fragment's adapter. It holds
 * the fragment only through a WeakReference and checks it in each UI-thread step, so a fragment
 * that has been collected is skipped.
 */
package com.bratavio.platform.websecurity.ui.blockwebsites;

import android.os.AsyncTask;

import com.bratavio.sdk.webblock.BlockWebsiteManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class LoadExcludedUrlsTask extends AsyncTask<Void, Void, String[]>
{
	WeakReference<ExcludedWebsitesFragment> fragmentRef;
	public LoadExcludedUrlsTask(ExcludedWebsitesFragment fragment)
	{
		fragmentRef= new WeakReference<ExcludedWebsitesFragment>(fragment);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		if(fragmentRef.get() !=null)
		{
			// Clearing first makes a reload replace the list rather than add to it.
			fragmentRef.get().urlAdapter.sites.clear();
			fragmentRef.get().urlAdapter.notifyDataSetChanged();
		}
	}

	protected String[] fetchUrls(Void... params)
	{
		return BlockWebsiteManager.getExcludeWebsites(true);
	}

	@Override
	protected String[] doInBackground(Void... params)
	{
		return fetchUrls(params);
	}

	@Override
	protected void onPostExecute(String[] result)
	{
		populateUrls(result);
	}

	protected void populateUrls(String[] result)
	{
		if(fragmentRef.get() !=null)
		{
			if (result != null && result.length > 0)
			{
				List<String> urls=Arrays.asList(result);
				// Arrays.asList wraps the array, so this sorts the array itself, case-sensitively;
				// an empty or null result opens the add dialog instead.
				Collections.sort(urls);
				fragmentRef.get().urlAdapter.sites.addAll(urls);
				fragmentRef.get().urlAdapter.notifyDataSetChanged();
			}
			else
			{
				fragmentRef.get().showAddUrlDialog();
			}
			fragmentRef.get().updateEmptyView();
		}
	}
}
