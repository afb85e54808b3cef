package com.bratavio.platform.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Script steps of the phone-care tools: only the system's side (memory figures and the
 * running processes the ActivityManager reports, installed apps with their cache sizes, the
 * sticky battery broadcast, a removable SD card volume, media store rows over real files, the
 * home screen's widget host asking for an update) and prints of the effect.
 */
public class DeviceSteps {

    private static final Map<Integer, String> WIDGETS = new LinkedHashMap<>();

    /**
     * Memory as ActivityManager reports it: arg "availMB,totalMB" (default 600,3072).
     */
    public static Object ram(Activity current, String arg) {
        String[] parts = (arg == null || arg.isEmpty() ? "600,3072" : arg).split(",");
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = Long.parseLong(parts[0].trim()) << 20;
        info.totalMem = Long.parseLong(parts[1].trim()) << 20;
        info.threshold = 200L << 20;
        info.lowMemory = info.availMem < info.threshold;
        activityManager().setMemoryInfo(info);
        return "ram: avail " + parts[0].trim() + " MB of " + parts[1].trim() + " MB";
    }

    /**
     * Installed user apps that are running, with the cache sizes the package manager measures:
     * arg "pkg=Label:cacheKB,..." (default three apps). The app's own process stays in the list.
     */
    public static Object apps(Activity current, String arg) {
        Application app = RuntimeEnvironment.getApplication();
        String spec = arg == null || arg.isEmpty()
                ? "com.example.game=Game:51200,com.example.chat=Chat:20480,com.example.maps=Maps:8192"
                : arg;
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), new String[] {app.getPackageName()});
        own.uid = Process.myUid();
        own.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        processes.add(own);
        StringBuilder out = new StringBuilder("apps:");
        int pid = 4000;
        int uid = 10100;
        for (String item : spec.split(",")) {
            String pkg = item.substring(0, item.indexOf('='));
            String label = item.substring(item.indexOf('=') + 1, item.indexOf(':'));
            long cacheKb = Long.parseLong(item.substring(item.indexOf(':') + 1));
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.versionName = "1.0";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.name = label;
            info.applicationInfo.nonLocalizedLabel = label;
            info.applicationInfo.uid = uid;
            info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
            info.applicationInfo.enabled = true;
            info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
            PackageStats stats = new PackageStats(pkg);
            stats.cacheSize = cacheKb << 10;
            stats.codeSize = 4L << 20;
            stats.dataSize = 2L << 20;
            shadowOf(app.getPackageManager()).addPackage(info, stats);
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                    pkg, pid++, new String[] {pkg});
            process.uid = uid++;
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            processes.add(process);
            out.append(' ').append(pkg).append(" (cache ").append(cacheKb).append(" KB)");
        }
        activityManager().setProcesses(processes);
        return out.toString();
    }

    /**
     * The user waits: real time passes (arg milliseconds, default 3000) for the app's own
     * threads (card animations, background tasks); the main thread's clock moves along and runs
     * what they posted, delayed posts included.
     */
    public static Object waitFor(Activity current, String arg) throws InterruptedException {
        long millis = arg == null || arg.isEmpty() ? 3000 : Long.parseLong(arg);
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        return "waited " + millis + " ms";
    }

    /**
     * The user's "Allow" in the system's permission prompt: grants what the current activity
     * asked for last and hands the result back to it.
     */
    public static Object allow(Activity current, String arg) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request =
                shadowOf(current).getLastRequestedPermission();
        if (request == null) {
            return "allow: nothing asked";
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return "allowed " + String.join(",", request.requestedPermissions);
    }

    /**
     * Permissions the user granted earlier in the system's app settings: arg a comma-separated
     * list (default the two storage permissions).
     */
    public static Object permit(Activity current, String arg) {
        String[] permissions = (arg == null || arg.isEmpty()
                ? "android.permission.READ_EXTERNAL_STORAGE,android.permission.WRITE_EXTERNAL_STORAGE" : arg).split(",");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        return "permitted " + String.join(",", permissions);
    }

    /**
     * Special access the user switches on in the system's settings screens: draw over other apps,
     * usage access and modify system settings.
     */
    public static Object access(Activity current, String arg) {
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        org.robolectric.shadows.ShadowAppOpsManager ops =
                shadowOf((android.app.AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE));
        for (String op : new String[] {android.app.AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.app.AppOpsManager.OPSTR_WRITE_SETTINGS}) {
            ops.setMode(op, app.getApplicationInfo().uid, app.getPackageName(),
                    android.app.AppOpsManager.MODE_ALLOWED);
        }
        return "access: draw over apps, usage access, modify system settings on";
    }

    /**
     * The user comes back from the system settings screen the app opened for a result (overlay,
     * usage access, ...; arg its action): the screen's result (cancelled, as those screens give)
     * reaches the app.
     */
    public static Object settingsBack(Activity current, String arg) {
        org.robolectric.shadows.ShadowActivity.IntentForResult last = null;
        for (org.robolectric.shadows.ShadowActivity.IntentForResult next;
                (next = shadowOf(current).getNextStartedActivityForResult()) != null; ) {
            if (arg.equals(next.intent.getAction())) {
                last = next;
            }
        }
        if (last == null) {
            return "settings back: no screen open";
        }
        shadowOf(current).receiveResult(last.intent, Activity.RESULT_CANCELED, null);
        return "back from " + last.intent.getAction();
    }

    /** Prints the windows the app put over other apps (WindowManager) and their texts. */
    public static Object windows(Activity current, String arg) {
        Application app = RuntimeEnvironment.getApplication();
        List<View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
                .extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        StringBuilder out = new StringBuilder("windows over other apps:");
        for (View view : views) {
            if (!(view.getLayoutParams() instanceof android.view.WindowManager.LayoutParams)
                    || ((android.view.WindowManager.LayoutParams) view.getLayoutParams()).type
                    < android.view.WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                continue;
            }
            out.append("\n  ").append(view.getClass().getSimpleName()).append(':');
            texts(view, out);
        }
        return out.toString();
    }

    /** Prints the last package the app asked the ActivityManager to kill. */
    public static Object killed(Activity current, String arg) {
        return "killBackgroundProcesses: " + activityManager().getBackgroundPackage();
    }

    /**
     * The sticky ACTION_BATTERY_CHANGED the system keeps: arg "level,plugged" where plugged is
     * ac, usb or none (default 15,none); plugging in or out also sends POWER_(DIS)CONNECTED.
     */
    public static Object battery(Activity current, String arg) {
        String[] parts = (arg == null || arg.isEmpty() ? "15,none" : arg).split(",");
        int level = Integer.parseInt(parts[0].trim());
        String plug = parts.length > 1 ? parts[1].trim() : "none";
        int plugged = plug.equals("ac") ? BatteryManager.BATTERY_PLUGGED_AC
                : plug.equals("usb") ? BatteryManager.BATTERY_PLUGGED_USB : 0;
        int status = plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING
                : level >= 100 ? BatteryManager.BATTERY_STATUS_FULL : BatteryManager.BATTERY_STATUS_CHARGING;
        Intent changed = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 310)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3900)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(changed);
        app.sendBroadcast(new Intent(plugged == 0 ? Intent.ACTION_POWER_DISCONNECTED
                : Intent.ACTION_POWER_CONNECTED));
        return "battery: " + level + "% " + (plugged == 0 ? "discharging" : "charging (" + plug + ")");
    }

    /**
     * A mounted removable SD card next to the built-in shared storage, as StorageManager lists
     * its volumes.
     */
    public static Object sdcard(Activity current, String arg) {
        Application app = RuntimeEnvironment.getApplication();
        File internal = Environment.getExternalStorageDirectory();
        internal.mkdirs();
        File sd = new File(internal.getParentFile(), "sdcard1");
        sd.mkdirs();
        ShadowStorageManager storage = shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE));
        storage.resetStorageVolumeList();
        storage.addStorageVolume(new StorageVolumeBuilder("emulated", internal, "Internal shared storage",
                UserHandle.getUserHandleForUid(Process.myUid()), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).setIsRemovable(false).build());
        storage.addStorageVolume(new StorageVolumeBuilder("1234-5678", sd, "SD card",
                UserHandle.getUserHandleForUid(Process.myUid()), Environment.MEDIA_MOUNTED)
                .setIsRemovable(true).setFsUuid("1234-5678").build());
        return "sdcard: internal " + internal + ", removable " + sd;
    }

    /**
     * Photos (and other media) on the built-in storage as the media store indexes them: files
     * are written and their rows served by a media provider. arg "DCIM/Camera/a.jpg:KB,..."
     */
    public static Object media(Activity current, String arg) throws Exception {
        String spec = arg == null || arg.isEmpty()
                ? "DCIM/Camera/IMG_0001.jpg:300,DCIM/Camera/IMG_0002.jpg:200,Music/song.mp3:500" : arg;
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File root = Environment.getExternalStorageDirectory();
        StringBuilder out = new StringBuilder("media:");
        long modified = System.currentTimeMillis() / 1000 - 40L * 24 * 3600;
        for (String item : spec.split(",")) {
            String relative = item.substring(0, item.indexOf(':'));
            int kb = Integer.parseInt(item.substring(item.indexOf(':') + 1));
            File file = new File(root, relative);
            file.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(file)) {
                stream.write(new byte[kb * 1024]);
            }
            String name = file.getName().toLowerCase();
            String kind = name.endsWith(".mp3") ? "audio" : name.endsWith(".mp4") ? "video" : "images";
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            row.put(MediaStore.MediaColumns.SIZE, (long) kb * 1024);
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            row.put(MediaStore.MediaColumns.DATE_MODIFIED, modified);
            row.put(MediaStore.MediaColumns.DATE_ADDED, modified);
            row.put(MediaStore.Images.ImageColumns.DATE_TAKEN, modified * 1000);
            row.put(MediaStore.MediaColumns.MIME_TYPE, kind.equals("audio") ? "audio/mpeg"
                    : kind.equals("video") ? "video/mp4" : "image/jpeg");
            RuntimeEnvironment.getApplication().getContentResolver().insert(
                    Uri.parse("content://media/external/" + kind + "/media"), row);
            out.append(' ').append(relative).append(" (").append(kb).append(" KB)");
        }
        return out.toString();
    }

    /** Lists the files on the SD card (arg "") or under a path relative to the built-in storage. */
    public static Object files(Activity current, String arg) {
        File internal = Environment.getExternalStorageDirectory();
        File root = arg == null || arg.isEmpty() ? new File(internal.getParentFile(), "sdcard1") : new File(internal, arg);
        StringBuilder out = new StringBuilder("files under " + root + ":");
        list(root, root, out);
        return out.toString();
    }

    private static void list(File root, File dir, StringBuilder out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                list(root, child, out);
            } else {
                out.append("\n  ").append(root.toURI().relativize(child.toURI()).getPath())
                        .append(" ").append(child.length() / 1024).append(" KB");
            }
        }
    }

    /**
     * The home screen places a widget of the given provider (simple or full class name under
     * com.bratavio) and asks it for an update, as the widget host does.
     */
    @SuppressWarnings("unchecked")
    public static Object widget(Activity current, String arg) throws Exception {
        Class<? extends AppWidgetProvider> provider = (Class<? extends AppWidgetProvider>) Class.forName(arg);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        widgetHost(RuntimeEnvironment.getApplication());
        int id = widgets.createWidget(provider, android.R.layout.simple_list_item_1);
        WIDGETS.put(id, arg);
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClassName(RuntimeEnvironment.getApplication(), arg)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id});
        widgets.getAppWidgetProviderFor(id).onReceive(RuntimeEnvironment.getApplication(), update);
        return "widget " + id + " placed: " + arg;
    }

    /**
     * The widget host's service: updates the app pushes per provider (updateAppWidget with a
     * ComponentName) reach every placed widget of that provider, as AppWidgetService does.
     */
    private static void widgetHost(Application app) throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        java.lang.reflect.Field service = AppWidgetManager.class.getDeclaredField("mService");
        service.setAccessible(true);
        if (service.get(manager) != null && java.lang.reflect.Proxy.isProxyClass(service.get(manager).getClass())) {
            return;
        }
        Class<?> type = service.getType();
        Object host = java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    if (method.getName().equals("updateAppWidgetProvider")
                            || method.getName().equals("partiallyUpdateAppWidgetIds")) {
                        android.content.ComponentName provider = (android.content.ComponentName) args[0];
                        android.widget.RemoteViews views = (android.widget.RemoteViews) args[1];
                        List<Integer> ids = new ArrayList<>();
                        for (Map.Entry<Integer, String> entry : WIDGETS.entrySet()) {
                            if (entry.getValue().equals(provider.getClassName())) {
                                ids.add(entry.getKey());
                            }
                        }
                        for (int id : ids) {
                            manager.updateAppWidget(id, views);
                        }
                        return null;
                    }
                    Class<?> r = method.getReturnType();
                    if (r == boolean.class) return false;
                    if (r == int.class) return 0;
                    if (r == long.class) return 0L;
                    return null;
                });
        service.set(manager, host);
    }

    /**
     * Turns on the app's own log lines (LogWriter to logcat) and prints logcat, arg a tag filter
     * (the app's module tags, e.g. OPTIMIZATION); empty prints all.
     */
    public static Object logs(Activity current, String arg) {
        com.bratavio.lib.logging.LogConfig config = new com.bratavio.lib.logging.LogConfig();
        config.logcatEnabled = true;
        config.tag = "APP";
        config.baseName = "start";
        com.bratavio.lib.logging.LogWriter.getInstance().configure(RuntimeEnvironment.getApplication(), config);
        final String filter = arg == null ? "" : arg;
        org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                if (line != null && (filter.isEmpty() || line.contains(filter))) {
                    super.println(line);
                }
            }
        };
        return "logs: app log lines to stdout" + (filter.isEmpty() ? "" : " (" + filter + ")");
    }

    /** Prints the texts the placed widgets show now (their RemoteViews applied). */
    public static Object widgetText(Activity current, String arg) {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        StringBuilder out = new StringBuilder("widgets:");
        for (Map.Entry<Integer, String> entry : WIDGETS.entrySet()) {
            out.append("\n  ").append(entry.getValue().substring(entry.getValue().lastIndexOf('.') + 1))
                    .append(" #").append(entry.getKey()).append(':');
            texts(widgets.getViewFor(entry.getKey()), out);
        }
        return out.toString();
    }

    /**
     * Prints the notifications the app shows now: id, title, text and the texts of a custom
     * (RemoteViews) layout.
     */
    public static Object notifications(Activity current, String arg) {
        Application app = RuntimeEnvironment.getApplication();
        android.app.NotificationManager manager =
                (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StringBuilder out = new StringBuilder("notifications:");
        for (android.service.notification.StatusBarNotification posted : manager.getActiveNotifications()) {
            android.app.Notification n = posted.getNotification();
            out.append("\n  #").append(posted.getId()).append(' ')
                    .append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)).append(" | ")
                    .append(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            android.widget.RemoteViews custom = n.contentView != null ? n.contentView : n.bigContentView;
            if (custom != null) {
                out.append(" | views:");
                texts(custom.apply(app, new android.widget.FrameLayout(app)), out);
            }
        }
        return out.toString();
    }

    /**
     * Taps a view of a placed widget, as the launcher sends its click: arg "widgetNumber:idName"
     * (the number the widget step printed).
     */
    public static Object widgetTap(Activity current, String arg) {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int widgetId = Integer.parseInt(arg.substring(0, arg.indexOf(':')));
        String idName = arg.substring(arg.indexOf(':') + 1);
        int viewId = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        View view = widgets.getViewFor(widgetId).findViewById(viewId);
        while (view != null && !view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view == null || !view.performClick()) {
            return "widget tap: nothing to click at " + arg;
        }
        return "widget " + widgetId + " tapped at " + idName;
    }

    private static void texts(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String id = view.getId() == View.NO_ID ? "" : "#" + name(view) + "=";
            out.append(' ').append(id).append('"').append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(view.getId());
        }
    }

    private static ShadowActivityManager activityManager() {
        return shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE));
    }

    /**
     * The media store: one SQLite table per kind (images, video, audio); "files" unites them.
     * Columns the app asks for and the table lacks read as NULL.
     */
    public static class MediaProvider extends ContentProvider {
        private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER, "
                + "_display_name TEXT, title TEXT, date_modified INTEGER, date_added INTEGER, datetaken INTEGER, "
                + "mime_type TEXT, bucket_display_name TEXT, orientation INTEGER DEFAULT 0, media_type INTEGER";
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String kind : new String[] {"images", "video", "audio"}) {
                db.execSQL("CREATE TABLE " + kind + " (" + COLUMNS + ")");
            }
            db.execSQL("CREATE VIEW files AS SELECT * FROM images UNION ALL SELECT * FROM video"
                    + " UNION ALL SELECT * FROM audio");
            return true;
        }

        private static String table(Uri uri) {
            List<String> path = uri.getPathSegments();
            if (path.contains("images")) return "images";
            if (path.contains("video")) return "video";
            if (path.contains("audio")) return "audio";
            return "files";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String table = table(uri);
            if (uri.getPathSegments().size() > 0 && isNumber(uri.getLastPathSegment())) {
                selection = "_id=" + uri.getLastPathSegment() + (selection == null ? "" : " AND (" + selection + ")");
            }
            Cursor cursor = db.query(table, projection, selection, args, null, null, order);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert(table(uri), null, values);
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            String table = table(uri);
            if (table.equals("files")) {
                int count = 0;
                for (String kind : new String[] {"images", "video", "audio"}) {
                    count += db.update(kind, values, selection, args);
                }
                return count;
            }
            return db.update(table, values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            String table = table(uri);
            if (isNumber(uri.getLastPathSegment())) {
                selection = "_id=" + uri.getLastPathSegment();
                args = null;
            }
            if (table.equals("files")) {
                int count = 0;
                for (String kind : new String[] {"images", "video", "audio"}) {
                    count += db.delete(kind, selection, args);
                }
                return count;
            }
            return db.delete(table, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        private static boolean isNumber(String segment) {
            return segment != null && segment.matches("\\d+");
        }
    }
}
