/*
 * Posts a notification when a broadcast arrives, titled with the app name, which opens
 * MainActivity when tapped and then dismisses itself.
 */
package com.selnorex.fatihkse.ozg;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PendingIntent open = PendingIntent.getActivity(context, 100, new Intent(context, MainActivity.class), 0);
        // The fixed id 100 means each new broadcast replaces the previous notification instead of
        // adding another one.
        NotificationManagerCompat.from(context).notify(100, new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentIntent(open)
                .build());
    }
}
