package com.bratavio.platform.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.ContactsContract;

import com.bratavio.java.event.EventSource;
import com.bratavio.lib.vcard.FakeContactsProvider;
import com.bratavio.lib.vcard.VCardSupport;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.backup.auto.AutoBackupChargingHandler;
import com.bratavio.platform.backup.settings.BackupSettings;
import com.bratavio.platform.backup.settings2.RdmBackupManager;
import com.bratavio.platform.settings.SettingsStore;
import com.bratavio.platform.utils.ServerUrls;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.standin.backupserver.BackupServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The backup screen's path through BackupController (registration, back up, restore, delete)
 * against the loopback backup server found through link 18 "Backup", the automatic backup schedule (a
 * timed schedule becomes job 79, a charging one waits on the battery) and the licence gate of the remote
 * settings command.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupControllerJobsTest {

    private BackupServerStandIn server;
    private Context context;
    private ContentResolver resolver;
    private final TestLicence licence = new TestLicence();

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        server = new BackupServerStandIn();
        ApplicationManager.getInstance().setContext(context);
        File engine = new File(ServerUrls.getBaseUrl());
        engine.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(engine, "infoeml.dat"))) {
            out.write(linkRecord(18, "Backup", server.start()));
        }
        ApplicationManager.getInstance().setBuildInfo(licence);
        // The controller's class init reads the link once; a second test in the same sandbox points the
        // SDK at its own server the same way.
        BackupController.configure(false);
        // The SDK registers and logs in on its own thread once configured; the screen's operations
        // wait for it as a user would.
        long deadline = System.currentTimeMillis() + 20000;
        while (server.operationCount("LogOut") == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void contactsBackedUpFromTheScreenPathComeBackAfterDeletion() throws Exception {
        addContact("Ada", "+15550001");
        addContact("Alan", "+15550002");
        BackupController controller = BackupController.getInstance();
        BackupInput backup = contactsOnly(1, 2);

        new BackupInitRunnable(controller, backup, context, false, false).run();
        controller.startOperation(context, backup);
        assertEquals(2, server.storedCount(1));

        resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        BackupInput restore = contactsOnly(4, 3);
        new RestoreInitializer(controller, restore, context, false, false).run();
        controller.startOperation(context, restore);

        VCardSupport.init(context);
        assertEquals(2, VCardSupport.count());
        VCardSupport.release();
    }

    @Test
    public void backupDataOnTheScreenPassesTheSpaceCheckWithTheServersQuota() throws Exception {
        addContact("Ada", "+15550001");
        addContact("Alan", "+15550002");
        org.robolectric.Shadows.shadowOf((Application) context).grantPermissions(
                "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        android.app.Activity screen = Robolectric.buildActivity(
                com.bratavio.platform.backup.ui.activities.ScrBackupActivity.class,
                new Intent(context, com.bratavio.platform.backup.ui.activities.ScrBackupActivity.class)
                        .putExtra("EXTRA_SETTING_ID", 2)).setup().get();
        android.widget.TextView space = screen.findViewById(com.bratavio.platform.R.id.tv_space_msg);
        // The screen registers and logs in on its own thread; its result comes back to the main looper.
        long deadline = System.currentTimeMillis() + 20000;
        while (space.getText().length() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals(true, space.getText().toString().startsWith(context.getString(com.bratavio.platform.R.string.phone_lbl_sd_bkp_space_sufficient)));

        screen.findViewById(com.bratavio.platform.R.id.cb_contact).performClick();
        screen.findViewById(com.bratavio.platform.R.id.bt_option).performClick();
        deadline = System.currentTimeMillis() + 20000;
        while (server.storedCount(1) < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertEquals(2, server.storedCount(1));
    }

    @Test
    public void deleteFromTheScreenEmptiesTheCloudBackup() throws Exception {
        addContact("Grace", "+15550003");
        BackupController controller = BackupController.getInstance();
        BackupInput backup = contactsOnly(1, 2);
        new BackupInitRunnable(controller, backup, context, false, false).run();
        controller.startOperation(context, backup);
        assertEquals(1, server.storedCount(1));

        BackupInput delete = contactsOnly(6, 4);
        new DeleteInitRunnable(controller, delete, context, false).run();
        controller.startOperation(context, delete);

        assertEquals(0, server.storedCount(1));
    }

    @Test
    public void dailyScheduleBecomesJob79AndChargingScheduleDoesNot() {
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        AutoBackupChargingHandler onCharging = new AutoBackupChargingHandler();
        onCharging.setType(0);
        BackupController.getInstance().scheduleForNotifier(onCharging);
        assertNull(jobs.getPendingJob(79));

        AutoBackupChargingHandler daily = new AutoBackupChargingHandler();
        daily.setType(1);
        daily.setHour(3);
        daily.setMinute(30);
        BackupController.getInstance().scheduleForNotifier(daily);
        assertNotNull(jobs.getPendingJob(79));
    }

    @Test
    public void remoteBackupSettingsAreReadOnlyWithPurchasedPremium() {
        // Contacts asked for without the contacts permission: a processed message answers "187".
        String message = "{\"abOn\":\"true\",\"contacts\":\"true\"}";
        assertNull(RdmBackupManager.getInstance().processSettingsMessage(message));

        licence.premiumPurchased = true;
        assertEquals("187", RdmBackupManager.getInstance().processSettingsMessage(message));
    }

    @Test
    public void autoBackupScheduleIsMigratedWhenOnlyItsOwnFileIsLeft() throws Exception {
        SettingsStore.ensureInitialized();
        org.json.me.JSONObject schedule = new org.json.me.JSONObject();
        schedule.put("uuid", "7");
        schedule.put("frequency", 1);
        schedule.put("date", 0);
        schedule.put("day", 0);
        schedule.put("hourOfDay", 3);
        schedule.put("minute", 30);
        schedule.put("state", 1);
        SettingsStore.writeSettings("AutoBackupSchedule.properties", schedule);

        BackupSettings.migrateFromProperties(context);

        String stored = SecurePrefs.getString2(context, "BackupSettings", "AUTO_BACKUP_SETTING", "{}");
        assertEquals(3, new org.json.me.JSONObject(stored).optInt("hourOfDay", -1));
    }

    private static BackupInput contactsOnly(int source, int operation) {
        BackupInput input = new BackupInput(source, operation);
        input.setInputTypes(new int[] { 1, 0, 0, 0, 0, 0 });
        return input;
    }

    private void addContact(String given, String mobile) {
        long rawId = android.content.ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues name = new ContentValues();
        name.put("raw_contact_id", rawId);
        name.put("mimetype", "vnd.android.cursor.item/name");
        name.put("data2", given);
        resolver.insert(ContactsContract.Data.CONTENT_URI, name);
        ContentValues phone = new ContentValues();
        phone.put("raw_contact_id", rawId);
        phone.put("mimetype", "vnd.android.cursor.item/phone_v2");
        phone.put("data1", mobile);
        phone.put("data2", "2");
        resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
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

    /** Registered licence, all six backup types on, premium not purchased until a test says so. */
    static class TestLicence extends EventSource {
        boolean premiumPurchased;

        @Override public boolean canActivate() { return false; }
        @Override public boolean isVisible() { return true; }
        @Override public boolean isEnabled() { return false; }
        @Override public boolean isActivatedOnServer() { return true; }
        @Override public boolean isActive() { return false; }
        @Override public boolean isExpired() { return false; }
        @Override public boolean isTrial() { return false; }
        @Override public boolean isVirusDatabaseStale() { return false; }
        @Override public boolean isReady() { return true; }
        @Override public boolean isExpiringSoon() { return false; }
        @Override public boolean isWarningDue() { return false; }
        @Override public long getActivationTime() { return 0L; }
        @Override public long getExpiryTime() { return 0L; }
        @Override public String getProductKey() { return "TEST-PRODUCT-KEY"; }
        @Override public String getUserName() { return "Test"; }
        @Override public String getMobileNumber() { return "+15550000"; }
        @Override public String getEmailId() { return "test@example.com"; }
        @Override public char getProductCopyType() { return 'F'; }
        @Override public String getProductName() { return "Security"; }
        @Override public String getCompanyName() { return "Test"; }
        @Override public long getBackupSpace() { return 0L; }
        @Override public boolean[] getBackupTypes() { return new boolean[] { true, true, true, true, true, true }; }
        @Override public String getCountryCode() { return "US"; }
        @Override public boolean isLicenseFlagSet() { return true; }
        @Override public boolean hasPremiumLapsed() { return premiumPurchased; }
        @Override public long getPremiumExpiryTime() { return 0L; }
        @Override public boolean isPremiumOrTrialOver() { return false; }
        @Override public long getPremiumPurchaseTime() { return 0L; }
        @Override public String getIdNumber() { return "TEST"; }
        @Override public boolean isOverridden() { return false; }
        @Override public boolean isOfferUsed() { return false; }
        @Override public String getMasterKey() { return "TEST"; }
    }
}
