/*
 * Backs the schedule list of AvScheduleDetailsFragment: each ScanSchedule in items becomes a
 * two-text row with a close icon. The fragment is both the inflation context and the close icon's
 * click listener, and each icon carries its holder as a tag so a click can be traced back to its
 * row.
 */
package com.bratavio.platform.scan.ui.antivirus;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.callblockui.ui.viewholders.ImageRowHolder;
import com.bratavio.platform.scan.ArrayIds;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.scan.ScanLayouts;
import com.bratavio.platform.scan.ViewIds;
import com.bratavio.platform.scan.engine.schedule.ScanSchedule;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

import java.util.ArrayList;

/**
 * Lists scan schedules. Each row shows the frequency label and a description built from the
 * schedule's frequency, with a close button handled by the fragment.
 */
class ScheduleListAdapter extends RecyclerView.Adapter {
   final AvScheduleDetailsFragment fragment;
   /**
    * Starts empty; getItemCount reports its size and bindViewHolder reads it by position, so
    * position must be a valid index into it.
    */
   ArrayList<ScanSchedule> items = new ArrayList();


   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return this.createItemHolder(parent, viewType);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindViewHolder((ImageRowHolder)holder, position);
   }

   ScheduleListAdapter(AvScheduleDetailsFragment fragment) {
      this.fragment = fragment;
   }

   public ImageRowHolder createItemHolder(ViewGroup parent, int viewType) {
      // Inflation uses the fragment's activity, so holders can only be created while the fragment
      // is attached and getActivity() is not null.
      LayoutInflater inflater = LayoutInflater.from(this.fragment.getActivity());
      View view = inflater.inflate(ScanLayouts.list_item_double_text_close_btn, parent, false);
      ImageRowHolder viewHolder = new ImageRowHolder(view);
      // subtitle is wired to tvTitle and title to tvDescription; bindViewHolder puts the frequency
      // label into subtitle and the description into title to match.
      viewHolder.subtitle = (TextView)view.findViewById(ViewIds.tvTitle);
      viewHolder.title = (TextView)view.findViewById(ViewIds.tvDescription);
      viewHolder.icon = (ImageView)view.findViewById(ViewIds.btnClose);
      return viewHolder;
   }

   public void bindViewHolder(ImageRowHolder holder, int position) {
      ScanSchedule scheduleDetails = (ScanSchedule)this.items.get(position);
      int scheduleFreq = scheduleDetails.getType();
      LogHelper.log("SCANNER", 1, AvScheduleDetailsFragment.TAG + "onBindViewHolder() : scheduleFreq: " + scheduleFreq);
      String time = UiUtils.formatTime(scheduleDetails.getHour(), scheduleDetails.getMinute());
      // The three arrays are read again on every bind, so changes to the resources show up on the
      // next bind.
      String[] daysOfWeek = ResourceUtils.getStringArray(ArrayIds.phone_array_scan_schedule_days_of_week_full);
      String[] dateSuffix = ResourceUtils.getStringArray(ArrayIds.phone_array_date_with_suffix);
      String[] arrFrequency = ResourceUtils.getStringArray(ArrayIds.phone_array_scan_schedule_frequency);
      String description = "";
      // Frequency 0 is scan while charging, 1 is time only, 2 is weekday plus time, and 3 is day
      // of month plus time. Other values leave the description empty.
      switch(scheduleFreq) {
      case 0:
         description = ResourceUtils.getString(ScanConstants.lbl_av_schedule_scan_desc_scan_while_charging);
         break;
      case 1:
         description = ResourceUtils.getFormattedString(ScanConstants.lbl_av_schedule_scan_desc_time, new Object[]{time});
         break;
      case 2:
         // getWeekDay is 1-based: weekday 1 reads daysOfWeek[0], so valid values run from 1 to the
         // array length.
         description = ResourceUtils.getFormattedString(ScanConstants.lbl_av_schedule_scan_desc_date_time, new Object[]{daysOfWeek[scheduleDetails.getWeekDay() - 1], time});
         break;
      case 3:
         // getMonthDay is also 1-based, for example day 15 reads dateSuffix[14]; frequency 3
         // reuses the weekday format string with the suffixed day in place of the weekday.
         description = ResourceUtils.getFormattedString(ScanConstants.lbl_av_schedule_scan_desc_date_time, new Object[]{dateSuffix[scheduleDetails.getMonthDay() - 1], time});
      }

      // The frequency indexes the frequency array directly, so it must be below that array's
      // length.
      holder.subtitle.setText(arrFrequency[scheduleFreq]);
      holder.title.setText(description);
      // The tag carries the holder, so the fragment's click handler can get from the clicked icon
      // to the holder and its row.
      holder.icon.setOnClickListener(this.fragment);
      holder.icon.setTag(holder);
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }
}
