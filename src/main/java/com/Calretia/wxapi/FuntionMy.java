/*
 * Stores and reads string values in a named private SharedPreferences file, and posts system
 * notifications on behalf of the main activity. A tap on one of these notifications fires a
 * broadcast to NotifyClickReceiver carrying the message id, a clear-all flag and a target URL.
 * setNotionMsgFun picks the platform builder with a channel on Android 8 and later, or the compat
 * builder below that. It posts the notification under msgId, then optionally plays the default
 * notification sound and a short vibration. cancelNotionMsgFun removes one notification by id, or
 * all of them.
 */
package com.Calretia.wxapi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.Calretia.MainActivity;
import com.Calretia.R;

import org.jetbrains.annotations.NotNull;

public class FuntionMy {

    /**
     * commit() writes synchronously and returns whether the value reached storage. Any earlier
     * value under the same key in that file is overwritten.
     */
    public static boolean saveDataFun(@NotNull MainActivity activity, @NotNull String name, @NotNull String key, @NotNull String val) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putString(key, val);
        return editor.commit();
    }

    @NotNull
    public static String getDataFun(@NotNull MainActivity activity,@NotNull String name, @NotNull String key) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(name, Context.MODE_PRIVATE);// 私有数据
        // The default passed is null, so a key never saved comes back as null.
        String data = sharedPreferences.getString(key, null);// 读取
        Log.e("jw=>", "SharedPreferences:data：" + data);
        return data;
    }

    public static void playRingTone(@NotNull MainActivity activity) {
        RingtoneManager.getRingtone(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
    }


    public static void playVibrate(@NotNull MainActivity activity) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Pattern in milliseconds: wait 0, vibrate 180, pause 80, vibrate 120. A repeat index of
        // -1 plays it once.
        vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);

    }

    public static Boolean setNotionMsgFun(@NotNull MainActivity activity, int msgId, String title, String text, int vibrate, int ring,@NotNull Boolean autoCancel, @NotNull Boolean clickAllNo, @NotNull Boolean ongoing,@NotNull String GoToUrl) {
        Notification notification;
        NotificationManager manager;
        manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist from Android 8. Creating a channel whose id already exists
        // keeps the settings the user may have changed, so calling this on every post is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "ccb";
            NotificationChannel channel = new NotificationChannel(channelId, "CCB", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
            notification = new Notification.Builder(activity)
                    .setChannelId(channelId)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(autoCancel)
                    .setOngoing(ongoing)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(NotionMsgClickFun(activity, msgId, clickAllNo, GoToUrl))
                    .build();

        } else {
            // Below Android 8 the compat builder ignores the channel id, so PRIORITY_MAX stands in
            // for the channel's high importance.
            String channelId = "ccb";

            notification = new NotificationCompat.Builder(activity)
                    .setChannelId(channelId)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(autoCancel)
                    .setOngoing(ongoing)
                    .setPriority(NotificationCompat.PRIORITY_MAX) //设置该通知优先级
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(NotionMsgClickFun(activity, msgId, clickAllNo, GoToUrl))
                    .build();
        }
        // Posting again with an id that is still shown replaces that notification instead of
        // adding a second one.
        manager.notify(msgId, notification);

        // ring and vibrate act only when exactly 1; for example ring = 0 or 2 posts silently.
        if (ring == 1) {
            playRingTone(activity);

        }

        if (vibrate == 1) {
            playVibrate(activity);
        }
       return true;
    }

    /**
     * Uses msgId as the request code so each id keeps its own PendingIntent. FLAG_CANCEL_CURRENT
     * drops an earlier one for the same id, so posting id 3 twice makes a tap deliver the second
     * GoToUrl.
     */
    private static PendingIntent NotionMsgClickFun(@NotNull MainActivity activity, int msgId, Boolean clickAllNo,String GoToUrl) {
        Bundle mBundle = new Bundle();
        Intent intent = new Intent();
        mBundle.putInt("MsgId", msgId);
        mBundle.putBoolean("clickAllNo", clickAllNo);
        mBundle.putString("GoToUrl", GoToUrl);
        intent.putExtras(mBundle);
        // The explicit class makes the broadcast go only to NotifyClickReceiver.
        intent.setClass(activity, NotifyClickReceiver.class);
        return PendingIntent.getBroadcast(activity, msgId, intent, PendingIntent.FLAG_CANCEL_CURRENT);//发送广播
    }

    public static boolean cancelNotionMsgFun(@NotNull MainActivity activity, int msgId) {
        Log.e("jw=>", "清除全部通知:data：");
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        activity.showToast("清除全部通知");
        // 取消指定通知，未指定时取消全部通知
        if (msgId > 0) {
            notificationManager.cancel(msgId);
        } else {
            notificationManager.cancelAll();
        }
        return true;
    }
}
