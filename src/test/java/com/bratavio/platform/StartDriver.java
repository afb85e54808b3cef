package com.bratavio.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bratavio.sdk.callblock.contacts.IncomingCallBlockTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The host's part of the start command: Robolectric creates the manifest's Application (Main),
 * the driver starts the launcher activity, prints what it shows and plays a short script given in
 * -Dstart.script, actions separated by ';':
 * tap:TEXT | tap:#idName | type:#idName=VALUE | back | broadcast:ACTION | alarms | jobs | clock:MILLIS
 * | wait:MILLIS (real time, for the app's worker threads) | resume (after a system prompt) | open:ACTIVITY_CLASS | call:Steps.method[:ARG]. A call runs a static method of a class in
 * com.bratavio.platform.start, (Activity current, String arg): the script's own set-up and the
 * system's events; an Intent it returns is started, an Activity it returns becomes the current one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {IncomingCallBlockTest.EndingTelecomManager.class, StartDriver.NoTethering.class})
public class StartDriver {
    /** The system's tethering state: nothing tethered (the host has no tethering service to wait for). */
    @org.robolectric.annotation.Implements(className = "android.net.TetheringManager", isInAndroidSdk = false)
    public static class NoTethering {
        @org.robolectric.annotation.Implementation
        protected String[] getTetheredIfaces() {
            return new String[0];
        }
    }

    private Activity current;
    private String lastToast;
    private int serviceStarts;
    private final java.util.Deque<Activity> parents = new java.util.ArrayDeque<>();
    private final java.util.Map<Activity, Activity> starters = new java.util.HashMap<>();
    private final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>>
            controllers = new java.util.HashMap<>();
    private final java.util.Map<Activity, Intent> requests = new java.util.HashMap<>();
    /** Each start's own request code: Robolectric keys them by Intent.filterEquals (extras not compared). */
    private final java.util.Map<Intent, Object> requestCodes = new java.util.IdentityHashMap<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        Class<?> launcher = Class.forName(found.get(0).activityInfo.name);
        System.out.println("launcher: " + launcher.getName());
        main.setClassName(app, launcher.getName());
        org.robolectric.android.controller.ActivityController<? extends Activity> first =
                Robolectric.buildActivity(launcher.asSubclass(Activity.class), main).setup();
        current = first.get();
        controllers.put(current, first);
        settle();
        show("start");
        String script = System.getProperty("start.script", "");
        for (String action : script.split(";")) {
            action = action.trim();
            if (action.isEmpty() || action.startsWith("${")) continue;
            act(action);
            settle();
            show(action);
        }
        String png = System.getProperty("start.png");
        if (png != null && !png.isEmpty()) writePng(new File(png));
    }

    private void act(String action) throws Exception {
        String verb = action.contains(":") ? action.substring(0, action.indexOf(':')) : action;
        String arg = action.contains(":") ? action.substring(action.indexOf(':') + 1) : "";
        Context context = RuntimeEnvironment.getApplication();
        switch (verb) {
            case "tap":
                View view = find(arg);
                if (view == null) throw new IllegalStateException("no view " + arg);
                View row = view;
                while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)) {
                    row = (View) row.getParent();
                }
                if (row.getParent() instanceof android.widget.AdapterView && !view.hasOnClickListeners()) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                } else {
                    view.performClick();
                }
                break;
            case "type":
                View field = find(arg.substring(0, arg.indexOf('=')));
                ((EditText) field).setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "back":
                current.onBackPressed();
                break;
            case "broadcast":
                context.sendBroadcast(new Intent(arg).setPackage(context.getPackageName()));
                break;
            case "resume":
                // The screen comes back after a system window (a permission prompt) closes.
                controllers.get(current).pause().resume();
                break;
            case "wait":
                Thread.sleep(Long.parseLong(arg));
                break;
            case "clock":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
                break;
            case "alarms":
                runDueAlarms(context);
                break;
            case "open":
                current.startActivity(new Intent().setClassName(context, arg));
                break;
            case "call":
                String[] parts = arg.split(":", 2);
                String steps = parts[0].substring(0, parts[0].lastIndexOf('.'));
                Object result = Class.forName("com.bratavio.platform.start." + steps)
                        .getMethod(parts[0].substring(steps.length() + 1), Activity.class, String.class)
                        .invoke(null, current, parts.length > 1 ? parts[1] : "");
                if (result != null) System.out.println("call: " + result);
                if (result instanceof Intent) {
                    current.startActivity((Intent) result);
                } else if (result instanceof Activity) {
                    current = (Activity) result;
                }
                break;
            case "jobs":
                runJobs(context);
                break;
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
    }

    private void runDueAlarms(Context context) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            long now = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP
                    ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
            if (alarm.getTriggerAtMs() <= now && alarm.operation != null) {
                System.out.println("alarm: " + alarm.operation);
                alarm.operation.send();
            }
        }
    }

    private void runJobs(Context context) throws Exception {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            ComponentName service = job.getService();
            System.out.println("job " + job.getId() + ": " + service.getClassName());
            JobService instance = (JobService) Robolectric.buildService(
                    Class.forName(service.getClassName()).asSubclass(android.app.Service.class)).create().get();
            JobParameters params = jobParameters(job.getId(), job.getExtras(), job.getTransientExtras());
            instance.onStartJob(params);
        }
    }

    /** The parameters the job scheduler hands a job service when it starts the job with this id. */
    public static JobParameters jobParameters(int id, android.os.PersistableBundle extras, android.os.Bundle transientExtras) {
        return ReflectionHelpers.callConstructor(JobParameters.class,
                ReflectionHelpers.ClassParameter.from(android.os.IBinder.class, null),
                ReflectionHelpers.ClassParameter.from(String.class, null),
                ReflectionHelpers.ClassParameter.from(int.class, id),
                ReflectionHelpers.ClassParameter.from(android.os.PersistableBundle.class, extras),
                ReflectionHelpers.ClassParameter.from(android.os.Bundle.class, transientExtras),
                ReflectionHelpers.ClassParameter.from(android.content.ClipData.class, null),
                ReflectionHelpers.ClassParameter.from(int.class, 0),
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(android.net.Uri[].class, null),
                ReflectionHelpers.ClassParameter.from(String[].class, null),
                ReflectionHelpers.ClassParameter.from(android.net.Network.class, null));
    }

    /**
     * Idles the main looper and follows the activities that the current one started (the last one
     * on top); when the current one finishes, goes back to the one below it and hands the result
     * to the activity that started it.
     */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 30; i++) {
            List<Intent> started = new java.util.ArrayList<>();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(next);
            }
            if (!started.isEmpty()) {
                Activity starter = current;
                java.util.List<Activity> finished = new java.util.ArrayList<>();
                for (Intent next : started) {
                    if (next.getComponent() == null) {
                        ResolveInfo own = current.getPackageManager().resolveActivity(next, 0);
                        if (own != null && own.activityInfo.packageName.equals(current.getPackageName())) {
                            next.setClassName(own.activityInfo.packageName, own.activityInfo.name);
                        } else {
                            System.out.println("started (outside the app): " + next + " " + next.getExtras());
                            Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
                            if (inner != null) System.out.println("  chooser: " + inner + " " + inner.getExtras());
                            continue;
                        }
                    }
                    Class<? extends Activity> cls;
                    try {
                        cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    } catch (ClassNotFoundException e) {
                        System.out.println("started (not in the build): " + next.getComponent().getClassName());
                        continue;
                    }
                    System.out.println("started: " + cls.getName());
                    try {
                        requestCodes.put(next, ReflectionHelpers.callInstanceMethod(shadowInstrumentation(),
                                "getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, next)));
                    } catch (RuntimeException notForResult) {
                        // started without startActivityForResult
                    }
                    if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                        parents.clear();
                    } else if (!current.isFinishing()) {
                        parents.push(current);
                    } else {
                        finished.add(current);
                    }
                    org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                            Robolectric.buildActivity(cls, next).setup();
                    current = controller.get();
                    controllers.put(current, controller);
                    starters.put(current, starter);
                    requests.put(current, next);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                for (Activity done : finished) destroy(done);
            } else if (runStartedService()) {
                shadowOf(Looper.getMainLooper()).idle();
            } else if (current.isFinishing() && !parents.isEmpty()) {
                Activity done = current;
                do {
                    if (current != done) destroy(current);
                    current = parents.pop();
                } while (current.isFinishing() && !parents.isEmpty());
                Activity starter = starters.get(done);
                int code = shadowOf(done).getResultCode();
                Intent data = shadowOf(done).getResultIntent();
                System.out.println("finished: " + done.getClass().getName() + " -> back to "
                        + current.getClass().getName() + " (result " + code + " to "
                        + (starter == null ? "nobody" : starter.getClass().getName()) + ")");
                if (starter != null && !starter.isDestroyed()) {
                    if (requestCodes.get(requests.get(done)) != null) {
                        // a later start of the same screen class took this one's key: give it back
                        java.util.Map<Intent.FilterComparison, Object> codes =
                                ReflectionHelpers.getField(shadowInstrumentation(), "intentRequestCodeMap");
                        codes.put(new Intent.FilterComparison(requests.get(done)), requestCodes.get(requests.get(done)));
                    }
                    try {
                        shadowOf(starter).receiveResult(requests.get(done), code, data);
                    } catch (RuntimeException notForResult) {
                        // started without startActivityForResult: nothing to hand back
                    }
                }
                destroy(done);
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                return;
            }
        }
    }

    /** As Android does once the next screen shows: a finished activity is stopped and destroyed. */
    private void destroy(Activity done) {
        org.robolectric.android.controller.ActivityController<? extends Activity> controller = controllers.remove(done);
        if (controller != null) controller.close();
    }

    private static Object shadowInstrumentation() {
        return org.robolectric.shadow.api.Shadow.extract(
                ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(), "getInstrumentation"));
    }

    /** Runs a service that the app started (the host only records it): create, then onStartCommand. */
    private boolean runStartedService() {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service == null || service.getComponent() == null) return service != null;
        try {
            Class<? extends android.app.Service> cls = Class.forName(service.getComponent().getClassName())
                    .asSubclass(android.app.Service.class);
            System.out.println("service: " + cls.getName());
            Robolectric.buildService(cls, service).create().startCommand(0, ++serviceStarts);
        } catch (Exception | LinkageError e) {
            System.out.println("service failed: " + service.getComponent().getClassName() + ": " + e);
        }
        return true;
    }

    private void show(String label) {
        System.out.println("== " + label + ": " + current.getClass().getName()
                + (current.isFinishing() ? " (finishing)" : ""));
        walk(current.getWindow().getDecorView());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            walk(dialog.getWindow().getDecorView());
        }
        String toast = ShadowToast.getTextOfLatestToast();
        android.widget.Toast latest = ShadowToast.getLatestToast();
        if (toast == null && latest != null && latest.getView() != null) toast = texts(latest.getView());
        if (toast != null && !toast.equals(lastToast)) System.out.println("  toast: " + toast);
        lastToast = toast;
    }

    private void walk(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            String id = view.getId() == View.NO_ID ? "" : " #" + idName(view.getId());
            String checked = view instanceof android.widget.CompoundButton
                    ? (((android.widget.CompoundButton) view).isChecked() ? " [x]" : " [ ]") : "";
            System.out.println("  " + view.getClass().getSimpleName() + id + checked + ": " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) walk(group.getChildAt(i));
        }
    }

    /** The texts of a custom-view toast. */
    private String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) out.append(out.length() > 0 ? " " : "").append(text);
            }
        }
        return out.toString();
    }

    private View find(String key) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View inDialog = find(dialog.getWindow().getDecorView(), key);
            if (inDialog != null) return inDialog;
        }
        return find(current.getWindow().getDecorView(), key);
    }

    private View find(View root, String key) {
        if (key.startsWith("#")) {
            int id = current.getResources().getIdentifier(key.substring(1), "id", current.getPackageName());
            return id == 0 ? null : root.findViewById(id);
        }
        return findText(root, key);
    }

    private View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            return clickable.isClickable() ? clickable : view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private String idName(int id) {
        try {
            return current.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return Integer.toHexString(id);
        }
    }

    private void writePng(File file) throws Exception {
        View root = current.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
