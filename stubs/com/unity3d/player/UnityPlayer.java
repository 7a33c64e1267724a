// Stand-in for the Unity engine's player view, which is not rebuilt here: it holds the activity
// and logs each message that the game's scripts would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + " " + method + " " + message);
    }

    /**
     * Always false here; the real player passes the event on to the engine.
     */
    public boolean injectEvent(KeyEvent event) {
        return false;
    }
}
