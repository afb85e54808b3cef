/*
 * Runs on an AsyncTask in one of two modes, picked by the constructor: it either extends the
 * license right away, or first sends an SMS text to every phone number of the given contacts and
 * extends only if at least two contacts got a message. Work in sendPromoSms runs off the UI thread
 * and reports through publishProgress as TaskResult values, which reportProgress hands to the
 * listener's onAsyncTaskStarted. The final Boolean goes to notifyResult, which passes it to
 * onActionSelected along with LicenseManager's registration error. Detaching the listener makes
 * both progress and the result be dropped.
 */
package com.bratavio.platform.license.backend;

import android.os.AsyncTask;
import android.telephony.PhoneNumberUtils;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.sms.QhSmsManager;
import com.bratavio.lib.system.telephony.sms.SmsPair;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.LicenseActivationChecker;
import com.bratavio.platform.license.LicenseResIds;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.utils.Callback;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;

import java.util.List;

public final class PromoSmsSender extends AsyncTask<Void, TaskResult, Boolean> implements Callback {

    /**
     * Only the second constructor sets this, so it stays null in the extend-only mode.
     */
    private List<IContact> contacts;
    /**
     * Passed as the type argument to LicenseManager.extendLicense; nothing in this class changes
     * it from 1.
     */
    private int extensionType = 1;
    /**
     * Holds the result of the latest extendLicense call; sendPromoSms returns it after sending,
     * and isExtended exposes it.
     */
    private boolean extensionSucceeded;
    private String progressMessage;
    private String smsText;
    /**
     * When false, sendPromoSms only extends the license; when true, it sends smsText to the
     * contacts first and extends only if enough contacts were reached.
     */
    private boolean extendOnly;
    private ResultListener listener;

    /**
     * Sets up the extend-only mode, with no contacts and no SMS text.
     */
    public PromoSmsSender(ResultListener listener) {
        this.listener = listener;
        progressMessage = ApplicationManager.getInstance().getContext()
                .getString(StringResources.phone_msg_lic_promote_sending);
        progressMessage = ApplicationManager.getInstance().getContext()
                .getString(StringResources.phone_msg_lic_promote_extending);
        extendOnly = false;
    }

    /**
     * Sets up the send-then-extend mode; smsText goes unchanged to every number of every contact.
     */
    public PromoSmsSender(ResultListener listener, String smsText, List<IContact> contacts) {
        this.listener = listener;
        this.contacts = contacts;
        progressMessage = ApplicationManager.getInstance().getContext()
                .getString(StringResources.phone_msg_lic_promote_extending);
        this.smsText = smsText;
        extendOnly = true;
    }

    /**
     * Called from sendPromoSms on the background thread, where publishProgress is allowed; the
     * number of months comes from an integer resource, and the call blocks until LicenseManager
     * answers.
     */
    private void extendLicense() {
        int promoMonths = ApplicationManager.getInstance().getContext().getResources()
                .getInteger(LicenseResIds.extension_months_promote);
        progressMessage = ApplicationManager.getInstance().getContext()
                .getString(StringResources.phone_msg_lic_promote_extending);
        publishProgress(new TaskResult(1, progressMessage));
        extensionSucceeded = LicenseManager.getInstance().extendLicense(
                extensionType, promoMonths);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return sendPromoSms(params);
    }

    @Override
    protected void onProgressUpdate(TaskResult... values) {
        reportProgress(values);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }

    /**
     * After this call, later progress and the final result are dropped, not delivered.
     */
    @Override
    public void detachListener() {
        listener = null;
    }

    public boolean isExtended() {
        return extensionSucceeded;
    }

    /**
     * Runs on the UI thread and forwards each published value in order; it does nothing when the
     * listener has been detached.
     */
    protected void reportProgress(TaskResult[] values) {
        if (listener != null) {
            for (int index = 0; index < values.length; ++index) {
                // result reporting
                listener.onAsyncTaskStarted(values[index]);
            }
        }
    }

    protected Boolean sendPromoSms(Void... params) {
        boolean status;
        if (extendOnly == false) {
            extendLicense();
            status = true;
        } else {
            // A null or empty contact list fails validation at once with code 3, and no SMS is
            // sent and no extension is made.
            if (contacts == null || contacts.isEmpty()) {
                publishProgress(new TaskResult(3, ResourceUtils
                        .getString(StringResources.phone_msg_lic_promote_validation)));
                status = false;
            } else if (NetworkUtils.getConnectionStatusForType(
                    ApplicationManager.getAppContext(), 1)
                    != 0) {
                // Any nonzero status from getConnectionStatusForType for type 1 ends the task with
                // the no-network message before any SMS is sent.
                publishProgress(new TaskResult(3, ApplicationManager
                        .getInstance()
                        .getContext()
                        .getString(StringResources.phone_msg_reg_error_no_network)));
                status = false;
            } else {
                // Code 2, with no message, is published before the first send.
                publishProgress(new TaskResult(2));
                // Counts every number over all contacts, skipping null arrays, to form the total
                // in the progress text; for example, contacts with 2 and 3 numbers give a total of
                // 5.
                int totalCount = 0;
                for (IContact contact : contacts) {
                    IPhoneNumber[] numberList = contact.getNumbers();
                    if (numberList != null) {
                        totalCount += numberList.length;
                    }
                }
                int messagesSent = 0;
                int contactsWithSms = 0;

                for (IContact contact : contacts) {
                    IPhoneNumber[] numberList = contact.getNumbers();
                    if (numberList == null) {
                        continue;
                    }
                    boolean sentForContact = false;
                    for (IPhoneNumber ipPhone : numberList) {
                        // The shown index is messagesSent + 1, which grows only on success, so
                        // after a failed send the next number shows the same index again.
                        progressMessage = String
                                .format(ResourceUtils
                                                .getString(StringResources.phone_msg_lic_promote_sending_part),
                                        (messagesSent + 1), totalCount);

                        publishProgress(new TaskResult(1,
                                progressMessage));
                        // Strips the stored number down to its dialable network portion before it
                        // is sent.
                        String number = PhoneNumberUtils.extractNetworkPortion(ipPhone.getNumber());
                        SmsPair pair = new SmsPair(number, smsText);
                        // Waits up to 120000 ms for the send; only status 4 counts as sent.
                        int smsStatus = QhSmsManager.getInstance(
                                ApplicationManager.getAppContext()).sendMessage(
                                pair, 120000L);
                        if (smsStatus == 4) {
                            messagesSent++;
                            sentForContact = true;
                        } else {
                            // For any other status, a second attempt is made with the same pair on
                            // TelephonyInfo.SLOT_ONE.
                            if (smsStatus != 4) {
                                // retry on the given SIM slot
                                smsStatus = QhSmsManager.getInstance(ApplicationManager.getAppContext())
                                        .sendMessage(pair, 120000L, TelephonyInfo.SLOT_ONE);
                                if (smsStatus == 4) {
                                    messagesSent++;
                                    sentForContact = true;
                                }
                            }
                        }
                    }

                    // A contact counts once, no matter how many of its numbers succeeded.
                    if (sentForContact) {
                        contactsWithSms++;
                    }
                }
                LogHelper.log("SETTINGS", 1,
                        "messagesSent: " + messagesSent + " ,sentContactCount: "
                                + contactsWithSms);
                // Success is judged by contacts, not messages: one contact whose three numbers all
                // went out still fails here, and no extension is made.
                if (contactsWithSms < 2) {
                    status = false;
                    publishProgress(new TaskResult(3, ApplicationManager.getInstance().getContext()
                            .getString(StringResources.phone_msg_lic_promote_sending_failed)));
                } else {
                    // The promo card is marked as shown with the current activation state before
                    // the extension, so this happens even if extendLicense then fails.
                    LicenseCardManager.markPromoCardShown(LicenseActivationChecker
                            .getActivationState());
                    extendLicense();
                    status = extensionSucceeded;
                }
            }
        }
        return status;
    }

    /**
     * Runs on the UI thread; the result is unboxed, which works because sendPromoSms always
     * returns a value.
     */
    protected void notifyResult(Boolean result) {
        if (listener != null) {
            TaskResult taskResult = new TaskResult(result.booleanValue(), LicenseManager.getInstance()
                    .getRegistrationError());
            listener.onActionSelected(taskResult);
        }
    }
}
