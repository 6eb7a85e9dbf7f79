/*
 * Background service that runs HttpFileServer on port 8080 and answers start and stop commands
 * sent as intents from createCommandIntent. A start replaces any running server and reports the
 * outcome by posting true or false on EventBus, which HttpServerActivity receives. When it is
 * created, the service goes to the foreground under notification id 8890, the id
 * NotificationHelper also uses. The static helpers decide whether a usable network exists (Wi-Fi,
 * ethernet, hotspot or USB tethering) and pick the IPv4 address the server is reached at.
 */
package com.pritalia.shareapps.http;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.pritalia.shareapps.MainApplication;
import com.pritalia.shareapps.utils.Logger;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

public class HttpService extends Service {
    private Context context;
    public static final int SERVICE_CATEGORY_START = 0;
    public static final int SERVICE_CATEGORY_STOP = 1;
    private HttpFileServer server;

    /**
     * The category travels in the "command" extra, which onStartCommand reads back.
     */
    public static Intent createCommandIntent(Context ctx, int category) {
        Intent intent = new Intent(ctx, HttpService.class);
        intent.putExtra("command", category);
        return intent;
    }

    public static boolean isNetworkConnected() {
        Context ctx = MainApplication.getAppContext();

        boolean connected = false;

        // Checks run in order and stop at the first success: an active Wi-Fi or ethernet
        // connection, then hotspot state, then a USB tethering interface.
        final ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        if (null != activeInfo
            && activeInfo.isConnected()) {
            connected = activeInfo.getType() == ConnectivityManager.TYPE_WIFI || activeInfo.getType() == ConnectivityManager.TYPE_ETHERNET;
        }

        if (!connected) {
            // The hotspot state is only reachable through the hidden isWifiApEnabled method
            final WifiManager wifiManager =
                    (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            try {
                final Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
                // Any failure of the reflective call leaves connected false, and the rndis check
                // still runs.
                connected = (Boolean) method.invoke(wifiManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!connected) {
            // An rndis interface means USB tethering is active
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface intf : interfaces) {
                    if (intf.getDisplayName().startsWith("rndis")) {
                        connected = true;
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }

        return connected;
    }

    private void startServer() {
        // A server that still runs is stopped first, so the new one can bind the port.
        stopServer();
        server = new HttpFileServer(context, 8080);
        try {
            server.start();
            // The Boolean posted here is what HttpServerActivity.onMessageEvent receives on the
            // main thread.
            EventBus.getDefault().post(true);
        } catch (IOException e) {
            e.printStackTrace();
            stopServer();
            server = null;
            EventBus.getDefault().post(false);
        }
    }

    private void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        Notification notification = NotificationHelper.buildServiceNotification(getApplicationContext());
        if (notification != null) {
            // The same id 8890 is later reused by buildIpNotification, so the address notification
            // replaces this one.
            startForeground(8890, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra defaults to 0, which equals SERVICE_CATEGORY_START. A sticky restart
        // brings a null intent and starts the server again.
        int category = intent != null ? intent.getIntExtra("command", 0) : SERVICE_CATEGORY_START;
        // A category other than start or stop is ignored, but the sticky return still applies.
        if (SERVICE_CATEGORY_START == category) {
            startServer();
        } else if (SERVICE_CATEGORY_STOP == category) {
            stopServer();
            stopSelf();
        }

        return START_STICKY;
    }

    /**
     * Returns null when isNetworkConnected fails or no interface qualifies; callers then treat the
     * server as unreachable.
     */
    public static InetAddress getLocalIpAddress() {
        InetAddress result = null;

        if (!isNetworkConnected()) {
            return result;
        }

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Only interfaces whose names start with eth, wlan, swlan or rndis (USB tethering,
                // which isNetworkConnected accepts) are searched.
                if (!intf.getName().matches("^(eth|wlan|swlan|rndis).*")) {
                    continue;
                }

                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    // Only IPv4 addresses outside loopback (127.x) and link-local (169.254.x)
                    // ranges qualify.
                    if (!addr.isLoopbackAddress()
                            && !addr.isLinkLocalAddress()
                            && addr instanceof Inet4Address) {
                        if (null != result) {
                            Logger.logWarning("Found more than one valid address local inet address, why???");
                        }
                        // When several qualify, the last one found wins after the warning.
                        result = addr;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
