package com.bratavio.platform.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bratavio.platform.ApplicationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/**
 * Time schedules (auto backup, scheduled scan) go through BatteryAlarmManager: the config's type
 * and time fields decide the next alarm; the alarm runs the config only while it is active.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryAlarmManagerTest {

    private Application app;
    private AlarmManager alarmManager;

    static class CountingConfig extends AlarmConfig {
        int runs;

        @Override
        public void onChargingEvent() {
            runs++;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void dailyScheduleSetsRepeatingAlarmAtTheConfiguredTime() {
        CountingConfig config = new CountingConfig();
        config.setType(1);
        config.setHour(9);
        config.setMinute(30);
        long now = System.currentTimeMillis();

        BatteryAlarmManager.getInstance().register(config);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() >= now - 60000 && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
        BatteryAlarmManager.getInstance().unregister(config);
    }

    @Test
    public void weeklyScheduleUsesTheWeekDayAndAWeekInterval() {
        CountingConfig config = new CountingConfig();
        config.setType(2);
        config.setWeekDay(Calendar.WEDNESDAY);
        config.setHour(22);
        config.setMinute(5);

        BatteryAlarmManager.getInstance().register(config);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(Calendar.WEDNESDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(22, at.get(Calendar.HOUR_OF_DAY));
        BatteryAlarmManager.getInstance().unregister(config);
    }

    @Test
    public void firedAlarmRunsOnlyAnActiveConfig() {
        CountingConfig config = new CountingConfig();
        config.setType(1);
        config.setHour(7);
        BatteryAlarmManager.getInstance().register(config);
        Intent fired = new Intent().setData(Uri.parse(config.getId()));

        BatteryAlarmManager.getInstance().handleAlarm(fired);
        assertEquals(1, config.runs);

        config.setActive(false);
        BatteryAlarmManager.getInstance().handleAlarm(fired);
        assertEquals(1, config.runs);
        BatteryAlarmManager.getInstance().unregister(config);
    }

    @Test
    public void monthlyScheduleIsSetAgainWhenItFires() {
        CountingConfig config = new CountingConfig();
        config.setType(3);
        config.setMonthDay(1);
        config.setHour(9);
        BatteryAlarmManager.getInstance().register(config);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertNotNull(alarm);

        shadowOf(alarmManager).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, config.runs);
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertNotNull(next);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next.getTriggerAtMs());
        assertEquals(1, at.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        BatteryAlarmManager.getInstance().unregister(config);
    }
}
