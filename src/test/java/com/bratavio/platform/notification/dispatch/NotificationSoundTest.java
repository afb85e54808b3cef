package com.bratavio.platform.notification.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.notification.manager.QhNotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A notification whose sound must be heard switches a silent phone
 * to the normal ringer while it sounds, and DelayedSoundTask puts the silent mode back about two
 * seconds later.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSoundTest {

    @Test
    public void silentRingerIsRestoredAfterTheSound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);

        NotificationBuilder builder = new NotificationBuilder();
        builder.setNotificationId(4711);
        builder.setTitle("Threat found");
        builder.setText("Open the app");
        builder.setSound(Uri.parse("content://settings/system/notification_sound"), true);

        QhNotificationManager.getInstance().showNotification(app, builder);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(4711));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        long end = System.currentTimeMillis() + 5000;
        while (audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }
}
