package com.bratavio.platform.storage;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.widget.TextView;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.storage.ui.activities.ScrStorageSummary;
import com.bratavio.platform.ui.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/**
 * The storage hub heads with the state and the free percentage of the storage volumes the
 * system lists.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageSummaryScreenTest {

    @Test
    public void storageHubShowsTheFreePercentage() {
        ApplicationManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        // the built-in shared storage, as StorageManager lists its volumes
        File volume = Environment.getExternalStorageDirectory();
        volume.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("emulated", volume, "Internal shared storage",
                        UserHandle.getUserHandleForUid(Process.myUid()), Environment.MEDIA_MOUNTED)
                        .setIsPrimary(true).setIsEmulated(true).setIsRemovable(false).build());
        int percent = (int) (volume.getFreeSpace() / (float) volume.getTotalSpace() * 100f);

        ScrStorageSummary screen = Robolectric.buildActivity(ScrStorageSummary.class).setup().get();

        assertEquals(screen.getString(StringRes.storage_msg_percent_free, percent + "%"),
                ((TextView) screen.findViewById(ViewIds.tvTitle3)).getText().toString());
    }
}
