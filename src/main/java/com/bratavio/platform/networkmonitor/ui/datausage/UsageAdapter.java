/*
 * Binds the app-wise usage list to rows that show an app's name, two usage texts and an icon.
 * Items are inserted one at a time in comparator order; the framework entry is appended at the end
 * when it is added. Each insert is reported to the RecyclerView. A row's icon comes from the
 * fragment's cache or from a fixed icon when one applies. Otherwise an AppIconLoader fetches it on
 * the fragment's executor and hands it back to the fragment with the row's view.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.platform.networkmonitor.NetworkMonitorStrings;
import com.bratavio.platform.networkmonitor.LayoutResourceIds;
import com.bratavio.platform.networkmonitor.ViewResourceIds;

import java.util.ArrayList;

class UsageAdapter extends RecyclerView.Adapter<UsageViewHolder> {

    final AppWiseUsageFragment appWiseUsageFragment;
    ArrayList<AppUsageItem> items = new ArrayList<>();

    public UsageAdapter(AppWiseUsageFragment fragment) {
        this.appWiseUsageFragment = fragment;
    }

    public void setItems(ArrayList<AppUsageItem> items) {
        // Replaces the list reference without notifying the RecyclerView.
        this.items = items;
    }

    public int addItemSorted(AppUsageItem item) {
        // Defaults to appending. A linear scan looks for the first existing item that the
        // comparator orders after the new one. With [a, b, d], inserting c stops at d and lands at
        // index 2. Items that compare equal keep the new item after them.
        int insertPosition = items.size();
        //the framework entry always goes to the end of the list
        if (!item.packageName.equals("Android OS Framework")) {
            for (int i = 0; i < insertPosition; i++) {
                AppUsageItem listitem = items.get(i);
                int comparison = AppUsageItem.comparator.compare(listitem, item);
                if (comparison > 0) {
                    insertPosition = i;
                    break;
                }
            }
        }
        items.add(insertPosition, item);
        // Must follow the add so the RecyclerView's count and the list agree.
        notifyItemInserted(insertPosition);
        return insertPosition;
    }

    @Override
    public UsageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(appWiseUsageFragment.getHostContext()).inflate(LayoutResourceIds.list_item_icon_single_text_two_texts, parent, false);
        UsageViewHolder holder = new UsageViewHolder(view);
        holder.appNameText = (TextView) view.findViewById(ViewResourceIds.tvTitle);
        holder.iconView = (ImageView) view.findViewById(ViewResourceIds.ivIcon);
        holder.dataUsageText = (TextView) view.findViewById(ViewResourceIds.tvWifiUsage);
        holder.wifiUsageText = (TextView) view.findViewById(ViewResourceIds.tvDataUsage);
        return holder;
    }

    @Override
    public void onBindViewHolder(UsageViewHolder holder, int position) {
        AppUsageItem item = items.get(position);
        holder.appNameText.setText(item.appName);
        holder.wifiUsageText.setText(item.mobileUsage);
        holder.dataUsageText.setText(item.wifiUsage);
        // Fallback order: cached icon, framework entry, uid -4, group item, and only then a
        // background load.
        Drawable icon = appWiseUsageFragment.getCachedIcon(item.packageName);
        if (icon != null) {
            holder.iconView.setImageDrawable(icon);
            holder.iconView.setTag(item.packageName);
        } else if ("Android OS Framework".equals(item.packageName)) {
            holder.iconView.setImageDrawable(appWiseUsageFragment.appIcon);
            // The framework row also replaces its app name with the framework label.
            holder.appNameText.setText(NetworkMonitorStrings.lbl_framework_other_apps);
        } else if (Long.valueOf(item.uid) == -4L) {
            holder.iconView.setImageDrawable(appWiseUsageFragment.uninstalledIcon);
        } else if (Boolean.valueOf(item.isGroup)) {
            holder.iconView.setImageDrawable(appWiseUsageFragment.systemAppIcon);
        } else {
            //load icon
            AppIconLoader iconLoader = new AppIconLoader(appWiseUsageFragment, holder.iconView);
            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion >= 11) {
                // From API 11, loads run on the fragment's executor; earlier versions use the
                // task's default execute.
                iconLoader.executeOnExecutor(appWiseUsageFragment.executor, item.packageName);
            } else {
                iconLoader.execute(item.packageName);
            }
            // Clears any icon left from a recycled row while the load is running. The tag records
            // which package this view was last bound to.
            holder.iconView.setImageDrawable(null);
            holder.iconView.setTag(item.packageName);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
