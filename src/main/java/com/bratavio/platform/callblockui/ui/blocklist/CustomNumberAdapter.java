/*
 * Binds a list of SeriesRecord entries to rows with a photo, a name, a time and two checkboxes for
 * CallLogFragment. Both checkboxes send clicks to the fragment and carry the record as their tag,
 * so the fragment can tell which entry changed. The photo comes from the fragment's cache keyed by
 * lookup key. On a cache miss a ContactPhotoLoader is started, and it is stored in the ImageView's
 * tag so it can be cancelled or ignored when the row is rebound.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import com.bratavio.lib.system.telephony.PhoneNumbers;
import com.bratavio.platform.callblockui.DrawableIds;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.ui.viewholders.SwitchRowHolder;

class CustomNumberAdapter
    extends RecyclerView.Adapter {

   /**
    * Row positions index this list directly; it is never replaced, only changed in place.
    */
   final ArrayList<SeriesRecord> items = new ArrayList<>();
   /**
    * Holds only the most recently inflated row.
    */
   View itemView;
   final CallLogFragment fragment;

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {
      return createHolder(viewgroup, i);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
      bindHolder((SwitchRowHolder) holder, i);
   }

   CustomNumberAdapter(CallLogFragment fragment) {
      super();
      this.fragment = fragment;
   }

   SwitchRowHolder createHolder(ViewGroup viewgroup, int i) {
      itemView = LayoutInflater.from(fragment.getActivity()).
              inflate(LayoutRes.list_item_icon_double_text_double_checkbox, viewgroup, false);
      SwitchRowHolder switchrowholder = new SwitchRowHolder(itemView);
      // The holder's subtitle takes the tvTitle view and its title takes the tvDescription view;
      // bindHolder writes the name into subtitle and the timestamp into title.
      switchrowholder.subtitle = (TextView) itemView.findViewById(ResourceIds.tvTitle);
      switchrowholder.title = (TextView) itemView.findViewById(ResourceIds.tvDescription);
      switchrowholder.arrow = (ImageView) itemView.findViewById(ResourceIds.ivIcon);
      switchrowholder.checkbox = (CheckBox) itemView.findViewById(ResourceIds.cbSelected);
      // When selection is hidden the checkbox is gone, and bindHolder then neither sets nor wires
      // it.
      if(fragment.hideSelectionType){
          switchrowholder.checkbox.setVisibility(View.GONE);
      }
      switchrowholder.switchButton = (CheckBox) itemView.findViewById(ResourceIds.cbSelected2);
      return switchrowholder;
   }

   void bindHolder(SwitchRowHolder switchrowholder, int i) {
      SeriesRecord seriesrecord = items.get(i);
      String title = seriesrecord.getDisplayName();
      // A null or empty display name falls back to the raw number.
      if (title == null || title.equals("")) {
         title = seriesrecord.getNumber();
      }

      switchrowholder.subtitle.setText(title);
      title = CallLogFragment.formatTimestamp(seriesrecord.getTimestamp());
      switchrowholder.title.setText(title);
      if (!fragment.hideSelectionType){
          switchrowholder.checkbox.setChecked(seriesrecord.isDeleted());
          switchrowholder.checkbox.setOnClickListener(fragment);
          switchrowholder.checkbox.setTag(seriesrecord);
      }
      boolean isRealNumber = PhoneNumbers.isNumeric(seriesrecord.getNumber());

      // The second checkbox is enabled only when the number is numeric by PhoneNumbers.isNumeric,
      // but it is still checked, wired and tagged either way.
      if(!isRealNumber){
          switchrowholder.switchButton.setEnabled(false);
      } else {
          switchrowholder.switchButton.setEnabled(true);
      }

      switchrowholder.switchButton.setChecked(seriesrecord.isEnabled());
      switchrowholder.switchButton.setOnClickListener(fragment);
      switchrowholder.switchButton.setTag(seriesrecord);
      // A recycled row may still have a loader running for its old record; cancelling it keeps a
      // late result from landing on this row.
      if (switchrowholder.arrow.getTag() != null) {
         ((ContactPhotoLoader) switchrowholder.arrow.getTag()).cancel(true);
      }

      // The loader caches under the same lookup key it is given, so a photo loaded once is found
      // here on later binds.
      Drawable drawable = fragment.getCachedDrawable(seriesrecord.getLookupKey());
      if (drawable != null) {
         switchrowholder.arrow.setImageDrawable(drawable);
         // Clearing the tag also makes any loader still running for this view fail its tag check.
         switchrowholder.arrow.setTag(null);
      } else {
         switchrowholder.arrow.setImageResource(DrawableIds.ic_contact_black);
         ContactPhotoLoader contactphotoloader = new ContactPhotoLoader(fragment, switchrowholder.arrow);
         contactphotoloader.execute(new String[]{seriesrecord.getLookupKey()});
         // The tag is set on the main thread during binding, before the loader's completion step
         // can run there, so its tag check sees itself.
         switchrowholder.arrow.setTag(contactphotoloader);
      }
      switchrowholder.itemView.setTag(switchrowholder);
   }

   @Override
   public int getItemCount() {
      return items.size();
   }
}
