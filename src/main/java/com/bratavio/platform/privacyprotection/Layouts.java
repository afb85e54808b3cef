package com.bratavio.platform.privacyprotection;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.layout entry.
 */
public final class Layouts {
    public static final int list_item_checkbox_icon_double_text = R.layout.list_item_checkbox_icon_double_text;
    public static final int list_item_icon_triple_text = R.layout.list_item_icon_triple_text;
}
