/*
 * Lets the divider decoration fetch the flagged item at an adapter position.
 */
package com.bratavio.platform.views;

import com.bratavio.platform.callblockui.ui.viewholders.ConfigFlags;

public interface DividerAdapter<ITEM extends ConfigFlags> {
    ITEM getItem(int position);
}
