/*
 * Setting item with a title and description that reports layout type 22 to choose its row layout.
 */
package com.bratavio.platform.scan.ui.antivirus;

import com.bratavio.platform.settings.StringSettingItem;

public class ThreatListItem extends StringSettingItem {
    public ThreatListItem(int id, String title, String desc) {
        super(id, title, desc);
    }

    @Override
    public int getLayoutType() {
        return 22;
    }
}
