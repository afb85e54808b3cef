package com.bratavio.platform.start;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityManager;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.StringPair;
import com.bratavio.urlcatserver.UrlCategoryServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Script steps of web security and data usage / privacy advisor: only the
 * system's side (the app's accessibility service being switched on and the URLs it reads, the
 * system's network statistics, an app being installed) and the URL-category server stand-in.
 */
public class WebDataSteps {

    private static UrlCategoryServer categoryServer;

    /** Bytes the system's statistics hold: {matchRule, uid, time, rx, tx}. */
    private static final List<long[]> USAGE = Collections.synchronizedList(new ArrayList<long[]>());

    private static int nextUid = 10201;

    /**
     * The script's own set-up beside the licence seed: the app PIN the user chose when registering
     * (kept in the app's settings store), which the password-protected screens ask for.
     */
    public static Object pinset(Activity current, String arg) {
        boolean stored = com.bratavio.platform.settings.backend.GeneralSettings.setPassword(arg);
        return "app PIN stored: " + stored;
    }

    /**
     * Starts the URL-category server stand-in on loopback at the port that the shipped
     * assets/engine/wscatcnf.dat names; "domain=categoryId,..." fills its table.
     */
    public static Object urlcat(Activity current, String arg) throws Exception {
        if (categoryServer == null) {
            categoryServer = UrlCategoryServer.start(UrlCategoryServer.DEFAULT_PORT);
            categoryServer.acceptLicence("loopback-stand-in");
        }
        for (String entry : arg.split(",")) {
            if (entry.contains("=")) {
                String[] pair = entry.split("=");
                categoryServer.categorize(pair[0].trim(), Integer.parseInt(pair[1].trim()));
            }
        }
        return "url-category server " + categoryServer.getUrl();
    }

    /**
     * The user switches the app's accessibility service on: the system lists it as enabled, and
     * the service, once connected, announces it (event 117 on the window-events target 60).
     */
    public static Object accessibility(Activity current, String arg) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo service = new ServiceInfo();
        service.packageName = app.getPackageName();
        service.name = app.getPackageName() + ".AccessibilityService";
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = service;
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        org.robolectric.util.ReflectionHelpers.setField(info, "mResolveInfo", resolve);
        AccessibilityManager manager = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(manager).setEnabledAccessibilityServiceList(Collections.singletonList(info));
        shadowOf(manager).setEnabled(true);
        ApplicationManager.getInstance().notifyCoreEvent(60, null, 117);
        return "accessibility service on";
    }

    /**
     * The accessibility service reads a URL from the browser's address bar and posts it (event
     * 119 on the browser-URL target 61, URL and title as a StringPair). Then waits up to 10 s for
     * the page that the app opens in the browser and prints it.
     */
    public static Object url(Activity current, String arg) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        installBrowser(app);
        StringPair page = new StringPair();
        page.setFirst(arg);
        page.setSecond(BROWSER.getPackageName());
        ApplicationManager.getInstance().notifyEvent(61, page, 119);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Intent started = shadowOf(app).peekNextStartedActivity();
            if (started != null && started.getData() != null) {
                return "browser opens " + started.getDataString();
            }
            Thread.sleep(100);
        }
        return "no page opened for " + arg;
    }

    /** The phone's browser: Chrome's main activity, which opens http pages. */
    private static final ComponentName BROWSER =
            new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main");

    /** The phone has a browser (Chrome) installed. */
    public static Object browser(Activity current, String arg) {
        installBrowser(RuntimeEnvironment.getApplication());
        return "browser installed: " + BROWSER.flattenToShortString();
    }

    private static void installBrowser(Application app) {
        if (app.getPackageManager().resolveActivity(new Intent().setComponent(BROWSER), 0) != null) {
            return;
        }
        installPackage(app, "Chrome", BROWSER.getPackageName(), nextUid++, new String[0]);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(BROWSER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(BROWSER, filter);
    }

    /**
     * The user taps a button on the block page the browser shows: the browser follows the page's
     * link in the app's scheme, "qhmobsec:websec?QUERY" (QUERY: option digit, browser digit).
     */
    public static Object blockpage(Activity current, String arg) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("qhmobsec:websec?" + arg))
                .addCategory(Intent.CATEGORY_BROWSABLE);
    }

    /**
     * Prints the web-security state as the app keeps it: settings, the licence view it checks and
     * whether the browsing-protection promo card (11) is on the dashboard.
     */
    public static Object wsstate(Activity current, String arg) {
        com.bratavio.java.event.EventSource build = ApplicationManager.getInstance().getBuildInfo();
        return "web security: browsingProtection="
                + com.bratavio.platform.websecurity.controller.settings.WebSecuritySettingsController
                        .isBrowsingAndPhishingProtection()
                + " parentalControl="
                + com.bratavio.platform.websecurity.controller.settings.WebSecuritySettingsController.isParentalControl()
                + " unavailable=" + com.bratavio.platform.alerts.WebSecurityUtil.isWebSecurityUnavailable()
                + " browsingProtectionCard=" + com.bratavio.platform.dashboard.cards.DashboardCardManager.getInstance()
                        .containsCard(11)
                + (build == null ? " build=null" : " lapsed=" + build.hasPremiumLapsed() + " over="
                        + build.isPremiumOrTrialOver() + " trial=" + build.isTrial());
    }

    /** Prints the files in the web-security engine's folder (the app's internal "engine" folder). */
    public static Object engine(Activity current, String arg) {
        java.io.File dir = new java.io.File(com.bratavio.lib.storage.StorageUtils.getInternalFilePath(
                RuntimeEnvironment.getApplication(), "engine"));
        String[] names = dir.list();
        if (names != null) {
            java.util.Arrays.sort(names);
        }
        return "engine folder: " + (names == null ? "missing" : java.util.Arrays.toString(names));
    }

    /**
     * The system's network statistics service ("netstats") and two or more installed apps with
     * today's traffic: "Label=package:wifiMB/mobileMB,...".
     */
    public static Object netstats(Activity current, String arg) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowServiceManager.addBinderService("netstats", INetworkStatsService.class, new StatsService());
        Calendar day = Calendar.getInstance();
        long now = day.getTimeInMillis();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long time = day.getTimeInMillis() + (now - day.getTimeInMillis()) / 2;
        StringBuilder out = new StringBuilder();
        for (String entry : arg.split(",")) {
            String label = entry.substring(0, entry.indexOf('='));
            String packageName = entry.substring(entry.indexOf('=') + 1, entry.indexOf(':'));
            String[] megabytes = entry.substring(entry.indexOf(':') + 1).split("/");
            int uid = nextUid++;
            installPackage(app, label, packageName, uid, new String[0]);
            long wifi = Long.parseLong(megabytes[0]) * 1024 * 1024;
            long mobile = Long.parseLong(megabytes[1]) * 1024 * 1024;
            USAGE.add(new long[] { NetworkTemplate.MATCH_WIFI, uid, time, wifi * 9 / 10, wifi / 10 });
            USAGE.add(new long[] { NetworkTemplate.MATCH_MOBILE, uid, time, mobile * 9 / 10, mobile / 10 });
            out.append(label).append(" uid ").append(uid).append(" wifi ").append(wifi).append(" mobile ")
                    .append(mobile).append("; ");
        }
        return "netstats: " + out;
    }

    /**
     * A SIM is in the phone (arg: its subscriber id), and the user has answered the data tracker's
     * permission prompt: phone state granted and usage access switched on in the system settings.
     */
    public static Object sim(Activity current, String arg) {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId(arg);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("40445");
        shadowOf(telephony).setSimOperatorName("Test Operator");
        shadowOf(telephony).setSimSerialNumber("8991000000000000001");
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        return "SIM " + arg + " ready; phone state and usage access granted";
    }

    /** Diagnosis: the app's own log lines go to logcat, printed here (arg: tag filter, optional). */
    public static Object applog(Activity current, String arg) {
        com.bratavio.lib.logging.LogConfig config = new com.bratavio.lib.logging.LogConfig();
        config.logcatEnabled = true;
        config.tag = "APP";
        config.baseName = "APP";
        com.bratavio.lib.logging.LogWriter.getInstance().configure(RuntimeEnvironment.getApplication(), config);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        return "app log on";
    }

    /** Prints the data tracker's state as the app keeps it: SIM seen, plan set, dialogs shown. */
    public static Object datastate(Activity current, String arg) {
        Application app = RuntimeEnvironment.getApplication();
        com.bratavio.lib.system.telephony.TelephonyInfo telephony =
                com.bratavio.lib.system.telephony.TelephonyInfo.getInstance2(app);
        StringBuilder out = new StringBuilder("data: imsi=").append(telephony.getImsi())
                .append(" hasImsi=").append(telephony.hasImsi())
                .append(" tracker=").append(com.bratavio.platform.networkmonitor.dataplan2.TrackerPreferences
                        .getInstance().isTrackerEnabled())
                .append(" planSet=").append(com.bratavio.platform.networkmonitor.tracker.DataPlanHelper
                        .getInstance().hasDataPlanSet());
        if (current instanceof android.support.v4.app.FragmentActivity) {
            for (android.support.v4.app.Fragment fragment : ((android.support.v4.app.FragmentActivity) current)
                    .getSupportFragmentManager().getFragments()) {
                out.append("\n  fragment ").append(fragment.getClass().getSimpleName());
                if (fragment instanceof android.support.v4.app.DialogFragment
                        && ((android.support.v4.app.DialogFragment) fragment).getDialog() != null) {
                    android.app.Dialog dialog = ((android.support.v4.app.DialogFragment) fragment).getDialog();
                    out.append(" dialog showing=").append(dialog.isShowing());
                }
            }
        }
        return out.toString();
    }

    /**
     * An app is installed with the permissions it requests, granted: "Label=package:perm|perm";
     * the system broadcasts PACKAGE_ADDED for it.
     */
    public static Object install(Activity current, String arg) {
        Application app = RuntimeEnvironment.getApplication();
        String label = arg.substring(0, arg.indexOf('='));
        String packageName = arg.substring(arg.indexOf('=') + 1, arg.indexOf(':'));
        String[] permissions = arg.substring(arg.indexOf(':') + 1).split("\\|");
        int uid = nextUid++;
        installPackage(app, label, packageName, uid, permissions);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", packageName, null))
                .putExtra(Intent.EXTRA_UID, uid));
        return "installed " + packageName + " uid " + uid + " with " + permissions.length + " permissions";
    }

    private static void installPackage(Application app, String label, String packageName, int uid,
            String[] permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.firstInstallTime = System.currentTimeMillis();
        info.lastUpdateTime = info.firstInstallTime;
        info.requestedPermissions = permissions;
        info.requestedPermissionsFlags = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            info.requestedPermissionsFlags[i] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
        }
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static boolean matches(long[] usage, NetworkTemplate template, long start, long end) {
        boolean wifi = template.getMatchRule() == NetworkTemplate.MATCH_WIFI;
        return (usage[0] == NetworkTemplate.MATCH_WIFI) == wifi && usage[2] >= start && usage[2] <= end;
    }

    /** The system's network statistics service, answering from USAGE. */
    static class StatsService extends INetworkStatsService.Default {
        @Override
        public INetworkStatsSession openSession() {
            return new StatsSession();
        }

        @Override
        public INetworkStatsSession openSessionForUsageStats(int flags, String callingPackage) {
            return new StatsSession();
        }
    }

    static class StatsSession extends INetworkStatsSession.Default {
        @Override
        public NetworkStats getDeviceSummaryForNetwork(NetworkTemplate template, long start, long end) {
            return getSummaryForAllUid(template, start, end, false);
        }

        @Override
        public NetworkStats getSummaryForNetwork(NetworkTemplate template, long start, long end) {
            return getSummaryForAllUid(template, start, end, false);
        }

        @Override
        public NetworkStats getSummaryForAllUid(NetworkTemplate template, long start, long end, boolean tags) {
            NetworkStats stats = new NetworkStats(SystemClock.elapsedRealtime(), 4);
            synchronized (USAGE) {
                for (long[] usage : USAGE) {
                    if (matches(usage, template, start, end)) {
                        stats = stats.insertEntry(null, (int) usage[1], NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE,
                                usage[3], usage[3] / 1000, usage[4], usage[4] / 1000, 0L);
                    }
                }
            }
            return stats;
        }

        @Override
        public NetworkStatsHistory getHistoryIntervalForUid(NetworkTemplate template, int uid, int set, int tag,
                int fields, long start, long end) {
            NetworkStatsHistory history = new NetworkStatsHistory(60 * 60 * 1000L);
            synchronized (USAGE) {
                for (long[] usage : USAGE) {
                    if (usage[1] == uid && tag == NetworkStats.TAG_NONE && matches(usage, template, start, end)) {
                        history.recordData(usage[2], usage[2] + 1, usage[3], usage[4]);
                    }
                }
            }
            return history;
        }

        @Override
        public NetworkStatsHistory getHistoryIntervalForNetwork(NetworkTemplate template, int fields, long start,
                long end) {
            NetworkStatsHistory history = new NetworkStatsHistory(60 * 60 * 1000L);
            synchronized (USAGE) {
                for (long[] usage : USAGE) {
                    if (matches(usage, template, start, end)) {
                        history.recordData(usage[2], usage[2] + 1, usage[3], usage[4]);
                    }
                }
            }
            return history;
        }

        @Override
        public int[] getRelevantUids() {
            synchronized (USAGE) {
                int[] uids = new int[USAGE.size()];
                for (int i = 0; i < uids.length; i++) {
                    uids[i] = (int) USAGE.get(i)[1];
                }
                return uids;
            }
        }
    }
}
