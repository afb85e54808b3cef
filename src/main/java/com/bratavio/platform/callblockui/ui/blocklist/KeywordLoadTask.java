/*
 * Loads the blocked keywords from the call-block SDK on a background thread and fills the
 * fragment's keyword adapter on the UI thread. The fragment is held both strongly and through a
 * weak reference. Adapter and empty-view updates go through the weak reference and are skipped
 * once it is cleared. An empty result opens the add-keyword dialog, and cancelling the task clears
 * the list.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.callblock.CallBlockerSdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class KeywordLoadTask extends AsyncTask<Void, Void, ArrayList<String>>
{
	final BlockKeywordFragment fragment;
	ArrayList<String> keywords = new ArrayList<>();
	ProgressDialog progressDialog;
	WeakReference<BlockKeywordFragment> fragmentRef;
	
	public KeywordLoadTask(BlockKeywordFragment fragment, BlockKeywordFragment fragment2) {
		this.fragment = fragment;
		this.fragmentRef = new WeakReference<BlockKeywordFragment>(fragment2);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		if(this.fragmentRef.get() != null)
		{
			this.fragmentRef.get().updateEmptyView(); 
		}
	}
	@Override
	protected ArrayList<String>  doInBackground(Void... params)
	{
		try
		{
			// keywordCount is written from the background thread. A failure returns null, which
			// onPostExecute ignores, so the list is left as it was.
			keywords = CallBlockerSdk.getKeywords();
			if(keywords != null)
			{
				this.fragment.keywordCount = keywords.size();
			}
		}
		catch(Exception ex)
		{
			LogHelper.log("CALL_BLOCKER", 1, "FrgCBBLockKeyword doInBackground" + ex.toString() );
			return null;
		}
		return keywords;
	}
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		if(this.fragmentRef.get() != null)
		{
			this.fragmentRef.get().keywordAdapter.keywords.clear();
			this.fragmentRef.get().keywordAdapter.notifyDataSetChanged();
			this.fragmentRef.get().updateEmptyView();
		}
		
	}
	@Override
	protected void onPostExecute(ArrayList<String> result)
	{
		if(this.fragmentRef.get() != null)
		{
			if(result != null)
			{
			
				if(progressDialog != null)
				{
					this.fragment.keywordCount = result.size();
				}
				// Results are appended to whatever the adapter already holds, not swapped in.
				this.fragmentRef.get().keywordAdapter.keywords.addAll(result);
				this.fragmentRef.get().keywordAdapter.notifyDataSetChanged();
				this.fragmentRef.get().updateEmptyView(); 
				// Zero keywords prompts the user to add one straight away.
				if(result.size() <= 0)
				{
					
					this.fragment.showAddKeywordDialog();
				}
			}
		}
	}
}
