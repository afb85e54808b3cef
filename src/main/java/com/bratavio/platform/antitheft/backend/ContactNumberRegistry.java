package com.bratavio.platform.antitheft.backend;

import android.telephony.PhoneNumberUtils;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.platform.alerts.CallBlockUtil;
import com.bratavio.platform.antitheft.backend.atqueue.AlternateContacts;

import java.util.ArrayList;
import java.util.List;

/**
 * The owner's alternate contacts: the numbers anti-theft commands are accepted from and replies
 * and alerts go to. A view over the stored AlternateContacts list.
 */
public class ContactNumberRegistry {

	/** Most alternate contacts the owner can keep. */
	private static final int MAX_CONTACTS = 5;

	private final AlternateContacts store;

	public ContactNumberRegistry() {
		store = AlternateContacts.getInstance();
	}

	/** A copy of the stored contacts. */
	public List<IContact> getContacts() {
		return new ArrayList<IContact>(store.getContacts());
	}

	/**
	 * Adds the contact and puts its numbers on the call blocker's white list, so that its calls and
	 * its command SMS pass the block list, a blocked series and international blocking.
	 */
	public void addContact(IContact contact) {
		store.addContact(contact);
		IPhoneNumber[] numbers = contact.getNumbers();
		if (numbers != null) {
			for (IPhoneNumber number : numbers) {
				CallBlockUtil.getLongSetting(contact.getName(), number.getNumber());
			}
		}
	}

	/** Adds the contact; reason 1 is an addition from the web console. It is only logged. */
	public void addContact(IContact contact, int reason) {
		LogHelper.log("AT", 3, "ContactNumberRegistry : addContact reason " + reason);
		addContact(contact);
	}

	/**
	 * Removes the contact. Reason 1 is a removal asked for by the web console; every reason removes
	 * the contact the same way and it is only logged.
	 */
	public void removeContact(IContact contact, int reason) {
		LogHelper.log("AT", 3, "ContactNumberRegistry : removeContact reason " + reason);
		store.removeContact(contact);
	}

	public void clearAll() {
		store.clearContacts();
	}

	public int getMaxContacts() {
		return MAX_CONTACTS;
	}

	public boolean canAddContact() {
		return store.getContacts().size() < MAX_CONTACTS;
	}

	public boolean containsNumber(IPhoneNumber number) {
		return number != null && containsNumber(number.getNumber());
	}

	/**
	 * True when one of the numbers of an alternate contact is the same phone number, compared the
	 * way the telephony stack compares callers (formatting and country prefix aside).
	 */
	public boolean containsNumber(String number) {
		if (number == null || number.trim().length() == 0) {
			return false;
		}
		for (IContact contact : store.getContacts()) {
			IPhoneNumber[] numbers = contact.getNumbers();
			if (numbers == null) {
				continue;
			}
			for (IPhoneNumber stored : numbers) {
				if (stored != null && stored.getNumber() != null
						&& PhoneNumberUtils.compare(stored.getNumber(), number)) {
					return true;
				}
			}
		}
		return false;
	}
}
