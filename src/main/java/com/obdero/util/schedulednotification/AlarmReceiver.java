/*
 * Builds and posts a notification when an alarm broadcast arrives: on Android O and later it first
 * registers the channel, then sets the app name as title, the message extra as text and a tap
 * action that opens SplashActivity.
 */
package com.obdero.util.schedulednotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obdero.gameimpl.hero.SplashActivity;
import com.rensara.hero2d.R;

/**
 * Posts the notification of an alarm set by AlarmMgr; tapping it starts the game.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL = "game";

    @Override
    public void onReceive(Context ctx, Intent intent) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this on every alarm keeps a single channel.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(ctx, CHANNEL);
        } else {
            builder = new Notification.Builder(ctx);
        }
        PendingIntent open = PendingIntent.getActivity(ctx, 0, new Intent(ctx, SplashActivity.class), PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(ctx.getString(R.string.app_name))
                .setContentText(intent.getStringExtra(AlarmMgr.KEY_MSG))
                .setContentIntent(open)
                .setAutoCancel(true);
        // Using the alarm's id as the notification id keeps separate alarms from replacing one
        // another; a missing id falls back to 0.
        nm.notify(intent.getIntExtra(AlarmMgr.KEY_ID, 0), builder.build());
    }
}
