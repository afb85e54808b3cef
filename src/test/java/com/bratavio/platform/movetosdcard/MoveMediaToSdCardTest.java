package com.bratavio.platform.movetosdcard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.bratavio.platform.movetosdcard.backend.MoveDataManager;
import com.bratavio.platform.movetosdcard.ui.activities.ScrMoveData;
import com.bratavio.platform.start.DeviceSteps;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * Photos the media store indexes on the built-in storage are moved to a mounted SD card, the move
 * screen shows each moved category's result, and the move-data promo card's timer.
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
}
