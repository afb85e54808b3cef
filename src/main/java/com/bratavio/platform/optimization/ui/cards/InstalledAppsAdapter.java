/*
 * Binds installed apps to checkbox rows in a RecyclerView owned by InstalledAppsFragment. Icons
 * come from the fragment's cache, or are otherwise loaded asynchronously on the fragment's
 * executor. A row click flips the item's selected flag, updates the checkbox, adjusts the
 * fragment's selectedCount and asks the fragment to refresh its uninstall button, so the count
 * must stay in step with the flags in items.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.callblockui.ui.viewholders.CheckableHolder;
import com.bratavio.platform.optimization.LayoutIds;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.ViewIds;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;

import java.util.ArrayList;

class InstalledAppsAdapter extends RecyclerView.Adapter<CheckableHolder> implements View.OnClickListener {

  /**
   * Replaced or filled from outside; positions handed to onBindViewHolder and onClick index
   * straight into this list.
   */
  ArrayList<AppItem> items = new ArrayList<>();
  final InstalledAppsFragment host;

  public InstalledAppsAdapter(InstalledAppsFragment fragment) {
    host = fragment;
  }

  @Override
  public CheckableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(host.getContext()).inflate(LayoutIds.list_item_icon_double_text_horizontal_checkbox, parent, false);
    CheckableHolder vh = new CheckableHolder(view);
    // The subtitle field holds the tvTitle view and shows the app name; the title field holds
    // tvSize and shows the size.
    vh.subtitle = (TextView) view.findViewById(ViewIds.tvTitle);
    vh.title = (TextView) view.findViewById(ViewIds.tvSize);
    vh.arrow = (ImageView) view.findViewById(ViewIds.ivIcon);
    vh.checkbox = (CheckBox) view.findViewById(ViewIds.cbSelected);
    return vh;
  }

  @Override
  public void onBindViewHolder(CheckableHolder holder, int position) {
    final AppItem item = items.get(position);
    LogHelper.log("OPTIMIZATION", Log.DEBUG, "InstalledAppsList: bind view holder for: " + item.appName);
    holder.subtitle.setText(item.appName);
    // The size is shown only when it is non-zero and the device is pre-Nougat. Otherwise the text
    // is cleared, so a recycled row never keeps an older size. The shift multiplies by 1024 before
    // formatting, e.g. 2048 becomes 2,097,152.
    if (0 != item.sizeBytes && OptimizationUiHelper.isPreNougat()) {
      holder.title.setText(OptimizationHelper.formatMemory(item.sizeBytes << 10));
    } else {
      holder.title.setText("");
    }
    holder.checkbox.setChecked(item.selected);

    Drawable icon = host.getCachedIcon(item.packageName);
    if (null != icon) {
      LogHelper.log("OPTIMIZATION", Log.DEBUG, "InstalledAppsList: Found app icon in cache");
      // show from cache
      holder.arrow.setImageDrawable(icon);
      holder.arrow.setTag(item.packageName);
    } else {
      LogHelper.log("OPTIMIZATION", Log.DEBUG, "InstalledAppsList: App icon not in cache");
      // start async fetch
      holder.arrow.setImageDrawable(null);
      // The tag is set in both branches, so every bound icon view records the package it was last
      // bound to.
      holder.arrow.setTag(item.packageName);
      AppIconLoadTask task = new AppIconLoadTask(host, holder.arrow);
      // From Honeycomb on, the load runs on the fragment's executor; older releases use
      // AsyncTask's default execute.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        task.executeOnExecutor(host.executor, item.packageName);
      } else {
        task.execute(item.packageName);
      }
    }
    holder.itemView.setOnClickListener(this);
    // The holder is stored as the tag so that the shared click listener can recover it from the
    // clicked view.
    holder.itemView.setTag(holder);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onClick(View v) {
    final CheckableHolder holder = (CheckableHolder) v.getTag();
    int pos = holder.getAdapterPosition();
    // -1 is RecyclerView.NO_POSITION, returned while the holder is not bound to a current adapter
    // position; the click is ignored in that case.
    if (-1 == pos) {
      LogHelper.log("OPTIMIZATION", Log.DEBUG, "InstalledAppsList: Error getting position of ViewHolder in onClick.");
      return;
    }
    AppItem item = items.get(pos);
    item.selected = !item.selected;
    holder.checkbox.setChecked(item.selected);
    // Update selected count
    if (item.selected) {
      // Every toggle moves selectedCount by exactly one in the same direction as the flag, which
      // keeps the count equal to the number of selected items.
      host.selectedCount++;
    } else {
      host.selectedCount--;
    }
    host.updateUninstallButton();
  }

}
