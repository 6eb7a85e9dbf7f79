/*
 * Reacts to FsService's broadcasts. On start it builds a notification whose text is the server
 * address and port and which reopens FTPServerActivity when tapped; on stop it cancels that
 * notification by the same id. Any other action is only logged.
 */
package com.pritalia.shareapps.swiftp.gui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pritalia.share.R;
import com.pritalia.shareapps.swiftp.FsService;
import com.pritalia.shareapps.swiftp.FtpSettings;
import com.pritalia.shareapps.utils.Logger;

import java.net.InetAddress;

/**
 * Shows the FTP server address as a notification on FTPSERVER_STARTED and clears it on
 * FTPSERVER_STOPPED.
 */
public class FsNotification extends BroadcastReceiver {
    /**
     * One fixed id, so a repeated start replaces the notification and the stop broadcast cancels
     * it.
     */
    private static final int NOTIFICATION_ID = 7890;
    private static final String NOTIFY_CHAN_ID = "channel_ftp";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logVerbose("action received: " + intent.getAction());
        if ("com.pritalia.shareapps.swiftp.FTPSERVER_STARTED".equals(intent.getAction())) {
            setupNotification(context);
        } else if ("com.pritalia.shareapps.swiftp.FTPSERVER_STOPPED".equals(intent.getAction())) {
            NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
        }
    }

    private void setupNotification(Context context) {
        InetAddress address = FsService.getLocalInetAddress();
        // As for HTTP, nothing is posted without an address to show.
        if (address == null) {
            Logger.logWarning("Unable to retrieve the local ip address");
            return;
        }
        // The text joins the ftp scheme, the host address and FtpSettings' port in the FTP URL
        // form.
        String url = "ftp://" + address.getHostAddress() + ":" + FtpSettings.getPortNumber();

        // Channels exist only from Android O on; creating the same channel id again still leaves a
        // single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel chan = new NotificationChannel(NOTIFY_CHAN_ID, "FTP Server", NotificationManager.IMPORTANCE_LOW);
            chan.enableLights(false);
            chan.setShowBadge(false);
            nm.createNotificationChannel(chan);
        }

        // CLEAR_TOP together with SINGLE_TOP brings an existing FTPServerActivity forward instead
        // of stacking a new one.
        Intent intent = new Intent(context, FTPServerActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Recent Android versions require an explicit mutability flag; immutable is enough because
        // nothing is filled in later.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFY_CHAN_ID)
                .setContentTitle(context.getString(R.string.ftp_server))
                .setContentText(url)
                .setContentIntent(pending)
                .setSmallIcon(R.drawable.ftp_notify)
                .setColor(context.getResources().getColor(R.color.ftp_icon_bg))
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setShowWhen(false);
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }
}
