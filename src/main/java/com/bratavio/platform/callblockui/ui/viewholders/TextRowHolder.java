/*
 * Adds a title TextView to the subtitle holder and is the parent of the caption and image row
 * holders.
 */
package com.bratavio.platform.callblockui.ui.viewholders;

import android.view.View;
import android.widget.TextView;

public class TextRowHolder extends BaseTextHolder {

    // region Fields

    public TextView title;

    // endregion

    // region Constructor

    public TextRowHolder(final View view) {
        super(view);
    }

    // endregion
}
