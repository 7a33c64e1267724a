/*
 * launch drives MainActivity through create, start, resume and visible, as Android does. idle runs
 * everything queued on the main looper. logs returns the message texts logged under a tag, in the
 * order they were logged.
 */
package us.com.zalrotro.tho;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** What the tests share: MainActivity launched as Android does, the main looper, the logs. */
final class Jobs {

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages logged under the tag: Unity, Funmily, TalkingData or the app's own. */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
