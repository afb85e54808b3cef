/*
 * Binds a settings row that shows a tinted title and an up or down arrow icon. The constructor
 * looks up the arrow ImageView once from the row view. bind lets the base text holder fill the row
 * first, then paints the title in the item's colour and picks the arrow drawable from the item's
 * mode.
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

public class ArrowViewHolder2 extends TextItemViewHolder {
    ImageView arrowView;

    public ArrowViewHolder2(View view) {
        super(view);
        // Looked up once here so each later bind only swaps the drawable instead of searching the
        // view tree again.
        arrowView = (ImageView) view.findViewById(ViewIds.ivArrow);
    }

    @Override
    public void bind(SettingsItem item, View.OnClickListener l) {
        super.bind(item, l);

        // bind expects a TintedItem; any other SettingsItem makes this cast throw
        // ClassCastException.
        TintedItem ti = (TintedItem) item;
        titleView.setTextColor(ti.getColor());

        // mode 1 shows the down arrow, anything else the up arrow
        if (ti.getMode() == 1) {
            // API 22 and below use the one-argument getDrawable, while newer levels call the
            // overload with a null theme; the up-arrow branch below repeats the same split.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                arrowView.setImageDrawable(ApplicationManager.getAppContext().getResources().getDrawable(DrawableIds.ic_arrow_medium_down));
            } else {
                arrowView.setImageDrawable(ApplicationManager.getAppContext().getResources().getDrawable(DrawableIds.ic_arrow_medium_down, null));
            }
        } else {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                arrowView.setImageDrawable(ApplicationManager.getAppContext().getResources().getDrawable(DrawableIds.ic_arrow_medium_up));
            } else {
                arrowView.setImageDrawable(ApplicationManager.getAppContext().getResources().getDrawable(DrawableIds.ic_arrow_medium_up, null));
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }
}
