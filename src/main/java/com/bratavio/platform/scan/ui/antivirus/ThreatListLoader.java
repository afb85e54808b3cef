/*
 * doInBackground calls the static AvThreatDetailsFragment.buildThreatEntries off the main thread.
 * onPostExecute passes the list to updateThreatList, which replaces the adapter's items and asks
 * the fragment to show its empty state when needed. Cancellation also ends with that empty-state
 * check.
 */
package com.bratavio.platform.scan.ui.antivirus;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.scan.ui.model.ThreatEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

// Loads the unresolved threats in the background and hands them to the AvThreatDetailsFragment list.
class ThreatListLoader extends AsyncTask<Void, Void, ArrayList<ThreatEntry>>
{

	/**
	 * A weak reference, so a task still running does not keep a closed fragment alive; every use
	 * checks get() first.
	 */
	WeakReference<AvThreatDetailsFragment> fragmentRef;

	public ThreatListLoader(AvThreatDetailsFragment fragment)
	{
		fragmentRef = new WeakReference<AvThreatDetailsFragment>(fragment);
	}

	@Override
	protected ArrayList<ThreatEntry> doInBackground(Void... params)
	{
		LogHelper.log("SCANNER", 1, "FrgAVThreatDetails: doInBackground");
		// Static call, so the background work needs no fragment instance.
		ArrayList<ThreatEntry> scheduleList = AvThreatDetailsFragment.buildThreatEntries();

		LogHelper.log("SCANNER", 1, "FrgAVThreatDetails: doInBackground scheduleList.size=" + scheduleList.size());
		return scheduleList;
	}


	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		LogHelper.log("SCANNER", 1, "FrgAVThreatDetails: onCancelled()");

		// On cancel, the fragment still gets to show its empty state if no list arrives.
		if(fragmentRef.get() != null)
		{
			fragmentRef.get().checkIfListEmpty();
		}
	}

	//here the result of asynctask will be deliverd

	protected void updateThreatList(ArrayList<ThreatEntry> threatList)
	{

		if(fragmentRef.get() != null)
		{
			if(threatList != null)
			{
			
				// If items is null, the list is left as it is and no empty check runs.
				if(fragmentRef.get().adapter.items != null)
				{
					fragmentRef.get().adapter.items.clear();
					fragmentRef.get().adapter.items.addAll(threatList);
					fragmentRef.get().adapter.notifyDataSetChanged();
			
					// For example, an empty result clears the list, notifies the adapter, then
					// triggers checkIfListEmpty.
					if(fragmentRef.get().adapter.items.size() <= 0)
					{
						fragmentRef.get().checkIfListEmpty();
					}
				}
						
			}
			else
			{
				fragmentRef.get().checkIfListEmpty();
			}
	
		
			// Static field; the action buttons are refreshed only for list type 2, whatever the
			// list's outcome.
			if(AvThreatDetailsFragment.threatListType == 2)
			{
				fragmentRef.get().updateActionButtons();
			}

		}
	}


	@Override
	protected void onPostExecute(ArrayList<ThreatEntry> result)
	{
		updateThreatList(result);
	}



}
