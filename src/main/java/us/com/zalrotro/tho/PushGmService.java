/*
 * Schedules local notifications by registering AlarmManager alarms whose pending broadcasts reach
 * GmReceiver, which builds the notification from the title and content extras. Callers reach the
 * running service through the static Instance set in onCreate, so the service must be created
 * before any scheduling method is called. Each alarm is keyed by int_id, used as the pending
 * intent request code: one method sets a one-shot alarm after a delay in seconds, another a daily
 * alarm at an hour and minute, and StopAlarmById cancels by the same id.
 */
package us.com.zalrotro.tho;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

public class PushGmService extends Service {

    public static String TAG = "MyProject";

    /**
     * Holds the most recently created service; null until onCreate first runs.
     */
    public static PushGmService Instance;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }

    @Override
    public void onCreate() {
        System.out.println("oncreate()");
        super.onCreate();

        Instance = this;
        Log.i(TAG, "us.com.zalrotro.tho.PushGmService-->onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "us.com.zalrotro.tho.PushGmService-->onDestroy()");
    }

    @SuppressLint("NewApi")
    public void NotificationMessageBySeconds(int int_id, String title, String content, int seconds) {

        Log.i(TAG, "us.com.zalrotro.tho.PushGmService-->NotificationMessageBySeconds()==>int_id " + int_id);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent2 = new Intent(PushGmService.this, GmReceiver.class);
        intent2.putExtra("content", content);
        intent2.putExtra("title", title);

        Log.i(TAG, "us.com.zalrotro.tho.PushGmService-->NotificationMessageBySeconds()11111111111111111111 ");
        // Extras take no part in matching. FLAG_UPDATE_CURRENT puts this call's title and content
        // into an existing pending intent for the same int_id.
        PendingIntent sender = PendingIntent.getBroadcast(PushGmService.this, int_id, intent2, PendingIntent.FLAG_UPDATE_CURRENT);


        Log.i(TAG, "us.com.zalrotro.tho.PushGmService-->NotificationMessageBySeconds()22222222222222 ");
        // The alarm goes off the given number of seconds from now.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // For seconds = 60 the trigger is one minute from now; a zero or negative value gives a
        // past time, which AlarmManager fires right away.
        calendar.add(Calendar.SECOND, seconds);

        Log.i(TAG, "us.com.zalrotro.tho.PushGmService-->NotificationMessageBySeconds()33333333333333333333 ");
        // Schedule the alarm!
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        
        Log.i(TAG, "us.com.zalrotro.tho.PushGmService-->NotificationMessageBySeconds()44444444444444444444 ");

    }


    /**
     * Schedules a daily alarm at hour:minutes on a fixed GMT+9 clock, whatever the device's own
     * time zone.
     */
    @SuppressLint("NewApi")
    public void NotificationMessageByHour(int int_id, String title, String content, int hour, int minutes) {

        // 通知广播相应的地址
        Intent intent = new Intent(PushGmService.this, GmReceiver.class);
        intent.putExtra("content", content);
        intent.putExtra("title", title);

        // Same component and request code as the seconds method, so both share one pending intent
        // per int_id and the cancel below also drops a pending one-shot alarm with that id.
        PendingIntent sender = PendingIntent.getBroadcast(PushGmService.this, int_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // ELAPSED_REALTIME_WAKEUP counts from boot, so the wall-clock delay computed below is
        // added to this value.
        long firstTime = SystemClock.elapsedRealtime();// 开机之后到现在的运行时间(包括睡眠时间)

        // 定时的时间
        long systemTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Setting the zone after the time makes the hour and minute fields below apply in GMT+9;
        // hour 20, minutes 30 gives 20:30 GMT+9, which is 11:30 UTC.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+9"));
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long selectTime = calendar.getTimeInMillis();// 计算闹钟定时的时间

        // 如果系统时间大于设置定时的时间,则闹钟时间从明天开始
        if (systemTime > selectTime) {
            Log.i(TAG, "-->NotificationMessageByHour()==>systemTime > selectTime");
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            selectTime = calendar.getTimeInMillis();
        }
        // Example: at 21:00 GMT+9 with a 20:30 target, the target moves to tomorrow and time is
        // 23.5 hours, 84,600,000 ms.
        long time = selectTime - systemTime;// 计算现在时间到设定时间的时间差
        firstTime += time;

        // 进行闹铃注册
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // 保证alarm唯一
        manager.cancel(sender);
        // Repeats every 24 hours of elapsed time, counted from the first firing.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
                AlarmManager.INTERVAL_DAY, sender);

        Log.i(TAG, "us.com.zalrotro.tho.PushGmService-->NotificationMessageByHour()==>int_id:" + int_id + "==>" + "title:" + title + "==>" + "content:" + content + "==>" + "hour:" + hour + "==>" + "minutes:" + minutes);
    }

    /**
     * Builds an intent with the same component and request code but no extras, so it finds the
     * pending intent registered for that id by either scheduling method, and cancel removes its
     * alarm.
     */
    @SuppressLint("NewApi")
    public void StopAlarmById(int int_id) {
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(PushGmService.this, GmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(PushGmService.this, int_id, intent, 0);
        manager.cancel(sender);
        Log.i(TAG, "us.com.zalrotro.tho.PushGmService-->StopAlarmById()==>close id\ufffd\ufffd" + int_id + " alarm");
    }
}
