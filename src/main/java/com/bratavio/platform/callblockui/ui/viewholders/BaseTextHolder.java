/*
 * Root of these row holders: a RecyclerView.ViewHolder with a public subtitle TextView that the
 * constructor leaves null for callers to bind.
 */
package com.bratavio.platform.callblockui.ui.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class BaseTextHolder extends RecyclerView.ViewHolder {

    // region Fields

    public TextView subtitle;

    // endregion

    // region Constructor

    public BaseTextHolder(final View view) {
        super(view);
    }

    // endregion
}
