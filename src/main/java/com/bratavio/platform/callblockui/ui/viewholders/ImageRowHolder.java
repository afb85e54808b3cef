/*
 * Image row holder adding icon, image and closeButton ImageViews next to the inherited arrow; all
 * start null and are set by callers.
 */
package com.bratavio.platform.callblockui.ui.viewholders;

import android.view.View;
import android.widget.ImageView;

public class ImageRowHolder extends ImageHolder {

    // region Fields

    public ImageView icon;
    public ImageView image;
    public ImageView closeButton;

    // endregion

    // region Constructor

    public ImageRowHolder(final View view) {
        super(view);
    }

    // endregion
}
