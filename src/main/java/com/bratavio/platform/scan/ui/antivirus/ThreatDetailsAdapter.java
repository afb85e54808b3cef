/*
 * Shows vulnerability sections for VulnerabilityDetailsFragment as an expandable list. View type 0
 * rows are headers with an arrow badge, and view type 1 rows are grey text rows with no
 * background. Tapping a header that is a SwitchableListItem flips its checked state and either
 * inserts a CardController holding the description just below it or removes that row. The checked
 * flag is the only record of whether the row below a header is its description, so the order of
 * items must not change while a header is expanded.
 */
package com.bratavio.platform.scan.ui.antivirus;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.platform.callblockui.ui.viewholders.BaseTextHolder;
import com.bratavio.platform.callblockui.ui.viewholders.TitledImageHolder;
import com.bratavio.platform.scan.ArrayIds;
import com.bratavio.platform.scan.NotificationIcons;
import com.bratavio.platform.scan.ScanLayouts;
import com.bratavio.platform.scan.ViewIds;
import com.bratavio.platform.utils.ResourceUtils;

import java.util.ArrayList;

public class ThreatDetailsAdapter extends RecyclerView.Adapter implements View.OnClickListener {
   final VulnerabilityDetailsFragment host;
   private ArrayList<ThreatItem> items = new ArrayList();

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return this.createItemHolder(parent, viewType);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindViewHolder((BaseTextHolder)holder, position);
   }

   public ThreatDetailsAdapter(VulnerabilityDetailsFragment host) {
      this.host = host;
   }

   void addItem(ThreatItem item) {
      this.items.add(item);
      // Only the new last index is reported as inserted, so the list animates the one row instead
      // of rebinding everything.
      this.notifyItemInserted(this.items.size() - 1);
   }

   void insertItem(ThreatItem item, int position) {
      this.items.add(position, item);
      this.notifyItemInserted(position);
   }

   public void removeItem(int position) {
      this.items.remove(position);
      this.notifyItemRemoved(position);
   }

   public BaseTextHolder createItemHolder(ViewGroup parent, int viewType) {
      BaseTextHolder viewHolder = null;
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View layout;
      switch(viewType) {
      case 0:
         layout = inflater.inflate(ScanLayouts.list_item_single_text_down_arrow, parent, false);
         TitledImageHolder mViewHolder = new TitledImageHolder(layout);
         mViewHolder.subtitle = (TextView)layout.findViewById(ViewIds.tvTitle);
         mViewHolder.badge = (ImageView)layout.findViewById(ViewIds.ivIcon);
         viewHolder = mViewHolder;
         break;
      case 1:
         layout = inflater.inflate(ScanLayouts.list_item_single_text_grey, parent, false);

         try {
            // setBackground exists only from API 16, so older releases use setBackgroundDrawable;
            // a NoSuchMethodError is caught so a missing method just leaves the layout's
            // background in place.
            if (Build.VERSION.SDK_INT < 16) {
               layout.setBackgroundDrawable(null);
            } else {
               layout.setBackground(null);
            }
         } catch (NoSuchMethodError e) {
            ;
         }

         viewHolder = new BaseTextHolder(layout);
         viewHolder.subtitle = (TextView)layout.findViewById(ViewIds.tvTitle);
         break;
      // Any other view type returns a null holder, so getViewType of every item must be 0 or 1.
      default:
         ;
      }

      return viewHolder;
   }

   public void bindViewHolder(BaseTextHolder holder, int position) {
      holder.subtitle.setText(((ThreatItem)this.items.get(position)).title);
      // The root view is tagged with its holder so onClick can get from the clicked view back to
      // the holder and its position.
      holder.rootView.setTag(holder);
      holder.rootView.setOnClickListener(this);
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @Override
   public int getItemViewType(int position) {
      return ((ThreatItem)this.items.get(position)).getViewType();
   }

   @Override
   public void onClick(View view) {
      BaseTextHolder vh = (BaseTextHolder)view.getTag();
      int position = vh.getPosition();
      // getPosition is negative while the holder has no adapter position, such as during a
      // removal; only header rows of type 0 expand.
      if (position >= 0 && vh.getViewType() == 0) {
         SwitchableListItem section = null;

         try {
            // A type 0 item that is not a SwitchableListItem leaves section null, and the tap does
            // nothing.
            section = (SwitchableListItem)this.items.get(position);
         } catch (ClassCastException e) {
            ;
         }

         if (section != null) {
            if (section.isChecked()) {
               section.setChecked(false);
               // Collapsing removes position + 1 on the assumption that it is the description
               // inserted when this header was checked.
               this.removeItem(position + 1);
               ((TitledImageHolder)vh).badge.setImageResource(NotificationIcons.ic_arrow_medium_down);
            } else {
               section.setChecked(true);
               int vulnerabilityType = section.getType();
               String desc = "";
               String[] descriptions = ResourceUtils.getStringArray(ArrayIds.array_av_vulnerability_desc);
               // Vulnerability types are 1-based: type 2 reads descriptions[1], while 0, negative
               // values and values past the array length leave the description empty.
               if (vulnerabilityType > 0 && vulnerabilityType <= descriptions.length) {
                  desc = descriptions[vulnerabilityType - 1];
               }

               this.insertItem(new CardController(this.host, desc), position + 1);
               ((TitledImageHolder)vh).badge.setImageResource(NotificationIcons.ic_arrow_medium_up);
            }
         }

      }
   }
}
