/*
 * Fetches one package's application icon off the UI thread and hands it back to the fragment for
 * caching and display. The fragment and the target view are held weakly. If either is gone by the
 * time the task runs or finishes, no lookup is made or nothing is delivered. doInBackground stores
 * the package name that onPostExecute later passes to the fragment.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads an application's icon from the package manager in the background.
 */
class AppIconLoader extends AsyncTask<String, Void, Drawable> {

    private WeakReference<AppWiseUsageFragment> hostRef;
    private WeakReference<ImageView> iconRef;
    private String packageName;

    public AppIconLoader (AppWiseUsageFragment fragment, ImageView icon) {
        this.hostRef = new WeakReference<AppWiseUsageFragment>(fragment);
        this.iconRef = new WeakReference<ImageView>(icon);
    }

    @Override
    protected Drawable doInBackground(String... params) {
        // Kept in a field because onPostExecute has to pass the same package name to
        // setCachedIcon.
        this.packageName = params[0];
        Drawable drawable = null;
        if (hostRef.get() != null && iconRef.get() != null) {
            Context context = hostRef.get().getHostContext();
            PackageManager packageManager = context.getPackageManager();
            try {
                drawable = packageManager.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown or uninstalled package yields null, so onPostExecute leaves the view
                // as it is.
                return null;
            }
        }
        return drawable;
    }

    @Override
    protected void onPostExecute(Drawable icon) {
        // Runs on the UI thread, so the fragment can update the view directly.
        if (hostRef.get() != null && iconRef.get() != null && icon != null) {
            hostRef.get().setCachedIcon(this.packageName, icon, iconRef.get());
        }
    }
}
