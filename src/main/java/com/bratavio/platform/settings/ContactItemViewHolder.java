/*
 * Binds a ContactItem into a list row with its name, checkbox and avatar. The avatar comes from
 * the drawable cache in ItemListAdapter.contextHolder when present; otherwise a placeholder shows
 * while an AvatarLoadTask fetches it. The running task is kept in the icon's tag so the next bind
 * of this recycled row can cancel it.
 */
package com.bratavio.platform.settings;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.platform.ui.DrawableIds;
import com.bratavio.platform.ui.ViewIds;

public class ContactItemViewHolder extends BaseItemViewHolder {

    public final TextView titleView;
    public final TextView descriptionView;
    public final CheckBox checkBox;
    public final ImageView iconView;

    public ContactItemViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(ViewIds.tvTitle);
        descriptionView = (TextView) itemView.findViewById(ViewIds.tvDescription);
        checkBox = (CheckBox) itemView.findViewById(ViewIds.cbSelected);     
        iconView = (ImageView) itemView.findViewById(ViewIds.ivIcon);
        
    }

    @Override
    public void bind(SettingItem item, View.OnClickListener clickListener) {
        // Only a ContactItem is accepted; any other SettingItem throws ClassCastException here.
        ContactItem contactItem = (ContactItem) item;

        titleView.setText(contactItem.getName());

        // Contact rows never show the description line, so it is hidden again on every bind.
        descriptionView.setVisibility(View.GONE);

        checkBox.setChecked(contactItem.isChecked());

        itemView.setOnClickListener(clickListener);

        // Cancel any icon load still running for a previously bound item
        if (iconView.getTag() != null) {
            AvatarLoadTask prev = (AvatarLoadTask) iconView.getTag();
            prev.cancel(true);
        }
        Drawable d = ItemListAdapter.contextHolder.getDrawable(contactItem.getPhotoUrl());
        if (d != null) {
            iconView.setImageDrawable(d);
            // A null tag marks that no load is pending, so a later bind skips the cancel step.
            iconView.setTag(null);
        } else {
            iconView.setImageResource(DrawableIds.ic_contact_black);
            AvatarLoadTask task = new AvatarLoadTask(ItemListAdapter.contextHolder, iconView);
            task.execute(contactItem.getPhotoUrl());
            // Keeping the task in the tag is what lets the next bind of this view find and cancel
            // it before it completes.
            iconView.setTag(task);
        }

        itemView.setTag(this);
    }

}
