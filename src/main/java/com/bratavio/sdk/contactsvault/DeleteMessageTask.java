/*
 * A Runnable that passes ContactsVaultController.context and the saved address, timestamp and file
 * name to SmsUtils.deleteMatchingSms, and logs only when the returned count is above 0.
 */
package com.bratavio.sdk.contactsvault;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.sms.SmsUtils;

final class DeleteMessageTask implements Runnable
{
    final String address;
    final String fileName;
    final long timestamp;
    
    DeleteMessageTask(final String address, final long timestamp, final String fileName) {
        this.address = address;
        this.timestamp = timestamp;
        this.fileName = fileName;
    }

    @Override
    public void run() {

            if (SmsUtils.deleteMatchingSms(ContactsVaultController.context, this.address, this.timestamp, this.fileName) > 0) {
                LogHelper.log("ContactsVaultSdk", 3, "ContactsVaultController: deleteMessage : Deletes private SMS successfully");
            }

    }
}
