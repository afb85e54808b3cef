/*
 * RecyclerView adapter listing blocked number series (SpamRule patterns) for the
 * BlockNumbersFragment host, which supplies the activity and the strings. Each row's close button
 * sends its clicks to the host, while a click on the row itself opens BlockedCallDetailsFragment
 * for that pattern. The holder is stored as the tag of both the row and its close button so either
 * click handler can get back to the row's adapter position.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.callblockui.ui.viewholders.TitledImageHolder;
import com.bratavio.sdk.blocker.model.SpamRule;

import java.util.LinkedList;
import java.util.List;

class BlockedSeriesAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    final BlockNumbersFragment host;
    /**
     * The blocked number series shown in the list
     */
    List<SpamRule> items = new LinkedList<SpamRule>();

    /* package private */int selectedPosition = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        bindViewHolder((TitledImageHolder) vh, position);
    }

    BlockedSeriesAdapter(BlockNumbersFragment host) {
        this.host = host;
    }

    public TitledImageHolder createItemHolder(ViewGroup parent, int viewType) {
        
        View v = LayoutInflater.from(host.getActivity()).inflate(LayoutRes.list_item_single_text_close_btn, parent, false);
        // The row listener is set once per created view; binding only refreshes the text and tags.
        v.setOnClickListener(this);
        TitledImageHolder tvh = new TitledImageHolder(v);
        tvh.subtitle = (TextView) v.findViewById(ResourceIds.tvTitle);
        tvh.badge = (ImageView) v.findViewById(ResourceIds.btnClose);

        return tvh;
    }

    public void bindViewHolder(TitledImageHolder holder, int position) {

        SpamRule item = items.get(position);
        // Prefix rules are labelled with the "start with" string and others with the "end with"
        // string, followed by a space and the pattern.
        String itemValue=item.isStartsWith()?host.getString(StringRes.rbt_cb_start_with)+" "+item.getPattern():host.getString(StringRes.rbt_cb_end_with)+" "+item.getPattern();
        holder.subtitle.setText(itemValue);

        // The close button goes to the host, which gets this holder from the button's tag.
        holder.badge.setOnClickListener(host);
        holder.badge.setTag(holder);
        holder.itemView.setTag(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Opens the details screen for the clicked series.
     */
    @Override
    public void onClick(View view) {
        if (!CallBlockManager.isCallBlockDialogAllowed()) {
            PermissionUtil.clearPermissionState();
        }
        else {

            TitledImageHolder holder = (TitledImageHolder) view.getTag();
            selectedPosition = holder.getAdapterPosition();
            // A holder no longer bound to a position, for example while its row is being removed,
            // yields NO_POSITION and the click is ignored.
            if (selectedPosition == RecyclerView.NO_POSITION)
                return;

            // The pattern is passed as the NUMBER extra to the details screen.
            String contactName = items.get(selectedPosition).getPattern().toString();

            LogHelper.log("CALL_BLOCKER", 1, "Add series contactName=" + contactName);


            Intent intent = new Intent(host.getActivity(), BaseActionBarActivity.class);
            intent.putExtra("EXTRA_FRAGMENT_NAME", BlockedCallDetailsFragment.class.getName());
            intent.putExtra("NUMBER", (String) contactName);
            host.startActivity(intent);

        }
    }


}
