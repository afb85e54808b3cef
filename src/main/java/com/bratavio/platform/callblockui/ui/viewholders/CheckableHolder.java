/*
 * Image row holder that adds a CompoundButton checkbox and an icon ImageView to the inherited
 * title, subtitle, arrow and description; the constructor assigns none of them.
 */
package com.bratavio.platform.callblockui.ui.viewholders;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

public class CheckableHolder extends ImageHolder {

    // region Fields

    public CompoundButton checkbox;
    public ImageView icon;

    // endregion

    // region Constructor

    public CheckableHolder(final View view) {
        super(view);
    }

    // endregion
}
