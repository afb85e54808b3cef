package com.bratavio.platform.antitheft.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;

import com.bratavio.java.license.LicenseManager2;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.contact.QhContact;
import com.bratavio.lib.system.telephony.contact.QhPhoneNumber;
import com.bratavio.platform.AppBootstrap;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.StartDriver;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.atqueue.AlternateContacts;
import com.bratavio.platform.antitheft.backend.atqueue.AntitheftSettings;
import com.bratavio.platform.antitheft.services.AntitheftJobSchedulerService;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.platform.settings.SettingsStore;
import com.bratavio.registerapi.LicenceSeed;
import com.bratavio.registerapi.RegisterInfo;
import com.bratavio.sdk.intruder.GalleryIntruderUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An SMS command ("WORD PIN") reaches the anti-theft service through InSmsMonitor (bus 22)
 * and is obeyed only when it comes from an alternate contact with the app PIN; a lock replies to
 * the sender once its location is sent, a snap takes a photo through the queue. The wipe
 * command runs the remote data wipe to its result. Saving the alternate contacts stores their
 * checksum, and an anti-theft card job is finished once its work is done.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsCommandTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        // The settings singletons outlive a test: load them again from this test's fresh files
        // (the licence holder would otherwise keep the last test's agreement and skip storing it).
        AntitheftSettings.getInstance().resetSettings();
        ReflectionHelpers.setStaticField(LicenseManager2.class, "instance", null);
        // and the block screen the last test's overlay, which a new block would dismiss; the location
        // lookup the last test's locks, which a new fix would also answer with their own location SMS
        ReflectionHelpers.setStaticField(com.bratavio.platform.antitheft.ui.AntiTheftDeviceBlocker.class, "blockOverlay", null);
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "com.bratavio.sdk.location.LocationSdkHelper"), "callbacks", new java.util.HashSet<>());
        RegisterInfo info = new RegisterInfo();
        info.strUserName = "Owner";
        info.strProductKey = "SEED-TEST";
        SimpleDateFormat shortDate = new SimpleDateFormat("ddMMyy");
        String expiry = shortDate.format(new Date(System.currentTimeMillis() + 86400000L * 365));
        info.strPremiumPurchaseDate = shortDate.format(new Date());
        info.strPremiumExpiryDate = expiry;
        LicenceSeed.writeActivated(StorageFile.combineDirPath(StorageUtils.getInternalRootPath(app), "register"),
                info, "IN0000000001", expiry);
        LicenseManager.getInstance().setAgreementAccepted(true);
        AppBootstrap.initializeComponents();
        // The user grants what anti-theft asks; the components start again from the store with them.
        shadowOf(app).grantPermissions(AntitheftHelper.getRequiredPermissions());
        ShadowSettings.setCanDrawOverlays(true);
        // a SIM in slot 0 (none in slot 1), whose replies go out as the active subscription 1
        org.robolectric.shadows.ShadowTelephonyManager tm = shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setSimState(android.telephony.TelephonyManager.SIM_STATE_READY);
        tm.setSimState(1, android.telephony.TelephonyManager.SIM_STATE_ABSENT);
        tm.setSimSerialNumber("8901260000000000001");
        tm.setSubscriberId("310260000000001");
        shadowOf((android.telephony.SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
                .setActiveSubscriptionInfos(org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
                        .newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        AppBootstrap.initializeComponents();
        SettingsFacade.setPassword("1357");
        new ContactNumberRegistry().addContact(new QhContact("Owner", "mobile",
                new IPhoneNumber[] {new QhPhoneNumber("5551234")}));
        new AntitheftController().setAntitheftEnabled(true);
    }

    @Test
    public void lockFromAnAlternateContactBlocksThePhone() throws InterruptedException {
        // without the PIN the command is refused
        receive("5551234", "lock");
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AntitheftSettings.getInstance().isPhoneBlocked());
        receive("5551234", "lock 1357");
        for (int i = 0; i < 100 && !AntitheftSettings.getInstance().isPhoneBlocked(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(AntitheftSettings.getInstance().isPhoneBlocked());
    }

    @Test
    public void lockFromAnotherNumberDoesNothing() throws InterruptedException {
        receive("5559999", "lock 1357");
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AntitheftSettings.getInstance().isPhoneBlocked());
    }

    @Test
    public void wipeFromAnAlternateContactRunsTheRemoteWipeToItsResult() throws InterruptedException {
        receive("5551234", "wipe 1357");
        // The wipe's result report stamps the time of the last remote wipe.
        for (int i = 0; i < 200 && SecurePrefs.getLong(app, "Mobsec", "PREF_RDM_WIPE_TIMESTAMP", 0L) == 0L; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(SecurePrefs.getLong(app, "Mobsec", "PREF_RDM_WIPE_TIMESTAMP", 0L) > 0L);
    }

    @Test
    public void lockRepliesToTheSenderOnceItsLocationIsSent() throws InterruptedException {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        receive("5551234", "lock 1357");
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        String locked = app.getString(AntiTheftStrings.msg_at_phone_locked);
        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
        for (int i = 0; i < 200 && (sms.getLastSentTextMessageParams() == null
                || !locked.equals(sms.getLastSentTextMessageParams().getText())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("5551234", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(locked, sms.getLastSentTextMessageParams().getText());
    }

    @Test
    public void locateWithoutAFixRepliesThatTheLocationIsUnavailable() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the location lookup ended without a fix (status 1, no location entry)
        AntitheftHelper.sendResponse(com.bratavio.java.asset.TransferRequest.SMS_CHANNEL, "5551234", null, null, 1);
        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
        assertEquals("5551234", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(app.getString(AntiTheftStrings.msg_at_location_unavailable),
                sms.getLastSentTextMessageParams().getText());
    }

    @Test
    public void snapTakesAPhotoWithTheFrontCamera() throws InterruptedException {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowStatFs.registerStats("/", 100000, 50000, 50000);
        receive("5551234", "snap 1357");
        for (int i = 0; i < 100 && GalleryIntruderUtil.getRecords(app, ".Anti-Theft", 10).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        assertEquals(1, GalleryIntruderUtil.getRecords(app, ".Anti-Theft", 10).size());
    }

    /** Sharing an intruder photo from its notification hands it on as a content URI. */
    @Test
    public void intruderPhotoIsSharedFromItsNotification() throws Exception {
        java.io.File photo = new java.io.File(app.getFilesDir(), "antitheft/intruder.jpg");
        photo.getParentFile().mkdirs();
        photo.createNewFile();
        android.os.StrictMode.enableDeathOnFileUriExposure(); // as Android does for targetSdk >= 24
        try {
            new com.bratavio.platform.antitheft.ui.receivers.AntitheftCardEventReceiver().onReceive(app,
                    new Intent("com.bratavio.antitheftui.ACTION_INTRUDER_IMAGE_SHARE")
                            .putExtra("KEY_AT_INTRUDER_IMAGE_PATH", photo.getPath()));
        } finally {
            android.os.StrictMode.disableDeathOnFileUriExposure();
        }
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void savedAlternateContactsCarryTheirChecksum() {
        // setUp saved the owner as an alternate contact
        assertTrue(AlternateContacts.verifyChecksum(SettingsStore.readSettings("AlternateContacts.properties")));
    }

    @Test
    public void theCardJobIsFinishedOnlyOnceItsWorkIsDone() throws InterruptedException {
        AntitheftJobSchedulerService service = Robolectric.buildService(AntitheftJobSchedulerService.class).create().get();
        JobParameters params = StartDriver.jobParameters(26, new android.os.PersistableBundle(), new android.os.Bundle());
        // The card work waits for the dashboard's card manager while this holds it.
        synchronized (DashboardCardManager.class) {
            assertTrue(service.onStartJob(params));
            Thread.sleep(200);
            assertFalse(shadowOf(service).getIsJobFinished());
        }
        for (int i = 0; i < 100 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }

    private void receive(String from, String text) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {deliverPdu(from, text)});
        intent.putExtra("format", "3gpp");
        app.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GSM SMS-DELIVER PDU: no SMSC, national number, 7-bit default alphabet text. */
    private static byte[] deliverPdu(String from, String text) {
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
            bits |= (text.charAt(i) & 0x7F) << bitCount;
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
}
