/*
 * Subtitle-only row holder plus a CompoundButton toggle; it extends BaseTextHolder rather than
 * TextRowHolder, so it has no title field.
 */
package com.bratavio.platform.callblockui.ui.viewholders;

import android.view.View;
import android.widget.CompoundButton;

public class CompoundRowHolder extends BaseTextHolder {

    // region Fields

    public CompoundButton toggle;

    // endregion

    // region Constructor

    public CompoundRowHolder(final View view) {
        super(view);
    }

    // endregion
}
