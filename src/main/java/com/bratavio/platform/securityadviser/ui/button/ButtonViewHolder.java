/*
 * Adds a public button field to the text row holder; the constructor only passes the row view to
 * the parent, so nothing here assigns the button.
 */
package com.bratavio.platform.securityadviser.ui.button;

import android.view.View;
import android.widget.Button;

import com.bratavio.platform.callblockui.ui.viewholders.TextRowHolder;

public class ButtonViewHolder extends TextRowHolder {
    public Button button;

    public ButtonViewHolder(View v) {

        super(v);
    }
}
