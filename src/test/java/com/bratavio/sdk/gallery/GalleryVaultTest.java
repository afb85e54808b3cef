package com.bratavio.sdk.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.galleryvault.ui.activities.ScrGalleryVaultBaseActivity;
import com.bratavio.platform.galleryvault.ui.activities.ScrGalleryVaultFullScreenActivity;
import com.bratavio.platform.galleryvault.ui.fullscreen.FullScreenGalleryFragment;
import com.bratavio.platform.galleryvault.ui.fullscreen.VaultGalleryFragment;
import com.bratavio.platform.license.backend.LicenseStatusChecker;
import com.bratavio.sdk.media.info.LockMediaInfo;
import com.bratavio.sdk.media.info.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Media moved into the gallery vault leave their folder for its .QHVault folder (videos
 * with their head encrypted by MediaEncryptor, photos behind the vault header) and come back
 * byte-equal when un-hidden. The media store is a small fake provider holding the rows' ids.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryVaultTest {
    private Application app;
    private File camera;
    private static final Set<Long> MEDIA_ROWS = new HashSet<Long>();

    /** Test's stand-in for the device media store: rows are ids; query and delete by _id. */
    public static class FakeMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID});
            for (Long id : MEDIA_ROWS) {
                if (args == null || args.length == 0 || String.valueOf(id).equals(args[0])) {
                    cursor.addRow(new Object[] {id});
                }
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) {
            return args != null && args.length > 0 && MEDIA_ROWS.remove(Long.valueOf(args[0])) ? 1 : 0;
        }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        camera = new File(app.getFilesDir(), "DCIM/Camera");
        camera.mkdirs();
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        MEDIA_ROWS.clear();
        assertTrue(GalleryVaultController.initialize(app, "1700000000000"));
    }

    private static byte[] content(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 31 + (i >> 8));
        }
        return data;
    }

    private File write(String name, byte[] data) throws Exception {
        File f = new File(camera, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    /** type 1 = image, 2 = video (the constructor's first argument). */
    private static MediaInfo info(int type, long id, File f, String mime) {
        long now = System.currentTimeMillis();
        return new MediaInfo(type, 0, id, now, f.length(), f.getAbsolutePath(), f.getName(), mime,
                "bucket", "Camera", 0, 0, now / 1000, now / 1000);
    }

    private static List<LockMediaInfo> lockedMedia() {
        final List<LockMediaInfo> list = new ArrayList<LockMediaInfo>();
        GalleryVaultController.listLockedMedia(new MediaProcessor() {
            @Override public boolean isReady() { return false; }
            @Override public void process(LockMediaInfo info) { list.add(info); }
        });
        return list;
    }

    @Test
    public void videoIsHiddenEncryptedAndRestoredByteEqual() throws Exception {
        byte[] original = content(200000);
        File video = write("clip.mp4", original);
        MEDIA_ROWS.add(42L);

        assertTrue(GalleryVaultController.lockMedia(app, info(2, 42L, video, "video/mp4")));
        assertFalse("gone from its folder", video.exists());
        assertFalse("gone from the media store", MEDIA_ROWS.contains(42L));
        assertEquals(1, GalleryVaultController.getLockedMediaCount());

        LockMediaInfo locked = lockedMedia().get(0);
        File vaultFile = new File(locked.getLockedMediaPath());
        assertEquals(".QHVault", vaultFile.getParentFile().getName());
        byte[] stored = Files.readAllBytes(vaultFile.toPath());
        assertFalse("head encrypted",
                Arrays.equals(Arrays.copyOf(original, 131072), Arrays.copyOf(stored, 131072)));
        assertArrayEquals("rest kept", Arrays.copyOfRange(original, 131072, original.length),
                Arrays.copyOfRange(stored, 131072, stored.length));

        assertEquals(1, GalleryVaultController.unlockMedia(app, locked));
        assertTrue(video.exists());
        assertArrayEquals(original, Files.readAllBytes(video.toPath()));
        assertEquals(0, GalleryVaultController.getLockedMediaCount());
        assertFalse(vaultFile.exists());
    }

    /** A camera photo: hiding takes its thumbnail from the media store; it comes back byte-equal. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void photoIsHiddenWithItsThumbnailAndRestoredByteEqual() throws Exception {
        com.bratavio.platform.start.PrivacySteps.providers(null, "");
        com.bratavio.platform.start.PrivacySteps.photo(null, "IMG_0001.jpg");
        File photo = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg");
        byte[] original = Files.readAllBytes(photo.toPath());

        assertTrue(GalleryVaultController.lockMedia(app, info(1, 1L, photo, "image/jpeg")));
        assertFalse(photo.exists());
        LockMediaInfo locked = lockedMedia().get(0);
        assertTrue("thumbnail kept in the vault", new File(locked.getLockedMediaThumbPath()).exists());

        assertEquals(1, GalleryVaultController.unlockMedia(app, locked));
        assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
    }

    /** Move on the vault's full-screen photo viewer puts the photo back in its folder. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void photoMovedFromFullScreenViewerIsRestored() throws Exception {
        com.bratavio.platform.start.PrivacySteps.providers(null, "");
        com.bratavio.platform.start.PrivacySteps.photo(null, "IMG_0001.jpg");
        File photo = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg");
        byte[] original = Files.readAllBytes(photo.toPath());
        assertTrue(GalleryVaultController.lockMedia(app, info(1, 1L, photo, "image/jpeg")));
        asTheApp();
        com.bratavio.platform.galleryvault.GalleryVaultController.setMediaList(new ArrayList<LockMediaInfo>(lockedMedia()));
        Bundle args = new Bundle();
        args.putInt("position", 0);
        Intent intent = new Intent(app, ScrGalleryVaultFullScreenActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", FullScreenGalleryFragment.class.getName())
                .putExtra("EXTRA_FRAGMENT_ARGS", args);
        ScrGalleryVaultFullScreenActivity screen = Robolectric.buildActivity(ScrGalleryVaultFullScreenActivity.class, intent).setup().get();
        grantStorage();

        screen.getWindow().getDecorView().findViewWithTag(Integer.valueOf(android.view.Menu.NONE)).performClick(); // Move
        for (int i = 0; i < 100 && GalleryVaultController.getLockedMediaCount() > 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue("back in its folder", photo.exists());
        assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
        assertEquals(0, GalleryVaultController.getLockedMediaCount());
    }

    /** Tapping a hidden video opens the player on a content URI (file URIs throw from Android N on). */
    @Test
    public void hiddenVideoOpensInThePlayer() throws Exception {
        MEDIA_ROWS.add(42L);
        assertTrue(GalleryVaultController.lockMedia(app, info(2, 42L, write("clip.mp4", content(200000)), "video/mp4")));
        asTheApp();
        grantStorage();
        Intent intent = new Intent(app, ScrGalleryVaultBaseActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", VaultGalleryFragment.class.getName());
        android.app.Activity screen = Robolectric.buildActivity(ScrGalleryVaultBaseActivity.class, intent).setup().get();
        StrictMode.enableDeathOnFileUriExposure(); // as Android does for targetSdk >= 24
        try {
            android.view.View frame = null;
            for (int i = 0; i < 100 && (frame = screen.findViewById(com.bratavio.platform.galleryvault.ViewIds.flImage)) == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            frame.performClick();
            Intent played = null;
            for (int i = 0; i < 100 && (played = shadowOf(app).getNextStartedActivity()) == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("content", played.getData().getScheme());
            assertTrue((played.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        } finally {
            StrictMode.disableDeathOnFileUriExposure();
        }
    }

    @Test
    public void missingMediaIsNotLocked() throws Exception {
        File absent = new File(camera, "absent.jpg");
        assertFalse(GalleryVaultController.lockMedia(app, info(1, 9L, absent, "image/jpeg")));
        assertEquals(0, GalleryVaultController.getLockedMediaCount());
    }

    /** The app's context and build info, which the vault screens read. */
    private void asTheApp() {
        ApplicationManager.getInstance().setContext(app);
        ApplicationManager.getInstance().setBuildInfo(new LicenseStatusChecker());
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, "L_WRITE_SD_CARD");
    }
}
