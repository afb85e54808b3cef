/*
 * A text settings item reporting layout type 10, passing its sameUi flag through to TextItem.
 */
package com.bratavio.platform.settings.ui;

import com.bratavio.platform.settings.TextItem;

public class StringButtonItem extends TextItem {

    public StringButtonItem(int settingsType, String label, boolean sameUi) {
        super(settingsType, label, sameUi);
    }

    @Override
    public int getLayoutType() {
        return 10;
    }

}
