/*
 * Turns each incoming push message into a system notification. onMessageReceived takes the
 * "message" string from the bundle and passes it to showNotification as both the body and the
 * ticker. showNotification builds a notification whose tap opens NotificationActivity with that
 * text. Every notification is posted under id 0, so a new one replaces any that is still shown.
 */
package app.alert;

import android.support.v4.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.evdetor.sb.farego.activities.NotificationActivity;
import com.sb.evdetor.R;

import messaging.MessageReceiver;

public class AlertNotifier extends MessageReceiver {
    public Context context;

    @Override
    public void onMessageReceived(Context context, Bundle message) {
        this.context = context;
        // Bundle.getString returns null when the key is absent, so the notification then has no
        // body or ticker text.
        String msg = message.getString("message");

        showNotification(this.context, "Message", msg, msg, 1);
    }


    public static void showNotification(Context context, String title, String message, String text, int priority) {

        Intent notificationIntent = new Intent(context, NotificationActivity.class);
        notificationIntent.putExtra("ARG_NOTIFICATION_TEXT", message);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for this
        // activity, so a tap delivers only the latest text.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, /* Request code */ notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bundle extras = new Bundle();

        extras.putParcelable("parcel", null);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setTicker(text);
        builder.setSmallIcon(R.mipmap.appicon);
        builder.setContentIntent(contentIntent);
        builder.setPriority(priority);
        // default notification sound on the default stream; setSound also tags the sound as a
        // notification.
        builder.setSound(soundUri);
        // The pattern is wait 0 ms, then vibrate 500 ms.
        builder.setVibrate(new long[] { 0, 500 });
        builder.setExtras(extras);
        // Tapping the notification removes it as well as opening the activity.
        builder.setAutoCancel(true);

        Notification notification = builder.build();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notification);
    }
}
