/*
 * The calls file is read as UTF-8, one call per line. Blank lines are skipped, and each call is
 * echoed to stdout before it runs. Logs go to stdout too, so a run's output shows each call
 * followed by the lines it caused.
 */
package us.com.zalrotro.tho;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the hosts' part under Robolectric. Launches MainActivity as Android does, creates
 * the service that it asked for, makes each call of the file named by -Dcalls as Unity's scripts do
 * (a line: the public method's name and its arguments, tab-separated), then fires the alarms still set.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    @Test
    public void run() throws Exception {
        // Sends Robolectric's log output to stdout, which makes the Unity, SDK and TalkingData
        // lines visible in the run's output.
        ShadowLog.stream = System.out;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Jobs.launch();
        // The service that launch asked for, if any, is created from that intent before any call
        // is made.
        Intent service = shadowOf(activity).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(PushGmService.class, service).create();
        }
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] parts = line.split("\t");
            System.out.println("call: " + line.replace('\t', ' '));
            for (Method method : MainActivity.class.getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                // Overloads are told apart only by argument count. The first public method,
                // inherited ones included, with a matching name and count is the one called.
                if (method.getName().equals(parts[0]) && types.length == parts.length - 1) {
                    Object[] args = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        // int parameters are parsed from the text, and every other parameter gets
                        // the text as a String. For example, the line
                        // NotificationMessageBySeconds, 7, T, C, 90 calls that method with 7, "T",
                        // "C" and 90.
                        args[i] = types[i] == int.class ? (Object) Integer.parseInt(parts[i + 1]) : parts[i + 1];
                    }
                    method.invoke(activity, args);
                    break;
                }
            }
            // Runs whatever the call posted before the next line is read.
            Jobs.idle();
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Fires every alarm still scheduled, whatever its trigger time, so the notifications
        // appear without waiting.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarm.operation.send();
        }
        Jobs.idle();
    }
}
