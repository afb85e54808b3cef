/*
 * Subtitle row holder that adds only a badge ImageView; it extends BaseTextHolder directly, so it
 * has a subtitle but no title field.
 */
package com.bratavio.platform.callblockui.ui.viewholders;

import android.view.View;
import android.widget.ImageView;

public class TitledImageHolder extends BaseTextHolder {

    // region Fields

    public ImageView badge;

    // endregion

    // region Constructor

    public TitledImageHolder(final View view) {
        super(view);
    }

    // endregion
}
