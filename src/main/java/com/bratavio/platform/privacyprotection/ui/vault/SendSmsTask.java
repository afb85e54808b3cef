/*
 * Sends a private SMS in the background, with params[0] as the body and params[1] as the SIM slot
 * string. The message is stored in the vault first, then sent on that slot or the default, with
 * one retry on slot one in a single case. On failure the stored entry is set to type 5 and its key
 * is published to the fragment, and the final status always ends as a toast.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.os.AsyncTask;
import android.telephony.PhoneNumberUtils;

import com.bratavio.lib.common.utils.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.sms.QhSmsManager;
import com.bratavio.lib.system.telephony.sms.SmsPair;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.contactsvault.ContactRecord;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;

class SendSmsTask extends AsyncTask<String, Long, Integer> {
    final PrivateSmsLogsFragment fragment;

    SendSmsTask(PrivateSmsLogsFragment privateSmsLogsFragment) {
        this.fragment = privateSmsLogsFragment;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Status 8 is the result when no send call completes, and only 4 counts as success in the
        // checks below.
        int status = 8;
        long entriesKey = -1;
        try {
            String address = PhoneNumberUtils.extractNetworkPortion(this.fragment.phoneNumber);
            SmsPair smsPair = new SmsPair(address, params[0]);
            ContactRecord entry = new ContactRecord(this.fragment.uid, this.fragment.phoneNumber, 2, true, System.currentTimeMillis(), -1, params[0]);
            // The record is inserted before sending, so the message stays in the vault even if
            // sending fails, and its key is needed later to change its type.
            entriesKey = ContactsVaultSdk.insertSms(entry.smsEntry);
            ApplicationManager.getInstance().notifyEvent(10, entry.smsEntry, 62);
            String slotToUseForVault = params[1];
            try {
                if (StringUtils.isBlank(slotToUseForVault)) {
                    LogHelper.log("PRIVACY PROTECTION", 3, "Private SMS -> send SMS using default");
                    status = QhSmsManager.getInstance(this.fragment.getContext()).sendMessage(smsPair, 10000L);
                } else {
                    LogHelper.log("PRIVACY PROTECTION", 1, "Private SMS -> send SMs using slot " + slotToUseForVault);
                    status = QhSmsManager.getInstance(this.fragment.getContext()).sendMessage(smsPair, 10000L, Integer.parseInt(slotToUseForVault));
                }
            } catch (Exception e) {
            }
            if (4 != status) {
                LogHelper.log("PRIVACY PROTECTION", 3, "Private SMS -> send SMS failed 1");
                try {
                    // The retry happens only when the slot parses to SLOT_ZERO and the device does
                    // not report distinct dual-SIM IMSIs; a blank slot makes parseInt throw, which
                    // sets status to 8.
                    if (TelephonyInfo.SLOT_ZERO == Integer.parseInt(slotToUseForVault) && !TelephonyInfo.getInstance(ApplicationManager.getInstance().getContext()).hasDistinctDualSimImsi()) {
                        LogHelper.log("PRIVACY PROTECTION", 3, "Private SMS -> slot0 & !dualSimPresent->trying slot1");
                        status = QhSmsManager.getInstance(this.fragment.getContext()).sendMessage(smsPair, 10000L, TelephonyInfo.SLOT_ONE);
                    }
                } catch (Exception e) {
                    status = 8;
                }
            }
            if (4 != status) {
                LogHelper.log("PRIVACY PROTECTION", 3, "Private SMS -> send SMS failed 2");
                ContactsVaultSdk.updateSmsType(entriesKey, 5);
                // publishProgress hands the key to onProgressUpdate on the UI thread, which passes
                // it to the fragment's onMessageStatusChanged.
                publishProgress(new Long[]{Long.valueOf(entriesKey)});
            }
        } catch (SecurityException exp) {
            LogHelper.logException("PRIVACY PROTECTION", 5, "FrgPPPrivateSmsLogs SendMessageTask", exp);
        }
        return Integer.valueOf(status);
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
        if (values != null) {
            this.fragment.onMessageStatusChanged(values[0].longValue());
        }
    }

    @Override
    protected void onPostExecute(Integer sendStatus) {
        super.onPostExecute(sendStatus);
        UiUtils.makeToast(PrivateSmsLogsFragment.getStatusMessage(sendStatus.intValue()), 0);
    }
}
