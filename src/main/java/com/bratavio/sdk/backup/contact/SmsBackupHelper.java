package com.bratavio.sdk.backup.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.sms.SmsContent;
import com.bratavio.lib.system.telephony.sms.SmsUtils;
import com.bratavio.sdk.backup.SdkCore;
import com.bratavio.sdk.backup.callback.BackupLogger;
import com.bratavio.sdk.backup.cache.BackupCache;
import com.bratavio.sdk.transfer.model.CallRecord;
import com.bratavio.sdk.backup.error.ErrorCodeException;

import java.util.ArrayList;

/**
 * Keeps a record, in the SmsBackup cache table, of SMS handled by a backup or transfer, matched by
 * device SMS id and timestamp.
 */
class SmsBackupHelper
{
    protected BackupLogger logger;
    protected final String currentIdColumn = "currentId";
    protected final String idColumn = "Id";
    protected final String addressColumn = "Address";
    protected final String bodyColumn = "Body";
    protected final String serviceCenterColumn = "Service_Center";
    protected final String typeColumn = "Type";
    protected final String dateColumn = "Date";
    protected final String contactNameColumn = "Contact_Name";
    protected final String readColumn = "read";
    protected final int defaultCount = 3;

    private final String timestampColumn = "timestamp";
    private final String idFromSmsmmsDbColumn = "idFromSmsmmsDb";
    private final String fileNoColumn = "fileNo";

    /**
     * @throws ErrorCodeException
     */
    protected void createTable() throws ErrorCodeException
    {
        SdkCore.flush();
    }

    protected ArrayList<CallRecord> querySmsList(String[] projection, String selection, String[] selectionArgs)
    {
        ArrayList<CallRecord> smsList = null;
        Cursor smsCursor = null;
        try
        {
            // Returns null, not an empty list, when no rows match or any error occurs, so callers
            // must check for null.
            smsCursor = BackupCache.getInstance().queryRecords(true, "SmsBackup", projection, selection, selectionArgs, null, null, "id", null);
            if (smsCursor != null && smsCursor.getCount() > 0)
            {
                smsList = new ArrayList<CallRecord>(smsCursor.getCount());

                while (smsCursor.moveToNext())
                {
                    int smsId = 0;
                    long timestamp = 0;
                    int fileNo = 0;
                    int currentId = 0;
                    // A null projection reads all four values. With any other projection only
                    // currentId is read and the rest stay 0, so that projection must include
                    // currentId.
                    if (projection == null)
                    {
                        smsId = smsCursor.getInt(smsCursor.getColumnIndex(idFromSmsmmsDbColumn));
                        timestamp = smsCursor.getLong(smsCursor.getColumnIndex(timestampColumn));
                        fileNo = smsCursor.getInt(smsCursor.getColumnIndex(fileNoColumn));
                        currentId = smsCursor.getInt(smsCursor.getColumnIndex(currentIdColumn));
                    }
                    else
                    {
                        currentId = smsCursor.getInt(smsCursor.getColumnIndex(currentIdColumn));
                    }
                    CallRecord tranCounters = new CallRecord();
                    // Values are stored in unrelated counter fields: failed holds currentId,
                    // retries fileNo, completed the SMS id, bytesDone the timestamp. Readers must
                    // use the same mapping.
                    tranCounters.setFailed(currentId);
                    tranCounters.setRetries(fileNo);
                    tranCounters.setCompleted(smsId);
                    tranCounters.setBytesDone(timestamp);
                    smsList.add(tranCounters);
                }
            }
        }
        catch (Exception e)
        {
            LogHelper.logException("BACKUP", 5, "Error while getting all SMS from DB ", e);
            smsList = null;
        }
        finally
        {
            if (smsCursor != null)
            {
                smsCursor.close();
            }
        }
        return smsList;
    }


    /**
     * This method is used to get all the sms from smstable on device.
     *
     * @param context The context.
     * @param projection which is needed for backup/transfer
     * @param selection selection
     * @return On success return the record from smstable on device.
     */
    public ArrayList<SmsContent> getAllSmsFromDevice(Context context, String[] projection, String selection)
    {
        LogHelper.log("BACKUP", 3, "Getting all SMS from Device");

        ArrayList<SmsContent> smsMesageList = null;

        try
        {
            // Device messages come first and SIM messages are appended. If either list is null the
            // other is used, and null is returned when both are.
            smsMesageList = SmsUtils.getSmsMessages(context, projection, selection);
            ArrayList<SmsContent> simMesageList = SmsUtils.getSimMessages(context, projection);

            if (smsMesageList != null)
            {
                if (simMesageList != null)
                {
                    smsMesageList.addAll(simMesageList);
                }
            }
            else if (simMesageList != null)
            {
                smsMesageList = simMesageList;
            }
        }
        catch (SecurityException e)
        {
            LogHelper.logException("BACKUP", 5, "Error(SecurityException) while getting all SMS from Device", e);
            // Permission failures are rethrown to the caller. Other errors are only logged, so a
            // failure while reading SIM messages still returns the device list.
            throw e;
        }
        catch (Exception e)
        {
            LogHelper.logException("BACKUP", 1, "Error while getting all SMS from Device", e);
        }

        return smsMesageList;
    }


    /**
     * This method is used to insert the record of the all the SMS which are about to be backed up, into SmsBackup table.
     *
     * @param idFromSmsmmsDb SMS id.
     * @param timestamp      SMS date and time or timestamp.
     * @param currentId      current id.
     */
    protected void insertSms(int idFromSmsmmsDb, long timestamp, int currentId)
    {
        ContentValues values = new ContentValues(4);
        // Only three columns are written; fileNo is not set here.
        values.put(idFromSmsmmsDbColumn, idFromSmsmmsDb);
        values.put(timestampColumn, timestamp);
        values.put(currentIdColumn, currentId);
        BackupCache.getInstance().insertRecord("SmsBackup", values);
    }

    /**
     * This method is used to check whether a SMS exists in SmsBackup table of cache or not.
     *
     * @param smsId     SMS id.
     * @param timestamp SMS date and time or timestamp of SMS.
     * @return If SMS id exists in SmsBackup table of cache then returns true else false.
     */
    public boolean isSmsPresent(int smsId, long timestamp)
    {
        Cursor cursor = null;
        try
        {
            // A row matches only when both the id and the timestamp are equal. The same id with
            // another timestamp counts as absent.
            cursor = querySmsCursor(smsId, timestamp);
            if (cursor != null)
            {
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    cursor.close();
                    return true;
                }
                else
                {
                    cursor.close();
                }
            }
        }
        catch (SecurityException e)
        {
            LogHelper.logException("BACKUP", 5, "Error(SecurityException) while checking SMS present or not", e);
            throw e;
        }
        catch (Exception e)
        {
            // Errors other than permission failures report the SMS as absent.
            LogHelper.logException("BACKUP", 5, "Error while checking SMS present or not", e);
        }
        finally
        {
        	if(cursor != null)
        			cursor.close();
        }
        return false;
    }

    /**
     * Helper method to query the SmsBackup table.
     *
     * @param smsId     SMS id.
     * @param timestamp SMS date and time or timestamp.
     * @return Returns the cursor pointing to the SMS record.
     */
    private Cursor querySmsCursor(int smsId, long timestamp)
    {
        // Both arguments are passed as strings through selection arguments, e.g. id 42 and
        // timestamp 1500 become "42" and "1500".
        Cursor cursor = BackupCache.getInstance().queryRecords(false, "SmsBackup", null, idFromSmsmmsDbColumn + " =? AND " + timestampColumn + " =?", new String[]{"" + smsId, "" + timestamp}, null, null, null, null);
        if (cursor != null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * This function is called before starting the sms backup/transfer.<br>
     * It saves sms into the SmsBackup table of the cache.
     *
     * @param idFromSmsmmsDb SMS id.
     * @param timestamp      SMS date and time or timestamp
     * @param currentId      current id.
     */
    public void saveSms(int idFromSmsmmsDb, long timestamp, int currentId)
    {
        // Writes the same three columns as insertSms.
        ContentValues values = new ContentValues(4);
        values.put(idFromSmsmmsDbColumn, idFromSmsmmsDb);
        values.put(timestampColumn, timestamp);
        values.put(currentIdColumn, currentId);

        BackupCache.getInstance().insertRecord("SmsBackup", values);
    }
}
