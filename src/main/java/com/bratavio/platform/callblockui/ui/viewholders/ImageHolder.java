package com.bratavio.platform.callblockui.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adds an arrow view to the title and subtitle it inherits from TextRowHolder.
 */
public class ImageHolder extends TextRowHolder {

    // region Fields

    public ImageView arrow;
    /** Second text line of the row (anti-theft contact rows set it from tvDescription). */
    public TextView description;

    // endregion

    // region Constructor

    public ImageHolder(final View view) {
        super(view);
    }

    // endregion
}
