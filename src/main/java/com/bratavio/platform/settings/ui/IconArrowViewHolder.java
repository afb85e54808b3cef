/*
 * Binds a settings row with a title and an arrow icon. The title takes the text color of a
 * ColoredTextItem, and the arrow direction follows the item's line count. The item passed to bind
 * must be a ColoredTextItem. Each drawable is loaded through the application context, with the
 * getDrawable overload chosen by API level.
 */
package com.bratavio.platform.settings.ui;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.DrawableIds;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.TextItemViewHolder;
import com.bratavio.platform.settings.ViewIds;

public class IconArrowViewHolder extends TextItemViewHolder {
    ImageView arrowView;

    public IconArrowViewHolder(View view) {
        super(view);
        arrowView = (ImageView) view.findViewById(ViewIds.ivArrow);
    }

    @Override
    public void bind(SettingsItem item, View.OnClickListener clickListener) {
        super.bind(item, clickListener);
        // Any other SettingsItem type makes this cast throw ClassCastException.
        ColoredTextItem textItem = (ColoredTextItem) item;
        titleView.setTextColor(textItem.getTextColor());
        // A line count of exactly 1 shows the down arrow; 0, 2 or any other count shows the up
        // arrow.
        if (textItem.getLineCount() == 1) {
            // API 22 and below call the one-argument getDrawable; later levels pass a null theme.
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
        // Pure delegation; the arrow is not disabled along with the row.
        super.setEnabled(enabled);
    }
}
