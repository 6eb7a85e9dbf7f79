package com.pritalia.shareapps.wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.view.View;

import com.pritalia.share.R;
import com.pritalia.shareapps.AppPreferences;
import com.pritalia.shareapps.SharedUriHolder;
import com.pritalia.shareapps.utils.AppUtils;
import com.pritalia.shareapps.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiMainFragmentTest.ShadowP2pManager.class)
public class WifiMainFragmentTest {

    /** Robolectric's Wi-Fi P2P channel cannot take these two calls, which the transfer's end makes. */
    @Implements(WifiP2pManager.class)
    public static class ShadowP2pManager extends ShadowWifiP2pManager {
        @Implementation
        protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        }

        @Implementation
        protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        }
    }

    @Test
    public void receiverOnHotspotAndSenderOnItsGatewayExchangeTwoFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance(app).setProfileName("Alice");
        byte[] songBytes = new byte[3000];
        new Random(7).nextBytes(songBytes);
        byte[] noteBytes = new byte[500]; // one read: its final progress must be counted once
        Arrays.fill(noteBytes, (byte) 'n');
        File song = new File(app.getFilesDir(), "song.mp3");
        File notes = new File(app.getFilesDir(), "notes.txt");
        Files.write(song.toPath(), songBytes);
        Files.write(notes.toPath(), noteBytes);

        // The receiver's hotspot comes up: it serves the transfer.
        WifiMainActivity receiver = Robolectric.buildActivity(WifiMainActivity.class,
                new Intent(app, WifiMainActivity.class).putExtra("isReceiveFile", true)).setup().get();
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        shadowOf(Looper.getMainLooper()).idle();

        // The sender is on that hotspot's Wi-Fi; its gateway is this machine.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007f; // 127.0.0.1
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        SharedUriHolder.setPendingUris(new ArrayList<>(Arrays.asList(Uri.fromFile(song), Uri.fromFile(notes))));
        WifiMainActivity sender = Robolectric.buildActivity(WifiMainActivity.class,
                new Intent(app, WifiMainActivity.class)).setup().get();

        WifiMainFragment in = fragmentOf(receiver);
        WifiMainFragment out = fragmentOf(sender);
        long deadline = System.currentTimeMillis() + 30000;
        while ((in.btnFinish.getVisibility() != View.VISIBLE || out.btnFinish.getVisibility() != View.VISIBLE)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertTrue(FileUtil.rootDirectory.endsWith("Download" + File.separator + "EasyShare"));
        assertArrayEquals(songBytes, Files.readAllBytes(new File(FileUtil.rootDirectory, "audio/song.mp3").toPath()));
        assertArrayEquals(noteBytes, Files.readAllBytes(new File(FileUtil.rootDirectory, "file/notes.txt").toPath()));
        assertEquals("Alice", in.tvPeerName.getText().toString());
        assertEquals("Alice", out.tvPeerName.getText().toString());
        String size = AppUtils.formatSize(songBytes.length + noteBytes.length);
        assertEquals(receiver.getString(R.string.received_total_info, size, 2), in.tvTotalInfo.getText().toString());
        assertEquals(sender.getString(R.string.sent_total_info, size, 2), out.tvTotalInfo.getText().toString());
        assertEquals("(2/2)", in.tvCount.getText().toString());
    }

    private static WifiMainFragment fragmentOf(WifiMainActivity activity) {
        return (WifiMainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }
}
