/*
 * Restarts the contact search on each text change. It cancels any running LoadContactsTask,
 * empties the adapter's list so old results do not mix with new ones, and starts a fresh task,
 * which reads the current search text in its onPreExecute.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements android.text.TextWatcher {
   
	final AddContactsFragment fragment;

	SearchTextWatcher(AddContactsFragment f){
		this.fragment = f;
	}
	
	@Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Restart the contact search with the new text
        if(fragment.loadTask != null)
        {
            // The loader checks isCancelled() on every row, so a cancelled search stops publishing
            // new contacts.
            fragment.loadTask.cancel(true);
        }
        if(fragment.adapter.contacts != null)
        {
            fragment.adapter.contacts.clear();
            fragment.adapter.notifyDataSetChanged();
        }
        fragment.loadTask = new LoadContactsTask(fragment);
        // From API 11, the thread-pool executor keeps a new search from waiting behind other
        // AsyncTasks on the serial executor.
        if(Build.VERSION.SDK_INT >= 11)
        {
            fragment.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else
        {
            fragment.loadTask.execute(new Void[0]);
        }
    }

	
	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

}
