/*
 * Loads one app's icon on a background thread, stores it in the adapter's icon cache, and sets it
 * on a list cell's ImageView on the UI thread. The adapter and the view are held weakly, so a
 * pending task does not keep them alive. The adapter tags the ImageView with this task before
 * running it. The icon is applied only if that tag still points to this task, so a recycled cell
 * never shows an icon meant for another row.
 */
package com.bratavio.platform.floatingwindow.ui;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.optimization.OptimizationHelper;

import java.lang.ref.WeakReference;

class AppIconLoadTask extends AsyncTask<String, Void, Drawable> {
    final WeakReference<AppsAdapter> adapter;
    final WeakReference<ImageView> imageView;

    public AppIconLoadTask(AppsAdapter adapter, ImageView imageView) {
        this.adapter = new WeakReference<>(adapter);
        this.imageView = new WeakReference<>(imageView);
    }

    @Override
    protected Drawable doInBackground(String... params) {
        return loadIcon(params);
    }

    protected Drawable loadIcon(String... params) {
        Drawable drawable;
        try {
            // params[0] is the package name. Any exception here, including one from a cleared
            // adapter reference, is caught and gives null, so no icon is applied.
            drawable = OptimizationHelper.getAppIcon(adapter.get().listener, params[0]);
            if (drawable != null) {
                adapter.get().iconCache.put(params[0], drawable);
            }
        } catch (Exception ex) {
            LogHelper.log("FLOATING_WINDOW", Log.WARN, "AppsAdapter: Error getting app icon for package = " + params[0]);
            drawable = null;
        }
        return drawable;
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        applyIcon(drawable);
    }

    // Only applies the icon if the view is still waiting for this task
    protected void applyIcon(Drawable drawable) {
        if (adapter.get() != null && imageView.get() != null && drawable != null && this.equals(imageView.get().getTag())) {
            imageView.get().setImageDrawable(drawable);
            // Clearing the tag marks the view as no longer waiting, so the next bind finds no task
            // to cancel.
            imageView.get().setTag(null);
        }
    }
}
