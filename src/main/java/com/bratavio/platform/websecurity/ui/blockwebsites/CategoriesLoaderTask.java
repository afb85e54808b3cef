/*
 * Reads the parental control category items on a worker thread and copies them into the fragment's
 * adapter on the UI thread. The fragment is held through a WeakReference, so a pending task does
 * not keep a destroyed fragment alive and simply skips the update once it is gone.
 */
package com.bratavio.platform.websecurity.ui.blockwebsites;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.websecurity.controller.ParentalControlListItem;
import com.bratavio.platform.websecurity.controller.settings.ParentalControlCategories;

import java.lang.ref.WeakReference;
import java.util.Arrays;

class CategoriesLoaderTask extends AsyncTask<Void, Void, ParentalControlListItem[]> {
	WeakReference<BlockWebsitesFragment> fragmentRef;

	public CategoriesLoaderTask(BlockWebsitesFragment fragment) {
		fragmentRef = new WeakReference<BlockWebsitesFragment>(fragment);
	}

	@Override
	protected ParentalControlListItem[] doInBackground(Void... params) {
		 LogHelper.log("WEB SECURITY",1, "FrgPcBlockCategories : CategoriesLoaderTask : diInBackground()");
		// Runs off the UI thread, so no view or adapter is touched here.
		return ParentalControlCategories.getParentalControlItems();
	}

	@Override
	protected void onPostExecute(ParentalControlListItem[] urls) {
		 LogHelper.log("WEB SECURITY",1, "FrgPcBlockCategories : CategoriesLoaderTask : onPostExecute()");
		if (fragmentRef.get() != null) {
			// A null result leaves the current list as it is but still refreshes the empty view. A
			// non-null result replaces the whole list rather than merging into it.
			if (urls != null && fragmentRef.get().categoriesAdapter.urls != null) {
				fragmentRef.get().categoriesAdapter.urls.clear();
				fragmentRef.get().categoriesAdapter.urls.addAll(Arrays.asList(urls));
				fragmentRef.get().categoriesAdapter.notifyDataSetChanged();
				
			}
			fragmentRef.get().updateEmptyView();
		}
	}
}
