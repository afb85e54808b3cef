/*
 * Sends a one-time password by SMS to every phone number of every contact in the contact number
 * registry, running on its own thread. The password is read once before the loop. Each number is
 * stripped of non-dialable characters and paired with the formatted message in an SmsPair. That
 * pair goes to the SMS manager singleton, whose integer result decides which toast appears. The
 * thread ends early, with only a log entry, when the registry has no contacts, and contacts
 * without numbers are skipped.
 */
package com.bratavio.platform.alerts;

import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.PhoneNumbers;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.sms.QhSmsManager;
import com.bratavio.lib.system.telephony.sms.SmsPair;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.ContactNumberRegistry;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

import java.util.List;

final class AlternateContactSmsThread extends Thread {


        @Override
        public void run() {
            // Read once, so every message sent in this run carries the same password even if the
            // stored value changes while the loop is running.
            final String otp = SettingsFacade.getOneTimePassword();

            ContactNumberRegistry contactNumberRegistry = new ContactNumberRegistry();
            List<IContact> list = contactNumberRegistry.getContacts();

            // A null or empty list ends the thread here, so no SMS is sent and no toast is shown.
            if (list == null || list.size() == 0) {
                LogHelper.log("GENERAL", 5, "No contacts");
                return;
            }

            for (IContact eachContact : list) {
                IPhoneNumber[] numbers = eachContact.getNumbers();
                if (numbers == null || numbers.length == 0) {
                    continue;
                }

                // Each number gets its own send and its own result check, so a contact with three
                // numbers causes three sends and up to three toasts.
                for (IPhoneNumber n : numbers) {
                    LogHelper.log("GENERAL", 3, "AntitheftUtil :sendOneTimePasswordToAlternateContacts ");
                    SmsPair pair = new SmsPair(PhoneNumbers.stripNonDialable(n.getNumber()),
                            AntitheftUtil.formatOtpMessage(otp));
                    int responseCode = QhSmsManager.getInstance(
                            ApplicationManager.getAppContext()).sendMessage(pair);

                    LogHelper.log("GENERAL", 1, "AntitheftUtil :sendOneTimePasswordToAlternateContacts result: " + responseCode);


                    // 4 means the message was sent; 7 to 9 mean sending failed
                    switch (responseCode) {

                        case 4:
                            UiUtils.showSuccessToast(ResourceUtils.getString(AntiTheftStrings.phone_msg_message_sent_success), Toast.LENGTH_LONG);
                            break;

                        case 7:
                        case 8:
                        case 9:
                            UiUtils.showSuccessToast(ResourceUtils.getString(AntiTheftStrings.phone_msg_message_sent_failure), Toast.LENGTH_LONG);
                            break;

                        // Any other result code shows nothing, and the loop moves on to the next
                        // number.
                        default:
                            break;
                    }
                }
            }
        }

    }
