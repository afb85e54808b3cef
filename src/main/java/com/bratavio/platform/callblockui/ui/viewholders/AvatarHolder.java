/*
 * Caption row holder with one more slot, an avatar ImageView, which stays null until the code that
 * creates the holder assigns it.
 */
package com.bratavio.platform.callblockui.ui.viewholders;

import android.view.View;
import android.widget.ImageView;

public class AvatarHolder extends CaptionHolder {

    // region Fields

    public ImageView avatar;

    // endregion

    // region Constructor

    public AvatarHolder(final View view) {
        super(view);
    }

    // endregion
}
