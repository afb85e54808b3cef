package com.bratavio.lib.system.telephony.sms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads, inserts and deletes text messages of the phone's SMS provider and of the SIM card.
 * <p>
 * Secure wipe algorithms (as for the other secure-delete wipers): 256 one random overwrite, 257
 * zeros then ones, 258 zeros, ones then random; any other value deletes without overwriting.
 */
public class SmsUtils {

    private static final String TAG = "SMS_UTILS";

    /** All messages of the phone. */
    private static final Uri SMS_URI = Uri.parse("content://sms");
    /** The inbox, where restored messages are written. */
    private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");
    /** Messages stored on the SIM card. */
    private static final Uri SIM_SMS_URI = Uri.parse("content://sms/icc");

    /** Columns read into SmsContent when the caller gives no projection. */
    private static final String[] DEFAULT_PROJECTION = {
            "_id", "address", "body", "date", "type", "read", "service_center" };

    /** Difference (ms) between a stored date and the given time that still matches a message. */
    private static final long MATCH_WINDOW_MS = 60000L;

    /**
     * The phone's messages matching the selection (all when null), newest first, with the contact
     * name of each address. Null when the provider cannot be read.
     */
    public static ArrayList<SmsContent> getSmsMessages(Context context, String[] projection, String selection) {
        ArrayList<SmsContent> list = readMessages(context, SMS_URI, projection, selection, "date DESC");
        if (list != null) {
            HashMap<String, String> names = new HashMap<String, String>();
            for (int i = 0; i < list.size(); i++) {
                SmsContent sms = list.get(i);
                String address = sms.getAddress();
                if (address == null) {
                    continue;
                }
                if (!names.containsKey(address)) {
                    String name = null;
                    try {
                        name = ContactManager.getDisplayNameByNumber(context, address);
                    } catch (Exception e) {
                        LogHelper.logException(TAG, 5, "SmsUtils: contact name lookup failed", e);
                    }
                    names.put(address, name);
                }
                list.set(i, new SmsContent(sms.getId(), address, sms.getBody(), sms.getDate(), sms.getType(),
                        sms.getReadStatus(), sms.getServiceCenter(), names.get(address)));
            }
        }
        return list;
    }

    /** The messages stored on the SIM; null when they cannot be read. */
    public static ArrayList<SmsContent> getSimMessages(Context context, String[] projection) {
        return readMessages(context, SIM_SMS_URI, projection, null, null);
    }

    /** The number of messages on the SIM (0 when they cannot be read). */
    public static int getSmsCount(Context context) {
        ArrayList<SmsContent> sim = getSimMessages(context, null);
        return sim == null ? 0 : sim.size();
    }

    /** True when the SIM holds at least one message. */
    public static boolean hasAnySms(Context context) {
        return getSmsCount(context) > 0;
    }

    /** True when the phone's SMS provider holds at least one message. */
    public static boolean hasSmsMessages(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SMS_URI, new String[] { "_id" }, null, null, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            LogHelper.logException(TAG, 5, "SmsUtils: hasSmsMessages", e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The ids of the phone's messages matching the selection; null when they cannot be read. */
    public static ArrayList<Integer> getSmsIds(Context context, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SMS_URI, new String[] { "_id" }, selection, selectionArgs,
                    null);
            if (cursor == null) {
                return null;
            }
            ArrayList<Integer> ids = new ArrayList<Integer>(cursor.getCount());
            while (cursor.moveToNext()) {
                ids.add(Integer.valueOf(cursor.getInt(0)));
            }
            return ids;
        } catch (Exception e) {
            LogHelper.logException(TAG, 5, "SmsUtils: getSmsIds", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Deletes the phone message with the id; returns the number of rows deleted. */
    public static int deleteSms(Context context, int id) {
        try {
            return context.getContentResolver().delete(Uri.withAppendedPath(SMS_URI, String.valueOf(id)), null,
                    null);
        } catch (Exception e) {
            LogHelper.logException(TAG, 5, "SmsUtils: deleteSms " + id, e);
            return 0;
        }
    }

    /**
     * Deletes the phone messages from the address with this text whose date lies within a minute
     * of the given time (the time the message was received); returns the number deleted.
     */
    public static int deleteMatchingSms(Context context, String address, long timestamp, String body) {
        if (address == null || body == null) {
            return 0;
        }
        try {
            return context.getContentResolver().delete(SMS_URI, "address = ? AND body = ? AND date >= ? AND date <= ?",
                    new String[] { address, body, String.valueOf(timestamp - MATCH_WINDOW_MS),
                            String.valueOf(timestamp + MATCH_WINDOW_MS) });
        } catch (Exception e) {
            LogHelper.logException(TAG, 5, "SmsUtils: deleteMatchingSms", e);
            return 0;
        }
    }

    /** Deletes the SIM message with the index; true when a row was deleted. */
    public static boolean deleteSimMessage(Context context, int id) {
        try {
            return context.getContentResolver().delete(Uri.withAppendedPath(SIM_SMS_URI, String.valueOf(id)), null,
                    null) > 0;
        } catch (Exception e) {
            LogHelper.logException(TAG, 5, "SmsUtils: deleteSimMessage " + id, e);
            return false;
        }
    }

    /** Writes the messages into the inbox (address, body, date, read state). */
    public static void insertSmsList(Context context, ArrayList<SmsContent> list) {
        ContentResolver resolver = context.getContentResolver();
        for (SmsContent sms : list) {
            ContentValues values = new ContentValues();
            values.put("address", sms.getAddress());
            values.put("body", sms.getBody());
            values.put("date", Long.valueOf(sms.getDate()));
            values.put("read", Integer.valueOf(sms.getReadStatus()));
            values.put("type", Integer.valueOf(1));
            resolver.insert(SMS_INBOX_URI, values);
        }
    }

    /** Overwrites the phone message's text as the algorithm says, then deletes it. */
    public static int secureWipeSms2(Context context, Integer id, int algorithm) {
        if (id == null) {
            return 0;
        }
        Uri uri = Uri.withAppendedPath(SMS_URI, String.valueOf(id));
        overwrite(context.getContentResolver(), uri, algorithm);
        try {
            return context.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
            LogHelper.logException(TAG, 5, "SmsUtils: secureWipeSms2 " + id, e);
            return 0;
        }
    }

    /** Overwrites the SIM message's text as the algorithm says, then deletes it. */
    public static boolean secureWipeSimSms(Context context, int id, int algorithm) {
        overwrite(context.getContentResolver(), Uri.withAppendedPath(SIM_SMS_URI, String.valueOf(id)), algorithm);
        return deleteSimMessage(context, id);
    }

    private static void overwrite(ContentResolver resolver, Uri uri, int algorithm) {
        switch (algorithm) {
            case 256:
                overwriteBody(resolver, uri, randomText());
                break;
            case 257:
                overwriteBody(resolver, uri, fixedText('0'));
                overwriteBody(resolver, uri, fixedText('1'));
                break;
            case 258:
                overwriteBody(resolver, uri, fixedText('0'));
                overwriteBody(resolver, uri, fixedText('1'));
                overwriteBody(resolver, uri, randomText());
                break;
            default:
                break;
        }
    }

    private static void overwriteBody(ContentResolver resolver, Uri uri, String text) {
        try {
            ContentValues values = new ContentValues();
            values.put("body", text);
            values.put("address", text);
            resolver.update(uri, values, null, null);
        } catch (Exception e) {
            LogHelper.logException(TAG, 5, "SmsUtils: overwrite " + uri, e);
        }
    }

    private static final int OVERWRITE_LENGTH = 160;

    private static String fixedText(char c) {
        char[] chars = new char[OVERWRITE_LENGTH];
        java.util.Arrays.fill(chars, c);
        return new String(chars);
    }

    private static String randomText() {
        SecureRandom random = new SecureRandom();
        char[] chars = new char[OVERWRITE_LENGTH];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) ('!' + random.nextInt(94));
        }
        return new String(chars);
    }

    private static ArrayList<SmsContent> readMessages(Context context, Uri uri, String[] projection,
            String selection, String sortOrder) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection == null ? DEFAULT_PROJECTION : projection,
                    selection, null, sortOrder);
            if (cursor == null) {
                return null;
            }
            ArrayList<SmsContent> list = new ArrayList<SmsContent>(cursor.getCount());
            int idCol = cursor.getColumnIndex("_id");
            int addressCol = cursor.getColumnIndex("address");
            int bodyCol = cursor.getColumnIndex("body");
            int dateCol = cursor.getColumnIndex("date");
            int typeCol = cursor.getColumnIndex("type");
            int readCol = cursor.getColumnIndex("read");
            int centerCol = cursor.getColumnIndex("service_center");
            while (cursor.moveToNext()) {
                list.add(new SmsContent(idCol < 0 ? 0 : cursor.getInt(idCol),
                        addressCol < 0 ? null : cursor.getString(addressCol),
                        bodyCol < 0 ? null : cursor.getString(bodyCol),
                        dateCol < 0 ? 0L : cursor.getLong(dateCol),
                        typeCol < 0 ? 0 : cursor.getInt(typeCol),
                        readCol < 0 ? 0 : cursor.getInt(readCol),
                        centerCol < 0 ? null : cursor.getString(centerCol),
                        null));
            }
            return list;
        } catch (Exception e) {
            LogHelper.logException(TAG, 5, "SmsUtils: read " + uri, e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
