package com.bratavio.platform.movetosdcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.backup.BackupStrings;
import com.bratavio.platform.backup.ui.progress.CardMovePhotoFragment;
import com.bratavio.platform.license.backend.LicenseStatusChecker;
import com.bratavio.platform.movetosdcard.backend.MoveDataManager;
import com.bratavio.platform.movetosdcard.ui.activities.ScrMoveData;
import com.bratavio.platform.movetosdcard.ui.movedata.MovePhotosCardFragment;
import com.bratavio.platform.start.DeviceSteps;
import com.bratavio.platform.start.Links;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.registerapi.LicenceSeed;
import com.bratavio.registerapi.RegisterInfo;
import com.bratavio.sdk.backup.model.BackupResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Photos the media store indexes on the built-in storage are moved to a mounted SD card, the move
 * screen shows each moved category's result, the photo card shows its move's result, the cloud
 * photo card warns when it may not delete the photos, and the move-data promo card's timer.
 */
@RunWith(RobolectricTestRunner.class)
public class MoveMediaToSdCardTest {

    @Test
    public void selectedImagesMoveToTheSdCard() throws Exception {
        DeviceSteps.sdcard(null, "");
        DeviceSteps.media(null, "DCIM/Camera/IMG_0001.jpg:20,Music/song.mp3:10");
        File internal = Environment.getExternalStorageDirectory();
        File sd = new File(internal.getParentFile(), "sdcard1");
        ResultListener listener = new ResultListener() {
            @Override
            public void onActionSelected(TaskResult result) {
            }

            @Override
            public void onAsyncTaskStarted(TaskResult result) {
            }
        };

        // images only, from the phone to the SD card
        assertTrue(MoveDataManager.getInstance().startFileMove(
                new boolean[] {true, false, false, false, false}, 0, listener));
        File moved = new File(sd, "DCIM/Camera/IMG_0001.jpg");
        for (int i = 0; i < 100 && !moved.exists(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(moved.exists());
        assertFalse(new File(internal, "DCIM/Camera/IMG_0001.jpg").exists());
        // music was not selected and stays
        assertTrue(new File(internal, "Music/song.mp3").exists());
        // the move ends here, so the next case can start one
        for (int i = 0; i < 100 && MoveDataManager.getInstance().getMoveStatus() != 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A second built-in volume, listed after the shared storage and the SD card. */
    private static void secondInternalRoot() {
        File second = new File(Environment.getExternalStorageDirectory().getParentFile(), "emulated1");
        second.mkdirs();
        shadowOf((StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE))
                .addStorageVolume(new StorageVolumeBuilder("emulated1", second, "Second storage",
                        UserHandle.getUserHandleForUid(Process.myUid()), Environment.MEDIA_MOUNTED)
                        .setIsRemovable(false).build());
    }

    /** Moves the photos up to the date to the SD card, and gives the moved size once it is done. */
    private static Object movePhotos(java.util.Date till) throws InterruptedException {
        final AtomicReference<Object> moved = new AtomicReference<>();
        ResultListener listener = new ResultListener() {
            @Override
            public void onActionSelected(TaskResult result) {
                moved.set(result.getData());
            }

            @Override
            public void onAsyncTaskStarted(TaskResult result) {
            }
        };
        assertTrue(MoveDataManager.getInstance().startPhotoMove(till, listener));
        for (int i = 0; i < 100 && moved.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return moved.get();
    }

    @Test
    public void photosNewerThanTheChosenDateStayOnEveryInternalRoot() throws Exception {
        DeviceSteps.sdcard(null, "");
        secondInternalRoot();
        // a photo from 40 days ago on the first root
        DeviceSteps.media(null, "DCIM/Camera/IMG_0001.jpg:20");

        Object moved = movePhotos(MoveDataManager.getInstance().getLastYearDate());

        assertEquals(0L, moved);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg").exists());
    }

    @Test
    public void photoOnTheSecondInternalRootMovesToTheSameFolderOnTheSdCard() throws Exception {
        DeviceSteps.sdcard(null, "");
        secondInternalRoot();
        DeviceSteps.media(null, "DCIM/Camera/IMG_0001.jpg:20");
        // a second photo from 40 days ago, indexed on the second root
        File second = new File(Environment.getExternalStorageDirectory().getParentFile(), "emulated1/DCIM/Camera/IMG_0002.jpg");
        second.getParentFile().mkdirs();
        second.createNewFile();
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, second.getAbsolutePath());
        row.put(MediaStore.MediaColumns.SIZE, 0L);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000 - 40L * 24 * 3600);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        movePhotos(MoveDataManager.getInstance().getLastMonthDate());

        File sd = new File(Environment.getExternalStorageDirectory().getParentFile(), "sdcard1");
        assertTrue(new File(sd, "DCIM/Camera/IMG_0002.jpg").exists());
    }

    @Test
    public void promoTimerIsSetAgainUntilTheCardIsShown() {
        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        MoveDataManager.schedulePromoCard();
        assertNotNull(jobs.getPendingJob(301));

        // a restart drops the job; the stored promo time sets it again
        jobs.cancelAll();
        MoveDataManager.resumePromoTimer();
        assertNotNull(jobs.getPendingJob(301));

        // once the card is shown the promo time is forgotten
        MoveDataManager.showPromoCard();
        MoveDataManager.resumePromoTimer();
        assertNull(jobs.getPendingJob(301));
    }

    private static void waitFor(ScrMoveData screen, int viewId, boolean visible) throws InterruptedException {
        for (int i = 0; i < 100 && (screen.findViewById(viewId).getVisibility() == View.VISIBLE) != visible; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean gone(ScrMoveData screen, int viewId) {
        return screen.findViewById(viewId).getVisibility() == View.GONE;
    }

    @Test
    public void movedCategoriesKeepTheirResultWhenTheScreenIsBuiltAgain() throws Exception {
        DeviceSteps.sdcard(null, "");
        DeviceSteps.media(null, "DCIM/Camera/IMG_0001.jpg:20,Music/song.mp3:10");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, "L_WRITE_SD_CARD");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrMoveData.class)
                .putExtra("KEY_PROCESS_TYPE", 0);
        ActivityController<ScrMoveData> controller = Robolectric.buildActivity(ScrMoveData.class, intent).setup();
        ScrMoveData screen = controller.get();
        waitFor(screen, MoveToSdCardIds.tvMusicSize, true);

        // images and music, from the phone to the SD card
        screen.findViewById(MoveToSdCardIds.viewImages).performClick();
        screen.findViewById(MoveToSdCardIds.viewMusic).performClick();
        screen.findViewById(MoveToSdCardIds.btnMove).performClick();
        waitFor(screen, MoveToSdCardIds.btnDone, true);
        assertTrue(gone(screen, MoveToSdCardIds.tvImagesSize));
        assertTrue(gone(screen, MoveToSdCardIds.tvMusicSize));

        // turning the phone builds the screen again around the same move: once its sizes are
        // measured again, each moved category shows its result in place of its size
        screen = controller.recreate().get();
        for (int i = 0; i < 100 && !(gone(screen, MoveToSdCardIds.pbMisc) && gone(screen, MoveToSdCardIds.tvMusicSize)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(gone(screen, MoveToSdCardIds.tvImagesSize));
        assertTrue(gone(screen, MoveToSdCardIds.tvMusicSize));
    }

    /** The photo card on its own screen, with a photo to move and an SD card to take it. */
    private static MovePhotosCardFragment photoCard() throws Exception {
        DeviceSteps.sdcard(null, "");
        DeviceSteps.media(null, "DCIM/Camera/IMG_0001.jpg:20");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, "L_WRITE_SD_CARD");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the card asks the backup whether it is busy, which needs its link and a product key
        Links.install(host, "");
        RegisterInfo info = new RegisterInfo();
        info.strProductKey = "SEED-TEST";
        LicenceSeed.writeActivated(StorageFile.combineDirPath(StorageUtils.getInternalRootPath(host), "register"),
                info, "IN0000000001", "311299");
        ApplicationManager.getInstance().setBuildInfo(new LicenseStatusChecker());
        MovePhotosCardFragment card = new MovePhotosCardFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        return card;
    }

    @Test
    public void cloudPhotoCardSaysSoWhenThePhotosCannotBeDeleted() throws Exception {
        // the backup set up as for the photo card, then storage permission taken back, so the
        // photos' folder is not writable
        FragmentActivity host = photoCard().getActivity();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CardMovePhotoFragment card = new CardMovePhotoFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        // the cloud has room for the photos and names their folder
        BackupResult init = new BackupResult(2, 4);
        init.setStatus(5);
        init.setErrorMessage(Environment.getExternalStorageDirectory().getAbsolutePath());
        card.handleInitializationEvent(init);

        assertTrue(ShadowToast.showedCustomToast(RuntimeEnvironment.getApplication()
                .getString(BackupStrings.msg_no_permission_perform), com.bratavio.platform.ViewIds.tvToastText));
    }

    @Test
    public void photoCardKeepsItsControlsWhenMoveIsTappedWithNoDateChosen() throws Exception {
        MovePhotosCardFragment card = photoCard();
        card.getView().findViewById(MoveToSdCardIds.btnAction).performClick();

        assertEquals(View.VISIBLE, card.getView().findViewById(MoveToSdCardIds.btnAction).getVisibility());
        assertEquals(View.VISIBLE, card.getView().findViewById(MoveToSdCardIds.rgTill).getVisibility());
    }

    @Test
    public void photoCardOffersOnlyDatesThatHoldOlderPhotosOnEveryInternalRoot() throws Exception {
        // the photo is 40 days old: older than a month, newer than a year
        MovePhotosCardFragment card = photoCard();
        secondInternalRoot();
        card.refresh();

        assertEquals(View.GONE, card.getView().findViewById(MoveToSdCardIds.rbTillLastYr).getVisibility());
        assertEquals(View.VISIBLE, card.getView().findViewById(MoveToSdCardIds.rbTillLastMonth).getVisibility());
    }

    @Test
    public void photoCardShowsTheMoveResultWhenItsViewIsBuiltAgain() throws Exception {
        MovePhotosCardFragment card = photoCard();
        FragmentManager fragments = card.getFragmentManager();
        card.getView().findViewById(MoveToSdCardIds.rbTillLastMonth).performClick();
        card.getView().findViewById(MoveToSdCardIds.btnAction).performClick();
        // the dashboard's pager drops the card's view while the photos move
        fragments.beginTransaction().detach(card).commitNow();
        File moved = new File(Environment.getExternalStorageDirectory().getParentFile(), "sdcard1/DCIM/Camera/IMG_0001.jpg");
        for (int i = 0; i < 100 && MoveDataManager.getInstance().getMoveStatus() != 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(moved.exists());

        fragments.beginTransaction().attach(card).commitNow();
        String expected = RuntimeEnvironment.getApplication().getString(MoveDataStrings.msg_photos_move_success,
                SizeFormatter.formatDouble(20 * 1024));
        assertEquals(expected, ((TextView) card.getView().findViewById(MoveToSdCardIds.tvActionDesc)).getText().toString());
    }
}
