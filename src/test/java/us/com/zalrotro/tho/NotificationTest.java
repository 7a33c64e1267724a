/*
 * Tests of MainActivity's local notifications: one shown after a number of seconds, one shown
 * daily at a clock time, and cancelling by id. Each test creates PushGmService first, because the
 * activity sets no alarm while PushGmService.Instance is null. The test then reads the alarm held
 * by Robolectric's AlarmManager shadow and fires it to inspect the notification that results.
 */
package us.com.zalrotro.tho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final MainActivity activity = Jobs.launch();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

    /**
     * Sends the alarm's PendingIntent as AlarmManager would and runs whatever that posts. It then
     * returns the notification with id 1, whichever alarm id was scheduled.
     */
    private Notification fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        Jobs.idle();
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    @Test
    public void bySecondsShowsTheLatestTextWhenDue() throws Exception {
        Robolectric.buildService(PushGmService.class).create();
        activity.NotificationMessageBySeconds(7, "T1", "C1", 90);
        // The same id is used twice, so only one alarm remains, and it fires with the second
        // call's title and text.
        activity.NotificationMessageBySeconds(7, "T2", "C2", 90);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // 90 seconds becomes a wall-clock trigger time 90 000 ms ahead; the 1000 ms slack covers
        // the time between scheduling and this check.
        assertEquals(System.currentTimeMillis() + 90_000, alarm.triggerAtTime, 1000);
        Notification notification = fire(alarm);
        assertEquals("T2", shadowOf(notification).getContentTitle());
        assertEquals("C2", shadowOf(notification).getContentText());
    }

    @Test
    public void byHourRepeatsDailyAtTheNextHourInGmtPlus9() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Scheduling runs in GMT+9, and the default zone is restored in finally so that later
        // tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+9"));
        try {
            Robolectric.buildService(PushGmService.class).create();
            activity.NotificationMessageByHour(8, "Daily", "Gift", 20, 30);
        } finally {
            TimeZone.setDefault(zone);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // The alarm uses elapsed time, so its offset from now is turned back into a wall-clock
        // time in GMT+9, which must read 20:30:00. The offset is at most one day, because the next
        // occurrence of that time is the one scheduled.
        long ahead = alarm.triggerAtTime - SystemClock.elapsedRealtime();
        assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);
        Calendar due = Calendar.getInstance(TimeZone.getTimeZone("GMT+9"));
        due.setTimeInMillis(System.currentTimeMillis() + ahead);
        assertEquals(20, due.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, due.get(Calendar.MINUTE));
        assertEquals(0, due.get(Calendar.SECOND));
        assertEquals("Daily", shadowOf(fire(alarm)).getContentTitle());
    }

    @Test
    public void stoppedOrServiceLessAlarmsAreNotSet() {
        Robolectric.buildService(PushGmService.class).create();
        activity.NotificationMessageBySeconds(9, "T", "C", 60);
        // Stopping id 9 removes the alarm just set for it.
        activity.StopAlarmById(9);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Without the service instance, neither kind of call sets an alarm.
        PushGmService.Instance = null;
        activity.NotificationMessageBySeconds(9, "T", "C", 60);
        activity.NotificationMessageByHour(9, "T", "C", 20, 30);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
