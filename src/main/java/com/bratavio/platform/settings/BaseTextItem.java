/*
 * A TextItem that reports layout type 10 and starts enabled with defaultOn false.
 */
package com.bratavio.platform.settings;

public class BaseTextItem extends TextItem {
    @Override
    public int getLayoutType() {
        return 10;
    }

    public BaseTextItem(int viewType, String title) {
        super(viewType, title);
        this.enabled = true;
        this.defaultOn = false;
    }
}
