package com.bratavio.platform.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;

import com.bratavio.cloudserver.CloudScanServer;
import com.bratavio.platform.utils.ServerUrls;
import com.bratavio.qhupdate.UpdateServer;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.EngineInfo;
import com.bratavio.sdk.antivirus.QuarantineEntry;
import com.bratavio.sdk.antivirus.ThreatEntry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Script steps of the antivirus: the signature update server stand-in on loopback and
 * the link data pointing at it, apps the system installs (PACKAGE_ADDED), files the user
 * downloads, and prints of the antivirus state the app keeps (engine, threats, quarantine).
 */
public class AntivirusSteps {

    /** The EICAR anti-malware test string, matched by the shipped signature database. */
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    /** Text matched only by the signature the update server adds. */
    static final String UPDATE_ONLY = "xx BRATAVIO-UPDATE-TEST-SIGNATURE xx";

    /** The newer database the update server publishes (1.1: EICAR plus one new signature). */
    static final String NEW_DB = "# QHSIG 1.1 20261218000000\n"
            + "EICAR-Test-File;1;0;hex:45494341522d5354414e444152442d414e544956495255532d544553542d46494c45\n"
            + "Bratavio-Update-Test;1;0;hex:425241544156494f2d5550444154452d544553542d5349474e4154555245\n";

    private static UpdateServer updateServer;

    private static CloudScanServer cloudServer;

    private static int nextUid = 10301;

    /**
     * Starts the update server stand-in and points the link data at it: record 2 of links.dat in
     * the app's engine folder (the update URLs), other records kept as they are (as shipped when
     * the app has not copied its link data yet). Run it before call:Licence.activate.
     */
    public static Object updateServer(Activity current, String arg) throws IOException {
        if (updateServer == null) {
            updateServer = UpdateServer.start(NEW_DB);
        }
        File engine = new File(ServerUrls.getBaseUrl());
        engine.mkdirs();
        File links = new File(engine, "links.dat");
        byte[] file = links.length() == 2312 ? Files.readAllBytes(links.toPath()) : shippedLinks();
        putMasked(file, 770 + 2, updateServer.getUrl());
        putMasked(file, 770 + 258, "");
        putMasked(file, 770 + 514, "");
        int checksum = 0;
        for (int i = 0; i < 2310; i += 2) {
            checksum ^= (file[i] & 0xFF) | ((file[i + 1] & 0xFF) << 8);
        }
        file[2310] = (byte) checksum;
        file[2311] = (byte) (checksum >> 8);
        Files.write(links.toPath(), file);
        return "update server " + updateServer.getUrl() + "; link data: " + String.join(" | ", ServerUrls.getUpdateUrls());
    }

    /** The shipped links.dat (assets/engine), or three empty records (every byte masked with 0x90). */
    private static byte[] shippedLinks() throws IOException {
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open("engine/links.dat")) {
            byte[] shipped = new byte[2312];
            if (in.read(shipped) == 2312) {
                return shipped;
            }
        } catch (IOException absent) {
            // no shipped link data: start from empty records
        }
        byte[] file = new byte[2312];
        for (int i = 0; i < 2310; i++) {
            file[i] = (byte) 0x90;
        }
        return file;
    }

    /** One 256-byte field of links.dat: the ASCII text, NUL-padded, masked with 0x90. */
    private static void putMasked(byte[] file, int offset, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < 256; i++) {
            file[offset + i] = (byte) ((i < bytes.length ? bytes[i] : 0) ^ 0x90);
        }
    }

    /**
     * Starts the cloud-scan server stand-in on loopback port 8734, where the shipped link data
     * (record 6 "CSServerUrl" of infomisc.dat) points, and has it judge the package named in arg
     * malicious.
     */
    public static Object cloudServer(Activity current, String arg) throws IOException {
        if (cloudServer == null) {
            cloudServer = CloudScanServer.start(8734);
        }
        cloudServer.malicious(arg, "virus", "Cloud.Test.Malware");
        return "cloud server " + cloudServer.getUrl() + " judges " + arg + " malicious";
    }

    /** The scan requests the cloud-scan server stand-in answered, with its verdicts. */
    public static Object cloudAnswers(Activity current, String arg) {
        return "cloud server answered: " + (cloudServer == null ? "[]" : cloudServer.getAnswered());
    }

    /**
     * An app that was on the phone before (no broadcast): "package[=eicar|update|clean]", its
     * apk holding that content (default eicar).
     */
    public static Object installed(Activity current, String arg) throws IOException {
        return "installed before: " + installPackage(arg).packageName;
    }

    /** The system installs an app now and broadcasts PACKAGE_ADDED for it; arg as for installed. */
    public static Object install(Activity current, String arg) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = installPackage(arg);
        String packageName = info.packageName;
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", packageName, null))
                .putExtra(Intent.EXTRA_UID, info.applicationInfo.uid));
        shadowOf(Looper.getMainLooper()).idle();
        return "installed now: " + packageName + " (PACKAGE_ADDED sent)";
    }

    private static PackageInfo installPackage(String arg) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        String packageName = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        String kind = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "eicar";
        File apk = new File(new File(app.getFilesDir().getParentFile().getParentFile(), "app-" + packageName), "base.apk");
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(("PK dex " + content(kind)).getBytes(StandardCharsets.US_ASCII));
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.firstInstallTime = System.currentTimeMillis();
        info.lastUpdateTime = info.firstInstallTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = nextUid++;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    private static String content(String kind) {
        if ("update".equals(kind)) {
            return UPDATE_ONLY;
        }
        if ("clean".equals(kind)) {
            return "a harmless app";
        }
        return EICAR;
    }

    /**
     * The user downloads a file to shared storage: "Download/name[=eicar|update|clean]" under the
     * external storage root (default eicar).
     */
    public static Object file(Activity current, String arg) throws IOException {
        String path = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        String kind = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "eicar";
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content(kind).getBytes(StandardCharsets.US_ASCII));
        }
        return "file written: " + file.getAbsolutePath() + " (" + kind + ")";
    }

    /**
     * The user inserts a removable SD card holding one file, "path[=eicar|update|clean]": the
     * system lists the card as a removable volume and broadcasts MEDIA_CHECKING then MEDIA_MOUNTED
     * for it. The card is the folder "sdcard1" beside the external storage root. The system
     * reports free space (1 GB of 2 GB) on shared storage and on the card.
     */
    public static Object insertCard(Activity current, String arg) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        String path = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        String kind = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "eicar";
        File card = new File(Environment.getExternalStorageDirectory().getParentFile(), "sdcard1");
        File file = new File(card, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content(kind).getBytes(StandardCharsets.US_ASCII));
        }
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 512 * 1024, 256 * 1024, 256 * 1024);
        ShadowStatFs.registerStats(card, 512 * 1024, 256 * 1024, 256 * 1024);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "sdcard1", card, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_CHECKING, Uri.fromFile(card)));
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));
        shadowOf(Looper.getMainLooper()).idle();
        return "SD card inserted: " + card.getAbsolutePath() + " holding " + path + " (" + kind + "), MEDIA_MOUNTED sent";
    }

    /**
     * The user swipes the dashboard's cards until the card showing TEXT is in view and taps a view
     * on that card: "TEXT[=#idName]", by default the card's summary icon (#ivSummary).
     */
    public static Object card(Activity current, String arg) {
        String text = arg.contains("=#") ? arg.substring(0, arg.indexOf("=#")) : arg;
        String target = arg.contains("=#") ? arg.substring(arg.indexOf("=#") + 2) : "ivSummary";
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) current.findViewById(
                current.getResources().getIdentifier("vpContent", "id", current.getPackageName()));
        StringBuilder seen = new StringBuilder();
        for (int page = 0; pager != null && pager.getAdapter() != null && page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            seen.append(" | ").append(page).append(':').append(((com.bratavio.platform.dashboard.components.DashboardPagerAdapter) pager.getAdapter()).getItemId(page));
            for (int i = 0; i < pager.getChildCount(); i++) {
                android.view.View child = pager.getChildAt(i);
                if (showsText(child, text)) {
                    child.findViewById(current.getResources().getIdentifier(target, "id", current.getPackageName())).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return "card: page " + page + " shows " + text + "; #" + target + " tapped";
                }
            }
        }
        return "card: no dashboard card shows " + text + "; cards (page:id)" + seen;
    }

    private static boolean showsText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view.getVisibility() == android.view.View.VISIBLE;
        }
        if (view instanceof android.view.ViewGroup && view.getVisibility() == android.view.View.VISIBLE) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (showsText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The user picks entry N of a drop-down list (Spinner) on the screen: "#idName=N". */
    public static Object pick(Activity current, String arg) {
        android.widget.Spinner spinner = (android.widget.Spinner) current.findViewById(current.getResources()
                .getIdentifier(arg.substring(1, arg.indexOf('=')), "id", current.getPackageName()));
        int position = Integer.parseInt(arg.substring(arg.indexOf('=') + 1));
        if (spinner == null || spinner.getAdapter() == null || position >= spinner.getAdapter().getCount()) {
            return "pick: no entry " + position + " in " + arg.substring(0, arg.indexOf('='));
        }
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return "picked: " + spinner.getSelectedItem();
    }

    /** Whether a file exists now, and its first bytes: arg a path under the external storage root. */
    public static Object exists(Activity current, String arg) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), arg);
        if (!file.exists()) {
            return "file " + file.getAbsolutePath() + ": absent";
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
        return "file " + file.getAbsolutePath() + ": present, " + text.length() + " bytes, "
                + (text.contains("EICAR") ? "EICAR content" : text.contains("BRATAVIO") ? "update-test content" : "other content");
    }

    /** The engine as the app's antivirus SDK reports it: version and signature database date. */
    public static Object engine(Activity current, String arg) {
        try {
            String[] files = new File(ServerUrls.getBaseUrl()).list();
            EngineInfo info = AntivirusSdk.getEngineInfo();
            return "engine: version " + info.version + ", database " + new java.util.Date(info.virusDatabaseDate)
                    + ", last update " + AntivirusSdk.getLastUpdateTime() + "; engine folder: "
                    + (files == null ? "none" : String.join(",", files));
        } catch (RuntimeException e) {
            return "engine: " + e;
        }
    }

    /** The unresolved threats the app lists (type 1), one a line. */
    public static Object threats(Activity current, String arg) {
        return list("threats", 1);
    }

    /** The quarantined files the app keeps (type 2), one a line. */
    public static Object quarantine(Activity current, String arg) {
        return list("quarantine", 2);
    }

    private static Object list(String name, int type) {
        ArrayList<Object> items;
        try {
            items = AntivirusSdk.getScanItems(type);
        } catch (RuntimeException e) {
            return name + ": " + e;
        }
        StringBuilder out = new StringBuilder(name + ": " + (items == null ? 0 : items.size()));
        if (items != null) {
            for (Object item : items) {
                if (item instanceof ThreatEntry) {
                    ThreatEntry threat = (ThreatEntry) item;
                    out.append("\n  ").append(threat.getVirusName()).append(" in ")
                            .append(threat.getApplicationThreatPackageName() != null
                                    ? threat.getApplicationThreatPackageName() : threat.getLocation())
                            .append(" resolution=").append(threat.getResolution())
                            .append(" source=").append(threat.getEventSource());
                } else if (item instanceof QuarantineEntry) {
                    QuarantineEntry entry = (QuarantineEntry) item;
                    out.append("\n  ").append(entry.getOldFilePath()).append(" -> ").append(entry.getNewFileName());
                } else {
                    out.append("\n  ").append(item);
                }
            }
        }
        return out.toString();
    }

    /** Real time passes for the app's worker threads (arg ms, default 3000); the main thread runs what they posted. */
    public static Object waitFor(Activity current, String arg) throws InterruptedException {
        long millis = arg == null || arg.isEmpty() ? 3000 : Long.parseLong(arg);
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return "waited " + millis + " ms";
    }
}
