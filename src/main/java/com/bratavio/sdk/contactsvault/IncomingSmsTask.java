/*
 * A Runnable that records one incoming SMS. It looks up the sender's uid and builds a
 * ContactRecord from the address, timestamp and file name. It inserts that record's smsEntry
 * through PrivateSmsLogDbController and logs whether the insert returned a positive value. It then
 * hands the same entry to the controller's listener when one is set.
 */
package com.bratavio.sdk.contactsvault;

import com.bratavio.lib.logging.LogHelper;

final class IncomingSmsTask implements Runnable
{
    final String address;
    final String fileName;
    final long timestamp;
    
    IncomingSmsTask(final String address, final long timestamp, final String fileName) {
        this.address = address;
        this.timestamp = timestamp;
        this.fileName = fileName;
    }

    @Override
    public void run() {

            String uid;

            uid = PhoneNumberFilter.getUid(this.address);


            // An address with no uid match gets "", so the ContactRecord is still built and the
            // SMS still stored.
            if (uid == null) {
                uid = "";
            }

            final ContactRecord contactEntries = new ContactRecord(uid, this.address, 1, false, this.timestamp, -1, this.fileName);
            final long insertSms = PrivateSmsLogDbController.insertSms(contactEntries.smsEntry);
            LogHelper.log("ContactsVaultSdk", 1, "ContactsVaultController: onIncomingSMS : " + (insertSms > 0L));
            if (ContactsVaultController.listener != null) {
                ContactsVaultController.listener.onSmsEntry(contactEntries.smsEntry);
            }

    }
}
