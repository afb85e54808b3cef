/*
 * Shows SMS log items as checkable rows and keeps their selection in step with the static
 * AddFromLogsFragment.contacts list. Binding puts the number in one text view, or the name when
 * the number is blank, and the formatted timestamp in the other. Each row's photo comes from the
 * fragment's cache or from a PhotoLoadTask, which is cancelled if the row is bound again. A row
 * click toggles selection after a phone-number check and a private-contact limit check, then asks
 * the fragment to refresh its add button.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.core.utils.StringUtils;
import com.bratavio.platform.callblockui.ui.viewholders.CheckableHolder;
import com.bratavio.platform.privacyprotection.DrawableIds;
import com.bratavio.platform.privacyprotection.LayoutIds;
import com.bratavio.platform.privacyprotection.StringRes;
import com.bratavio.platform.privacyprotection.ViewIds;
import com.bratavio.platform.privacyprotection.privatesms.PrivacyProtectionHelper;
import com.bratavio.platform.utils.UiUtils;

import java.util.ArrayList;

class ContactAdapter extends RecyclerView.Adapter<CheckableHolder> implements View.OnClickListener
{

   /**
    * Supplies the activity for inflation, the photo cache, strings and the add-button refresh.
    */
   final AddFromLogsFragment fragment;
   /**
    * Backing list; onClick checks a clicked position against its size before reading it.
    */
   ArrayList<SmsLogItem>     entries;
   /**
    * Overwritten by each onCreateViewHolder call, so it holds only the most recently inflated row.
    */
   View inflatedView;

   ContactAdapter(AddFromLogsFragment fragment)
   {
      this.entries = new ArrayList<SmsLogItem>();
      this.fragment = fragment;
   }

   @Override
   public CheckableHolder onCreateViewHolder(ViewGroup parent, int viewType)
   {
      inflatedView = LayoutInflater.from(this.fragment.getActivity())
            .inflate(LayoutIds.list_item_icon_double_text_checkbox, parent, false);

      CheckableHolder checkableHolder = new CheckableHolder(inflatedView);
      // The subtitle field is wired to tvTitle and title to tvDescription; onBindViewHolder puts
      // the number or name in subtitle and the date in title.
      checkableHolder.subtitle = (TextView) inflatedView.findViewById(ViewIds.tvTitle);
      checkableHolder.title = (TextView) inflatedView.findViewById(ViewIds.tvDescription);
      checkableHolder.arrow = (ImageView) inflatedView.findViewById(ViewIds.ivIcon);
      checkableHolder.checkbox = (CheckBox) inflatedView.findViewById(ViewIds.cbSelected);

      return checkableHolder;
   }

   @Override
   public void onBindViewHolder(CheckableHolder viewHolder, int position)
   {
      SmsLogItem smsLogItem = this.entries.get(position);
      String str;
      String photoKey = smsLogItem.getNumber();

      // A blank number falls back to the name: number "" with name "Office" shows "Office".
      if(StringUtils.isBlank(photoKey))
      {
         str = smsLogItem.getName();
      }
      else
      {
         str = photoKey;
      }

      viewHolder.subtitle.setText(str);

      // The pattern gives day/month/year and a 12-hour time with an AM/PM marker.
      String formatMillisWithPattern = DateTimeUtils.formatMillisWithPattern(smsLogItem.getTimestamp(), "dd/MM/yyyy, hh:mm a");
      viewHolder.title.setText(formatMillisWithPattern);
      viewHolder.checkbox.setChecked(smsLogItem.isSelected());
      viewHolder.itemView.setOnClickListener(this);
      viewHolder.itemView.setTag(smsLogItem);

      // Cancel a photo load still running for a recycled view
      if(viewHolder.arrow.getTag() != null)
         ((PhotoLoadTask) viewHolder.arrow.getTag()).cancel(true);

      // The arrow view's tag holds the running PhotoLoadTask or null, which is how the cancel
      // above finds it; a cache hit clears the tag so a later rebind cancels nothing.
      Drawable cachedPhoto = this.fragment.getCachedPhoto(smsLogItem.getPhotoKey());

      if(cachedPhoto != null)
      {
         viewHolder.arrow.setImageDrawable(cachedPhoto);
         viewHolder.arrow.setTag(null);
      }

      else
      {
         viewHolder.arrow.setImageResource(DrawableIds.ic_contact_black);

         // The placeholder icon stays until the task sets the photo; the task is stored in the tag
         // so a rebind of this view can cancel it.
         PhotoLoadTask photoLoadTask = new PhotoLoadTask(this.fragment, viewHolder.arrow);
         photoLoadTask.execute(smsLogItem.getPhotoKey());
         viewHolder.arrow.setTag(photoLoadTask);
      }

      // Replaces the item tag set earlier; onClick casts the tag to CheckableHolder, so this must
      // stay the last setTag on itemView.
      viewHolder.itemView.setTag(viewHolder);
   }

   @Override
   public int getItemCount()
   {
      return this.entries.size();
   }

   @Override
   public void onClick(View view)
   {
      // Stays 1 unless the item was already selected, so the new state is always the opposite of
      // bSelected.
      int i = 1;
      CheckableHolder checkableHolder = (CheckableHolder) view.getTag();
      // Position -1 means the holder is no longer bound; a position past the end of entries is
      // also ignored.
      int position = checkableHolder.getPosition();

      if(-1 == position || position >= this.entries.size())
         return;

      SmsLogItem smsLogItem = this.entries.get(position);

      if(smsLogItem != null)
      {
         boolean bSelected = smsLogItem.isSelected();
         if(!bSelected)
         {
            // Selecting checks the item's name field, not its number; an invalid value or a full
            // private-contact list shows a toast and returns before updateAddButton runs.
            if(!PrivacyProtectionHelper.isValidPhoneNumber(smsLogItem.name))
            {
               UiUtils.makeToast(StringRes.phone_lbl_dnd_invalid_number, 0);
               return;
            }

            if(PrivacyProtectionHelper.isPrivateContactLimitReached(AddFromLogsFragment.contacts.size()))
            {
               // The limit shown in the message is formatted from the fixed value 50.
               UiUtils.makeToast(String.format(this.fragment.getString(StringRes.error_pp_private_contact_max_limit_reached), Integer.valueOf(50)), 0);
               return;
            }

            // The static list is what the limit check above counts.
            AddFromLogsFragment.contacts.add(smsLogItem);
         }
         else
         {
            AddFromLogsFragment.contacts.remove(smsLogItem);
         }

         if(bSelected)
            i = 0;

         smsLogItem.setSelected(i != 0);
         checkableHolder.checkbox.setChecked(smsLogItem.isSelected());
      }

      // Runs for every click that passes the position check, even when the item is null.
      this.fragment.updateAddButton();
   }
}
