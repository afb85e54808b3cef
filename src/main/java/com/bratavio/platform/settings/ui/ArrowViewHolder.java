/*
 * Binds a settings row that has a title and an arrow icon. After the base class binds the item,
 * the title is recolored from the item's color and a down or up arrow drawable is chosen from the
 * item's mode. The item given to bind must be a ColorItem. Each drawable is loaded through the
 * application context, using the overload that fits the running API level.
 */
package com.bratavio.platform.settings.ui;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.DescriptionViewHolder;
import com.bratavio.platform.settings.DrawableIds;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.ViewIds;

public class ArrowViewHolder extends DescriptionViewHolder {
    ImageView arrowView;

    public ArrowViewHolder(View view) {
        super(view);
        arrowView = (ImageView) view.findViewById(ViewIds.ivArrow);
    }

    @Override
    public void bind(SettingsItem item, View.OnClickListener clickListener) {
        super.bind(item, clickListener);
        // The cast throws ClassCastException if the adapter hands this holder any other
        // SettingsItem type.
        ColorItem arrowItem = (ColorItem) item;
        titleView.setTextColor(arrowItem.getColor());
        // Only mode 1 shows the down arrow; every other mode value, 0 included, shows the up
        // arrow.
        if (arrowItem.getMode() == 1) {
            // API 22 and lower use the single-argument getDrawable; newer levels pass a null
            // theme.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                arrowView.setImageDrawable(ApplicationManager.getAppContext().getResources().getDrawable(DrawableIds.ic_arrow_medium_down));
            } else {
                arrowView.setImageDrawable(ApplicationManager.getAppContext().getResources().getDrawable(DrawableIds.ic_arrow_medium_down, null));
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            arrowView.setImageDrawable(ApplicationManager.getAppContext().getResources().getDrawable(DrawableIds.ic_arrow_medium_up));
        } else {
            arrowView.setImageDrawable(ApplicationManager.getAppContext().getResources().getDrawable(DrawableIds.ic_arrow_medium_up, null));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only delegates, since the arrow image has no enabled state of its own here.
        super.setEnabled(enabled);
    }
}
