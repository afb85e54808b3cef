/*
 * A checkable settings row that carries a colour and a mode, and reports layout type 8 so the list
 * can pick its row layout.
 */
package com.bratavio.platform.settings.ui;

import android.graphics.Color;

import com.bratavio.platform.settings.CheckableSettingItem;

public class ColorItem extends CheckableSettingItem {
    public int color = Color.BLACK;
    /**
     * Mode stays 1 unless the five-argument constructor sets it; colour starts black, but both
     * constructors overwrite it.
     */
    public int mode = 1;

    public ColorItem(int id, String title, String subtitle, int color) {
        super(id, title, subtitle);
        this.color = color;
    }

    public ColorItem(int id, String title, String subtitle, int color, int mode) {
        super(id, title, subtitle);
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
        return 8;
    }
}
