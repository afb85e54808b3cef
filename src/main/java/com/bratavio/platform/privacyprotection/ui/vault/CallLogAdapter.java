/*
 * Binds a list of vault call log entries to rows showing a direction icon, a call type label, the
 * formatted call time and, when it applies, the call duration. CallLogsLoaderTask fills and clears
 * the list from outside and must call notifyDataSetChanged after changing it. The duration text
 * comes from the owning fragment's formatDuration.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.platform.privacyprotection.Drawables;
import com.bratavio.platform.privacyprotection.Layouts;
import com.bratavio.platform.privacyprotection.StringRes;
import com.bratavio.platform.privacyprotection.ViewIds;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.callblockui.ui.viewholders.AvatarHolder;
import com.bratavio.lib.version.CalendarHelper;
import com.bratavio.sdk.contactsvault.CallLogEntry;

import java.util.ArrayList;

class CallLogAdapter extends RecyclerView.Adapter<AvatarHolder> {

    final PrivateCallLogsFragment fragment;
    /**
     * CallLogsLoaderTask clears and appends to this instance rather than replacing it.
     */
    ArrayList<CallLogEntry> callLogs = new ArrayList<CallLogEntry>();

    CallLogAdapter(PrivateCallLogsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public AvatarHolder onCreateViewHolder(ViewGroup parent, int position) {
        final View view = LayoutInflater.from(fragment.getContext()).inflate(Layouts.list_item_icon_triple_text, parent, false);

        final AvatarHolder holder = new AvatarHolder(view);
        // The row's tvTitle view gets the call type label and tvDescription gets the date,
        // matching how onBindViewHolder fills subtitle and title.
        holder.avatar =  (ImageView) view.findViewById(ViewIds.ivIcon);
        holder.subtitle =  (TextView) view.findViewById(ViewIds.tvTitle);
        holder.title =  (TextView) view.findViewById(ViewIds.tvDescription);
        holder.caption =  (TextView) view.findViewById(ViewIds.tvDescription2);

        return holder;
    }

    @Override
    public void onBindViewHolder(AvatarHolder holder, int position) {
        final CallLogEntry item = callLogs.get(position);

        final int callType = item.getCallType();
        // Every branch of the switch below, including default, overwrites these starting values.
        int iconRes = 0;
        String lblCallType = "";

        switch (callType) {
            case CallLog.Calls.INCOMING_TYPE:
                iconRes = Drawables.ic_call_received_black;
                lblCallType = ResourceUtils.getString(StringRes.lbl_pp_call_type_incoming);
                break;

            case CallLog.Calls.OUTGOING_TYPE:
                iconRes = Drawables.ic_call_made_black;
                lblCallType = ResourceUtils.getString(StringRes.lbl_pp_call_type_outgoing);
                break;

            case CallLog.Calls.MISSED_TYPE:
                iconRes = Drawables.ic_call_missed_black;
                lblCallType = ResourceUtils.getString(StringRes.lbl_pp_call_type_missed);
                break;

            // A call type other than incoming, outgoing or missed is shown with the incoming icon
            // and label.
            default:
                iconRes = Drawables.ic_call_received_black;
                lblCallType = ResourceUtils.getString(StringRes.lbl_pp_call_type_incoming);
                break;
        }

        holder.avatar.setImageResource(iconRes);
        holder.subtitle.setText(lblCallType);

        // The pattern gives the full weekday and month names, a two-digit day, a four-digit year,
        // and 12-hour time with an AM/PM marker.
        final String dateString = CalendarHelper.DateTimeUtils.formatMillisWithPattern(item.getCallTimestamp(), "EEEE, MMMM dd, yyyy, hh:mm a");
        holder.title.setText(dateString);

        final long duration = item.getCallDuration();
        // The caption shows only for a positive duration on a call that is not missed. For
        // example, a missed call with duration 30 and an outgoing call with duration 0 both hide
        // it. The explicit GONE is needed because a recycled holder may still be VISIBLE from an
        // earlier row.
        if (duration > 0 && callType != CallLog.Calls.MISSED_TYPE) {

            holder.caption.setVisibility(View.VISIBLE);
            holder.caption.setText(fragment.formatDuration(duration));
        } else {
            holder.caption.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return callLogs.size();
    }


}
