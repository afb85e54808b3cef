/*
 * A string settings row that also holds the contact passed to its constructor, and reports layout
 * type 9.
 */
package com.bratavio.platform.settings.ui;

import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.platform.settings.StringSettingItem;

public class ContactItem extends StringSettingItem {
    public IContact contact;

    public ContactItem(int id, String title, String subtitle, IContact contact) {
        super(id, title, subtitle);
        this.contact = contact;
    }

    @Override
    public int getLayoutType() {
        return 9;
    }

}
