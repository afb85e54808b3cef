/*
 * Settings item holding a text value given at construction, read through getValue, and shown with
 * layout type 17.
 */
package com.bratavio.platform.settings;

/**
 * Setting item that holds a text value.
 */
public class TextSettingItem extends SettingsItem {

    String value;

    public TextSettingItem(int id, String value) {
        super(id, true);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int getLayoutType() {
        return 17;
    }

}
