/*
 * Image row holder adding a thumbnail ImageView and a label TextView alongside the inherited
 * title, subtitle and description texts.
 */
package com.bratavio.platform.callblockui.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ImageTextHolder extends ImageHolder {

    // region Fields

    public ImageView thumbnail;
    public TextView label;

    // endregion

    // region Constructor

    public ImageTextHolder(final View view) {
        super(view);
    }

    // endregion
}
