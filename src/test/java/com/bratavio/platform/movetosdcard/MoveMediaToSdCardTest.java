package com.bratavio.platform.movetosdcard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.bratavio.platform.movetosdcard.backend.MoveDataManager;
import com.bratavio.platform.start.DeviceSteps;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Photos the media store indexes on the built-in storage are moved to a mounted SD card, and the
 * move-data promo card's timer.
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
}
