package com.bratavio.platform.settings.ui.contactus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.settings.ViewIds;
import com.bratavio.platform.settings.backend.GeneralSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings -> notifications (NotificationSettingsFragment in BaseActionBarActivity): the features
 * are listed by name, and one switched off there stays off on reopening and for the feature that
 * asks before it notifies (Backup, id 2); the all-notifications row switches them all and locks
 * the list.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    private static BaseActionBarActivity open(Application app) {
        Intent intent = new Intent(app, BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", NotificationSettingsFragment.class.getName());
        BaseActionBarActivity screen = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The list row showing the feature NAME. */
    private static View row(BaseActionBarActivity screen, String name) {
        RecyclerView list = (RecyclerView) screen.findViewById(ViewIds.rvFeaturesList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(ViewIds.tvTitle)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void featureSwitchedOffStaysOff() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        GeneralSettings.setAllNotificationSettingEnabled(true);
        GeneralSettings.setFeatureEnabled(2, true);

        row(open(app), "Backup").performClick();

        assertFalse(SettingsFacade.isIndexSet(2));
        assertFalse(((CheckBox) row(open(app), "Backup").findViewById(ViewIds.cbSelected)).isChecked());
    }

    @Test
    public void allNotificationsRowLocksTheList() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        GeneralSettings.setAllNotificationSettingEnabled(true);

        open(app).findViewById(ViewIds.llNotificationSettings).performClick();
        BaseActionBarActivity screen = open(app);
        View all = screen.findViewById(ViewIds.llNotificationSettings);
        assertFalse(GeneralSettings.isAllNotificationSettingEnabled());
        assertFalse(((CheckBox) all.findViewById(ViewIds.cbSelected)).isChecked());
        assertFalse(row(screen, "Backup").isEnabled());

        all.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GeneralSettings.isAllNotificationSettingEnabled());
        assertTrue(((CheckBox) all.findViewById(ViewIds.cbSelected)).isChecked());
        assertTrue(row(screen, "Backup").isEnabled());
    }
}
