/*
 * Model for one contact row in a selectable list, keeping name, photo URL and phone numbers in
 * fields inherited from SettingItem and mapping checked and enabled onto the inherited selected
 * and visible flags.
 */
package com.bratavio.platform.settings;

import com.bratavio.lib.system.telephony.contact.IPhoneNumber;

import java.util.ArrayList;

public class ContactItem extends SettingItem {
    public String name;
    public ArrayList<ContactSettingItem> items;
    /**
     * Order starts at 0 in the constructor and changes only through setOrder.
     */
    public int order;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }


    public String getName() {
        return name;
    }

    public ArrayList<ContactSettingItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<ContactSettingItem> items) {
        this.items = items;
    }

    public ContactItem(String name, String photoUrl, IPhoneNumber[] phoneNumbers, boolean selected, boolean visible) {
        this.name = name;
        // The chained assignment stores the same photo URL in both title and photoUrl.
        this.title = this.photoUrl = photoUrl;
        this.phoneNumbers = phoneNumbers;
        this.selected = selected;
        this.visible = visible;
        this.order = 0;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public boolean isChecked() {
        return selected;
    }

    public void setChecked(boolean selected) {
        this.selected = selected;
    }

    public boolean isEnabled() {
        return visible;
    }

    public void setEnabled(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!super.equals(obj)) return false;
        if (!(obj instanceof ContactItem)) return false;
        return this.name.equals(((ContactItem) obj).name);
    }
    
    
}
