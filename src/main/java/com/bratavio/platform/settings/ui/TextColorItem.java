/*
 * String setting item that also carries a text color, read by TextColorViewHolder to tint the row
 * title.
 */
package com.bratavio.platform.settings.ui;

import com.bratavio.platform.settings.StringSettingItem;

public class TextColorItem extends StringSettingItem {
    int color;

    public TextColorItem(int id, String resIdString, String titleText, int color) {
        super(id, resIdString, titleText);
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    @Override
    public int getLayoutType() {
        return 9;
    }

}
