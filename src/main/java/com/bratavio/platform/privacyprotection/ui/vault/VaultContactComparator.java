/*
 * Orders vault contacts newest first by recent activity. For each entry it takes the later of its
 * latest SMS time and latest private call time, both looked up by the entry's name. For example,
 * sms 500 and call 300 give 500, and sms 100 and call 400 give 400; 500 beats 400, so the first
 * entry sorts ahead.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import com.bratavio.sdk.contactsvault.ContactsVaultSdk;

import java.util.Comparator;

/**
 * Comparator for sorting based on last call time and last sms time
 * of contact entry in descending order
 */
final class VaultContactComparator implements Comparator
{
	@Override
	public int compare(Object item1, Object item2) {
		return compareContacts((ContactEntry)item1, (ContactEntry)item2);
	}

	/**
	 * Returns -1 when item1's activity time is later, so it sorts before item2. Returns 1 when it
	 * is earlier and 0 when the two times are equal.
	 */
	public int compareContacts(ContactEntry item1, ContactEntry item2) {
		long item1Time;
		long item2Time;
		long smsTime = ContactsVaultSdk.getLatestSmsTimestamp(item1.getName());
		long callTime = ContactsVaultSdk.getLatestPrivateCallTimeStamp(item1.getName());
		item1Time = smsTime > callTime ? smsTime:callTime;
		smsTime = ContactsVaultSdk.getLatestSmsTimestamp(item2.getName());
		callTime = ContactsVaultSdk.getLatestPrivateCallTimeStamp(item2.getName());
        item2Time = smsTime > callTime ? smsTime:callTime;

    	int ret;
		if (item1Time == item2Time)
		{
			ret = 0;
		}
		else if (item1Time > item2Time)
			ret = -1;
		else if (item1Time < item2Time)
			ret = 1;
		else
			ret = 0;
    	return ret;
    }
}
