/*
 * A text settings row with a title colour and a mode, reported as layout type 7; ArrowViewHolder2
 * reads both to tint the title and choose the arrow.
 */
package com.bratavio.platform.settings.ui;

import android.graphics.Color;

import com.bratavio.platform.settings.BaseTextItem;

public class TintedItem extends BaseTextItem {
    public int color = Color.BLACK;
    /**
     * Because mode defaults to 1, an item built with the three-argument constructor shows the down
     * arrow.
     */
    public int mode = 1;


    public TintedItem(int id, String title, int color) {
        super(id, title);
        this.color = color;
    }

    public TintedItem(int id, String title, int color, int mode) {
        super(id, title);
        this.color = color;
        this.mode = mode;
    }

    public int getColor() {
        return this.color;
    }

    public int getMode() {
        return this.mode;
    }

    @Override
    public int getLayoutType() {
        return 7;
    }
}
