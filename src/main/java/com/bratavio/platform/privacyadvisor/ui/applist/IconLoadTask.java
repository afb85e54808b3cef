/*
 * Loads an app icon off the main thread and hands it, with the target image view, to the list
 * fragment. The package name comes in as the first execute argument, is kept in a field during the
 * background step, and is passed back on the main thread. A missing icon is replaced by a default
 * drawable.
 */
package com.bratavio.platform.privacyadvisor.ui.applist;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.privacyadvisor.DrawableRes;
import com.bratavio.platform.utils.ResourceUtils;

import java.lang.ref.WeakReference;

class IconLoadTask extends AsyncTask<String, Void, Drawable> {
    /**
     * Weak references let the fragment and view be collected while the load runs; once either is
     * gone, both steps quietly do nothing.
     */
    private WeakReference<ImageView> imageRef;
    private WeakReference<AppListFragment> ownerRef;
    private String packageName;

    public IconLoadTask(AppListFragment owner, ImageView img) {
        this.ownerRef = new WeakReference<>(owner);
        this.imageRef = new WeakReference<>(img);
    }

    @Override
    protected Drawable doInBackground(String... params) {
        Drawable d = null;
        // Only params[0] is read; extra arguments are ignored.
        this.packageName = params[0];
        if (!(this.ownerRef.get() == null || this.imageRef.get() == null)) {
            try {
                d = AppUtils.getApplicationIcon2(this.ownerRef.get().getContext(), this.packageName);
            } catch (Exception ex) {
                LogHelper.log("PRIVACY ADVISOR", 5, ex.getMessage());
            }
        }
        return d;
    }

    @Override
    protected void onPostExecute(Drawable result) {
        showIcon(result);
    }

    protected void showIcon(Drawable icon) {
        if (!(this.ownerRef.get() == null || this.imageRef.get() == null)) {
            if (icon != null) {
                this.ownerRef.get().setAppIcon(this.packageName, icon, this.imageRef.get());
            } else {
                this.ownerRef.get().setAppIcon(this.packageName, ResourceUtils.getDrawable(DrawableRes.ic_appicon), this.imageRef.get());
            }
        }
    }
}
