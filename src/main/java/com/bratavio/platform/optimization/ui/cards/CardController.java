/*
 * Shows a list of string pairs as clickable rows, each with the same uninstalled-app icon, and
 * opens a row's package in the Play Store when that row is clicked. Each pair's key becomes the
 * row text and its value, a package name, is stored as a tag on that text view. The row view is
 * tagged with its holder, so onClick can go from the clicked view to the holder and then to the
 * package. The adapter is also the click listener for every row.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.optimization.DrawableIds;
import com.bratavio.platform.optimization.LayoutIds;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.OptimizationStrings;
import com.bratavio.platform.optimization.ViewIds;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.callblockui.ui.viewholders.BaseTextHolder;

import java.util.ArrayList;

class CardController extends RecyclerView.Adapter<BaseTextHolder> implements View.OnClickListener {
    final UninstallAppListFragment activity;

    /**
     * Rows in display order; getItemCount and bindItem read this list directly, so code that
     * changes it must notify the adapter itself.
     */
    ArrayList<StringPair> items = new ArrayList<StringPair>();

    public CardController(UninstallAppListFragment activity) {
        this.activity = activity;
    }

    @Override
    public BaseTextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseTextHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * The icon is set once at inflation rather than in bindItem because every row shows the same
     * one.
     */
    public BaseTextHolder newHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity.getActivity())
                .inflate(LayoutIds.list_item_icon_single_text, parent, false);
        ((ImageView) itemView.findViewById(ViewIds.ivIcon))
                .setImageDrawable(ResourceUtils.getDrawable(DrawableIds.ic_uninstalled_app));
        BaseTextHolder holder = new BaseTextHolder(itemView);
        // The tvTitle view is kept in the holder's subtitle field, which bindItem and onClick use.
        holder.subtitle = (TextView) itemView.findViewById(ViewIds.tvTitle);

        return holder;
    }

    public void bindItem(BaseTextHolder holder, int pos) {
        StringPair pair = items.get(pos);
        holder.subtitle.setText(pair.key);
        // The title's tag carries the package name used when the row is clicked
        holder.subtitle.setTag(pair.value);

        holder.itemView.setOnClickListener(this);
        holder.itemView.setTag(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Linear scan that ignores case; returns the first matching position, or -1 when nothing
     * matches or the list is empty.
     */
    public int indexOfPackage(String pak) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).value.equalsIgnoreCase(pak)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        BaseTextHolder holder = (BaseTextHolder) v.getTag();
        // Concatenating with an empty string turns the tag object into a String.
        String packageName = holder.subtitle.getTag() + "";

        LogHelper.log("OPTIMIZATION", 3, "Launching play store");
        OptimizationHelper.launchInPlayStore(activity.getActivity(), packageName);

        AnalyticsTracker
                .getInstance().sendEvent(
                "Optimization",
                "Functionality",
                activity
                        .getString(OptimizationStrings.analytics_opt_uninstalled_apps_app_restored),
                null);
    }
}
