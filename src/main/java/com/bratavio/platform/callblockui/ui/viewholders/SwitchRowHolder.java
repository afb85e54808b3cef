/*
 * Checkable row holder with a further switchButton, a CompoundButton separate from the inherited
 * checkbox; both stay null until assigned.
 */
package com.bratavio.platform.callblockui.ui.viewholders;

import android.view.View;
import android.widget.CompoundButton;

public class SwitchRowHolder extends CheckableHolder {

    // region Fields

    public CompoundButton switchButton;

    // endregion

    // region Constructor

    public SwitchRowHolder(final View view) {
        super(view);
    }

    // endregion
}
