package com.bratavio.platform.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Script steps of the call/SMS blocking and the vaults: only the system's side
 * (the phone's call log, SMS, contacts and media providers, a ringing call, an incoming SMS, the
 * user's answer to the permission prompt, a foreground app) and prints of the app's state.
 */
public class PrivacySteps {

    private static final Pattern NO_COLUMN = Pattern.compile("no such column: ([A-Za-z0-9_]+)");

    /**
     * The phone's own providers, which Robolectric lacks: call log, SMS, contacts and media store,
     * each one SQLite table (columns are added as the app names them).
     */
    public static Object providers(Activity current, String arg) {
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The phone's storage is mounted and has room (Robolectric reports 0 free bytes otherwise).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(),
                1000000, 500000, 500000);
        org.robolectric.shadows.ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(),
                1000000, 500000, 500000);
        return "providers: call_log, sms, contacts, media; storage with free space";
    }

    /**
     * The user's answer "allow" in the system's permission prompt: grants what the current
     * activity asked for last (or the comma-separated list given) and hands the result back.
     */
    public static Object grant(Activity current, String arg) {
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions;
        int requestCode = -1;
        if (arg != null && !arg.isEmpty()) {
            permissions = arg.split(",");
        } else {
            org.robolectric.shadows.ShadowActivity.PermissionsRequest request =
                    shadowOf(current).getLastRequestedPermission();
            if (request == null) {
                return "grant: nothing asked";
            }
            permissions = request.requestedPermissions;
            requestCode = request.requestCode;
        }
        shadowOf(app).grantPermissions(permissions);
        for (String permission : permissions) {
            // The two special permissions the user turns on in the system's settings screens.
            if ("android.permission.SYSTEM_ALERT_WINDOW".equals(permission)) {
                org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
            } else if ("android.permission.PACKAGE_USAGE_STATS".equals(permission)) {
                shadowOf((android.app.AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                        android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid,
                        app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
            }
        }
        if (requestCode >= 0) {
            int[] results = new int[permissions.length];
            current.onRequestPermissionsResult(requestCode, permissions, results);
        }
        return "granted " + String.join(",", permissions);
    }

    /** A call from the number rings, is left to ring 3 s, then the line goes idle. */
    public static Object ring(Activity current, String number) {
        Application app = RuntimeEnvironment.getApplication();
        long start = System.currentTimeMillis();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
        // The phone app writes the call into the call log once the line is idle.
        ContentValues call = new ContentValues();
        call.put("number", number);
        call.put("date", start);
        call.put("duration", 0);
        call.put("type", CallLog.Calls.MISSED_TYPE);
        call.put("new", 1);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        return "rang " + number + "; " + callLog(current, number) + "; " + notifications(current, "");
    }

    /**
     * An SMS "NUMBER=TEXT" arrives: SMS_RECEIVED as an ordered broadcast with a real GSM PDU. The
     * phone's messaging app is the lowest-priority receiver: it files what reaches it in the inbox.
     */
    public static Object sms(Activity current, String arg) {
        Application app = RuntimeEnvironment.getApplication();
        String from = arg.substring(0, arg.indexOf('='));
        String text = arg.substring(arg.indexOf('=') + 1);
        final boolean[] delivered = new boolean[1];
        BroadcastReceiver messagingApp = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                delivered[0] = true;
                Object[] pdus = (Object[]) intent.getExtras().get("pdus");
                android.telephony.SmsMessage message = android.telephony.SmsMessage.createFromPdu(
                        (byte[]) pdus[0], intent.getStringExtra("format"));
                ContentValues row = new ContentValues();
                row.put("address", message.getOriginatingAddress());
                row.put("body", message.getMessageBody());
                row.put("date", System.currentTimeMillis());
                row.put("type", 1);
                row.put("read", 0);
                context.getContentResolver().insert(Uri.parse("content://sms/inbox"), row);
            }
        };
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(0);
        app.registerReceiver(messagingApp, filter);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {deliverPdu(from, text)});
        intent.putExtra("format", "3gpp");
        app.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        app.unregisterReceiver(messagingApp);
        return "sms from " + from + (delivered[0] ? ": reached the inbox" : ": refused before the inbox")
                + "; " + inbox(current, from) + "; " + notifications(current, "");
    }

    /** Rows of the phone's call log for the number (all when blank). */
    public static Object callLog(Activity current, String number) {
        return "call log" + rows(CallLog.Calls.CONTENT_URI, "number", number, "number");
    }

    /** Rows of the phone's SMS inbox from the number (all when blank). */
    public static Object inbox(Activity current, String number) {
        return "sms inbox" + rows(Uri.parse("content://sms"), "address", number, "address");
    }

    /** The notifications the app shows now (title: text). */
    public static Object notifications(Activity current, String arg) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> out = new ArrayList<>();
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
            CharSequence title = n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE);
            CharSequence text = n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
            out.add(title + ": " + text);
        }
        return "notifications " + out;
    }

    private static String rows(Uri uri, String column, String value, String shown) {
        List<String> out = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null,
                value == null || value.isEmpty() ? null : column + " = ?",
                value == null || value.isEmpty() ? null : new String[] {value}, null)) {
            while (c != null && c.moveToNext()) {
                out.add(c.getString(c.getColumnIndexOrThrow(shown)));
            }
        }
        return " " + out;
    }

    /** A GSM SMS-DELIVER PDU: no SMSC, national number, 7-bit default alphabet text. */
    static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        out.write(from.length());
        out.write(0x81);
        for (int i = 0; i < from.length(); i += 2) {
            int low = from.charAt(i) - '0';
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0x0F;
            out.write((high << 4) | low);
        }
        out.write(0x00);
        out.write(0x00);
        byte[] timestamp = {0x62, 0x21, (byte) 0x91, 0x50, 0x00, 0x00, 0x00};
        out.write(timestamp, 0, timestamp.length);
        out.write(text.length());
        int bits = 0;
        int bitCount = 0;
        for (int i = 0; i < text.length(); i++) {
            // the default alphabet keeps ASCII's letters, digits and most signs; '@' is its 0
            bits |= (text.charAt(i) == '@' ? 0 : text.charAt(i) & 0x7F) << bitCount;
            bitCount += 7;
            while (bitCount >= 8) {
                out.write(bits & 0xFF);
                bits >>>= 8;
                bitCount -= 8;
            }
        }
        if (bitCount > 0) {
            out.write(bits & 0xFF);
        }
        return out.toByteArray();
    }

    /**
     * A phone provider as one SQLite table: the path picks the table and the row (a trailing
     * number is the _id); columns the app names that are not there yet are added as it names them.
     */
    public abstract static class TableProvider extends ContentProvider {
        protected SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            return true;
        }

        /** Table for the uri, creating it with an _id on first use. */
        protected String table(Uri uri) {
            String name = tableName(uri);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
            return name;
        }

        protected abstract String tableName(Uri uri);

        /** Extra condition from the path (a row id, an SMS box); null for none. */
        protected String pathCondition(Uri uri) {
            String last = uri.getLastPathSegment();
            return last != null && last.matches("\\d+") ? "_id = " + last : null;
        }

        protected String where(Uri uri, String selection) {
            String path = pathCondition(uri);
            if (path == null) {
                return selection;
            }
            return selection == null || selection.isEmpty() ? path : "(" + selection + ") AND " + path;
        }

        /** Runs the statement, adding each column SQLite reports missing, then retrying. */
        protected <T> T withColumns(String table, java.util.concurrent.Callable<T> statement) {
            for (int i = 0; ; i++) {
                try {
                    return statement.call();
                } catch (SQLiteException e) {
                    Matcher m = NO_COLUMN.matcher(String.valueOf(e.getMessage()));
                    if (i > 40 || !m.find()) {
                        throw e;
                    }
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + m.group(1));
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }

        @Override
        public Cursor query(final Uri uri, final String[] projection, final String selection,
                final String[] args, final String sort) {
            final String table = table(uri);
            return withColumns(table, () -> db.query(table, projection, where(uri, selection), args,
                    null, null, sort));
        }

        @Override
        public Uri insert(final Uri uri, final ContentValues values) {
            final String table = table(uri);
            final ContentValues row = new ContentValues(values);
            completeInsert(uri, row);
            for (String key : row.keySet()) {
                withColumns(table, () -> db.query(table, new String[] {key}, "0", null, null, null, null))
                        .close();
            }
            long id = db.insert(table, null, row);
            getContext().getContentResolver().notifyChange(uri, null);
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        /** Values the provider adds on insert (e.g. the SMS box's type). */
        protected void completeInsert(Uri uri, ContentValues values) {
        }

        @Override
        public int delete(final Uri uri, final String selection, final String[] args) {
            final String table = table(uri);
            int n = withColumns(table, () -> db.delete(table, where(uri, selection), args));
            getContext().getContentResolver().notifyChange(uri, null);
            return n;
        }

        @Override
        public int update(final Uri uri, final ContentValues values, final String selection,
                final String[] args) {
            final String table = table(uri);
            for (String key : values.keySet()) {
                withColumns(table, () -> db.query(table, new String[] {key}, "0", null, null, null, null))
                        .close();
            }
            int n = withColumns(table, () -> db.update(table, values, where(uri, selection), args));
            getContext().getContentResolver().notifyChange(uri, null);
            return n;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The phone's call log: content://call_log/calls[/id]. */
    public static class CallLogProvider extends TableProvider {
        @Override
        protected String tableName(Uri uri) {
            return "calls";
        }
    }

    /** The phone's SMS store: content://sms[/inbox|/sent|/draft|/outbox][/id]. */
    public static class SmsProvider extends TableProvider {
        @Override
        protected String tableName(Uri uri) {
            return "sms";
        }

        private static int box(Uri uri) {
            List<String> seg = uri.getPathSegments();
            String first = seg.isEmpty() ? "" : seg.get(0);
            switch (first) {
                case "inbox": return 1;
                case "sent": return 2;
                case "draft": return 3;
                case "outbox": return 4;
                default: return 0;
            }
        }

        @Override
        protected String pathCondition(Uri uri) {
            String row = super.pathCondition(uri);
            int box = box(uri);
            String type = box == 0 ? null : "type = " + box;
            if (row == null) {
                return type;
            }
            return type == null ? row : row + " AND " + type;
        }

        @Override
        protected void completeInsert(Uri uri, ContentValues values) {
            if (box(uri) != 0) {
                values.put("type", box(uri));
            }
            if (!values.containsKey("thread_id") && values.containsKey("address")) {
                values.put("thread_id", Math.abs(values.getAsString("address").hashCode() % 1000));
            }
        }
    }

    /** The phone's media store: content://media/external/{images,video,audio,file}/media[/id]. */
    public static class MediaProvider extends TableProvider {
        @Override
        protected String tableName(Uri uri) {
            return "files";
        }

        private static String kind(Uri uri) {
            List<String> seg = uri.getPathSegments();
            return seg.size() > 1 ? seg.get(1) : "";
        }

        @Override
        protected String pathCondition(Uri uri) {
            String row = super.pathCondition(uri);
            String kind = kind(uri);
            String type = "images".equals(kind) ? "media_type = 1" : "video".equals(kind) ? "media_type = 3"
                    : "audio".equals(kind) ? "media_type = 2" : null;
            if (row == null) {
                return type;
            }
            return type == null ? row : row + " AND " + type;
        }

        @Override
        public String getType(Uri uri) {
            try (Cursor c = query(uri, new String[] {"mime_type"}, null, null, null)) {
                return c != null && c.moveToFirst() ? c.getString(0) : null;
            }
        }

        /** A media row's file (the phone's media provider serves thumbnails from it). */
        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
                if (c == null || !c.moveToFirst()) {
                    throw new java.io.FileNotFoundException(uri.toString());
                }
                return android.os.ParcelFileDescriptor.open(new java.io.File(c.getString(0)),
                        android.os.ParcelFileDescriptor.parseMode(mode));
            }
        }

        @Override
        protected void completeInsert(Uri uri, ContentValues values) {
            String kind = kind(uri);
            if (!values.containsKey("media_type")) {
                values.put("media_type", "images".equals(kind) ? 1 : "video".equals(kind) ? 3
                        : "audio".equals(kind) ? 2 : 0);
            }
        }
    }

    /**
     * The phone's contacts: raw_contacts and data tables; contacts, phone_lookup and the phone
     * rows are read through views over them.
     */
    public static class ContactsProvider extends TableProvider {
        @Override
        public boolean onCreate() {
            super.onCreate();
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                    + " display_name TEXT, account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0,"
                    + " starred INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                    + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT,"
                    + " data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT,"
                    + " data14 TEXT, data15 BLOB, data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT,"
                    + " is_primary INTEGER DEFAULT 0)");
            db.execSQL("CREATE VIEW contacts AS SELECT r.contact_id AS _id, r.display_name AS display_name,"
                    + " r.display_name AS display_name_primary, 'lk' || r.contact_id AS lookup, r.starred AS starred,"
                    + " r.times_contacted AS times_contacted, NULL AS photo_id, NULL AS photo_uri,"
                    + " NULL AS photo_thumb_uri, 0 AS in_visible_group, 0 AS last_time_contacted,"
                    + " (SELECT count(*) > 0 FROM data d WHERE d.raw_contact_id = r._id"
                    + " AND d.mimetype = 'vnd.android.cursor.item/phone_v2') AS has_phone_number"
                    + " FROM raw_contacts r WHERE r.deleted = 0");
            db.execSQL("CREATE VIEW data_view AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
                    + " r.contact_id AS contact_id, d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2,"
                    + " d.data3 AS data3, d.data4 AS data4, d.data5 AS data5, d.data6 AS data6, d.data7 AS data7,"
                    + " d.data8 AS data8, d.data9 AS data9, d.data10 AS data10, d.data11 AS data11, d.data12 AS data12,"
                    + " d.data13 AS data13, d.data14 AS data14, d.data15 AS data15, d.is_primary AS is_primary,"
                    + " d.data_sync1 AS data_sync1, d.data_sync2 AS data_sync2, d.data_sync3 AS data_sync3,"
                    + " d.data_sync4 AS data_sync4, r.account_name AS account_name, r.account_type AS account_type,"
                    + " d.data1 AS number, d.data2 AS type, d.data3 AS label, r.display_name AS display_name,"
                    + " r.display_name AS display_name_primary, 'lk' || r.contact_id AS lookup, NULL AS photo_id,"
                    + " NULL AS photo_uri, NULL AS photo_thumb_uri, r.starred AS starred, 1 AS has_phone_number,"
                    + " 0 AS times_contacted, 0 AS last_time_contacted, 0 AS in_visible_group,"
                    + " d.data1 AS normalized_number"
                    + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id WHERE r.deleted = 0");
            db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, account_name TEXT,"
                    + " account_type TEXT, group_visible INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0)");
            return true;
        }

        @Override
        protected String table(Uri uri) {
            return tableName(uri);
        }

        @Override
        protected String tableName(Uri uri) {
            String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
            switch (first) {
                case "raw_contacts": return "raw_contacts";
                case "contacts": return "contacts";
                case "groups": return "groups";
                default: return "data";
            }
        }

        private static boolean isPhoneView(Uri uri) {
            List<String> seg = uri.getPathSegments();
            return !seg.isEmpty() && ("phone_lookup".equals(seg.get(0)) || "phones".equals(seg.size() > 1 ? seg.get(1) : "")
                    || ("data".equals(seg.get(0))));
        }

        @Override
        protected String pathCondition(Uri uri) {
            List<String> seg = uri.getPathSegments();
            if (seg.isEmpty()) {
                return null;
            }
            String last = seg.get(seg.size() - 1);
            String first = seg.get(0);
            if ("phone_lookup".equals(first)) {
                String number = android.telephony.PhoneNumberUtils.stripSeparators(Uri.decode(last));
                return "mimetype = 'vnd.android.cursor.item/phone_v2' AND replace(replace(data1,' ',''),'-','') = "
                        + DatabaseUtils.sqlEscapeString(number);
            }
            if ("contacts".equals(first) && seg.size() > 2 && "lookup".equals(seg.get(1))) {
                return "lookup = " + DatabaseUtils.sqlEscapeString(seg.get(2));
            }
            if (seg.size() > 2 && "filter".equals(seg.get(seg.size() - 2))) {
                return "display_name LIKE " + DatabaseUtils.sqlEscapeString("%" + Uri.decode(last) + "%");
            }
            if (seg.size() > 1 && "phones".equals(seg.get(1))) {
                String phones = "mimetype = 'vnd.android.cursor.item/phone_v2'";
                return last.matches("\\d+") ? phones + " AND _id = " + last : phones;
            }
            return last.matches("\\d+") ? "_id = " + last : null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if ("photo".equals(uri.getLastPathSegment())) {
                return new android.database.MatrixCursor(projection == null ? new String[] {"data15"} : projection);
            }
            String name = tableName(uri);
            String view = "data".equals(name) || isPhoneView(uri) && !"raw_contacts".equals(name)
                    && !"contacts".equals(name) ? "data_view" : name;
            if ("contacts".equals(name) && uri.getPathSegments().size() > 1 && "lookup".equals(uri.getPathSegments().get(1))) {
                view = "contacts";
            }
            String[] cols = projection;
            if ("phone_lookup".equals(uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0))
                    && projection != null) {
                cols = new String[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    cols[i] = "_id".equals(projection[i]) ? "contact_id AS _id" : projection[i];
                }
            }
            return db.query(view, cols, where(uri, selection), args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String name = tableName(uri);
            if ("raw_contacts".equals(name)) {
                long id = db.insert("raw_contacts", null, values);
                ContentValues self = new ContentValues();
                self.put("contact_id", id);
                db.update("raw_contacts", self, "_id = " + id, null);
                return Uri.withAppendedPath(uri, String.valueOf(id));
            }
            ContentValues row = new ContentValues(values);
            if ("groups".equals(name)) {
                return Uri.withAppendedPath(uri, String.valueOf(db.insert("groups", null, row)));
            }
            if ("vnd.android.cursor.item/name".equals(row.getAsString("mimetype"))) {
                // The phone's provider fills the display name from the name parts when none is given.
                String display = row.getAsString("data1");
                if (display == null) {
                    display = ((row.getAsString("data2") == null ? "" : row.getAsString("data2")) + " "
                            + (row.getAsString("data3") == null ? "" : row.getAsString("data3"))).trim();
                    row.put("data1", display);
                }
                ContentValues dn = new ContentValues();
                dn.put("display_name", display);
                db.update("raw_contacts", dn, "_id = ?", new String[] {row.getAsString("raw_contact_id")});
            }
            long id = db.insert("data", null, row);
            getContext().getContentResolver().notifyChange(uri, null);
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            String name = tableName(uri);
            int n;
            if ("contacts".equals(name)) {
                Cursor c = query(uri, new String[] {"_id"}, selection, args, null);
                n = 0;
                while (c.moveToNext()) {
                    n += deleteRaw("contact_id = " + c.getLong(0));
                }
                c.close();
            } else if ("raw_contacts".equals(name)) {
                List<String> seg = uri.getPathSegments();
                String w = seg.size() > 1 && seg.get(1).matches("\\d+") ? "_id = " + seg.get(1) : selection;
                n = deleteRaw(w, args);
            } else {
                n = db.delete("data", where(uri, selection), args);
            }
            getContext().getContentResolver().notifyChange(uri, null);
            return n;
        }

        private int deleteRaw(String where, String... args) {
            Cursor c = db.query("raw_contacts", new String[] {"_id"}, where, args, null, null, null);
            int n = 0;
            while (c.moveToNext()) {
                db.delete("data", "raw_contact_id = " + c.getLong(0), null);
                n += db.delete("raw_contacts", "_id = " + c.getLong(0), null);
            }
            c.close();
            return n;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            String name = tableName(uri);
            String t = "contacts".equals(name) ? "raw_contacts" : name;
            return db.update(t, values, where(uri, selection), args);
        }
    }

    /**
     * Shows the app's log while the script runs: the lines holding one of the comma-separated
     * words (all lines when blank) and every warning/error with its stack trace.
     */
    public static Object log(Activity current, String words) {
        final String[] keys = words == null || words.isEmpty() ? new String[] {""} : words.split(",");
        org.robolectric.util.ReflectionHelpers.setField(
                com.bratavio.lib.logging.LogWriter.getInstance(), "logcatEnabled", true);
        org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream(System.out) {
            private boolean open;

            @Override
            public void println(String line) {
                boolean show = line.startsWith("W/") || line.startsWith("E/");
                for (String key : keys) {
                    show |= line.contains(key);
                }
                open = show;
                if (show) {
                    super.println("  log " + line);
                }
            }

            @Override
            public void print(String text) {
                if (open) {
                    super.print(text);
                }
            }
        };
        final Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.out.println("  uncaught in " + thread.getName() + ":");
            e.printStackTrace(System.out);
            if (app != null) {
                app.uncaughtException(thread, e);
            }
        });
        return "log on " + java.util.Arrays.toString(keys);
    }

    /** Lets the app's worker threads run for MS milliseconds of real time, the main looper idling. */
    public static Object wait(Activity current, String ms) {
        long end = System.currentTimeMillis() + (ms == null || ms.isEmpty() ? 1000 : Long.parseLong(ms));
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return null;
    }

    /** An app "PACKAGE=Label" with a launcher activity is installed on the phone. */
    public static Object install(Activity current, String arg) {
        String pkg = arg.substring(0, arg.indexOf('='));
        String label = arg.substring(arg.indexOf('=') + 1);
        Application app = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = 10000 + Math.abs(pkg.hashCode() % 1000);
        shadowOf(app.getPackageManager()).installPackage(info);
        android.content.ComponentName main = new android.content.ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        return "installed " + pkg + " (" + label + ")";
    }

    /** The user opens the app PACKAGE: the system records it moving to the foreground. */
    public static Object foreground(Activity current, String pkg) {
        Application app = RuntimeEnvironment.getApplication();
        android.app.usage.UsageStatsManager usage = (android.app.usage.UsageStatsManager)
                app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent(pkg, System.currentTimeMillis(),
                android.app.usage.UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        wait(current, "800");
        return "foreground " + pkg + "; " + overlays(current, "");
    }

    /** Windows the app has added over other apps (e.g. the lock screen), with their texts. */
    public static Object overlays(Activity current, String arg) {
        List<String> out = new ArrayList<>();
        for (android.view.View view : overlayViews()) {
            List<String> texts = new ArrayList<>();
            collectTexts(view, texts);
            out.add(view.getClass().getSimpleName() + texts);
        }
        return "overlays " + out;
    }

    /** Views the app has put over other apps: windows of a system type (not its activities). */
    private static List<android.view.View> overlayViews() {
        android.view.WindowManager wm = (android.view.WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        List<android.view.View> out = new ArrayList<>();
        for (android.view.View view : ((org.robolectric.shadows.ShadowWindowManagerImpl)
                org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (view.getVisibility() == android.view.View.VISIBLE && lp instanceof android.view.WindowManager.LayoutParams
                    && ((android.view.WindowManager.LayoutParams) lp).type
                    >= android.view.WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                out.add(view);
            }
        }
        return out;
    }

    /** The user types DIGITS on the keypad of the window shown over the app (the lock screen). */
    public static Object pin(Activity current, String digits) {
        List<android.view.View> overlays = overlayViews();
        if (overlays.isEmpty()) {
            throw new IllegalStateException("no window over the app");
        }
        android.view.View top = overlays.get(overlays.size() - 1);
        // the keypad's window, below a toast that a wrong PIN left over it
        for (int i = overlays.size() - 1; i >= 0 && top.findViewWithTag(Integer.valueOf(0)) == null; i--) {
            top = overlays.get(i);
        }
        for (char c : digits.toCharArray()) {
            android.view.View key = top.findViewWithTag(Integer.valueOf(c - '0'));
            if (key == null) {
                throw new IllegalStateException("no key " + c);
            }
            key.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A PIN shorter than the keypad's maximum is confirmed with the Enter key.
        int enterId = top.getResources().getIdentifier("btnEnter", "id", top.getContext().getPackageName());
        android.view.View enter = enterId == 0 ? null : top.findViewById(enterId);
        if (enter != null && top.getWindowToken() != null && top.isShown()) {
            enter.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        wait(current, "500");
        return "typed " + digits + "; " + overlays(current, "");
    }

    /** The user taps the view #ID, or the one showing TEXT, in the windows over the app (topmost first). */
    public static Object overlayTap(Activity current, String arg) {
        android.view.View view = findInOverlays(arg);
        if (view == null) {
            throw new IllegalStateException("no view " + arg + " over the app");
        }
        view.performClick();
        wait(current, "500");
        return "tapped " + arg + "; " + overlays(current, "");
    }

    /** The user types VALUE into the field #ID of a window over the app ("#ID=VALUE"). */
    public static Object overlayType(Activity current, String arg) {
        String id = arg.substring(0, arg.indexOf('='));
        android.view.View field = findInOverlays(id);
        if (!(field instanceof android.widget.EditText)) {
            throw new IllegalStateException("no field " + id + " over the app");
        }
        ((android.widget.EditText) field).setText(arg.substring(arg.indexOf('=') + 1));
        shadowOf(Looper.getMainLooper()).idle();
        return "typed into " + id;
    }

    private static android.view.View findInOverlays(String what) {
        List<android.view.View> overlays = overlayViews();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            android.view.View top = overlays.get(i);
            android.view.View found;
            if (what.startsWith("#")) {
                int id = top.getResources().getIdentifier(what.substring(1), "id", top.getContext().getPackageName());
                found = id == 0 ? null : top.findViewById(id);
            } else {
                found = findText(top, what);
            }
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }

    /**
     * The phone has a back and a front camera (cameras 0 and 1, the front one facing the user):
     * the system's camera list and its camera features.
     */
    public static Object frontCamera(Activity current, String arg) {
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(1, front);
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(pm).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        shadowOf(pm).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_FRONT, true);
        return "cameras " + android.hardware.Camera.getNumberOfCameras() + ", front camera "
                + pm.hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_FRONT);
    }

    private static void collectTexts(android.view.View view, List<String> out) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /** The user presses and holds the row showing TEXT (the driver's tap has no long press). */
    public static Object longPress(Activity current, String text) {
        android.view.View view = findText(current.getWindow().getDecorView(), text);
        if (view == null) {
            throw new IllegalStateException("no view " + text);
        }
        while (!view.isLongClickable() && view.getParent() instanceof android.view.View) {
            view = (android.view.View) view.getParent();
        }
        view.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return "long press " + text;
    }

    /**
     * The user taps the action-bar icon of menu item ID (icons have no text for the driver's tap;
     * the app tags each with its item id).
     */
    public static Object menu(Activity current, String id) {
        android.view.View view = current.getWindow().getDecorView().findViewWithTag(Integer.valueOf(id));
        if (view == null) {
            throw new IllegalStateException("no menu item " + id);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return "menu " + id;
    }

    private static android.view.View findText(android.view.View view, String text) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user taps (or, with a leading "~", presses and holds) item N of the screen's list or grid. */
    public static Object item(Activity current, String arg) {
        boolean hold = arg.startsWith("~");
        int n = Integer.parseInt(hold ? arg.substring(1) : arg);
        android.support.v7.widget.RecyclerView list = findList(current.getWindow().getDecorView());
        if (list == null) {
            throw new IllegalStateException("no list");
        }
        android.support.v7.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(n);
        if (holder == null) {
            throw new IllegalStateException("no item " + n + " of " + list.getAdapter().getItemCount());
        }
        if (hold) {
            holder.itemView.performLongClick();
        } else {
            holder.itemView.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return (hold ? "long press" : "tap") + " item " + n;
    }

    private static android.support.v7.widget.RecyclerView findList(android.view.View view) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        if (view instanceof android.support.v7.widget.RecyclerView) {
            return (android.support.v7.widget.RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.support.v7.widget.RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A photo NAME taken by the camera: a JPEG under DCIM/Camera and its media store row. */
    public static Object photo(Activity current, String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        java.io.File file = new java.io.File(dir, name);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48,
                android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        long now = System.currentTimeMillis();
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", name);
        row.put("title", name.replaceFirst("\\.[^.]*$", ""));
        row.put("mime_type", "image/jpeg");
        row.put("_size", file.length());
        row.put("bucket_id", String.valueOf(dir.getAbsolutePath().toLowerCase(java.util.Locale.ROOT).hashCode()));
        row.put("bucket_display_name", "Camera");
        row.put("date_added", now / 1000);
        row.put("date_modified", now / 1000);
        row.put("datetaken", now);
        row.put("width", 64);
        row.put("height", 48);
        row.put("orientation", 0);
        row.putNull("latitude");
        row.putNull("longitude");
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return "photo " + file + " (" + file.length() + " bytes); " + media(current, "");
    }

    /** The photos in the media store, and whether each file is there. */
    public static Object media(Activity current, String arg) {
        List<String> out = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_id", "_data"}, null, null, null)) {
            while (c != null && c.moveToNext()) {
                java.io.File f = new java.io.File(c.getString(1));
                out.add(c.getLong(0) + ":" + f.getName() + (f.exists() ? "(" + f.length() + " bytes)" : "(no file)"));
            }
        }
        return "media store " + out;
    }

    /** A document NAME=TEXT saved under Documents on the phone's storage. */
    public static Object document(Activity current, String arg) throws Exception {
        String name = arg.substring(0, arg.indexOf('='));
        String text = arg.substring(arg.indexOf('=') + 1);
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Documents");
        dir.mkdirs();
        java.io.File file = new java.io.File(dir, name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return "document " + file + "; " + files(current, "Documents");
    }

    /** The files under DIR of the phone's storage (recursively, hidden ones too), with sizes. */
    public static Object files(Activity current, String dir) {
        java.io.File root = new java.io.File(android.os.Environment.getExternalStorageDirectory(), dir);
        List<String> out = new ArrayList<>();
        listFiles(root, root, out);
        return "files in " + dir + " " + out;
    }

    private static void listFiles(java.io.File root, java.io.File dir, List<String> out) {
        java.io.File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        java.util.Arrays.sort(list);
        for (java.io.File f : list) {
            if (f.isDirectory()) {
                listFiles(root, f, out);
            } else {
                out.add(root.toURI().relativize(f.toURI()).getPath() + "(" + f.length() + ")");
            }
        }
    }

    /** The app's block list and its log of blocked calls and SMS (callblock.db). */
    public static Object blocked(Activity current, String arg) {
        if (!com.bratavio.sdk.callblock.CallBlockerSdk.isInitialized()) {
            return "blocked: call blocking not running";
        }
        List<String> list = new ArrayList<>();
        for (com.bratavio.sdk.blocker.model.ListItem item : com.bratavio.sdk.callblock.CallBlockerSdk.getBlockedNumbers()) {
            list.add(item.getValue());
        }
        List<String> log = new ArrayList<>();
        ArrayList<com.bratavio.sdk.blocker.model.BlockerSettings> history =
                com.bratavio.sdk.callblocker.series.BlockedCallStore.getAllHistory();
        if (history != null) {
            for (com.bratavio.sdk.blocker.model.BlockerSettings row : history) {
                log.add(row.getTitle());
            }
        }
        return "block list " + list + "; blocked log " + log;
    }

    /** What the vaults hold: hidden contacts, hidden media and hidden documents. */
    public static Object vault(Activity current, String arg) {
        List<String> contacts = new ArrayList<>();
        try {
            for (com.bratavio.sdk.contactsvault.ContactEntry e : com.bratavio.sdk.contactsvault.ContactsVaultSdk.getAllPrivateContacts()) {
                contacts.add(e.getDisplayName() + " " + e.getPhoneNumber());
            }
        } catch (RuntimeException e) {
            contacts.add("(" + e.getMessage() + ")");
        }
        final List<String> media = new ArrayList<>();
        try {
            com.bratavio.sdk.gallery.GalleryVaultController.listLockedMedia(new com.bratavio.sdk.gallery.MediaProcessor() {
                @Override public boolean isReady() { return false; }
                @Override public void process(com.bratavio.sdk.media.info.LockMediaInfo info) {
                    java.io.File f = new java.io.File(info.getLockedMediaPath());
                    media.add(f.getParentFile().getName() + "/" + f.getName() + "(" + f.length() + " bytes)");
                }
            });
        } catch (RuntimeException e) {
            media.add("(" + e.getMessage() + ")");
        }
        List<String> docs = new ArrayList<>();
        try {
            for (com.bratavio.sdk.documentvault.DocumentVaultFile d : com.bratavio.sdk.documentvault.DocumentVaultManager.getDocuments()) {
                java.io.File f = new java.io.File(d.getVaultPath());
                docs.add(d.getFileName() + " -> " + f.getName() + "(" + f.length() + " bytes)");
            }
        } catch (RuntimeException e) {
            docs.add("(" + e.getMessage() + ")");
        }
        return "vault contacts " + contacts + "; vault media " + media + "; vault documents " + docs;
    }

    /** A contact "NAME=NUMBER" saved in the phone's contacts. */
    public static Object contact(Activity current, String arg) {
        Application app = RuntimeEnvironment.getApplication();
        String name = arg.substring(0, arg.indexOf('='));
        String number = arg.substring(arg.indexOf('=') + 1);
        ContentValues raw = new ContentValues();
        raw.put("account_name", "phone");
        Uri rawUri = app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw);
        long rawId = Long.parseLong(rawUri.getLastPathSegment());
        ContentValues dn = new ContentValues();
        dn.put("raw_contact_id", rawId);
        dn.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        dn.put("data1", name);
        // The phone's provider splits the display name into given and family name.
        dn.put("data2", name.contains(" ") ? name.substring(0, name.lastIndexOf(' ')) : name);
        if (name.contains(" ")) {
            dn.put("data3", name.substring(name.lastIndexOf(' ') + 1));
        }
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, dn);
        ContentValues phone = new ContentValues();
        phone.put("raw_contact_id", rawId);
        phone.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phone.put("data1", number);
        phone.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phone);
        return "contact " + name + " " + number + "; " + contacts(current, "");
    }

    /** The phone's contacts (name: numbers). */
    public static Object contacts(Activity current, String arg) {
        List<String> out = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {"display_name", "data1"},
                null, null, null)) {
            while (c != null && c.moveToNext()) {
                out.add(c.getString(0) + " " + c.getString(1));
            }
        }
        return "phone contacts " + out;
    }
}
