package com.bratavio.platform.scan.ui.engineupdate;

import android.os.AsyncTask;

import com.bratavio.platform.scan.ui.model.ThreatEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Builds the dialog's threat list off the main thread and puts it into the dialog's adapter.
 */
class ThreatListLoaderTask extends AsyncTask<Void, Void, ArrayList<ThreatEntry>> {
    private final WeakReference<GlobalThreatDialogFragment> ownerRef;

    ThreatListLoaderTask(GlobalThreatDialogFragment owner) {
        this.ownerRef = new WeakReference<>(owner);
    }

    @Override
    protected ArrayList<ThreatEntry> doInBackground(Void... params) {
        return GlobalThreatDialogFragment.loadThreatList();
    }

    @Override
    protected void onPostExecute(ArrayList<ThreatEntry> result) {
        GlobalThreatDialogFragment owner = ownerRef.get();
        if (owner == null) {
            return;
        }
        owner.adapter.items.clear();
        owner.adapter.items.addAll(result);
        owner.adapter.notifyDataSetChanged();
        owner.updateThreatCount();
        owner.checkEmptyList();
    }
}
