package com.bratavio.lib.system.telephony.contact;

/**
 * One phone number of a contact.
 */
public interface IPhoneNumber {

    String getNumber();
}
