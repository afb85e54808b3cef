package com.bratavio.sdk.appaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A locked app coming to the foreground gets the lock screen overlay; the app PIN typed on
 * its keyboard unlocks it, a wrong PIN does not.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    private static final String LOCKED = "com.example.locked";
    private Application app;
    private TestHandler handler;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        handler = new TestHandler();
        AppAccessManager.initialize(app, handler);
    }

    @After
    public void tearDown() {
        AppAccessManager.unregisterIntruderReceiver(app);
        AppAccessManager.uninitialize(app);
        AppAccessManager.pendingTask = null;
        AppAccessManager.foregroundPackage = null;
    }

    private LockScreenView bringToForeground(String pkg) {
        AppAccessManager.onAppForeground(app, pkg);
        shadowOf(Looper.getMainLooper()).idle();
        return AppAccessManager.pendingTask;
    }

    private static void type(LockScreenView lock, String digits) {
        for (char c : digits.toCharArray()) {
            View key = lock.lockView.findViewWithTag(Integer.valueOf(c - '0'));
            assertNotNull("key " + c, key);
            key.performClick();
        }
    }

    @Test
    public void lockedAppShowsLockScreenAndRightPinUnlocks() {
        assertTrue(AppAccessManager.lockApp(app, LOCKED));
        assertTrue(AppAccessManager.isAppLocked(LOCKED));

        LockScreenView lock = bringToForeground(LOCKED);
        assertNotNull(lock);
        assertTrue(lock.shown);

        type(lock, "1234");
        assertEquals(LOCKED, AppAccessManager.foregroundPackage);
        assertEquals(0, handler.failureMessages);
    }

    @Test
    public void wrongPinKeepsAppLockedAndCounts() {
        AppAccessManager.lockApp(app, LOCKED);
        LockScreenView lock = bringToForeground(LOCKED);

        type(lock, "9999");
        assertTrue(lock.shown);
        assertEquals(null, AppAccessManager.foregroundPackage);
        // Enter reports the wrong full-length PIN: a message, no unlock.
        lock.lockView.findViewById(ResourceIds.btnEnter).performClick();
        assertEquals(1, handler.failureMessages);
        assertSame(lock, AppAccessManager.pendingTask);
    }

    /**
     * The third wrong PIN takes a front-camera picture of the intruder; the picture is kept
     * in the intruder gallery and its path reaches the app.
     */
    @Test
    public void thirdWrongPinCapturesIntruder() {
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 100000, 50000, 50000);
        AppAccessManager.lockApp(app, LOCKED);
        LockScreenView lock = bringToForeground(LOCKED);
        // Each full-length wrong PIN counts; Enter shows the message and clears the field.
        type(lock, "1111");
        lock.lockView.findViewById(ResourceIds.btnEnter).performClick();
        type(lock, "2222");
        lock.lockView.findViewById(ResourceIds.btnEnter).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0, handler.intruderEvents);
        type(lock, "3333");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(1, handler.intruderEvents);
        assertEquals(0, handler.lastIntruderError);
        assertTrue(new java.io.File(handler.lastIntruderPath).exists());
        assertEquals(1, com.bratavio.sdk.intruder.GalleryIntruderUtil.getRecords(app, ".App Access", 10).size());
        assertEquals(null, AppAccessManager.foregroundPackage);
    }

    /** Installing an app offers to lock it (the app's banner), an update says so. */
    @Test
    public void newlyInstalledAppIsOfferedForLocking() {
        app.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_PACKAGE_ADDED,
                android.net.Uri.parse("package:com.example.fresh")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.fresh", handler.offeredPackage);
        assertFalse(handler.offeredAsUpdate);
        assertFalse(AppAccessManager.isAppLocked("com.example.fresh"));
    }

    @Test
    public void unlockedAppIsNotCovered() {
        AppAccessManager.lockApp(app, LOCKED);
        assertEquals(null, bringToForeground("com.example.other"));
        assertTrue(AppAccessManager.unlockApp(app, LOCKED));
        assertFalse(AppAccessManager.isAppLocked(LOCKED));
        assertEquals(null, bringToForeground(LOCKED));
    }

    /** Test's own handler: PIN 1234, 3 attempts, no ads, no fingerprint. */
    static class TestHandler implements AppAccessHandler {
        int failureMessages;
        int intruderEvents;
        String offeredPackage;
        boolean offeredAsUpdate;
        int lastIntruderError = -1;
        String lastIntruderPath;

        @Override public void init(Context context) { }
        @Override public void release(Context context) { }
        @Override public void showInterstitial(Context context, String packageName) { }
        @Override public void logEvent(Context context, int accessId, String packageName) {
            intruderEvents++;
            lastIntruderError = accessId;
            lastIntruderPath = packageName;
        }
        @Override public void showBanner(Context context, String packageName, boolean animate) {
            offeredPackage = packageName;
            offeredAsUpdate = animate;
        }
        @Override public void dismissBanner(Context context, String packageName) { }
        @Override public String getPassword() { return "1234"; }
        @Override public int getMaxPasswordLength() { return 4; }
        @Override public boolean isPinCorrupted() { return false; }
        @Override public boolean isAdsEnabled() { return false; }
        @Override public String getAdUnitId(Context context) { return null; }
        @Override public boolean isAttemptLimited() { return true; }
        @Override public int getMaxAttempts() { return 3; }
        @Override public void showMessage(int resId) { failureMessages++; }
        @Override public boolean isKeyboardShuffled(Context context) { return false; }
        @Override public Drawable getHeaderIcon(Context context) { return new ColorDrawable(0xFF00897B); }
    }
}
