/*
 * Schedules one-shot alarms that broadcast to AlarmReceiver with a message and an id, numbering
 * them from a counter kept in SharedPreferences. addNotification raises the counter and uses it as
 * the PendingIntent request code and the notification id; delNotification walks the counter down
 * to 1 cancelling each alarm, resets it to 0 and clears posted notifications.
 */
package com.obdero.util.schedulednotification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Local notifications: each one is an alarm that fires AlarmReceiver. The request codes in use
 * are kept so delNotification can cancel them all.
 */
public class AlarmMgr {
    static final String KEY_MSG = "msg";
    static final String KEY_ID = "id";
    private static final String PREFS = "AlarmMgr";
    private static final String KEY_COUNT = "count";

    public static void addNotification(int secondsFromNow, String msg, Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int id = sp.getInt(KEY_COUNT, 0) + 1;
        // commit writes before returning, so the next call reads the raised count; three calls in
        // a row give ids 1, 2 and 3.
        sp.edit().putInt(KEY_COUNT, id).commit();
        Intent intent = new Intent(ctx, AlarmReceiver.class).putExtra(KEY_MSG, msg).putExtra(KEY_ID, id);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // The 1000L makes the product a long, so a delay such as 3,000,000 seconds does not
        // overflow int.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + secondsFromNow * 1000L, pendingIntent(ctx, id, intent));
    }

    public static void delNotification(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        for (int id = sp.getInt(KEY_COUNT, 0); id > 0; id--) {
            // This Intent carries no extras yet matches the scheduled one, because PendingIntent
            // matching compares the request code and component and ignores extras.
            am.cancel(pendingIntent(ctx, id, new Intent(ctx, AlarmReceiver.class)));
        }
        sp.edit().putInt(KEY_COUNT, 0).commit();
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    private static PendingIntent pendingIntent(Context ctx, int id, Intent intent) {
        return PendingIntent.getBroadcast(ctx, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
