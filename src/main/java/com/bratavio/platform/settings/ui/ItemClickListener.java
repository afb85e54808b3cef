/*
 * Callback that receives the clicked view, its SortableEntry and its list index.
 */
package com.bratavio.platform.settings.ui;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View item, SortableEntry data, int index);
}
