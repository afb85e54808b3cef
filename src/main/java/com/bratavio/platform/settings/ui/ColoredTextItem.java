/*
 * A text settings item that also carries a text color and a line count, reporting layout type 8.
 */
package com.bratavio.platform.settings.ui;

import android.graphics.Color;

import com.bratavio.platform.settings.TextItem;

public class ColoredTextItem extends TextItem {
    public int textColor = Color.BLACK;
    /**
     * Stays 1 unless the four-argument constructor sets it; textColor starts black but both
     * constructors overwrite it.
     */
    public int lineCount = 1;

    public ColoredTextItem(int settingsType, String label, int colorCode) {
        super(settingsType, label);
        this.textColor = colorCode;
    }

    public ColoredTextItem(int settingsType, String label, int colorCode, int lineCount) {
        super(settingsType, label);
        this.textColor = colorCode;
        this.lineCount = lineCount;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getLineCount() {
        return lineCount;
    }

    @Override
    public int getLayoutType() {
        return 8;
    }
}
