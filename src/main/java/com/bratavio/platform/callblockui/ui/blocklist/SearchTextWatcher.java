/*
 * Restarts the contact search on each text edit. It cancels the fragment's running
 * ContactLoadTask, empties the adapter's list and refreshes it, then starts a new task in
 * parallel.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.support.v4.os.AsyncTaskCompat;
import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    final ContactListFragment outer;

    SearchTextWatcher(ContactListFragment owner) {
        this.outer = owner;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Cancelling first keeps results for older text from arriving after the new search starts.
        if (this.outer.loadTask != null) {
            this.outer.loadTask.cancel(true);
        }

        if (this.outer.adapter.items != null) {
            this.outer.adapter.items.clear();
            this.outer.adapter.notifyDataSetChanged();
        }

        this.outer.loadTask = new ContactLoadTask(this.outer);
        // executeParallel runs the task on the thread pool rather than queuing it behind other
        // AsyncTasks.
        AsyncTaskCompat.executeParallel(this.outer.loadTask, new Void[0]);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

}
