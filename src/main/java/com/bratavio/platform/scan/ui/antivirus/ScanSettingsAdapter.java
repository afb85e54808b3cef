/*
 * A settings list adapter that builds a DescriptionViewHolder from the text-with-right-arrow
 * layout for view type 22 and hands every other view type to SettingsListAdapter.
 */
package com.bratavio.platform.scan.ui.antivirus;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.platform.scan.ScanLayouts;
import com.bratavio.platform.settings.DescriptionViewHolder;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsListAdapter;

class ScanSettingsAdapter extends SettingsListAdapter {
   @Override
   public SettingViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      return this.createItemHolder(viewGroup, viewType);
   }

   public SettingViewHolder createItemHolder(ViewGroup parent, int viewType) {
      LayoutInflater li = LayoutInflater.from(parent.getContext());
      SettingViewHolder holderView;
      switch(viewType) {
      case 22:
         // attachToRoot is false because the RecyclerView adds the row itself; parent only
         // supplies the layout params.
         View layout22 = li.inflate(ScanLayouts.list_item_text_text_right_arrow, parent, false);
         holderView = new DescriptionViewHolder(layout22);
         break;
      default:
         // Any other type gets the base adapter's holder, so only types needing a different layout
         // need a case here.
         holderView = super.onCreateViewHolder(parent, viewType);
      }

      return holderView;
   }
}
