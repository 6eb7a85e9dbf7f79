/*
 * Builds and clears the app's HTTP server notifications. Both builders create the low-importance
 * "channel2" channel on Android 8.0 and newer and post an ongoing notification under id 8890 that
 * opens HttpServerActivity when tapped. The service notification shows the not-running text and is
 * passed to startForeground. The address notification shows the server URL and replaces it once a
 * start succeeds. clearNotifications removes every notification the app has posted.
 */
package com.pritalia.shareapps.http;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pritalia.share.R;
import com.pritalia.shareapps.utils.Logger;

import java.net.InetAddress;

public class NotificationHelper {

    public static void clearNotifications(Context context) {
        Logger.logChunked("Clearing the notifications");

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification of the app, including the foreground service one
        // with id 8890.
        nm.cancelAll();

        Logger.logChunked("Cleared notification");
    }

    /**
     * NotificationChannel exists only from Android 8.0, so callers check the SDK level first;
     * registering an existing id again leaves the channel in place.
     */
    public static void createNotificationChannel(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        CharSequence name = "HTTP File Transfer";
        final String NOTIFY_CHAN_ID = "channel2";
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel chan = new NotificationChannel(NOTIFY_CHAN_ID, name, importance);
        chan.enableLights(false);
        chan.setShowBadge(false);
        nm.createNotificationChannel(chan);
    }


    public static Notification buildServiceNotification(Context context) {
        Logger.logChunked("Setting up the notification");

        final String NOTIFY_CHAN_ID = "channel2";
        long when = System.currentTimeMillis();

        // Set the content of the notification.
        CharSequence title = context.getString(R.string.http_server);
        CharSequence text = context.getString(R.string.not_running);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context);
        }

        // CLEAR_TOP with SINGLE_TOP brings back a running HttpServerActivity instead of stacking a
        // second one.
        final Intent intent = new Intent(context, HttpServerActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationManagerCompat mgr = NotificationManagerCompat.from(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFY_CHAN_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pending)
                .setSmallIcon(R.drawable.ftp_notify)
                .setColor(context.getResources().getColor(R.color.ftp_icon_bg))
                .setWhen(when)
                .setOngoing(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory("service")
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setShowWhen(false);

        Notification notification = builder.build();
        // Posts under 8890 as well as returning the notification, so it is visible even if the
        // caller does not start a foreground service with it.
        mgr.notify(8890, notification);
        Logger.logChunked("Notification setup done");
        return notification;
    }

    public static Notification buildIpNotification(Context context) {
        Logger.logChunked("Setting up the notification");

        final String NOTIFY_CHAN_ID = "channel2";
        // Returns null before posting anything when no address is found; the notification already
        // shown stays as it was.
        InetAddress addr = HttpService.getLocalIpAddress();
        if (null == addr) {
            Logger.logWarning("Unable to retrieve the local ip address");
            return null;
        }

        String url = "http://" + addr.getHostAddress() + ":8080";
        long when = System.currentTimeMillis();

        // Set the content of the notification.
        CharSequence title = context.getString(R.string.http_notify_title);
        CharSequence text = url;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context);
        }

        final Intent intent = new Intent(context, HttpServerActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // CANCEL_CURRENT drops the earlier PendingIntent that has the same intent and request code
        // 0, such as the one from buildServiceNotification, and creates a fresh one.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManagerCompat mgr = NotificationManagerCompat.from(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFY_CHAN_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pending)
                .setSmallIcon(R.drawable.ftp_notify)
                .setColor(context.getResources().getColor(R.color.ftp_icon_bg))
                .setWhen(when)
                .setOngoing(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory("service")
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setShowWhen(false);

        Notification notification = builder.build();
        // The same id makes this address notification replace the service notification instead of
        // adding a second one.
        mgr.notify(8890, notification);
        Logger.logChunked("Notification setup done");
        return notification;
    }
}
