package com.pritalia.shareapps.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.pritalia.share.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HttpServerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void servesTheStorageRootWhileRunningAndStopClosesThePort() throws Exception {
        // Reports an active Wi-Fi network so the activity starts the service instead of showing
        // the dialog.
        reportWifi(true);
        // The listing is of the external storage root, so a folder with a space in its name and a
        // text file are placed there.
        File root = Environment.getExternalStorageDirectory();
        assertTrue(new File(root, "My Music").mkdirs());
        Files.write(new File(root, "note.txt").toPath(), "hello http".getBytes("UTF-8"));
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");

        ActivityController<HttpServerActivity> screen = Robolectric.buildActivity(HttpServerActivity.class).setup();
        HttpServerActivity activity = screen.get();
        ServiceController<HttpService> service = Robolectric.buildService(HttpService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // Whether a local address exists depends on the host, so the status and URL checks branch
        // on it; the loopback requests below are expected to succeed either way.
        InetAddress addr = HttpService.getLocalIpAddress();
        String url = addr == null ? null : "http://" + addr.getHostAddress() + ":8080";
        assertEquals(app.getString(addr == null ? R.string.not_running : R.string.running), activity.tvStatus.getText().toString());
        if (addr != null) {
            assertEquals(url, activity.tvServer.getText().toString());
            // The notification shows the same URL as the screen.
            Notification ip = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8890);
            assertEquals(url, ip.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }

        String listing = get("/", 200, null);
        // Links are URL-encoded, folders end in a slash, and the root listing has no parent link.
        assertTrue(listing, listing.contains("<a href=\"/My%20Music/\">My Music/</a>"));
        assertTrue(listing, listing.contains("<a href=\"/note.txt\">note.txt</a>"));
        assertFalse(listing, listing.contains(">..<"));
        // A folder requested without a trailing slash is still listed, and its .. link leads to /.
        assertTrue(get("/My%20Music", 200, null).contains("<a href=\"/\">..</a>"));
        // Files are served with the type from MimeTypeMap; a missing file and an encoded .. path
        // both get 404.
        assertEquals("hello http", get("/note.txt", 200, "text/plain"));
        get("/missing.txt", 404, null);
        get("/%2e%2e/", 404, null);

        if (addr != null) {
            // While the server runs, back opens a confirmation dialog instead of finishing.
            activity.onBackPressed();
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            assertFalse(activity.isFinishing());
            ask.dismiss();
        }
        // The stop button sends a second command intent; once it is delivered, connections to 8080
        // are refused.
        activity.btnStartStop.performClick();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", 8080).close());
        assertEquals(app.getString(R.string.not_running), activity.tvStatus.getText().toString());
        service.destroy();
        screen.pause().stop().destroy();
    }

    @Test
    public void withNeitherWifiNorHotspotTheHotspotDialogShowsInstead() {
        // With no active network, no service intent is sent and a dialog shows instead.
        reportWifi(false);
        ActivityController<HttpServerActivity> screen = Robolectric.buildActivity(HttpServerActivity.class).setup();

        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.pause().stop().destroy();
    }

    @Test
    public void aStickyRestartServesAgainAndARepeatedStartLeavesOneServerToStop() throws Exception {
        ServiceController<HttpService> service = Robolectric.buildService(HttpService.class).create();
        // A null intent stands for the system's sticky restart, which must start serving by itself
        // before the explicit start command arrives.
        service.get().onStartCommand(null, 0, 1);
        service.withIntent(HttpService.createCommandIntent(app, HttpService.SERVICE_CATEGORY_START)).startCommand(0, 2);
        get("/", 200, null);
        // One stop must close the port even though the server was started twice.
        service.withIntent(HttpService.createCommandIntent(app, HttpService.SERVICE_CATEGORY_STOP)).startCommand(0, 3);
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", 8080).close());
    }

    /**
     * Passing null clears the active network instead of reporting a disconnected one.
     */
    private void reportWifi(boolean connected) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /**
     * Bypasses any proxy, asserts the status and, when given, the Content-Type, then returns the
     * body. For statuses of 400 or more the body is read from getErrorStream, because
     * getInputStream throws for those.
     */
    private static String get(String path, int status, String type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection(Proxy.NO_PROXY);
        assertEquals(status, connection.getResponseCode());
        if (type != null) {
            assertEquals(type, connection.getContentType());
        }
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
