/*
 * Texts a one-time password to every number of one contact, on a separate thread. One password is
 * fetched and sent to all of the contact's numbers. Each number is normalized, paired with the
 * built message and sent through QhSmsManager, and the returned code picks which toast, if any, is
 * shown.
 */
package com.bratavio.platform.settings.backend;

import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.sms.QhSmsManager;
import com.bratavio.lib.system.telephony.sms.SmsPair;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.StringIds;
import com.bratavio.platform.utils.UiUtils;

/** Send SMS message containing OTP to the selected contact. */
final class SendOtpSmsThread extends Thread {
  final IContact contact;

  SendOtpSmsThread(IContact contact) {
    this.contact = contact;
  }

  @Override
  public void run() {
    // Fetched once before the loop, so every number of the contact receives the same code.
    String password = SettingsUtils.getOneTimePassword();
    IPhoneNumber[] phoneNumbers = this.contact.getNumbers();
    // A null or empty number list ends the thread without sending anything or showing a toast.
    if (phoneNumbers != null && phoneNumbers.length != 0) {
      for (IPhoneNumber phoneNumber : phoneNumbers) {
        LogHelper.log("SETTINGS", 3,
            "GeneralSettingsController :sendOtpSms ");
        SmsPair smsPair = new SmsPair(android.telephony.PhoneNumberUtils.normalizeNumber(phoneNumber
            .getNumber()), SettingsUtils.buildOtpSmsMessage(password));
        QhSmsManager smsManager = QhSmsManager.getInstance(ApplicationManager.getAppContext());
        int resultCode = smsManager.sendMessage(smsPair);
        LogHelper.log("SETTINGS", 1,
            "GeneralSettingsController :sendOtpSms result: " + resultCode);
        // Each number gets its own toast. For example, a contact with two numbers that return 4
        // and then 8 sees the sent message followed by the failure message, while any other code
        // shows nothing.
        switch (resultCode) {
          case 4:
            UiUtils.showSuccessToast(StringIds.phone_msg_message_sent_success, Toast.LENGTH_LONG);
            break;
          case 7:
          case 8:
          case 9:
            UiUtils.showSuccessToast(StringIds.phone_msg_message_sent_failure, Toast.LENGTH_LONG);
            break;
          default:
            break;
        }
      }
    }
  }
}
