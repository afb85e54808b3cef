/*
 * Keeps a vault of private phone numbers. Importing a number copies its contact photo, vCard, call
 * log and SMS history into app-private files and databases, then asks the device providers to drop
 * them. Restoring writes them back. All state is static and shared: init must supply the Context
 * before start registers the receiver and SMS observer, and stop comes before deinit, which drops
 * the vault database through ContactVaultDbHelper. While running, processCallLogChange,
 * processOutgoingSmsMessages and onIncomingSms take new entries for private numbers. The watermark
 * fields lastCallLogId, lastSmsId, lastProcessedTimestamp and lastProcessedSmsId keep an entry
 * from being handled twice. Photo and vCard files live in pContactVcf under the app's files
 * directory, named by the contact's uid with .PNG and .vcf extensions.
 */
package com.bratavio.sdk.contactsvault;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.jobscheduler.JobRequest;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.PhoneNumbers;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.call.CallLogs;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.lib.util.encoding.BytesEncoder;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.lib.vcard.VCardSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static-only holder with no instances. Most methods read the shared context field, so calling
 * them before init or after deinit dereferences a null context.
 */
final class ContactsVaultController {
    /**
     * Application context supplied by init and cleared by deinit. Receiver and observer
     * registration, file paths and provider queries all go through it.
     */
    static Context context;
    /**
     * Callback sink set by start and cleared by stop. processCallLogChange and notifyListener
     * check it for null, so events after stop are dropped without error.
     */
    static EntryListener listener;
    /**
     * Highest call-log _id already handled by processCallLogChange. Zero means none yet, which
     * lets the first change through whatever its id.
     */
    private static int lastCallLogId;
    /**
     * Baseline for the newest row id in the sent-SMS provider, reset whenever the SMS observer is
     * registered. A type 2 row in processOutgoingSmsMessages is handled only when the current
     * newest id differs from it.
     */
    private static int lastSmsId;
    /**
     * Created anew by registerCallReceiver each time listeners start. unregisterReceivers removes
     * it, and stop then drops the reference.
     */
    private static ContactVaultReceiver receiver;
    /**
     * Timestamp watermark shared by incoming and outgoing SMS handling. onIncomingSms and
     * processOutgoingSmsRow each ignore messages not newer than it, and each moves it forward.
     */
    private static long lastProcessedTimestamp;
    /**
     * Highest provider _id handled by processOutgoingSmsRow. Rows with a lower id are skipped even
     * when their timestamp is newer.
     */
    private static int lastProcessedSmsId;

    /**
     * Set only by registerCallLogObserver, which runs when the content-triggered job cannot be
     * scheduled or on releases below N.
     */
    private static CallLogObserver callLogObserver;
    /**
     * Exists only on legacy devices, and is replaced by a new instance every time
     * registerSmsObservers runs.
     */
    private static SmsObserver smsObserver;

    /**
     * Must run before anything that touches the context. It stores the context and has
     * ContactVaultDbHelper create the vault database.
     */
    public static void init(Context context) {
        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: init");
        ContactsVaultController.context = context;
        ContactVaultDbHelper.createDb(ContactsVaultController.context);
    }

    /**
     * Needs init first, since registration uses context. The listener is stored before
     * registering, so an event arriving right after registration already finds it.
     */
    public static void start(EntryListener entryListener) {
        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: start");
        listener = entryListener;
        startListeners();
    }

    /**
     * Unregisters the receiver and SMS observer, then nulls the references so a later start builds
     * fresh ones. The call-log observer and scheduled job are left to unregisterCallLogObserver
     * and unscheduleCallLogObserver.
     */
    public static void stop() {
        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: stop");
        stopListeners();
        smsObserver = null;
        callLogObserver = null;
        receiver = null;
        listener = null;
    }

    /**
     * Deletes the vault database and only then drops the context, because clearData needs it.
     * After this, init must run again before any other use.
     */
    public static void deinit() {
        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: deinit");
        clearData();
        context = null;
    }

    private static void clearData() {
        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: clearData");
        // A false result from deleteDb is only left unlogged; nothing is retried.
        boolean isDbDeleted = ContactVaultDbHelper.deleteDb(context);
        if (isDbDeleted) {
            LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: clearData : Database deleted successfully");
        }
    }

    /**
     * Hands the older database to ContactVaultDbHelper for copying into the vault database, using
     * the context from init.
     */
    public static void copyLegacyData(DatabaseWrapper oldDb) {
        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: copyLegacyData");
        ContactVaultDbHelper.copyLegacyData(context, oldDb);
    }

    //----------------------------------------------------------------------------------------------
    private static void startListeners() {
        // Order matters here. Registering SMS first would hand registerSmsReceiver a null receiver
        // after stop, or the one left from an earlier start.
        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: startListeners");
        registerCallListeners();
        registerSmsListeners();
    }

    private static void stopListeners() {
        // Both calls tolerate missing registrations. The receiver is unregistered under a catch,
        // and the SMS observer only when one exists on a legacy device.
        unregisterReceivers();
        unregisterSmsObservers();
    }

    private static void registerCallListeners() {
        registerCallReceiver();
    }

    private static void registerSmsListeners() {
        // The receiver is registered before the observer. On non-legacy devices both calls do
        // nothing.
        registerSmsReceiver();
        registerSmsObservers();
    }

    private static void registerSmsReceiver() {
        if (LegacyDeviceCheck.isLegacyDevice()) {
            LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: registerIncomingSMSReceiver");
            // Reuses the receiver registerCallReceiver has just set, so one unregister removes both.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
            // IntentFilter priority orders the receivers of an ordered broadcast, highest first.
            // This value puts the receiver near the top of the range.
            intentFilter.setPriority(Integer.MAX_VALUE - 4);
            context.registerReceiver(receiver, intentFilter);
        }
    }

    private static void registerCallReceiver() {
        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: registerCallReceiver");
        // A new receiver on every call. registerSmsReceiver then attaches the SMS action to this
        // same object.
        receiver = new ContactVaultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        context.registerReceiver(receiver, intentFilter);
    }

    private static void unregisterReceivers() {
        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: unregisterReceivers");
        if (receiver != null) {
            try {
                // Under a catch because unregisterReceiver throws IllegalArgumentException when
                // the object is not currently registered.
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                LogHelper.logException("ContactsVaultSdk", Log.WARN, "ContactsVaultController: unregisterReceivers", e);
            }
        }
    }

    /**
     * Returns true only on legacy devices. There it registers a fresh observer on the SMS URI,
     * including descendant URIs, and resets the lastSmsId baseline.
     */
    static boolean registerSmsObservers() {
        boolean result = false;

        if (LegacyDeviceCheck.isLegacyDevice()) {
            LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: registerSMSObservers");
            smsObserver = new SmsObserver();
            context.getContentResolver().registerContentObserver(ContactUris.smsUri, true, smsObserver);
            // Taking the current newest sent id here means messages already in the provider are
            // not seen as new by processOutgoingSmsMessages.
            refreshLastSmsId();
            result = true;
        }

        return result;
    }

    static boolean unregisterSmsObservers() {
        boolean result = false;
        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: unregisterSMSObservers");
        // Returns false on non-legacy devices, or when no observer has been created since the last
        // stop.
        if (LegacyDeviceCheck.isLegacyDevice() && smsObserver != null) {
            context.getContentResolver().unregisterContentObserver(smsObserver);
            result = true;
        }

        return result;
    }

    static void registerCallLogObservers() {
        // From Android N a content-triggered JobScheduler job watches the call log. If scheduling
        // fails, the ContentObserver path is used instead; older releases always use the observer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!scheduleCallLogObserver()) {
                registerCallLogObserver();
            }
        } else {
            registerCallLogObserver();
        }
    }

    private static void registerCallLogObserver() {
        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: registerCallLogObserver");
        callLogObserver = new CallLogObserver();
        // notifyForDescendants is true, so changes to individual rows under the call-log URI also
        // fire the observer.
        context.getContentResolver().registerContentObserver(ContactUris.callLogUri, true, callLogObserver);
    }

    static void unregisterCallLogObserver() {
        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: unregisterCallLogObserver");
        // Does nothing when no observer was created, for example when only the job path was taken.
        if (callLogObserver != null) {
            context.getContentResolver().unregisterContentObserver(callLogObserver);
        }
    }

    private static boolean scheduleCallLogObserver() {
        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: registerCallLogObserverSchedule");
        ComponentName componentName = new ComponentName(context, CVCallLogSchedulerService.class);
        // The job id and component must match those in unscheduleCallLogObserver, which cancels by
        // building the same request again.
        JobRequest jobRequest = new JobRequest(476, componentName);
        jobRequest.setDataUri(ContactUris.callLogUri);
        jobRequest.setExpiry(500L);
        // A false return makes registerCallLogObservers fall back to a ContentObserver.
        return JobSchedulerCompat.scheduleTriggerContentJob(context, jobRequest);
    }

    static void unscheduleCallLogObserver() {
        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: unregisterCallLogObserverSchedule");
        // Any exception while cancelling is logged and swallowed, so callers cannot tell whether a
        // job was removed.
        try {
            ComponentName componentName = new ComponentName(context, CVCallLogSchedulerService.class);
            JobRequest jobRequest = new JobRequest(476, componentName);
            JobSchedulerCompat.cancelJob(context, jobRequest, null);
        } catch (Exception e) {
            LogHelper.logException("ContactsVaultSdk",
                    5, "ContactsVaultController: unregisterCallLogObserverSchedule: ", e);
        }
    }

    //----------------------------------------------------------------------------------------------


    /**
     * Import contact to private contact vault. This method stores contact display name,
     * phone number, vcf if passed and calls and sms if passed.
     *
     * @param number :   Incoming or outgoing private phone number
     * @param storevCF : indicates if vcf needs to be stored
     * @param storeCall: indicates if calls from the number needs to be stored
     * @param storeSms:  indicates if sms from the number needs to be stored
     */
    public static int importContact(String number, boolean storevCF, boolean storeCall, boolean storeSms)
            throws SecurityException {
        // Returns 0 on success and 2 when the number is already private. It returns 1 when no uid
        // can be resolved, when the contact's numbers cannot be read, or on any non-security
        // exception. Only a SecurityException propagates to the caller.
        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: importContact");
        try {
            if (!isNumberPrivate(number)) {
                // For a contact's number the uid is its lookup key. For an unknown number it is an
                // encoding of its last seven characters, or null for a short number containing
                // '+', which ends the import here with 1.
                String uid = resolveUid(number);
                LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: importContact : uid: " + uid);

                if (uid == null) {
                    return 1;
                }

                //Case 1: Number belongs to a contact
                if (ContactManager.hasContact(context, number)) {
                    LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: importContact : number belongs to contact");

                    // Numeric contact id used for the photo and vCard. importContactDetails parses
                    // it with Integer.parseInt, so a non-numeric id throws and is caught below,
                    // giving 1.
                    String contactId = ContentProviderWrapper.getContactId(context, number);

                    String contactDisplayName = ContactManager.getDisplayName(context, uid);
                    List<String> phoneNumbers = ContactsVaultController.getContactNumbers(number);

                    if (phoneNumbers == null) {
                        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: importContact : Cloud not retrieve phone numbers");
                        return 1;
                    }

                    LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: importContact : Phone Numbers: " + phoneNumbers);

                    // Photo and vCard are saved once per contact, under the uid alone, before the
                    // loop over its numbers.
                    ContactsVaultController.importContactDetails(storevCF, contactId, uid);

                    // Each of the contact's numbers gets its own vault row. Index 0 uses the uid
                    // as its name and later ones append _QH_ and the index, so uid abc with three
                    // numbers gives abc, abc_QH_1 and abc_QH_2. Numbers already private are
                    // skipped but keep their index, so names stay tied to list position.
                    for (int i = 0; i < phoneNumbers.size(); i++) {
                        String phoneNumber = phoneNumbers.get(i);
                        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: importContact : Processing Number: " + phoneNumber);
                        if (!PhoneNumberFilter.hasContact(phoneNumber)) {
                            // Only the dialable network portion goes into the record, while
                            // importLogs below still receives the number as the contact lists it.
                            String phoneNumberNotation = PhoneNumberUtils.extractNetworkPortion(phoneNumber);
                            String fileName = addIndexSuffix(uid, i);

                            ContactRecord contactEntries = new ContactRecord(fileName, phoneNumberNotation, contactDisplayName, storevCF, uid);
                            long newRowId = PhoneNumberFilter.addPrivateContact(contactEntries.privateContact);

                            // A row id of 0 or less is merely left unlogged; logs are imported
                            // either way.
                            if (newRowId > 0L) {
                                LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: importContact : " + phoneNumber + " Added successfully");
                            }

                            ContactsVaultController.importLogs(phoneNumber, fileName, storeCall, storeSms);
                        } else {
                            LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: importContact : " + phoneNumber + " already private");
                        }
                    }
                }

                //Case 2: Unknown number
                else {
                    LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: importContact : unknown number");

                    // Unknown numbers have no display name or lookup key. The uid doubles as the
                    // record's first argument and as the file name for logs, and the number is
                    // stored as given rather than reduced to its network portion.
                    ContactRecord contactEntries = new ContactRecord(uid, number, "", storevCF, "");
                    long newRowId = PhoneNumberFilter.addPrivateContact(contactEntries.privateContact);

                    if (newRowId > 0L) {
                        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: importContact : " + number + " Added successfully");
                    }

                    ContactsVaultController.importLogs(number, uid, storeCall, storeSms);
                }
            } else {
                return 2;
            }
        } catch (SecurityException ex) {
            throw ex;
        } catch (Exception ignored) {
            LogHelper.logException("ContactsVaultSdk", Log.WARN, "ContactsVaultController: importContact : Exception", ignored);
            return 1;
        }

        return 0;
    }

    /**
     * Nothing is stored unless both the contact id and the file name are present. The photo is
     * written before the vCard because importVcf may then call ContactManager.deleteContactById
     * for this contact.
     */
    private static void importContactDetails(boolean storeVcf, String contactId, String fileName) {
        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: importContactDetails");

        //store profile Pictures
        if (!StringUtils.isBlank(contactId) && !StringUtils.isBlank(fileName)) {
            Uri photoUri = ContentProviderWrapper.getContactPhotoUri(context, contactId);

            if (photoUri != null) {
                boolean isSavedImage = writeContactImage(photoUri, fileName);
                LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: importContactDetails : Save Image: " + isSavedImage);
            }

            if (storeVcf) {
                boolean isSavedVCF = importVcf(Integer.parseInt(contactId), fileName);
                LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: importContactDetails : Import VCF: " + isSavedVCF);
            }
        }
    }

    private static boolean writeContactImage(Uri photoUri, String fileNameWithoutExt) {
        InputStream input = null;
        Bitmap bitmapImage;
        boolean isSavedImage = false;
        OutputStream output = null;

        if ((photoUri != null) && !StringUtils.isBlank(fileNameWithoutExt)) {
            try {
                // Opens the contact's photo stream, which is null when the contact has no photo;
                // in that case nothing is written.
                input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), photoUri);

                if (input != null) {
                    bitmapImage = BitmapFactory.decodeStream(input);

                    if (bitmapImage != null) {
                        // The stream is closed as soon as the bitmap is decoded. The finally block
                        // closes it again, which has no effect on a closed stream under the
                        // Closeable contract.
                        input.close();

                        //Write image
                        String path = context.getFilesDir().getAbsolutePath().concat("/pContactVcf" + File.separator);
                        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: writeImage : path: " + path);

                        File privateFolder = new File(path);
                        boolean isFolderCreated = (privateFolder.exists());
                        if (!isFolderCreated) {
                            isFolderCreated = privateFolder.mkdir();
                        }

                        if (isFolderCreated) {
                            // Named uid.PNG in upper case. getContactPhoto and deleteContactImage
                            // build the same name, so the spelling must stay in step across them.
                            String picturePath = privateFolder.getAbsolutePath() + File.separator + fileNameWithoutExt + ".PNG";
                            // append=false overwrites any earlier photo with the same name, for
                            // example on a repeat import.
                            output = new FileOutputStream(picturePath, false);
                            // PNG is lossless, so compress ignores the quality value 100.
                            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, output);
                            isSavedImage = true;
                        } else {
                            LogHelper.log("ContactsVaultSdk", 1, "ContactsVaultController: writeImage : Folder does not exists");
                        }
                    }
                }
            } catch (Exception e) {
                LogHelper.logException("ContactsVaultSdk", Log.WARN, "ContactsVaultController: writeImage : Unable to save contact image", e);
            } finally {
                // Closing runs even after an exception. A failure to close is logged but does not
                // change the result.
                try {
                    if (input != null) {
                        input.close();
                    }

                    if (output != null) {
                        output.flush();
                        output.close();
                    }
                } catch (IOException e) {
                    LogHelper.logException("ContactsVaultSdk", Log.WARN, "ContactsVaultController: writeImage : failed to close IOStream", e);
                }
            }
        }

        return isSavedImage;
    }

    /**
     * Stores the contact's vCard in the private folder
     */
    private static boolean importVcf(int contactId, String fileName) {
        // Writes the contact's vCard text to pContactVcf/<fileName>.vcf and returns true only when
        // the write completed.
        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: importVcf : contactID: " + contactId + " uid: " + fileName);
        boolean isvCardSaved = false;
        FileOutputStream ostream = null;

        // Contact id 0 passes this check; only negative ids and blank names are rejected.
        if ((contactId >= 0) && !StringUtils.isBlank(fileName)) {
            String VCard = VCardSupport.readString(contactId, context);
            LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: importVcf : VCard: " + VCard);

            // A null vCard means nothing is written and the device contact is left in place.
            if (VCard != null) {
                String path = context.getFilesDir().getPath().concat("/pContactVcf" + File.separator + fileName + ".vcf");
                File privateFolder = new File(context.getFilesDir().getPath().concat("/pContactVcf"));

                boolean isFolderCreated = (privateFolder.exists());

                if (!isFolderCreated) {
                    isFolderCreated = privateFolder.mkdir();
                }

                if (isFolderCreated) {
                    try {
                        ostream = new FileOutputStream(path, false);
                        // getBytes uses the platform default charset, the same one restoreVcf's
                        // new String(data) uses when reading the file back.
                        ostream.write(VCard.getBytes()); // Always overwrite
                        isvCardSaved = true;
                    } catch (Exception ex) {
                        LogHelper.logException("ContactsVaultSdk", Log.WARN, "ContactsVaultController: importVcf", ex);
                    } finally {
                        if (ostream != null) {
                            try {
                                ostream.close();
                            } catch (IOException ex) {
                                LogHelper.logException("ContactsVaultSdk", Log.WARN, "ContactsVaultController: importVcf", ex);
                            }
                        }
                    }

                    //Delete contact photo from contact list
                    boolean isprofilePicDeleted = isvCardSaved && ContactManager.deleteContactById(context, contactId);
                    // The && short-circuits, so deleteContactById runs only after the vCard was
                    // written. Otherwise the contact stays and false is logged.
                    LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: importVcf : Delete profilePic: " + isprofilePicDeleted);
                }
            }
        }

        return isvCardSaved;
    }

    /**
     * Call logs and SMS are each copied into the vault first, and deleted from the device only
     * when the copy found entries. SMS handling runs only on legacy devices.
     */
    private static void importLogs(String number, String fileName, boolean storeCall, boolean storeSms) {
        //Call Log
        if (storeCall) {
            boolean isCallLogStored = importCallLog(fileName, number);

            LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: importLogs : Import Call logs : " + isCallLogStored);

            if (isCallLogStored) {
                // Deletion matches on the number, while the vault rows were tagged with fileName.
                LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: importLogs : Delete Call logs : " + ContentProviderWrapper.deleteCallLogs(context, number));
            }
        }

        //SMS
        if (storeSms && LegacyDeviceCheck.isLegacyDevice()) {
            // The SMS observer is paused while messages are copied and deleted, so the provider
            // changes made here are not handled as new messages. Re-registering afterwards also
            // resets lastSmsId.
            unregisterSmsObservers();

            boolean isSMSLogStored = importSmsLogs(fileName, number);
            LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: importLogs : Import SMS : " + isSMSLogStored);

            if (isSMSLogStored) {
                int deletedSmsLog = ContentProviderWrapper.deleteSmsLogs(context, number);
                LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: importLogs : Delete SMS : " + (deletedSmsLog > 0));
            }

            registerSmsObservers();
        }
    }

    /**
     * Returns true when the provider gave at least one call for the number, after passing the list
     * to addCallEntries. fileName only tags the entries and is not checked for blank.
     */
    private static boolean importCallLog(String fileName, String number) {
        boolean isCallLogStored = false;

        if (!StringUtils.isBlank(number)) {
            ArrayList<CallLogEntry> callList = ContentProviderWrapper.getCallLogs(context, fileName, number);

            if (callList != null && callList.size() > 0) {
                PrivateCallLogDatabaseController.addCallEntries(callList);
                isCallLogStored = true;
            } else {
                LogHelper.log("ContactsVaultSdk", 1, "ContactsVaultController: importCallLog : No call log found for : " + number);
            }
        }

        return isCallLogStored;
    }

    /**
     * Phone-storage and SIM messages are imported separately. count and countSim act as flags, and
     * the result is true when either source had messages.
     */
    private static boolean importSmsLogs(String fileName, String number) {
        boolean isSMSLogStored = false;

        if (!StringUtils.isBlank(fileName) && !StringUtils.isBlank(number)) {
            int count;
            int countSim;
            count = countSim = 0;

            ArrayList<SmsEntry> phoneSMSList = ContentProviderWrapper.getSmsLogs(context, fileName, number);
            if (phoneSMSList != null && phoneSMSList.size() > 0) {
                PrivateSmsLogDbController.insertSmsList(phoneSMSList);
                count = 1;
            } else {
                LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: importSMSLogs : Phone SMS not present");
            }

            ArrayList<SmsEntry> simSMSList = null;
            try {
                // SIM messages are read only when isDualSimStored is false. A SecurityException
                // there is logged and treated as no SIM messages.
                if (!TelephonyInfo.getInstance(context).isDualSimStored()) {
                    simSMSList = ContentProviderWrapper.getSmsLogsForNumber(context, fileName, number);
                }
            } catch (SecurityException ex) {
                LogHelper.logException("ContactsVaultSdk", Log.WARN, "importSMSLogs: Exception: ", ex);
            }

            if (simSMSList != null && simSMSList.size() > 0) {
                PrivateSmsLogDbController.insertSmsList(simSMSList);
                countSim = 1;
            } else {
                LogHelper.log("ContactsVaultSdk", Log.DEBUG, "importSMSLogs : SIM SMS not present");
            }

            if (count != 0 || countSim != 0) {
                isSMSLogStored = true;
            }
        }

        return isSMSLogStored;
    }

    /**
     * Index 0 keeps the base name. For example ("abc", 2) gives "abc_QH_2".
     */
    private static String addIndexSuffix(String fileName, int index) {
        return (index > 0) ? (fileName + "_QH_" + index) : fileName;
    }

    /**
     * Builds an SQL selection that matches columnName against the number in several forms, or null
     * when either argument is blank. Only the exact-match term is escaped with sqlEscapeString.
     * The others use PhoneNumbers.buildMatchClause on the number, its formatted form and, when
     * non-blank, its network portion.
     */
    public static String buildContactQuery(String number, String columnName) {
        String qryCondition;

        if (!StringUtils.isBlank(number) && !StringUtils.isBlank(columnName)) {
            // A number with no dialable characters, such as a purely alphabetic sender, has a
            // blank network portion, so the fourth term is left out.
            if (StringUtils.isBlank(PhoneNumberUtils.extractNetworkPortion(number))) {
                qryCondition = columnName + "=" + DatabaseUtils.sqlEscapeString(number)
                        + " OR " + columnName + PhoneNumbers.buildMatchClause(number)
                        + " OR " + columnName + PhoneNumbers.buildMatchClause(PhoneNumberUtils.formatNumber(number));
            } else {
                qryCondition = columnName + "=" + DatabaseUtils.sqlEscapeString(number)
                        + " OR " + columnName + PhoneNumbers.buildMatchClause(number)
                        + " OR " + columnName + PhoneNumbers.buildMatchClause(PhoneNumberUtils.formatNumber(number))
                        + " OR " + columnName + PhoneNumbers.buildMatchClause(PhoneNumberUtils.extractNetworkPortion(number));
            }
        } else {
            qryCondition = null;
        }

        return qryCondition;
    }

    /**
     * True only for a non-blank number already held by PhoneNumberFilter. importContact returns 2
     * for such numbers.
     */
    public static boolean isNumberPrivate(final String phonenNumber) {
        return ((!StringUtils.isBlank(phonenNumber))
                && PhoneNumberFilter.hasContact(phonenNumber));
    }

    /**
     * Returns 1 when the number has no vault entry and 0 otherwise, whatever the individual
     * restore steps return. The vault rows are removed before any data is restored.
     */
    public static int restoreContact(String number, boolean restorevCF, boolean restoreCall, boolean restoreSms) {
        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: restoreContactToDevice");

        int errorCode;
        ContactEntry contactEntry = PhoneNumberFilter.getPrivateContactEntry(number);
        if (contactEntry == null) {
            LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: restoreContactToDevice : Contact not found");
            errorCode = 1; // Contact not found
        } else {
            String fileName = contactEntry.getFileName();
            ArrayList<String> phoneNumbers = new ArrayList<>();
            // A blank file name marks an unknown-number entry, so only this number is restored.
            // Otherwise every number recorded under the file name is restored, so restoring one
            // number of a contact restores all of them.
            if (StringUtils.isBlank(fileName)) {
                phoneNumbers.add(number);
                PhoneNumberFilter.deleteEntriesForUid(number);
            } else {
                phoneNumbers = PhoneNumberFilter.getAllUidsFromFileName(fileName);
                PhoneNumberFilter.deleteEntriesForFileName(fileName);
            }

            // Either the vCard is written back to the device, which also removes the vCard and
            // photo files, or both files are deleted without restoring.
            if (restorevCF) {
                restoreVcf(fileName);
            } else {
                if (!StringUtils.isBlank(fileName)) {
                    deleteVcf(fileName);
                    deleteContactImage(fileName);
                }
            }

            // Private call and SMS copies are deleted for every number even when restoring them
            // was not asked for, so the vault keeps nothing for the contact.
            for (String privateNumber : phoneNumbers) {
                //Restore Call Logs
                if (restoreCall) {
                    restoreCallLogs(privateNumber);
                }

                //Restore SMS
                if (restoreSms) {
                    restoreSmsLogs(privateNumber);
                }

                //Delete Call log
                PrivateCallLogDatabaseController.deleteCallLogs(privateNumber);

                //Delete SMS log
                PrivateSmsLogDbController.deleteConversation(privateNumber);
            }

            errorCode = 0;
        }

        return errorCode;
    }

    /**
     * Reads the whole .vcf into a buffer sized by the file length and passes the text to
     * VCardSupport.lookupType. It then deletes the photo and the vCard file, and returns true when
     * those steps ran without an exception.
     */
    private static boolean restoreVcf(String fileName) {
        File fileobj = null;
        FileInputStream fis = null;
        boolean result = false;

        if (!StringUtils.isBlank(fileName)) {
            String path = context.getFilesDir().getPath().concat("/pContactVcf" + File.separator + fileName + ".vcf");
            String vCardString;
            fileobj = new File(path);
            if (fileobj.exists()) {
                try {
                    fis = new FileInputStream(fileobj);
                    byte[] data = new byte[(int) fileobj.length()];
                    fis.read(data);
                    vCardString = new String(data);

                    //Add Vcard
                    VCardSupport.lookupType(vCardString, context);

                    //delete vcf and profile picture
                    deleteContactImage(fileName);
                    fileobj.delete();

                    result = true;
                } catch (Exception ex) {
                    LogHelper.logException("ContactsVaultSdk", Log.WARN, "ContactsVaultController: restoreVCF : Exception", ex);
                } finally {
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException ex) {
                        LogHelper.logException("ContactsVaultSdk", Log.WARN, "ContactsVaultController: restoreVCF : Exception", ex);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns true only when an existing uid.PNG was removed; a missing file gives false.
     */
    private static boolean deleteContactImage(String fileName) {
        File fileobj;
        boolean result = false;

        if (!StringUtils.isBlank(fileName)) {
            String picturePath = context.getFilesDir().getAbsolutePath().concat("/pContactVcf" + File.separator + fileName + ".PNG");
            fileobj = new File(picturePath);
            if (fileobj.exists()) {
                result = fileobj.delete();
            }
        }

        return result;
    }

    /**
     * Returns true only when an existing uid.vcf was removed; a blank name or a missing file gives
     * false.
     */
    private static boolean deleteVcf(String fileName) {
        File fileobj;
        boolean result = false;

        if (!StringUtils.isBlank(fileName)) {
            String path = context.getFilesDir().getAbsolutePath().concat("/pContactVcf" + File.separator + fileName + ".vcf");
            fileobj = new File(path);
            if (fileobj.exists()) {
                result = fileobj.delete();
            }
        }

        return result;
    }

    /**
     * Writes each stored message back to the SMS provider with the observer paused, so the
     * restored rows are not taken for new messages. Re-registering then resets lastSmsId past
     * them.
     */
    private static boolean restoreSmsLogs(String sender) {
        boolean result = false;

        if (!StringUtils.isBlank(sender)) {
            ArrayList<SmsEntry> smsList = PrivateSmsLogDbController.getConversation(sender);

            if (smsList != null && smsList.size() > 0) {
                unregisterSmsObservers();
                for (SmsEntry smsEntry : smsList) {
                    ContentProviderWrapper.restoreSmsLog(context, smsEntry);
                }
                registerSmsObservers();

                result = true;
            } else {
                LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: restoreSMSLog : No SMS to restore");
            }
        }

        return result;
    }

    /**
     * Writes each stored call back to the device call log. Unlike restoreSmsLogs, no observer is
     * paused here.
     */
    private static boolean restoreCallLogs(String sender) {
        boolean result = false;

        if (!StringUtils.isBlank(sender)) {
            ArrayList<CallLogEntry> callList = PrivateCallLogDatabaseController.getPrivateCallDetails(sender);

            if (callList != null && callList.size() > 0) {
                for (CallLogEntry callLogEntry : callList) {
                    ContentProviderWrapper.restoreCallLog(context, callLogEntry);
                }

                result = true;
            } else {
                LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: restoreCallLog : No Call logs to restore");
            }
        }

        return result;
    }

    /**
     * Processing Private phone number
     */
    public static String lastEightDigits(String number) {
        // Keeps at most the trailing eight characters. "0123456789" gives "23456789", "12345" is
        // returned unchanged, and null or blank input gives an empty string.
        final int maxLength = 8;

        if (StringUtils.isBlank(number)) {
            number = ""; // Return empty string
        } else {
            if (maxLength <= number.length()) {
               number = number.substring(number.length() - maxLength);
            }
        }

        return number;
    }

    /**
     * Returns null for a blank number. With no lookup key the list holds only the given number;
     * otherwise it holds the contact's numbers for that key. Arrays.asList gives a fixed-size list
     * backed by the array.
     */
    private static List<String> getContactNumbers(String number) {
        List<String> result;
        if (StringUtils.isBlank(number)) {
            result = null;
        } else {
            String lookupKey = ContactManager.getLookupKeyByNumber(context, number);

            String[] phoneNumbers;
            if (StringUtils.isBlank(lookupKey)) {
                phoneNumbers = new String[1];

                phoneNumbers[phoneNumbers.length - 1] = number;
            } else {
                phoneNumbers = ContactManager.getPhoneNumbers(context, lookupKey);

                if ((phoneNumbers != null) && (phoneNumbers.length > 0)) {
                    result = Arrays.asList(phoneNumbers);
                }
            }

            result = Arrays.asList(phoneNumbers);
        }
        return result;
    }

    /**
     * Contacts are keyed by lookup key. Other numbers are keyed by an encoding of their last seven
     * characters, so "5551234567" becomes the encoding of "1234567". Numbers of seven or fewer
     * characters are encoded whole, unless they contain '+', which gives null.
     */
    private static String resolveUid(String number) {
        String uid = null;

        if (!StringUtils.isBlank(number)) {

            if (ContactManager.hasContact(context, number)) {
                uid = ContactManager.getLookupKeyByNumber(context, number);
            } else {
                int len = number.length();
                final int maxLen = 7;

                if (maxLen < len) {
                    number = number.substring(len - maxLen);
                } else {
                    if (number.contains("+")) {
                        return uid;
                    }
                }

                uid = encodeNumber(number);
            }
        }

        return uid;
    }

    private static String encodeNumber(String number) {
        // Encodes the number's bytes taken in the platform default charset, passing the false flag
        // through to BytesEncoder as given.
        return BytesEncoder.encode(number.getBytes(), false);
    }

    /**
     * Loads uid.PNG from the vault folder as a Drawable. Returns null for a blank name, a missing
     * file, or when decoding fails or throws.
     */
    static Drawable getContactPhoto(String fileName) {
        String picturePath;
        Drawable contactImgDrawable = null;

        if (!StringUtils.isBlank(fileName)) {
            LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: getContactPhoto : fileName: " + fileName);
            String privateFileDir = context.getFilesDir().getAbsolutePath().concat("/pContactVcf" + File.separator);

            File privateFolder = new File(privateFileDir);
            picturePath = privateFolder.getAbsolutePath() + File.separator + fileName + ".PNG";

            File fPhoto = new File(picturePath);
            if (fPhoto.exists()) {
                try {
                    contactImgDrawable = Drawable.createFromPath(picturePath);
                } catch (Exception ignored) {
                }
            }
        }

        return contactImgDrawable;
    }

    /**
     * Gets last Id of latest Sms
     */
    private static int getLastSmsId() {
        // Returns the highest _id among sent messages, or -1 when there are none. It returns 0
        // when the query gives no cursor or throws.
        String smsIdRecent = "_id desc";
        Cursor cursor = null;
        int id = -1;
        try {
            // Sorting by _id descending puts the newest row first, so moveToFirst alone finds it.
            cursor = context.getContentResolver().query(ContactUris.sentSmsUri, null, null, null, smsIdRecent);

            if (cursor == null) {
                return 0;
            }
            if (cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } catch (Exception ex) {
            LogHelper.logException("ContactsVaultSdk", Log.WARN, "ContactsVaultController: getLastMsgId : ", ex);
            id = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * Secured Deletion of all private contacts
     */
    static int secureDeletePrivateContacts() {

        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: secureDeletePrivateContacts");
        // Each step returns 0 when done, 1 when partial and 3 when there was nothing to do.
        // deleteFilesWithExtension can also return -1, and deleteContactEntries a count. The codes
        // are ORed, so 0 means every step returned 0: for example 0|3|0|0 gives 3, and 1|3 also
        // gives 3.
        int result = deleteFilesWithExtension(".vcf");
        result = result | deleteFilesWithExtension(".PNG");

        result = result | clearCallLogs();
        result = result | deleteContactEntries();

        return result;
    }

    private static int clearCallLogs() {
        // Returns 3 when the private call log is already empty. It returns 0 when the delete count
        // equals the count read first, and 1 otherwise.
        int entryCount = PrivateCallLogDatabaseController.getPrivateCallLogCount();

        if (entryCount <= 0) {
            return 3;
        }

        return (entryCount == PrivateCallLogDatabaseController.deleteAllCallLogs()) ? 0 : 1;
    }

    /**
     * Deletes file with given extension
     *
     * @param extension : extension of file
     */
    private static int deleteFilesWithExtension(String extension) {
        // Stays 3 when countContactFiles finds no files or no folder, which it reports as -1.
        int result = 3; //assume nothing to delete

        if (StringUtils.isBlank(extension)) {
            result = -1;
        } else {

            // fileCount comes from ContactFileFilter and the deleted files from PrivateFileFilter.
            // Only matching totals give 0: 4 counted and 4 deleted gives 0, 4 counted and 3
            // deleted gives 1.
            int fileCount = countContactFiles(extension);

            if (fileCount > 0) {
                int numFilesDeleted = 0;
                File[] fileList;
                String path = context.getFilesDir().getPath().concat("/pContactVcf");
                File folderDir = new File(path);
                if (folderDir.isDirectory()) {
                    // listFiles returns null on an I/O error, which leaves the result at 3.
                    fileList = folderDir.listFiles(new PrivateFileFilter());
                } else {
                    fileList = null;
                }

                if (fileList != null) {
                    for (File fileobj : fileList) {
                        if (fileobj.delete()) {
                            numFilesDeleted++;
                        }
                    }

                    if (numFilesDeleted == fileCount) {
                        result = 0;
                    } else {
                        result = 1;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns -1 when the extension is blank or the folder is missing, otherwise the number of
     * entries ContactFileFilter accepts. The extension itself is only checked for blank.
     */
    private static int countContactFiles(String extension) {
        int fileCount = -1;// assuming path is not valid

        if (!StringUtils.isBlank(extension)) {
            String path = context.getFilesDir().getPath().concat("/pContactVcf");
            File folderDir = new File(path);

            if (folderDir.isDirectory()) {
                fileCount = folderDir.listFiles(new ContactFileFilter()).length;
            }
        }

        return fileCount;
    }

    /**
     * Clear private numbers from database
     */
    private static int deleteContactEntries() {
        // Calls updatePrivateContact and updateNameInSmsLog for each non-null entry that has a
        // display name. Returns 3 for an empty or missing list, otherwise the number of entries
        // handled, which is 0 when none had a name.
        int result = 3; // assume nothing to delete

        ArrayList<ContactEntry> contactList = PhoneNumberFilter.getAllPrivateContactEntries();
        if (contactList == null || contactList.size() == 0) {
            return result;
        }

        result = 0;
        for (ContactEntry entry : contactList) {
            if (entry == null) {
                continue;
            }

            final String displayName = entry.getDisplayName();

            if (!StringUtils.isBlank(displayName)) {
                PhoneNumberFilter.updatePrivateContact(entry);

                PrivateSmsLogDbController.updateNameInSmsLog(entry.getUid());

                result++;
            }
        }

        return result;
    }

    /**
     * Only a message with both number and text, and a timestamp newer than the shared watermark,
     * goes to a new IncomingSmsTask thread. With the watermark at 1000, a second delivery stamped
     * 1000 is dropped.
     */
    public static void onIncomingSms(String phoneNumber, String text, long timestamp) {
        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: onIncomingSMS");

        //Processing number
        if ((!StringUtils.isBlank(phoneNumber)) && (!StringUtils.isBlank(text))) {
            if ((lastProcessedTimestamp == 0) || (lastProcessedTimestamp < timestamp)) {
                // The watermark is set before the thread starts, so a duplicate delivered while
                // the task is still running is already rejected.
                lastProcessedTimestamp = timestamp;
                Thread th = new Thread(new IncomingSmsTask(phoneNumber, timestamp, text));
                th.start();
            }
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one. The DeleteMessageTask then runs on that thread two seconds later.
     */
    static void scheduleDelayedProcessing(String phoneNumber, String text, long timestamp) {
        Handler handler = new Handler();
        DeleteMessageTask runnable = new DeleteMessageTask(text, timestamp, phoneNumber);
        final long delayMillis = 2000;
        handler.postDelayed(runnable, delayMillis); // Run this after two seconds
    }

    /**
     * Checks the newest row of type 2 or 5 and, when no IMSI is reported, also the first row of
     * type 6. Returns true when the last row examined was moved into the vault. The 500 ms sleep
     * blocks the calling thread, so calling from the main thread stalls it for that time.
     */
    public static boolean processOutgoingSmsMessages() {
        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: processOutgoingSMS");

        Cursor cursor = null;
        boolean success = false;

        SystemClock.sleep(500);

        String sortOrder = "_id desc";
        String filter = "type=? OR type=?";
        String[] filterParams = {String.valueOf(2), String.valueOf(5)};

        try {
            cursor = context.getContentResolver().query(ContactUris.smsUri, null, filter, filterParams, sortOrder);

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: processOutgoingSMS : cursor moved");

                    try {
                        int type = cursor.getInt(cursor.getColumnIndex("type"));

                        // A type 2 row goes on only when the newest sent-SMS id has changed since
                        // lastSmsId was recorded, and the baseline then moves. Type 5 rows skip
                        // this check and rely on processOutgoingSmsRow's own watermarks.
                        if (2 == type) {
                            if (lastSmsId != getLastSmsId()) {
                                lastSmsId = getLastSmsId();
                                success = processOutgoingSmsRow(cursor);
                            }
                        } else if (5 == type) {
                            success = processOutgoingSmsRow(cursor);
                        }
                    } catch (Exception ex) {
                        LogHelper.logException("ContactsVaultSdk", Log.WARN,
                                "ContactsVaultController: processOutgoingSMS : Exception", ex);
                        // An error while reading the row returns here. finally still closes the
                        // cursor, but the no-IMSI query below is skipped.
                        return success;
                    }
                }
            }
        } catch (Exception ex) {
            LogHelper.logException("ContactsVaultSdk", Log.WARN,
                    "ContactsVaultController: processOutgoingSMS : Exception", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            // Without an IMSI, the first type 6 row is processed as well. That query has no sort
            // order, and its result replaces success from the first query.
            if (!TelephonyInfo.getInstance(context).hasImsi()) {
                LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: processOutgoingSMS : sim not present");
                filter = "type=?";
                filterParams = new String[]{String.valueOf(6)};

                try {
                    cursor = context.getContentResolver().query(ContactUris.smsUri, null, filter, filterParams, null);

                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: processOutgoingSMS : sim not present : cursor moved");
                            success = processOutgoingSmsRow(cursor);
                        }
                    }
                } catch (Exception ex) {
                    LogHelper.logException("ContactsVaultSdk", Log.WARN,
                            "ContactsVaultController: processOutgoingSMS : Exception", ex);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (SecurityException ex) {
            LogHelper.logException("ContactsVaultSdk", Log.WARN, "processOutgoingSMS : Exception", ex);
        }

        return success;
    }

    /**
     * Moves one provider SMS row into the vault when its number is private. It inserts a copy,
     * then deletes the original by number and id, and returns true once the copy is inserted even
     * if the delete removes nothing.
     */
    private static boolean processOutgoingSmsRow(Cursor cursor) {
        if (cursor == null) {
            return false;
        }
        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: processOutgoingSms");

        int type = cursor.getInt(cursor.getColumnIndex("type"));
        long timestamp = cursor.getLong(cursor.getColumnIndex("date"));
        String message = cursor.getString(cursor.getColumnIndex("body"));
        String num = cursor.getString(cursor.getColumnIndex("address"));
        int read = cursor.getInt(cursor.getColumnIndex("read"));
        int msgid = cursor.getInt(cursor.getColumnIndex("_id"));

        LogHelper.log("ContactsVaultSdk", 1, "ContactsVaultController: processOutgoingSMS : phone number: " + num
                + " LastProcessedTimeStamp: " + lastProcessedTimestamp + " TimeStamp: " + timestamp
                + " LastProcessedSmsId: " + lastProcessedSmsId + " smsId: " + msgid);

        // Rejects rows not newer than the timestamp watermark, or with an id below
        // lastProcessedSmsId. With the watermark at 1000 and id 40, a row at 1200 with id 41
        // passes, while one at 900 or with id 39 is skipped.
        final boolean conditionFailed = (((lastProcessedTimestamp != 0) && (lastProcessedTimestamp >= timestamp)) || (lastProcessedSmsId > msgid));
        if (conditionFailed) {
            // We have processed this.
            LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: processOutgoingSMS : conditionFailed");
            return false;
        }

        // The watermarks move before the privacy check, so rows for non-private numbers also push
        // them forward.
        lastProcessedTimestamp = timestamp;
        lastProcessedSmsId = msgid;

        //Processing number
        if (!(PhoneNumberFilter.hasContact(num))) {
            return false;
        }

        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: processOutgoingSms : Processing outgoing sms for " + num );
        String uid = PhoneNumberFilter.getUid(num);

        if (uid == null) {
            uid = "";
        }

        // read is true only when the read column is 1. The -1 and the message body fill the SMS
        // form of the ContactRecord constructor.
        ContactRecord contactEntries = new ContactRecord(uid, num, type, read == 1, timestamp, -1, message);
        long newRowId = PrivateSmsLogDbController.insertSms(contactEntries.smsEntry);

        if (newRowId > 0L) {
            LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: processOutgoingSMS : Private outgoing SMS added successfully");
            int count = ContentProviderWrapper.deleteSms(context, num, msgid);
            if (count > 0) {
                LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: processOutgoingSMS : Outgoing SMS deleted successfully");
            }
            return true;
        }

        return false;
    }

    /**
     * Looks only at the call-log row with the highest _id. When it is newer than lastCallLogId and
     * its number is private, copies it into the vault, deletes the latest device call for that
     * number and notifies the listener; only then does it return true.
     */
    public static boolean processCallLogChange() {
        LogHelper.log("ContactsVaultSdk", Log.DEBUG, "ContactsVaultController: processCallLogChange");
        Cursor cursor = null;
        boolean success = false;

        try {
            //Query call logs
            String where = null;
            String[] selectionArgs = null;
            final String sortOrder = "_id ASC";
            cursor = CallLogs.queryCalls(context, null, where, selectionArgs, sortOrder);

            if (cursor != null) {
                // moveToLast on an ascending _id sort lands on the newest row.
                if (cursor.moveToLast()) {

                    String id = cursor.getString(cursor.getColumnIndex("_id"));

                    LogHelper.log("ContactsVaultSdk", 1, "ContactsVaultController: processCallLogChange : id: " + id + " PrevId: " + lastCallLogId);

                    //Compare id with last stored id
                    if (!((lastCallLogId > 0) && (lastCallLogId >= Integer.parseInt(id)))) {
                        lastCallLogId = Integer.parseInt(id);

                        String callLogNumber = cursor.getString(cursor.getColumnIndex("number"));
                        String callLogNumberNotation = PhoneNumberUtils.extractNetworkPortion(callLogNumber);
                        // Privacy is checked on the network portion, while getUid and the deletion
                        // below use the number as stored in the call log.
                        boolean isPrivate = PhoneNumberFilter.hasContact(callLogNumberNotation);

                        LogHelper.log("ContactsVaultSdk", 1,
                                "ContactsVaultController: processCallLogChange : Call Log changed for : " + callLogNumberNotation);

                        if (isPrivate) {
                            //Processing number
                            int type = cursor.getInt(cursor.getColumnIndex("type"));
                            long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                            long callTimestamp = cursor.getLong(cursor.getColumnIndex("date"));
                            String isReadStr = cursor.getString(cursor.getColumnIndex("new"));

                            // A "new" value of 0 marks the call as read. A null value makes
                            // Integer.valueOf throw NumberFormatException, which the outer catch
                            // logs.
                            boolean read = Integer.valueOf(isReadStr) == 0;

                            String uid = PhoneNumberFilter.getUid(callLogNumber);
                            LogHelper.log("ContactsVaultSdk", 1, "ContactsVaultController: processCallLogChange : UID : " + uid);
                            if (uid == null) {
                                uid = "";
                            }
                            ContactRecord contactEntries = new ContactRecord(uid, callLogNumber, type, read, callTimestamp, duration);
                            long newRowId = PrivateCallLogDatabaseController.addCallEntry(contactEntries.callLogEntry);

                            if (newRowId > 0L) {
                                LogHelper.log("ContactsVaultSdk", 1,
                                        "ContactsVaultController: processCallLogChange : Private call log entry added successfully ");
                                // The device row is deleted only after the vault insert returned a
                                // positive id, so a failed insert leaves the call on the device.
                                CallLogs.deleteLatestCallByNumber(context, callLogNumber);

                                success = true;

                                if (listener != null) {
                                    listener.onCallLogEntry(contactEntries.callLogEntry);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            LogHelper.logException("ContactsVaultSdk", Log.WARN, "ContactsVaultController: processCallLogChange",
                    ignored);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return success;
    }

    private static void refreshLastSmsId() {
        // Records the current newest sent-SMS id as the baseline that processOutgoingSmsMessages
        // compares against.
        lastSmsId = getLastSmsId();
    }

    /**
     * Passes the uid to the listener's onStatus. Does nothing when start has not run or stop has
     * cleared the listener.
     */
    static void notifyListener(String uid) {
        if (listener != null) {
            listener.onStatus(uid);
        }
    }
}
