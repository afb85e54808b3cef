/*
 * Backs up device SMS messages into a single file and uploads it. preOperation4 prepares the
 * folder, an empty file and the in-memory state. finishRestore then reads messages from the
 * device, skips those already recorded in the backup DB, appends each remaining one to the file as
 * an encoded entry and inserts it into the DB in batches. restoreData uploads the file and marks
 * each accepted message as uploaded, and postOperation4 deletes the folder, closes the cache and
 * resets state. The fields jsonBatch, smsCount, smsIds and smsSizes carry state between these
 * calls, so they must run in that order on one instance.
 */
package com.bratavio.sdk.backup.contact;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.security.crypto.DigestUtil;
import com.bratavio.lib.system.telephony.sms.SmsContent;
import com.bratavio.sdk.backup.SdkCore;
import com.bratavio.sdk.backup.api.BaseMessage;
import com.bratavio.sdk.backup.api.BinaryPacket;
import com.bratavio.sdk.backup.api.ItemRecord;
import com.bratavio.sdk.backup.callback.BackupLogger;
import com.bratavio.sdk.backup.cache.BackupCache;
import com.bratavio.sdk.backup.callback.calendar.CalendarHelper;
import com.bratavio.sdk.backup.callback.calendar.FileUtils;
import com.bratavio.sdk.transfer.model.CallRecord;
import com.bratavio.sdk.transfer.model.TransferTask;
import com.bratavio.sdk.backup.service.BackupService;
import com.bratavio.sdk.backup.error.BackupException;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup.model.LoginDetail;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SmsBackupTask extends SmsBackupHelper implements RestoreOperation {
    /**
     * Resolved once, when the instance is built, from the SDK context; the backup file path and
     * every folder create or delete use it.
     */
    public final String backupFolder = BackupManager.getBackupPath(SdkCore.getContext())
            + "Sms" + File.separator;
    private final String backupFilePath = backupFolder + "SmsBackup.txt";
    /**
     * When the pending batch reaches 99 entries (0x63) it is inserted into the DB, which bounds
     * how many written messages wait in memory.
     */
    private final int batchLimit = 0x63;
    private final String idPrefix = "sms_";
    /**
     * Messages already appended to the file but not yet inserted into the DB; null before
     * initBackupState and after clearBackupFile.
     */
    private JSONArray jsonBatch;
    /**
     * Number of messages appended to the file since the last reset; restoreData uploads only when
     * it is above zero.
     */
    private int smsCount;
    /**
     * smsIds and smsSizes are parallel: entry i holds the id and JSON byte size of the i-th
     * message written to the file, in write order, which parseUploadResponse relies on.
     */
    private Vector<Integer> smsIds;
    private Vector<Long> smsSizes;

    public SmsBackupTask(BackupLogger logger) {
        this.logger = logger;
    }

    @Override
    public boolean preOperation4(Context context) {
        boolean status = true;
        LogHelper.log("BACKUP", 3, "SMS :: preOperation() : Starting SMS pre operation");
        // Order matters: clearBackupFile nulls the batch and vectors, so initBackupState must run
        // after it, or backupSms would find a null batch and skip every message. The && chain
        // stops at the first failing step.
        if (!(createBackupFile(context) && clearBackupFile() && initBackupState(context))) {
            LogHelper.log("BACKUP", 1, "Calendar :: Error while creating/clearing/opening backup file/folder");
            status = false;
        }
        return status;
    }

    private boolean createBackupFile(Context context) {
        return FileUtils.createDirectory(context, this.backupFolder);
    }

    @Override
    public Object finishRestore(Context context) throws ErrorCodeException {
        LogHelper.log("BACKUP", 3, "SMS :: prepareData() : Starting SMS prepareData operation");
        // Returns the TransferTask from createSmsData: event 305 when the device has no messages,
        // 304 on a failed write, otherwise the event built with -1.
        return createSmsData(context);
    }

    @Override
    public Object restoreData(Context context, String authKey, int type, LoginDetail loginDetail, boolean resume) throws BackupException, ErrorCodeException {
        TransferTask response;
        LogHelper.log("BACKUP", 3, "SMS :: uploadData() : Starting SMS uploadData operation");
        // An empty run returns the named no-data event (305) without contacting the server.
        if (smsCount <= 0) {
            LogHelper.log("BACKUP", 1, "SMS :: No data for backup");
            response = CalendarHelper.createNamedEvent(2, 3, 1, 305, "No SMS data for upload");
        } else {
            LogHelper.log("BACKUP", 3, "SMS :: uploadBasicData() : Starting SMS uploadData operation");
            BaseMessage[] baseResponse = BackupService.uploadFile(context, authKey, new File(this.backupFilePath), 3, null, type, loginDetail, resume, this.logger);
            if (baseResponse == null) {
                LogHelper.log("BACKUP", 5, "Server Response: null");
                throw new ErrorCodeException("Empty server response ", 306);
            } else if (1 != baseResponse[0].retryCount) {
                LogHelper.log("BACKUP", 5, "Server response status: " + baseResponse[0].retryCount + "  error code: " + baseResponse[0].resultCode + " text : " + baseResponse[0].errorMessage);
                if (baseResponse[0].resultCode == 101) {
                    throw new ErrorCodeException("Internet not available ", 307);
                } else if (baseResponse[0].resultCode == 15) {
                    throw new ErrorCodeException("Backup Limit reach ", 308);
                } else {
                    throw new ErrorCodeException("Unknown server response : " + baseResponse[0].resultCode, 309);
                }
            } else if (baseResponse instanceof ItemRecord[]) {
                response = parseUploadResponse((ItemRecord[]) baseResponse);
            } else {
                LogHelper.log("BACKUP", 5, "Error while parsing upload response");
                response = CalendarHelper.createEvent(2, 3, 2, 304);
            }
        }
        return response;
    }

    @Override
    public boolean postOperation4(Context context) {
        boolean status = true;
        LogHelper.log("BACKUP", 3, "SMS :: postOperation() : Starting SMS postOperation operation");
        // The cache is always closed. clearBackupFile runs after the folder is deleted. The file
        // is then gone, so it only resets the in-memory state and returns true.
        if (!(deleteBackupFile(context) & clearSmsCache() && clearBackupFile())) {
            LogHelper.log("BACKUP", 1, "SMS :: Error while deleting/closing/clearing backup file/folder");
            status = false;
        }
        return status;
    }

    private boolean deleteBackupFile(Context context) {
        return FileUtils.deleteDirectory(context, this.backupFolder);
    }

    private boolean clearBackupFile() {
        this.jsonBatch = null;
        this.smsCount = 0;
        this.smsIds = null;
        this.smsSizes = null;
        // A missing file counts as cleared. An existing one is written with no data and the false
        // flag, unlike the true flag used when appending entries, so old entries do not carry into
        // the next run.
        if (!new File(this.backupFilePath).exists() || FileUtils.writeFile(this.backupFilePath, null, false)) {
            return true;
        }
        LogHelper.log("BACKUP", 5, "Error while clearing backup file");
        return false;
    }

    private boolean initBackupState(Context context) {
        this.jsonBatch = new JSONArray();
        this.smsIds = new Vector();
        this.smsSizes = new Vector();
        // Opened with the application context; clearSmsCache closes it in postOperation4.
        BackupCache.getInstance().open(context.getApplicationContext());
        return true;
    }

    private TransferTask createSmsData(Context context) throws ErrorCodeException {
        TransferTask response;
        boolean entryFound;
        LogHelper.log("BACKUP", 3, "SMS :: Creating sms data to backup");
        try {
            // A null or empty list from the backup DB means nothing was backed up before, so every
            // device message is taken.
            List<CallRecord> bkpSmsDbList = querySmsList(null, null, null);
            if (bkpSmsDbList == null || bkpSmsDbList.size() <= 0) {
                LogHelper.log("BACKUP", 1, "No data get from DB so taking all SMS backup");
                response = backupAllSms(context);
            } else {
                LogHelper.log("BACKUP", 1, "Data got from DB so validating with device SMS : " + bkpSmsDbList.size());
                List<SmsContent> smsList = getAllSmsFromDevice(context, null, null);
                if (smsList == null || smsList.isEmpty()) {
                    LogHelper.log("BACKUP", 5, "No data got from device");
                    response = CalendarHelper.createNamedEvent(2, 3, 1, 305, "No SMS data for upload");
                } else {
                    int count = smsList.size();
                    LogHelper.log("BACKUP", 1, "SMS got from device : " + count);
                    for (int i = 0; i < smsList.size(); i++) {
                        createTable();
                        if (this.logger != null) {
                            this.logger.logEvent(0, count, i);
                        }
                        SmsContent sms = (SmsContent) smsList.get(i);
                        long date = sms.getDate();
                        int id = sms.getId();
                        // Messages already in the backup DB are matched by date, then by id
                        List<CallRecord> dbIdList = new ArrayList();
                        for (CallRecord bkpSmsInfo : bkpSmsDbList) {
                            if (date == bkpSmsInfo.getBytesDone()) {
                                dbIdList.add(bkpSmsInfo);
                            }
                        }
                        LogHelper.log("BACKUP", 1, "SMS count with same date : " + dbIdList.size());
                        if (dbIdList.isEmpty()) {
                            // A false result only comes from backupSms when the batch is null;
                            // failures inside it are thrown as ErrorCodeException.
                            if (!backupSms(sms, count, i)) {
                                LogHelper.log("BACKUP", 5, "Error while taking backup of SMS : " + sms.getBody());
                                response = CalendarHelper.createEvent(2, 3, 2, 304);
                                return response;
                            }
                        } else {
                            entryFound = false;
                            for (CallRecord bkpSmsInfo2 : dbIdList) {
                                // A message is skipped when any same-date record has its id as
                                // getCompleted or getFailed. Example: device message date 1000, id
                                // 7, and a record with getBytesDone 1000 and getCompleted 7 means
                                // no backup; with id 8 instead it is backed up.
                                if (id == bkpSmsInfo2.getCompleted() || id == bkpSmsInfo2.getFailed()) {
                                    entryFound = true;
                                }
                            }
                            if (!entryFound) {
                                if (!backupSms(sms, count, i)) {
                                    LogHelper.log("BACKUP", 5, "Error while taking backup of SMS : " + sms.getBody());
                                    response = CalendarHelper.createEvent(2, 3, 2, 304);
                                    return response;
                                }
                            }
                        }
                    }
                    // backupSms flushes at the last index only when the last message itself is
                    // backed up; if it was skipped as already present, earlier entries may still
                    // be pending, so they are inserted here.
                    if (this.jsonBatch != null && this.jsonBatch.length() > 0) {
                        flushBatch();
                    }
                    response = CalendarHelper.createEvent(2, 3, 1, -1);
                }
            }
        } catch (SecurityException se) {
            LogHelper.logException("BACKUP", 5, "Error(SecurityException) while creating SMS backup data", se);
            throw se;
        } catch (ErrorCodeException ie) {
            LogHelper.logException("BACKUP", 5, "Error(InterruptedException) while creating SMS backup data", ie);
            throw ie;
        } catch (Exception e) {
            LogHelper.logException("BACKUP", 5, "Error while creating SMS backup data", e);
            response = CalendarHelper.createEvent(2, 3, 2, 304);
        }
        return response;
    }

    private TransferTask backupAllSms(Context context) throws ErrorCodeException {
        TransferTask response;
        // Called with type 3 and a null selection before the device read; its boolean result is
        // not used.
        BackupCache.getInstance().isRecordPresent(3, null);
        List<SmsContent> smsList = getAllSmsFromDevice(context, null, null);
        if (smsList == null || smsList.size() <= 0) {
            LogHelper.log("BACKUP", 5, "No data got from device");
            return CalendarHelper.createNamedEvent(2, 3, 1, 305, "No SMS data for upload");
        }
        int count = smsList.size();
        // No final flush is needed here because every message passes through backupSms, whose
        // check at the last index inserts the remaining batch.
        for (int i = 0; i < smsList.size(); i++) {
            createTable();
            if (this.logger != null) {
                this.logger.logEvent(0, count, i);
            }
            SmsContent sms = (SmsContent) smsList.get(i);
            if (!backupSms(sms, count, i)) {
                LogHelper.log("BACKUP", 5, "Error while taking backup of SMS : " + sms.getBody());
                response = CalendarHelper.createEvent(2, 3, 2, 304);
                return response;
            }
        }
        response = CalendarHelper.createEvent(2, 3, 1, -1);
        return response;
    }

    /**
     * Returns false only when the batch is null; otherwise returns true or throws
     * ErrorCodeException, wrapping unexpected exceptions with code 304. Here smsCount is the
     * parameter, the total number of device messages, not the field of the same name.
     */
    private boolean backupSms(SmsContent sms, int smsCount, int index) throws ErrorCodeException {
        boolean status = false;
        try {
            if (this.jsonBatch == null) {
                LogHelper.log("BACKUP", 5, "SMS JSON array is null so skipping backup");
            } else {
                JSONObject jsonObject = toJson(sms);
                if (jsonObject == null) {
                    LogHelper.log("BACKUP", 5, "Error while creating SMS JSON object");
                    throw new ErrorCodeException("Error while creating SMS JSON object ", 304);
                }
                // The digest is the MD5 hex of address, date and body joined as text in US-ASCII,
                // falling back to the SmsContent values if a key is absent; for address 123, date
                // 1000 and body hi the input is 1231000hi. When writeToFile fails, as for a type 3
                // message with no Id key, the message is not counted or batched but the call still
                // succeeds.
                if (writeToFile(jsonObject, DigestUtil.digestHex(new StringBuilder(String.valueOf(jsonObject.optString("Address", sms.getAddress()))).append(jsonObject.optLong("Date", sms.getDate())).append(jsonObject.optString("Body", sms.getBody())).toString(), "US-ASCII", "MD5"))) {
                    this.smsCount++;
                    this.smsIds.add(Integer.valueOf(jsonObject.getInt("Id")));
                    // The byte count of the JSON text written to the file. parseUploadResponse
                    // sums these values as the uploaded size.
                    this.smsSizes.add(Long.valueOf((long) jsonObject.toString().getBytes().length));
                    this.jsonBatch.put(jsonObject);
                }
                // Write the batch to the DB when it is full or at the last message
                if (this.batchLimit == this.jsonBatch.length()) {
                    flushBatch();
                } else if (index + 1 == smsCount) {
                    flushBatch();
                }
                status = true;
            }
        } catch (SecurityException se) {
            LogHelper.logException("BACKUP", 5, "Error(SecurityException) while taking SMS backup", se);
            throw se;
        } catch (ErrorCodeException e) {
            LogHelper.logException("BACKUP", 5, "Error(InterruptedException) while taking SMS backup", e);
            throw e;
        } catch (Exception e2) {
            LogHelper.logException("BACKUP", 5, "Error while taking SMS backup", e2);
            throw new ErrorCodeException("Error while taking SMS backup", 304);
        }
        return status;
    }

    private void flushBatch() throws ErrorCodeException {
        // Every batched object has an Id, since writeToFile only succeeds when getInt on Id works.
        // Each object is inserted with its id, date and 0; on a JSON error this throws 304, rows
        // already inserted stay in the DB and the batch is left unchanged.
        int jsonCount = this.jsonBatch.length();
        int i = 0;
        while (i < jsonCount) {
            try {
                JSONObject jsonObject = this.jsonBatch.getJSONObject(i);
                insertSms(jsonObject.getInt("Id"), jsonObject.getLong("Date"), 0);
                i++;
            } catch (JSONException e) {
                LogHelper.logException("BACKUP", 5, "Error while writing SMS into DB", e);
                throw new ErrorCodeException("Error while writing SMS into DB", 304);
            }
        }
        this.jsonBatch = new JSONArray();
    }

    private boolean writeToFile(JSONObject data, String digest) {
        boolean status = false;
        try {
            // The entry name is sms_ plus the message id; getInt throws when Id is absent, and any
            // exception makes this return false instead of propagating.
            writeBackupEntry("sms_" + data.getInt("Id"), data.toString(), 0, digest);
            status = true;
        } catch (Exception e) {
            LogHelper.logException("BACKUP", 5, "Error while writing SMS into backup file", e);
        }
        return status;
    }

    private void writeBackupEntry(String name, String contact, int type, String digest) {
        // The name is escaped by CalendarHelper.escape and the JSON text is converted with the
        // platform default charset before encoding; the result is appended to the backup file.
        byte[] buffer = new BinaryPacket(type, CalendarHelper.escape(name), contact.getBytes(), digest).encode();
        // When encode() returns null or the append fails, an exception is thrown.
        if (buffer != null) {
            ByteBuffer buff = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
            if (FileUtils.writeFile(this.backupFilePath, buff.array(), true)) {
                return;
            }
        }
        throw new IllegalStateException("Error while appending SMS entry to backup file");
    }

    private JSONObject toJson(SmsContent sms) throws ErrorCodeException {
        try {
            int id = sms.getId();
            String address = sms.getAddress();
            long date = sms.getDate();
            String body = sms.getBody();
            String smsCenter = sms.getServiceCenter();
            int type = sms.getType();
            String contactName = sms.getContactName();
            int read = sms.getReadStatus();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Address", address);
            jsonObject.put("Date", date);
            jsonObject.put("Body", body);
            jsonObject.put("Service_Center", smsCenter);
            jsonObject.put("Type", type);
            jsonObject.put("Contact_Name", contactName);
            jsonObject.put("read", read);
            // Messages of type 3 get no Id key, so writeToFile later fails for them and they are
            // left out of the file.
            if (3 != type) {
                jsonObject.put("Id", id);
            }
            return jsonObject;
        } catch (JSONException je) {
            LogHelper.logException("BACKUP", 5, "Error while creating Json for SMS : JSONException ", je);
        } catch (Exception e) {
            LogHelper.logException("BACKUP", 5, "Error while creating Json for SMS ", e);
        }
        // Reached only after an exception, so this method never returns null.
        throw new ErrorCodeException("Error while creating Json for SMS ", 304);
    }

    private TransferTask parseUploadResponse(ItemRecord[] itemRecords) {
        TransferTask response;
        LogHelper.log("BACKUP", 3, "Processing upload response");
        int failureCount = 0;
        int successBytes = 0;
        if (itemRecords.length > 0) {
            for (int i = 0; i < itemRecords.length; i++) {
                if (this.logger != null) {
                    this.logger.logEvent(4, itemRecords.length, i);
                }
                // An item whose retryCount is not 1 counts as failed and leaves the DB untouched.
                if (itemRecords[i].retryCount != 1) {
                    LogHelper.log("BACKUP", 5, "Got failed status while processing upload response " + itemRecords[i].resultCode);
                    failureCount++;
                } else {
                    int id = itemRecords[i].getPosition();
                    // Item i is paired with the i-th written message by position. Example: sizes
                    // 120 and 80, item 0 succeeds with position 5 and item 1 fails, giving state 1
                    // and size 120.
                    int smsId = ((Integer) this.smsIds.get(i)).intValue();
                    // A position of -1 still counts as a success in the state total but adds no
                    // bytes, and calls isRecordPresent with this id's selection instead of marking
                    // the row uploaded.
                    if (-1 == id) {
                        LogHelper.log("BACKUP", 5, "Got invalid fileId while processing upload response");
                        BackupCache.getInstance().isRecordPresent(3, "idFromSmsmmsDb=" + smsId);
                    } else {
                        successBytes = (int) (((long) successBytes) + ((Long) this.smsSizes.get(i)).longValue());
                        // Sets uploadStatus to 1 on the SmsBackup row whose idFromSmsmmsDb matches
                        // this message.
                        BackupCache.getInstance().updateRecord("SmsBackup", "uploadStatus", 1, "idFromSmsmmsDb=" + smsId);
                    }
                }
            }
        }
        LogHelper.log("BACKUP", 1, "Total successfully uploaded file for type SMS is " + (itemRecords.length - failureCount) + " & total uploaded size : " + successBytes);
        response = CalendarHelper.createEvent(2, 3, 1, -1);
        response.setState(itemRecords.length - failureCount);
        response.setSize((long) successBytes);
        return response;
    }

    private boolean clearSmsCache() {
        // Always returns true, so in postOperation4 only the folder delete decides whether
        // clearBackupFile runs.
        BackupCache.getInstance().close();
        return true;
    }
}
