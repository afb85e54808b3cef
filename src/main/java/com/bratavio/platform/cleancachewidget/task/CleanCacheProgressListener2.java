package com.bratavio.platform.cleancachewidget.task;

import android.widget.Toast;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.cleancachewidget.R;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.cleancache.CacheSizeCallback;
import com.bratavio.sdk.cleancache.CleanCacheApi;

/**
 * Receives the calculated cache size and starts cleaning the cache, or
 * shows a toast when there is nothing to clean.
 */
class CleanCacheProgressListener2 implements CacheSizeCallback 
{
	final CleanCacheTask widget;
	
	/**
	 * Construct the listener for the given clean cache task.
	 * @param widget The task that requested the cache size.
	 */
	CleanCacheProgressListener2(CleanCacheTask widget)
	{
		this.widget =  widget;
	}

	@Override
	public void onCacheSizeCalculated(long nBytes, int nStatus)
	{
		// A size of zero or below counts as nothing to clean. nStatus is not read.
		if (nBytes > 0) 
		{
			widget.bytesCleaned = nBytes;
			// The task's progressListener is registered before cleanCache is called, so it is in
			// place before cleaning starts.
			CleanCacheApi.addCleanListener(widget.progressListener, 107);
			CleanCacheApi
					.cleanCache(ApplicationManager.getAppContext());

		}
		else 
		{
			// Marked finished here because no cleaning run follows on this path.
			widget.finished = true;
			UiUtils.showInfoToast(ResourceUtils.getString(R.string.cache_empty),
					Toast.LENGTH_LONG);
		}
		
	}
}
