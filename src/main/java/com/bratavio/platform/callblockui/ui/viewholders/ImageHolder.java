package com.bratavio.platform.callblockui.ui.viewholders;

import android.view.View;
import android.widget.ImageView;

/**
 * Adds an arrow view to the title and subtitle it inherits from TextRowHolder.
 */
public class ImageHolder extends TextRowHolder {

    // region Fields

    public ImageView arrow;

    // endregion

    // region Constructor

    public ImageHolder(final View view) {
        super(view);
    }

    // endregion
}
