/*
 * Holds a row's availability flag and two display strings, reporting layout type 7; items are
 * equal when the parent's equals agrees and their text2 values match.
 */
package com.bratavio.platform.settings.ui;

import com.bratavio.platform.settings.StringSettingItem;

public class TextButtonItem extends StringSettingItem {
    public String availableText;
    public String mobileText;
    public boolean available;

    protected TextButtonItem() {
        super(0, null, null);
    }

    @Override
    public int getLayoutType() {
        return 7;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (super.equals(o) && (o instanceof StringSettingItem) && text2.equals(((TextButtonItem) o).text2));
    }
}
