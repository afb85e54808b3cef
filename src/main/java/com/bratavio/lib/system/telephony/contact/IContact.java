package com.bratavio.lib.system.telephony.contact;

/**
 * A contact: an identifier (e.g. the contacts-provider lookup key, may be empty), a display
 * label and its phone numbers.
 */
public interface IContact {

    /** The identifier of the contact. */
    String getName();

    /** The display name of the contact. */
    String getLabel();

    IPhoneNumber[] getNumbers();

    /** True when the other contact stands for the same person. */
    boolean isSameContact(IContact contact);
}
