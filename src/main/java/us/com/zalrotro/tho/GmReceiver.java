/*
 * Turns a broadcast carrying "title" and "content" string extras into a status-bar notification
 * that opens MainActivity when tapped. PushGmService schedules these broadcasts through
 * AlarmManager pending intents aimed at this receiver, so each alarm that fires ends up here.
 */
package us.com.zalrotro.tho;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class GmReceiver extends BroadcastReceiver {

        /**
         * Reassigned from the system service on every onReceive call, so it holds no state between
         * broadcasts.
         */
        private NotificationManager manager;

        @Override
        public void onReceive(Context context, Intent intent) {
                Log.i("MyProject","-->onReceive()");
                Intent intent2 = new Intent(context, MainActivity.class);
                manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                
                // Either extra is null when the sender did not put it on the intent.
                String content = intent.getStringExtra("content");
                String title = intent.getStringExtra("title");
                
                Log.i("MyProject","-->onReceive()==>title:"+title+"==>content:"+content);
                
                // Request code 1 with FLAG_UPDATE_CURRENT reuses one pending intent for every
                // notification this receiver posts.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
    
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.drawable.smallicon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                        .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
                
                // The fixed id 1 makes each new notification replace the previous one instead of
                // stacking; auto-cancel removes it once tapped.
                manager.notify(1, builder.build());
        }
}
