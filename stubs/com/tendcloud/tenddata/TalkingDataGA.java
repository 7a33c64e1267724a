// Stand-in for the TalkingData game analytics SDK: logs its start under the tag TalkingData.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TalkingDataGA {

    public static void init(Context context, String appId, String channelId) {
        Log.i("TalkingData", "init " + appId + " " + channelId);
    }
}
