/*
 * Backs a RecyclerView of apps whose cells show each app's icon, taken from the LRU cache when
 * present or otherwise loaded by an AppIconLoadTask. A tap stops the app through
 * OptimizationHelper and removes its row. A long tap opens its app info settings and sends an
 * analytics event. Entries named "SYSTEM_APP" are never stopped or opened, but a tap still removes
 * them. The adapter itself listens to every cell and finds the row through the holder stored as
 * the view's tag.
 */
package com.bratavio.platform.floatingwindow.ui;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.floatingwindow.DrawableResIds;
import com.bratavio.platform.floatingwindow.FloatingWindowStrings;
import com.bratavio.platform.floatingwindow.Layouts;
import com.bratavio.platform.floatingwindow.helper.SwitchStateReader;
import com.bratavio.platform.floatingwindow.ui.homescreen.FloatingDetailsScreen;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.utils.ResourceUtils;

import java.util.ArrayList;

public class AppsAdapter extends RecyclerView.Adapter<AppViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    public final ArrayList<AppItem> packages = new ArrayList<>();
    final FloatingDetailsScreen listener;
    /**
     * Shared with AppIconLoadTask, which adds each icon it loads successfully.
     */
    final IconCache iconCache;

    public AppsAdapter(FloatingDetailsScreen listener) {
        this.listener = listener;
        iconCache = new IconCache();
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflating = LayoutInflater.from(parent.getContext());
        final View view = inflating.inflate(Layouts.fw_list_item_apps, parent, false);

        final AppViewHolder holder = new AppViewHolder(view);
        view.setTag(holder);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        final String packageName = packages.get(position).packageName;

        // The tag holds the task still loading into this recycled view, or null. Cancelling it
        // stops work for the package the cell showed before.
        AppIconLoadTask oldTask = (AppIconLoadTask) holder.iconView.getTag();
        if (oldTask != null) {
            oldTask.cancel(true);
        }
        Drawable icon = iconCache.get(packageName);
        if (icon != null) {
            // With the tag cleared, any task still running for this view skips applying its icon.
            holder.iconView.setTag(null);
            holder.iconView.setImageDrawable(icon);
        } else {
            AppIconLoadTask task = new AppIconLoadTask(this, holder.iconView);
            // Tagging before execute makes sure the task finds itself on the view when it
            // finishes. The default icon shows until then.
            holder.iconView.setTag(task);
            holder.iconView.setImageResource(DrawableResIds.fw_ic_default_app);
            task.execute(packageName);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // getAdapterPosition returns -1 (NO_POSITION) while a row is being removed or laid out, so
        // out-of-range positions are ignored.
        int pos = ((AppViewHolder) view.getTag()).getAdapterPosition();
        if (pos < 0 || pos >= packages.size()) {
            return true;
        }

        AppItem packageRecord = packages.get(pos);
        if (!packageRecord.packageName.equals("SYSTEM_APP")) {
            SwitchStateReader.openAppInfoSettings(listener, packageRecord.packageName);
            GoogleAnalyticsTracker.getInstance().sendEvent("Floating Window", "Functionality", ResourceUtils.getString(FloatingWindowStrings.analytics_fw_long_tap_app), null);
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        int pos = ((AppViewHolder) view.getTag()).getAdapterPosition();
        if (pos < 0 || pos >= packages.size()) {
            return;
        }

        final AppItem packageRecord = packages.get(pos);
        if (!packageRecord.packageName.equals("SYSTEM_APP")) {
            OptimizationHelper.stopApp(listener, packageRecord.packageName);
        }
        // The row is removed even for SYSTEM_APP, which is skipped only for stopping.
        packages.remove(pos);
        notifyItemRemoved(pos);

        // pause runs after every removal, and resume runs only once the list is empty. For
        // example, removing the only item leaves size 0, so both are called.
        listener.pause();
        if (packages.size() == 0) {
            listener.resume();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        iconCache.evictAll();
        super.finalize();
    }
}
