/*
 * Text settings entry carrying a second string, text2, which also takes part in equality.
 */
package com.bratavio.platform.settings;

public class StringSettingItem extends TextItem {

    public String text2;

    public StringSettingItem(int id, String text, String text2) {
        super(id, text);
        this.text2 = text2;
    }

    /**
     * Unlike the three-argument form, this one passes an explicit enabled flag to TextItem.
     */
    public StringSettingItem(int id, String key, String text2, boolean enabled) {
        super(id, key, enabled);
        this.text2 = text2;
    }

    @Override
    public int getLayoutType() {
        // Disabled items report layout type 3 and enabled ones 13.
        return !enabled ? 3 : 13;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (super.equals(obj) && obj instanceof StringSettingItem) {
            StringSettingItem stringSettingItem = (StringSettingItem) obj;
            // Equal items must also pass super.equals. A null text2 here throws
            // NullPointerException.
            return text2.equals(stringSettingItem.text2);
        } else {
            return false;
        }
    }
}
