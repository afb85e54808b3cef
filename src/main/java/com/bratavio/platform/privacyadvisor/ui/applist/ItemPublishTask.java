/*
 * Loads a host's permission entries in the background and adds them one at a time to its
 * permission adapter on the main thread, then asks the owner to signal completion. The list host
 * is held weakly, while the owner is held strongly.
 */
package com.bratavio.platform.privacyadvisor.ui.applist;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

class ItemPublishTask extends AsyncTask<Void, PermissionEntry, Void> {
    private WeakReference<AppDetailsHost> listRef;
    final AppDetailsHost owner;

    public ItemPublishTask(AppDetailsHost owner, AppDetailsHost list) {
        this.owner = owner;
        this.listRef = new WeakReference<>(list);
    }

    @Override
    protected void onPreExecute() {
        if (this.listRef.get() != null) {
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (this.listRef.get() != null) {
            // loadAppDetails runs on the worker thread; a null or empty result publishes nothing
            // but still reaches onPostExecute.
            ArrayList<PermissionEntry> services = this.listRef.get().loadAppDetails();
            if (services != null && !services.isEmpty()) {
                Iterator it = services.iterator();
                while (it.hasNext()) {
                    publishProgress(new PermissionEntry[]{(PermissionEntry) it.next()});
                }
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(PermissionEntry... items) {
        if (this.listRef.get() != null) {
            // Each published entry is added as it arrives, so the adapter fills up step by step.
            this.listRef.get().permissionAdapter.addItem(items[0]);
        }
    }

    @Override
    protected void onPostExecute(Void voids) {
        if (this.listRef.get() != null) {
            // Skipped when the list host has been collected, even though owner itself is still
            // referenced.
            this.owner.notifyMainThread();
        }
    }
}
