/*
 * RecyclerView adapter that lists excluded site strings, each row with a close button. Tapping
 * close records the row position in selectedPosition and shows a remove/cancel confirmation dialog
 * through the owning fragment. The adapter is itself the listener for both buttons, so
 * selectedPosition is the state shared between the tap and the confirmation. Confirming removes
 * the URL through the fragment, drops the entry from the list of the fragment's urlAdapter, and
 * updates the view.
 */
package com.bratavio.platform.websecurity.ui.blockwebsites;

import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.platform.callblockui.ui.viewholders.TitledImageHolder;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.websecurity.ViewIds;
import com.bratavio.platform.websecurity.WebSecurityLayouts;
import com.bratavio.platform.websecurity.WebSecurityStrings;

import java.util.ArrayList;

/**
 * Adapter for excluded site pattern.
 */
class ExcludedSitesAdapter extends RecyclerView.Adapter<TitledImageHolder>
        implements View.OnClickListener, ButtonListener {

    final ExcludedWebsitesFragment fragment;

    int selectedPosition = 0;

    ArrayList<String> sites = new ArrayList<String>();

    ExcludedSitesAdapter(ExcludedWebsitesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public TitledImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(this.fragment.getHostContext());
        View v = layoutInflater.inflate(WebSecurityLayouts.list_item_single_text_close_btn, parent, false);
        // setBackground exists only from API 16, so older versions clear the background with
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            v.setBackgroundDrawable(null);
        } else {
            v.setBackground(null);
        }
        TitledImageHolder holder = new TitledImageHolder(v);
        holder.subtitle = (TextView) v.findViewById(ViewIds.tvTitle);
        holder.badge = (ImageView) v.findViewById(ViewIds.btnClose);

        return holder;
    }

    @Override
    public void onBindViewHolder(TitledImageHolder holder, int position) {
        String site = sites.get(position);

        holder.subtitle.setText(site);
        holder.badge.setOnClickListener(this);
        // The holder is stored as the tag so onClick can recover the row's current position from
        // the clicked view.
        holder.badge.setTag(holder);
    }

    @Override
    public int getItemCount() {

        return sites.size();
    }

    @Override
    public void onClick(View v) {
        TitledImageHolder holder = (TitledImageHolder) v.getTag();
        int position = holder.getAdapterPosition();

        // User clicked on remove button, confirm once again
        if (position >= 0) {
            this.selectedPosition = position;
            String name = sites.get(position);

            //Creates a dialog fragment for confirmation.
            BaseDialogFragment fragment = new BaseDialogFragment();
            fragment.setTitle(WebSecurityStrings.lbl_pc_remove_url_from_excluded_list);
            fragment.setDescription(name);
            fragment
                    .setPositiveButton(WebSecurityStrings.btn_remove, this);
            fragment.setNegativeButton(WebSecurityStrings.btn_cancel, this);

            this.fragment.showDialog(fragment, null);
        }

    }

    @Override
    public boolean onPositiveClick(DialogFragment source) {
        // The name is read from this adapter's list at selectedPosition, but removal and
        // notification go through fragment.urlAdapter.
        String value = sites.get(selectedPosition);

        this.fragment.removeUrl(value);
        this.fragment.urlAdapter.sites.remove(selectedPosition);

        // Update UI
        this.fragment.urlAdapter.notifyItemRemoved(selectedPosition);

        // Called after the removal so the fragment can switch to its empty view when the last site
        // is gone.
        this.fragment.updateEmptyView();

        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment source) {
        // Cancel changes nothing; the selected site stays in the list.
        return true;
    }
}
