package com.bratavio.platform.settings;

public class StringSettingItem extends TextItem {

    public String value;

    public StringSettingItem(int id, String text, String value) {
        super(id, text);
        this.value = value;
    }

    public StringSettingItem(int id, String key, String value, boolean enabled) {
        super(id, key, enabled);
        this.value = value;
    }

    @Override
    public int getLayoutType() {
        // Layout type 3 when disabled, 13 when enabled.
        return !enabled ? 3 : 13;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (super.equals(obj) && obj instanceof StringSettingItem) {
            StringSettingItem stringSettingItem = (StringSettingItem) obj;
            // Equal items must also pass super.equals. A null value here throws
            // NullPointerException.
            return value.equals(stringSettingItem.value);
        } else {
            return false;
        }
    }
}
