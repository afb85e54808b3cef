/*
 * Adds a caption TextView to the title row holder; like the other fields here, it is null until
 * assigned outside the constructor.
 */
package com.bratavio.platform.callblockui.ui.viewholders;

import android.view.View;
import android.widget.TextView;

public class CaptionHolder extends TextRowHolder {

    // region Fields

    public TextView caption;

    // endregion

    // region Constructor

    public CaptionHolder(final View view) {
        super(view);
    }

    // endregion
}
