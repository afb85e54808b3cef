/*
 * Abstract base for settings entries: public title, photo URL, phone numbers and selected and
 * visible flags, plus a view-type number each subclass supplies.
 */
package com.bratavio.platform.settings;

import com.bratavio.lib.system.telephony.contact.IPhoneNumber;

public abstract class SettingItem {

    public String title;
    public String photoUrl;
    public IPhoneNumber[] phoneNumbers;
    public boolean selected;
    public boolean visible;

    public abstract int getViewType();
}
