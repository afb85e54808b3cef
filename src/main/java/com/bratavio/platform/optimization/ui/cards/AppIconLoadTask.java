/*
 * Loads one app icon on a background thread and, back on the UI thread, stores it in the owning
 * InstalledAppsFragment's cache and draws it into the ImageView. The fragment and the view are
 * both held through weak references, and each phase returns early once either has been collected.
 * The package name comes from the first execute argument. It is kept in a field during
 * doInBackground and read again in onPostExecute for caching and for matching the view's tag.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.optimization.OptimizationHelper;

import java.lang.ref.WeakReference;

/**
 * Loads the icon of application in an asynchronous manner
 */
class AppIconLoadTask extends AsyncTask<String, Void, Drawable> {
    private WeakReference<ImageView> imageViewRef;
    private WeakReference<InstalledAppsFragment> fragment;
    private String packageName;

    public AppIconLoadTask(InstalledAppsFragment fragment, ImageView iv) {
        this.fragment = new WeakReference<InstalledAppsFragment>(fragment);
        imageViewRef = new WeakReference<ImageView>(iv);
    }

    @Override
    protected Drawable doInBackground(String... params) {
        // Callers must pass at least one package name to execute, and only the first is used; a
        // call with no arguments throws here.
        packageName = params[0];
        LogHelper.log("OPTIMIZATION",
                3, "InstalledAppsList: load app icon do in background for package="
                        + packageName);

        Drawable icon = null;
        if (fragment.get() == null || imageViewRef.get() == null) {
            LogHelper.log("OPTIMIZATION",
                    5, "InstalledAppsList: frg or imgview is null");
            return icon;
        }
        Context context = ApplicationManager.getAppContext();
        icon = OptimizationHelper.getAppIcon(context, packageName);
        return icon;
    }

    @Override
    protected void onPostExecute(Drawable icon) {
        LogHelper.log("OPTIMIZATION",
                3, "InstalledAppsList: load app icon post execute for package="
                        + packageName);

        if (fragment.get() == null || imageViewRef.get() == null) {
            LogHelper.log("OPTIMIZATION",
                    5, "InstalledAppsList: frg or imgview is null");
            return;
        }
        if (icon == null) {
            LogHelper.log("OPTIMIZATION",
                    5, "InstalledAppsList: icon is null for package=" + packageName);
        } else {
            fragment.get().cacheIcon(packageName, icon);
            Object packageTag = imageViewRef.get().getTag();
            // The icon is cached either way, but it is drawn only when the view's tag still equals
            // this package. A view re-tagged for another package while the load ran keeps its
            // current image.
            if (packageName.equals(packageTag)) {
                imageViewRef.get().setImageDrawable(icon);
            } else {
                LogHelper.log("OPTIMIZATION",
                        1, "InstalledAppsList: Package name of image view tag is different");
            }
        }
    }

}
