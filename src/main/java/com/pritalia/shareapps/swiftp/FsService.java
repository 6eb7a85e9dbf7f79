/*
 * server is a static volatile field shared with isRunning, so any caller can see whether a server
 * is up. It is set only after start succeeds and is cleared in onDestroy. onStartCommand starts at
 * most one background thread per service instance, and onDestroy waits for that thread before
 * stopping the server.
 */
package com.pritalia.shareapps.swiftp;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.pritalia.shareapps.http.HttpService;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.net.InetAddress;

/**
 * Serves the external storage root over FTP on FtpSettings' port. Anonymous users may list and
 * download. The server starts off the main thread; the result is broadcast as FTPSERVER_STARTED
 * or FTPSERVER_FAILEDTOSTART. Stopping the service stops the server and broadcasts
 * FTPSERVER_STOPPED.
 */
public class FsService extends Service {
    private static final String TAG = FsService.class.getSimpleName();

    /**
     * Null before a successful start and after onDestroy, so isRunning stays false while the
     * server is still starting.
     */
    private static volatile FtpServer server;
    private Thread serverThread;

    public static boolean isRunning() {
        // Read once into a local so that the null check and isStopped look at the same server.
        FtpServer ftpServer = server;
        return ftpServer != null && !ftpServer.isStopped();
    }

    public static InetAddress getLocalInetAddress() {
        return HttpService.getLocalIpAddress();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (serverThread == null) {
            serverThread = new Thread() {
                @Override
                public void run() {
                    startServer();
                }
            };
            serverThread.start();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again on a new instance.
        return START_STICKY;
    }

    private void startServer() {
        try {
            ListenerFactory listenerFactory = new ListenerFactory();
            // The port comes from FtpSettings, which FsNotification also reads to show the
            // address.
            listenerFactory.setPort(FtpSettings.getPortNumber());

            BaseUser user = new BaseUser();
            user.setName("anonymous");
            user.setHomeDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
            UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
            userManager.save(user);

            FtpServerFactory serverFactory = new FtpServerFactory();
            serverFactory.addListener("default", listenerFactory.createListener());
            serverFactory.setUserManager(userManager);
            FtpServer ftpServer = serverFactory.createServer();
            ftpServer.start();
            // Published only after start returns, so a failed start leaves server null and no
            // STOPPED broadcast is sent later.
            server = ftpServer;
            sendBroadcast(new Intent("com.pritalia.shareapps.swiftp.FTPSERVER_STARTED"));
        } catch (FtpException | RuntimeException e) {
            Log.e(TAG, "Failed to start the FTP server", e);
            sendBroadcast(new Intent("com.pritalia.shareapps.swiftp.FTPSERVER_FAILEDTOSTART"));
            // On failure the service stops itself, and onDestroy then finds no server to stop.
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        // A server still starting is waited for, so that it is stopped too.
        try {
            if (serverThread != null) {
                // Waits at most ten seconds (10000 ms); a thread still running after that is not
                // stopped here.
                serverThread.join(10000);
            }
        } catch (InterruptedException ignore) {
        }
        FtpServer ftpServer = server;
        if (ftpServer != null) {
            server = null;
            ftpServer.stop();
            sendBroadcast(new Intent("com.pritalia.shareapps.swiftp.FTPSERVER_STOPPED"));
        }
        super.onDestroy();
    }
}
