/*
 * Runs the FTP server screen and FsService together under Robolectric and talks to the server over
 * a real loopback socket. clickStartAndHostService presses Start, hosts the service that the press
 * requests, and waits for the named broadcast, because the server reports back from its own
 * thread. One test serves a file and then stops the server, one stops it by leaving the screen,
 * and one holds the port so that start fails. A stop is only recorded as a request, so each test
 * destroys the hosted service itself.
 */
package com.pritalia.shareapps.swiftp.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.pritalia.share.R;
import com.pritalia.shareapps.swiftp.FsService;
import com.pritalia.shareapps.swiftp.FtpSettings;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FTPServerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void startServesTheStorageRootAndStopClosesThePort() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        File folder = new File(Environment.getExternalStorageDirectory(), "Shared");
        // The assertion fails if Shared already exists, so each run starts from a new, empty
        // folder.
        assertTrue(folder.mkdirs());
        // The copy fetched below must equal these bytes exactly.
        byte[] bytes = {0, 13, 10, 26, (byte) 255};
        Files.write(new File(folder, "data.bin").toPath(), bytes);
        ActivityController<FTPServerActivity> screen = Robolectric.buildActivity(FTPServerActivity.class).setup();
        FTPServerActivity activity = screen.get();

        ServiceController<FsService> service = clickStartAndHostService(activity, "com.pritalia.shareapps.swiftp.FTPSERVER_STARTED");
        FTPClient ftp = new FTPClient();
        ftp.connect("127.0.0.1", FtpSettings.getPortNumber());
        assertTrue(ftp.login("anonymous", "guest@"));
        ftp.enterLocalPassiveMode();
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        // Listing /Shared finds the file written under external storage, so the FTP root is the
        // storage root.
        assertArrayEquals(new String[] {"data.bin"}, ftp.listNames("/Shared"));
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        assertTrue(ftp.retrieveFile("/Shared/data.bin", got));
        assertArrayEquals(bytes, got.toByteArray());
        ftp.disconnect();

        // Whether the host exposes a local address decides what the screen shows. The expectations
        // branch on it: running with one notification, or not running with none.
        InetAddress addr = FsService.getLocalInetAddress();
        assertEquals(app.getString(addr == null ? R.string.not_running : R.string.running), activity.tvStatus.getText().toString());
        assertEquals(addr == null ? 0 : 1, shadowOf(notifications).size());
        if (addr != null) {
            assertEquals("ftp://" + addr.getHostAddress() + ":" + FtpSettings.getPortNumber(), activity.tvServer.getText().toString());
            activity.btnStartStop.performClick();
        } else {
            // Without an address the screen offers only Start; leaving it stops the server.
            screen.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Either way, the stop arrives as a stopService request for FsService.
        assertEquals(FsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Runs the service's teardown. Afterwards the running flag is cleared, the port refuses
        // connections, and the status and notification are reset.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FsService.isRunning());
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", FtpSettings.getPortNumber()).close());
        assertEquals(app.getString(R.string.not_running), activity.tvStatus.getText().toString());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void leavingTheScreenStopsTheServer() throws Exception {
        ActivityController<FTPServerActivity> screen = Robolectric.buildActivity(FTPServerActivity.class).setup();
        ServiceController<FsService> service = clickStartAndHostService(screen.get(), "com.pritalia.shareapps.swiftp.FTPSERVER_STARTED");
        assertTrue(FsService.isRunning());

        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", FtpSettings.getPortNumber()).close());
    }

    @Test
    public void aTakenPortReportsFailureWithTheHotspotDialog() throws Exception {
        ActivityController<FTPServerActivity> screen = Robolectric.buildActivity(FTPServerActivity.class).setup();
        // Holding the port keeps the server from opening it, so the failure broadcast is awaited
        // instead of the started one. try-with-resources frees the port before the screen is torn
        // down.
        try (ServerSocket taken = new ServerSocket(FtpSettings.getPortNumber())) {
            ServiceController<FsService> service = clickStartAndHostService(screen.get(), "com.pritalia.shareapps.swiftp.FTPSERVER_FAILEDTOSTART");
            assertFalse(FsService.isRunning());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(app.getString(R.string.not_running), screen.get().tvStatus.getText().toString());
            service.destroy();
        }
        screen.pause().stop().destroy();
    }

    // Start goes out as a broadcast; the app's receiver asks for FsService, which the test then hosts.
    private ServiceController<FsService> clickStartAndHostService(FTPServerActivity activity, String awaited) throws Exception {
        activity.btnStartStop.performClick();
        // Lets the press's broadcast run so the service request is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FsService.class.getName(), start.getComponent().getClassName());
        // Robolectric does not run started services, so FsService is built from the recorded
        // intent and runs onCreate and then onStartCommand with flags 0 and start id 1.
        ServiceController<FsService> service = Robolectric.buildService(FsService.class, start).create().startCommand(0, 1);
        // Polls every 20 ms for up to 20 s. If the broadcast never arrives, the assertion below
        // fails.
        long deadline = System.currentTimeMillis() + 20000;
        while (!sent(awaited) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // Runs whatever the broadcast queued on the main looper before the caller checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent(awaited));
        return service;
    }

    private boolean sent(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The broadcast list can grow from the server's thread while it is scanned, so the scan
        // holds the list's lock.
        synchronized (sent) {
            return sent.stream().anyMatch(intent -> action.equals(intent.getAction()));
        }
    }
}
