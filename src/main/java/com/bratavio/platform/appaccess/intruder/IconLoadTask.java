package com.bratavio.platform.appaccess.intruder;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads one app's launcher icon off the UI thread, caches it in the fragment under
 * appLabel + "." + packageName, and shows it if the row still has that key as its tag.
 */
class IconLoadTask extends AsyncTask<AppInfo, Void, Drawable> {
    private final WeakReference<AppListFragment> fragmentRef;
    private final WeakReference<ImageView> viewRef;
    private String key;

    IconLoadTask(AppListFragment fragment, ImageView view) {
        fragmentRef = new WeakReference<AppListFragment>(fragment);
        viewRef = new WeakReference<ImageView>(view);
    }

    @Override
    protected Drawable doInBackground(AppInfo... apps) {
        AppListFragment fragment = fragmentRef.get();
        if (fragment == null || apps == null || apps.length == 0 || fragment.getContext() == null) {
            return null;
        }
        AppInfo app = apps[0];
        key = app.appLabel + "." + app.packageName;
        try {
            // appLabel holds the package of the row.
            Drawable icon = fragment.getContext().getPackageManager().getApplicationIcon(app.appLabel);
            fragment.cacheIcon(key, icon);
            return icon;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Drawable icon) {
        ImageView view = viewRef.get();
        if (icon != null && view != null && key != null && key.equals(view.getTag())) {
            view.setImageDrawable(icon);
        }
    }
}
