/*
 * Settings entry for a contact. It adds a display name and a ContactItem avatar to the title,
 * phone numbers and flags held by SettingItem, and reports view type 1.
 */
package com.bratavio.platform.settings;

import com.bratavio.lib.system.telephony.contact.IPhoneNumber;

public class ContactSettingItem extends SettingItem {

    public String displayName;
    public ContactItem avatar;


    public String getDisplayName() {
        return displayName;
    }

    public ContactItem getAvatar() {
        return avatar;
    }

    public ContactSettingItem(String displayName, String title,
                              IPhoneNumber[] phoneNumbers, boolean selected, boolean visible, ContactItem avatar) {
        // Fills the inherited title, phoneNumbers, selected and visible fields; photoUrl is never
        // set here, so it stays null.
        super();
        this.displayName = displayName;
        this.title = title;
        this.phoneNumbers = phoneNumbers;
        this.selected = selected;
        this.visible = visible;
        this.avatar = avatar;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Display names are compared only after super.equals accepts the object.
        if (super.equals(obj) && obj instanceof ContactSettingItem) {
            ContactSettingItem item = (ContactSettingItem) obj;
            return displayName.equals(item.displayName);
        } else {
            return false;
        }
    }
}
