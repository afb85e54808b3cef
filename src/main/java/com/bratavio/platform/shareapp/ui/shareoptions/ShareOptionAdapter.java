/*
 * Turns ShareOption items into list rows for the share dialog, setting each row's label and icon
 * and enabling both views from its flag.
 */
package com.bratavio.platform.shareapp.ui.shareoptions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.platform.shareapp.LayoutIds;
import com.bratavio.platform.shareapp.ResourceIds;

class ShareOptionAdapter extends ArrayAdapter<ShareOption> {
    
    final ShareAppDialogFragment dialog;
    
    public ShareOptionAdapter(ShareAppDialogFragment dialog, Context context) {
    	super(context, LayoutIds.list_item_small_icon_single_text);
        this.dialog = dialog;
    }
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Falls back to the dialog's activity for an inflater when no parent is passed.
		LayoutInflater mInflater = (parent == null ? LayoutInflater.from(dialog.getActivity()) : LayoutInflater.from(parent.getContext()));
		// A fresh row is inflated on every call; convertView is not reused, so no earlier row
		// state carries over.
		View view = mInflater.inflate(LayoutIds.list_item_small_icon_single_text, parent, false);
		
		TextView tvShareTitle = (TextView) view.findViewById(ResourceIds.tvShareTitle);
		ImageView tvDateHeader = (ImageView) view.findViewById(ResourceIds.ivShareIcon);

		ShareOption option = (ShareOption) dialog.adapter.getItem(position);

		tvShareTitle.setText(option.label);
		tvDateHeader.setImageDrawable(option.icon);

		ShareOption shareOption = getItem(position);
		boolean isItemEnabled = shareOption.enabled;

		// Disabled rows stay clickable in the list; setEnabled only changes how the text and icon
		// look, and the dialog handles such clicks with a toast.
		tvShareTitle.setEnabled(isItemEnabled);
		tvDateHeader.setEnabled(isItemEnabled);

		return view;
	}

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so onItemClick's id argument carries no more than the position.
        return position;
    }
}
