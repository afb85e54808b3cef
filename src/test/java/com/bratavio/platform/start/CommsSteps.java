package com.bratavio.platform.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.vcard.FakeContactsProvider;
import com.bratavio.messenger.Messenger;
import com.bratavio.messenger.MessengerStatus;
import com.bratavio.messenger.News;
import com.bratavio.messenger.NewsFileTest;
import com.bratavio.miscapi.LinkInfoTest;
import com.bratavio.platform.news.newsdelivery.NewsController;
import com.bratavio.platform.utils.ServerUrls;
import com.bratavio.sdk.cloudmessage.AndroidFirebaseMessageService;
import com.bratavio.standin.backupserver.BackupServerStandIn;
import com.bratavio.standin.server.LocalHttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Script steps of backup and of share, push messages, news and send logs: the
 * system's side only (loopback stand-ins for the backup, web console and news servers with the
 * link data pointing at them, the phone's contacts and media providers with their rows, an FCM
 * push delivered as the FCM stand-in receives it, installed apps that take a share or an e-mail,
 * a mounted SD card) and prints of what the app stored.
 */
public class CommsSteps {

    private static BackupServerStandIn backupServer;
    private static LocalHttpServer webServer;
    private static boolean contactsProvider;
    private static final List<File> PHOTOS = new ArrayList<>();
    private static final List<byte[]> PHOTO_BYTES = new ArrayList<>();

    /** The phone's media store: the images table lists the photos of the script. */
    public static class PhotoStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (projection == null) {
                projection = new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA };
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean images = uri.getPath() != null && uri.getPath().contains("/images/");
            for (int n = 0; images && n < PHOTOS.size(); n++) {
                File photo = PHOTOS.get(n);
                boolean match = selection == null || selection.equals(MediaStore.MediaColumns._ID + "=" + (n + 1))
                        || (args != null && args.length == 1 && args[0].equals(photo.getPath()));
                if (!match || !photo.exists()) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case MediaStore.MediaColumns._ID: row[i] = n + 1; break;
                        case MediaStore.MediaColumns.DATA: row[i] = photo.getPath(); break;
                        case MediaStore.MediaColumns.SIZE: row[i] = photo.length(); break;
                        case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = photo.getName(); break;
                        case MediaStore.MediaColumns.MIME_TYPE: row[i] = "image/jpeg"; break;
                        default: row[i] = photo.lastModified() / 1000; break;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * The backup server on loopback, on the port the shipped link data (infoeml.dat record 18
     * "Backup") names, 8732; if that port is taken, on a free one with record 18 put first in the
     * link file so that it wins.
     */
    public static Object backupServer(Activity current, String arg) throws Exception {
        if (backupServer == null) {
            try {
                backupServer = new BackupServerStandIn(8732);
                backupServer.start();
            } catch (java.io.IOException taken) {
                backupServer = new BackupServerStandIn();
                String url = backupServer.start();
                File engine = new File(ServerUrls.getBaseUrl());
                engine.mkdirs();
                File links = new File(engine, "infoeml.dat");
                byte[] shipped = links.exists() ? Files.readAllBytes(links.toPath()) : new byte[0];
                try (FileOutputStream out = new FileOutputStream(links)) {
                    out.write(linkRecord(18, "Backup", url));
                    out.write(shipped);
                }
            }
        }
        return "backup server: " + ServerUrls.getBackupUrl();
    }

    /** Contacts on the phone: arg "Ada=+15550001,Alan=+15550002". */
    public static Object contacts(Activity current, String arg) {
        if (!contactsProvider) {
            Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
            contactsProvider = true;
        }
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String entry : arg.split(",")) {
            String[] parts = entry.split("=");
            long rawId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
            ContentValues name = new ContentValues();
            name.put("raw_contact_id", rawId);
            name.put("mimetype", "vnd.android.cursor.item/name");
            name.put("data1", parts[0]);
            name.put("data2", parts[0]);
            resolver.insert(ContactsContract.Data.CONTENT_URI, name);
            ContentValues phone = new ContentValues();
            phone.put("raw_contact_id", rawId);
            phone.put("mimetype", "vnd.android.cursor.item/phone_v2");
            phone.put("data1", parts[1]);
            phone.put("data2", "2");
            resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
        }
        return phone(current, "");
    }

    /** A photo taken with the camera: DCIM/Camera/NAME on the shared storage, listed by the media store. */
    public static Object photo(Activity current, String arg) throws Exception {
        if (PHOTOS.isEmpty()) {
            Robolectric.setupContentProvider(PhotoStore.class, MediaStore.AUTHORITY);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File photo = new File(dir, arg == null || arg.isEmpty() ? "IMG_0001.jpg" : arg);
        byte[] jpeg = new byte[2048];
        for (int i = 0; i < jpeg.length; i++) {
            jpeg[i] = (byte) (i * 31 + PHOTOS.size());
        }
        jpeg[0] = (byte) 0xFF;
        jpeg[1] = (byte) 0xD8;
        jpeg[jpeg.length - 2] = (byte) 0xFF;
        jpeg[jpeg.length - 1] = (byte) 0xD9;
        Files.write(photo.toPath(), jpeg);
        PHOTOS.add(photo);
        PHOTO_BYTES.add(jpeg);
        Application app = RuntimeEnvironment.getApplication();
        for (String root : new String[] { StorageUtils.getInternalStoragePath(app), StorageUtils.getExternalStoragePath(app),
                Environment.getExternalStorageDirectory().getPath() }) {
            if (root != null) {
                ShadowStatFs.registerStats(root, 100000, 80000, 80000);
            }
        }
        return "photo: " + photo + " (" + photo.length() + " bytes)";
    }

    /** The phone loses its data (reset, theft): every contact and the script's photos are gone. */
    public static Object lose(Activity current, String arg) {
        RuntimeEnvironment.getApplication().getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        for (File photo : PHOTOS) {
            photo.delete();
        }
        return phone(current, "");
    }

    /** What is on the phone: the contacts' names and numbers, and each photo (same bytes as taken?). */
    public static Object phone(Activity current, String arg) {
        StringBuilder out = new StringBuilder("phone:");
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        if (contactsProvider) {
            List<String> names = new ArrayList<>();
            try (Cursor data = resolver.query(ContactsContract.Data.CONTENT_URI,
                    new String[] { "mimetype", "data1", "data2" }, null, null, null)) {
                while (data != null && data.moveToNext()) {
                    String mime = data.getString(data.getColumnIndex("mimetype"));
                    String value = data.getString(data.getColumnIndex("data1"));
                    if (value == null && mime.endsWith("/name")) {
                        value = data.getString(data.getColumnIndex("data2"));
                    }
                    names.add((mime.endsWith("/name") ? "name " : mime.endsWith("/phone_v2") ? "phone " : mime + " ") + value);
                }
            }
            int contacts;
            try (Cursor raw = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { "_id" }, null, null, null)) {
                contacts = raw == null ? 0 : raw.getCount();
            }
            out.append("\n  contacts: ").append(contacts).append(' ').append(names);
        }
        for (int i = 0; i < PHOTOS.size(); i++) {
            File photo = PHOTOS.get(i);
            String state;
            try {
                state = !photo.exists() ? "missing"
                        : Arrays.equals(Files.readAllBytes(photo.toPath()), PHOTO_BYTES.get(i)) ? photo.length() + " bytes, same as taken"
                        : photo.length() + " bytes, DIFFERENT from the photo taken";
            } catch (java.io.IOException e) {
                state = e.toString();
            }
            out.append("\n  photo ").append(photo.getName()).append(": ").append(state);
        }
        return out.toString();
    }

    /** What the backup server keeps, per data type (1 contacts, 2 calendar, 3 SMS, 4 photos, 5 music, 6 videos). */
    public static Object cloud(Activity current, String arg) {
        if (backupServer == null) {
            return "cloud: no backup server";
        }
        StringBuilder out = new StringBuilder("cloud: ").append(backupServer.requestCount()).append(" requests");
        String[] types = { "", "contacts", "calendar", "sms", "photos", "music", "videos" };
        for (int type = 1; type <= 6; type++) {
            if (backupServer.storedCount(type) > 0) {
                out.append("\n  ").append(types[type]).append(": ").append(backupServer.storedCount(type))
                        .append(' ').append(backupServer.storedNames(type));
            }
        }
        return out.toString();
    }

    private static LocalHttpServer webServer() throws Exception {
        if (webServer == null) {
            webServer = new LocalHttpServer();
            webServer.start();
        }
        return webServer;
    }

    /**
     * A push from the web console as FCM delivers it: the console (the stand-in on this machine) holds
     * the message JSON; the pushed payload names where. Arg "ID" (default 12).
     */
    public static Object push(Activity current, String arg) throws Exception {
        String id = arg == null || arg.isEmpty() ? "12" : arg;
        LocalHttpServer console = webServer();
        java.util.Calendar now = java.util.Calendar.getInstance();
        console.serve("/broadcast/" + id, "application/json",
                "{\"requestToken\":\"rt-" + id + "\",\"info\":[{\"id\":" + id + ",\"priority\":1,\"repetition\":\"0000000\","
                        + "\"type\":\"Alert\",\"title\":\"Security notice\",\"description\":\"A new version of the virus database is out.\","
                        + "\"displayTime\":{\"hour\":" + now.get(java.util.Calendar.HOUR_OF_DAY) + ",\"minute\":"
                        + now.get(java.util.Calendar.MINUTE) + "}}]}");
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234567890")
                .putExtra("payload", console.getBaseUrl() + "/broadcast/" + id);
        Robolectric.buildService(AndroidFirebaseMessageService.class, push).create().startCommand(0, 1);
        return "pushed: payload " + push.getStringExtra("payload");
    }

    /** The broadcast messages the app stored in broadcastMessage.db (waits up to 10 s for the worker thread). */
    public static Object broadcasts(Activity current, String arg) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder rows = new StringBuilder();
        long deadline = System.currentTimeMillis() + 10000;
        while (rows.length() == 0 && System.currentTimeMillis() < deadline) {
            File db = app.getDatabasePath("broadcastMessage.db");
            if (db.exists()) {
                try (android.database.sqlite.SQLiteDatabase read = android.database.sqlite.SQLiteDatabase.openDatabase(
                        db.getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
                     Cursor cursor = read.rawQuery("SELECT * FROM BroadcastMessageTable", null)) {
                    while (cursor.moveToNext()) {
                        rows.append("\n  row:");
                        for (String column : new String[] { "request_token", "msg_id", "msg_type", "msg_title",
                                "msg_description", "msg_display_time", "status" }) {
                            int index = cursor.getColumnIndex(column);
                            rows.append(' ').append(column).append('=').append(index < 0 ? "?" : cursor.getString(index));
                        }
                    }
                } catch (RuntimeException e) {
                    rows.setLength(0);
                }
            }
            if (rows.length() == 0) {
                Thread.sleep(200);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return "console asked for " + (webServer == null ? "[]" : webServer.getRequestedPaths())
                + "\nbroadcastMessage.db:" + (rows.length() == 0 ? " no message" : rows.toString());
    }

    /**
     * The news server on loopback with a newer news file; the link data (links.dat in the engine
     * folder) points at it. Arg: the news text.
     */
    public static Object newsServer(Activity current, String arg) throws Exception {
        LocalHttpServer server = webServer();
        String text = arg == null || arg.isEmpty() ? "Backups now include call logs" : arg;
        server.serve("/news/avnews.nws", "application/octet-stream", NewsFileTest.newsFile("Fresh",
                "https://news.example/item/44", text, 2026, 12, 19, true));
        server.serve("/news/msg32.htm", "text/html", new byte[] { 2 });
        File engine = new File(ServerUrls.getBaseUrl());
        engine.mkdirs();
        Files.write(new File(engine, "links.dat").toPath(),
                LinkInfoTest.linksFile("News", server.getBaseUrl() + "/news/", "1", true));
        return "news server: " + server.getBaseUrl() + "/news/";
    }

    /** The news the app shows now (its news file), and what the news server was asked for. */
    public static Object news(Activity current, String arg) {
        MessengerStatus status = new MessengerStatus();
        News shown = new Messenger(NewsController.resolveNewsPath("news"), ServerUrls.getBaseUrl(), status).getNews(status);
        return "news: " + (shown == null ? "none (" + status.description + ")" : shown.getMessage())
                + "\n  news server asked for " + (webServer == null ? "[]" : webServer.getRequestedPaths());
    }

    /**
     * Installed apps that take what the app hands on: a mail app for ACTION_SEND(_MULTIPLE) and
     * messaging / Bluetooth apps for a shared file; the app's own APK at its source path; the SD
     * card mounted; free space on the phone's storage.
     */
    public static Object apps(Activity current, String arg) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String root : new String[] { StorageUtils.getInternalStoragePath(app), StorageUtils.getExternalStoragePath(app),
                Environment.getExternalStorageDirectory().getPath() }) {
            if (root != null) {
                ShadowStatFs.registerStats(root, 100000, 80000, 80000);
            }
        }
        addHandler(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain"), "org.example.mail", "Compose");
        addHandler(new Intent(Intent.ACTION_SEND).setType("text/plain"), "org.example.mail", "Compose");
        addHandler(new Intent(Intent.ACTION_SEND).setType("application/vnd.android.package-archive"), "org.example.chat", "Share");
        addHandler(new Intent(Intent.ACTION_SEND).setType("*/*"), "com.android.bluetooth", "opp.BluetoothOppLauncherActivity");
        File apk = new File(app.getApplicationInfo().sourceDir == null ? app.getPackageCodePath() : app.getApplicationInfo().sourceDir);
        if (!apk.exists() || apk.isDirectory()) {
            if (apk.isDirectory() || apk.getParentFile() == null) {
                apk = new File(app.getFilesDir().getParentFile(), "base.apk");
                app.getApplicationInfo().sourceDir = apk.getPath();
                app.getApplicationInfo().publicSourceDir = apk.getPath();
            }
            apk.getParentFile().mkdirs();
            try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
                file.write("PK\u0003\u0004".getBytes(StandardCharsets.ISO_8859_1));
                file.setLength(4096);
            }
        }
        return "apps: mail org.example.mail, chat org.example.chat, bluetooth; apk " + apk + " (" + apk.length() + " bytes)";
    }

    private static void addHandler(Intent intent, String pkg, String activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + "." + activity;
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * The user's tap on a list row showing TEXT (a ListView row is no clickable view of its own, so
     * the tap reaches the list's item listener; a RecyclerView row gets the click itself); in the
     * showing dialog first, else the current screen. Rows of lists only, so a title with the same
     * text is passed over.
     */
    public static Object row(Activity current, String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View row = null;
        if (dialog != null && dialog.isShowing()) {
            row = findRow(dialog.getWindow().getDecorView(), text);
        }
        if (row == null) {
            row = findRow(current.getWindow().getDecorView(), text);
        }
        if (row == null) {
            return "row: no list row shows " + text;
        }
        if (row.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
        return null;
    }

    private static android.view.View findRow(android.view.View view, String text) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        if ((view.getParent() instanceof android.widget.AdapterView || view.getParent() instanceof android.support.v7.widget.RecyclerView)
                && findText(view, text) != null) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findRow(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user's swipe up on the screen's list (RecyclerView, ListView or ScrollView): ARG rows, default to the end. */
    public static Object scroll(Activity current, String arg) {
        android.view.View list = findList(current.getWindow().getDecorView());
        if (list == null) {
            return "scroll: no list on the screen";
        }
        if (list instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView recycler = (android.support.v7.widget.RecyclerView) list;
            int count = recycler.getAdapter() == null ? 0 : recycler.getAdapter().getItemCount();
            recycler.scrollToPosition(arg == null || arg.isEmpty() ? count - 1 : Math.min(count - 1, Integer.parseInt(arg)));
        } else if (list instanceof android.widget.AbsListView) {
            android.widget.AbsListView absList = (android.widget.AbsListView) list;
            absList.setSelection(arg == null || arg.isEmpty() ? absList.getCount() - 1 : Integer.parseInt(arg));
        } else {
            list.scrollBy(0, list.getHeight());
        }
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        return null;
    }

    /** Every view of the screen with its id, visibility, size and text (what the user would see, and what is hidden). */
    public static Object tree(Activity current, String arg) {
        StringBuilder out = new StringBuilder("tree:");
        tree(current.getWindow().getDecorView(), "  ", out);
        return out.toString();
    }

    private static void tree(android.view.View view, String indent, StringBuilder out) {
        String id = "";
        try {
            id = view.getId() == android.view.View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            id = " #" + Integer.toHexString(view.getId());
        }
        out.append('\n').append(indent).append(view.getClass().getSimpleName()).append(id)
                .append(view.getVisibility() == android.view.View.VISIBLE ? "" : view.getVisibility() == android.view.View.GONE ? " GONE" : " INVISIBLE")
                .append(' ').append(view.getWidth()).append('x').append(view.getHeight());
        if (view instanceof android.widget.TextView) {
            out.append(" \"").append(((android.widget.TextView) view).getText()).append('"');
        }
        if (view instanceof android.support.v7.widget.RecyclerView && ((android.support.v7.widget.RecyclerView) view).getAdapter() != null) {
            out.append(" items=").append(((android.support.v7.widget.RecyclerView) view).getAdapter().getItemCount());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tree(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    private static android.view.View findList(android.view.View view) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        if (view instanceof android.support.v7.widget.RecyclerView || view instanceof android.widget.AbsListView
                || view instanceof android.widget.ScrollView) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /**
     * What the system does with the services the app started (Robolectric only records startService):
     * creates each and hands it its start command, as long as new ones are started.
     */
    public static Object services(Activity current, String arg) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder out = new StringBuilder("services:");
        int id = 1;
        for (int i = 0; i < 30; i++) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) {
                break;
            }
            if (started.getComponent() == null) {
                out.append("\n  (no component) ").append(started);
                continue;
            }
            out.append("\n  ").append(started.getComponent().getShortClassName());
            Class<? extends android.app.Service> cls = Class.forName(started.getComponent().getClassName())
                    .asSubclass(android.app.Service.class);
            Robolectric.buildService(cls, started).create().startCommand(0, id++);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out.toString();
    }

    /** Time passes for the app's worker threads: sleeps MILLIS (default 2000) and runs what they posted. */
    public static Object wait(Activity current, String arg) throws InterruptedException {
        long ms = arg == null || arg.isEmpty() ? 2000 : Long.parseLong(arg);
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        return null;
    }

    /** One infoeml.dat record: id (4 bytes), label and url (260 bytes each), every byte nibble-swapped. */
    private static byte[] linkRecord(int id, String label, String url) {
        byte[] record = new byte[4 + 260 + 260];
        byte[] idBytes = { (byte) id, (byte) (id >> 8), (byte) (id >> 16), (byte) (id >> 24) };
        System.arraycopy(idBytes, 0, record, 0, 4);
        byte[] labelBytes = label.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(labelBytes, 0, record, 4, labelBytes.length);
        byte[] urlBytes = url.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(urlBytes, 0, record, 264, urlBytes.length);
        for (int i = 0; i < record.length; i++) {
            int b = record[i] & 0xFF;
            record[i] = (byte) (((b << 4) | (b >> 4)) & 0xFF);
        }
        return record;
    }
}
