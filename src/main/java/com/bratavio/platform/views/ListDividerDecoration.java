package com.bratavio.platform.views;

import android.content.Context;

/**
 * The list divider decoration under the name the list screens use; see DividerItemDecoration.
 */
public class ListDividerDecoration extends DividerItemDecoration {

    public ListDividerDecoration(Context context, boolean isAdvancedMode) {
        super(context, isAdvancedMode);
    }
}
