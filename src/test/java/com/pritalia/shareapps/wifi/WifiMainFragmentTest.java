/*
 * Runs the Wi-Fi share screens end to end inside one Robolectric process, with a receiving and a
 * sending WifiMainActivity talking over real loopback sockets. startReceiver turns the receiver
 * into a server by broadcasting that its hotspot came up. transfer then fakes DHCP info and an
 * active Wi-Fi network for the sender, leaves the uris in SharedUriHolder and builds the sender,
 * which connects on its own. The work runs on background threads, while the screens change only as
 * the main looper runs, so every wait alternates short sleeps with idling that looper until the
 * finish buttons show or a deadline passes.
 */
package com.pritalia.shareapps.wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import android.widget.TextView;

import androidx.core.content.FileProvider;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.net.ConnectException;
import java.net.Socket;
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
        /**
         * The body is empty and never calls the listener back, so neither success nor failure of
         * this request reaches the app.
         */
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
        // Fixed seed 7 gives the same 3000 bytes on every run, so a failed compare can be
        // repeated.
        new Random(7).nextBytes(songBytes);
        byte[] noteBytes = new byte[500]; // one read: its final progress must be counted once
        Arrays.fill(noteBytes, (byte) 'n');
        File song = new File(app.getFilesDir(), "song.mp3");
        File notes = new File(app.getFilesDir(), "notes.txt");
        Files.write(song.toPath(), songBytes);
        Files.write(notes.toPath(), noteBytes);

        WifiMainFragment[] ends = transfer(Uri.fromFile(song), Uri.fromFile(notes));
        WifiMainFragment in = ends[0];
        WifiMainFragment out = ends[1];

        // Received files go under Download/EasyShare, sorted by kind: the .mp3 into audio, the
        // .txt into file.
        assertTrue(FileUtil.rootDirectory.endsWith("Download" + File.separator + "EasyShare"));
        assertArrayEquals(songBytes, Files.readAllBytes(new File(FileUtil.rootDirectory, "audio/song.mp3").toPath()));
        assertArrayEquals(noteBytes, Files.readAllBytes(new File(FileUtil.rootDirectory, "file/notes.txt").toPath()));
        // Both ends run in this one app and share one profile name, so each shows "Alice" as its
        // peer.
        assertEquals("Alice", in.tvPeerName.getText().toString());
        assertEquals("Alice", out.tvPeerName.getText().toString());
        // 3000 + 500 = 3500 bytes, formatted by the same helper that the expected strings below
        // are built with, together with a count of 2.
        String size = AppUtils.formatSize(songBytes.length + noteBytes.length);
        assertEquals(in.getString(R.string.received_total_info, size, 2), in.tvTotalInfo.getText().toString());
        assertEquals(out.getString(R.string.sent_total_info, size, 2), out.tvTotalInfo.getText().toString());
        assertEquals("(2/2)", in.tvCount.getText().toString());
    }

    @Test
    public void contentUrisArriveUnderTheirNameWithAllTheirBytes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File report = new File(app.getFilesDir(), "report.txt");
        Files.write(report.toPath(), "quarterly".getBytes("UTF-8"));
        // the app's own provider lists the display name as the first column
        Uri named = FileProvider.getUriForFile(app, "com.pritalia.share.fileprovider", report);
        // nothing names this one, and its stream has only its first part ready at once
        Uri unnamed = Uri.parse("content://com.example.notes/1");
        // Each open gets a new stream. Its first read() returns at most the 6 bytes of "first ",
        // so all 12 bytes arrive only if the copy keeps reading to end of stream.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(unnamed, () -> new SequenceInputStream(
                new ByteArrayInputStream("first ".getBytes()), new ByteArrayInputStream("second".getBytes())));

        transfer(named, unnamed);

        File folder = new File(FileUtil.rootDirectory, "file");
        assertEquals("quarterly", new String(Files.readAllBytes(new File(folder, "report.txt").toPath()), "UTF-8"));
        // Having no name, the uri is saved in the file folder under a name made only of digits;
        // exactly one such file may appear.
        File[] timestamped = folder.listFiles((dir, name) -> name.matches("\\d+"));
        assertEquals(1, timestamped.length);
        assertEquals("first second", new String(Files.readAllBytes(timestamped[0].toPath()), "UTF-8"));
    }

    @Test
    public void aSenderGoneBeforeTheAnnouncedBytesIsNoSuccess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiMainFragment in = fragmentOf(startReceiver(app));
        Socket peer = null;
        for (int i = 0; peer == null; i++) { // the receiver's server starts on a background thread
            try {
                // Retries every 20 ms, at most 251 tries (about 5 s), and then rethrows the last
                // ConnectException.
                peer = new Socket("127.0.0.1", 48798);
            } catch (ConnectException e) {
                if (i == 250) throw e;
                Thread.sleep(20);
            }
        }
        try (Socket socket = peer) {
            // Plays the sender's side by hand: an int 1, the name "Bob" and an int 1000. It then
            // waits for the receiver's reply, a string and an int, before announcing a file.
            DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
            dos.writeInt(1);
            dos.writeUTF("Bob");
            dos.writeInt(1000);
            DataInputStream dis = new DataInputStream(socket.getInputStream());
            dis.readUTF();
            dis.readInt();
            // Announces cut.txt as 1000 bytes but sends only 10; leaving the try closes the socket
            // with 990 bytes still owed.
            dos.writeLong(1000);
            dos.writeUTF("cut.txt");
            dos.write(new byte[10]);
        }
        // Runs up to 300 rounds (6 s of sleep plus looper time), ending once the receiver shows
        // either a dialog or its finish button, so the asserts below can tell which one it chose.
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == null && in.btnFinish.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A cut-short file must not end in the finished state: the finish button stays hidden and
        // a dialog is open instead.
        assertNotEquals(View.VISIBLE, in.btnFinish.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theStatusDotsStopWithTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<WifiMainActivity> screen = Robolectric.buildActivity(WifiMainActivity.class,
                new Intent(app, WifiMainActivity.class).putExtra("isReceiveFile", true)).setup();
        WifiMainFragment in = fragmentOf(screen.get());
        // The last child of llInfo holds the status text, which must freeze once the screen is
        // gone.
        TextView status = in.llInfo.getChildAt(in.llInfo.getChildCount() - 1).findViewById(R.id.text);
        screen.pause().stop().destroy();
        // The text is read after destroy; a further second of looper time must leave it unchanged.
        String shown = status.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shown, status.getText().toString());
    }

    /** The receiver's hotspot comes up: it serves the transfer. */
    private static WifiMainActivity startReceiver(Application app) {
        WifiMainActivity receiver = Robolectric.buildActivity(WifiMainActivity.class,
                new Intent(app, WifiMainActivity.class).putExtra("isReceiveFile", true)).setup().get();
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        // Idles so the broadcast is handled before returning. The server it starts runs on a
        // background thread and may not accept at once.
        shadowOf(Looper.getMainLooper()).idle();
        return receiver;
    }

    /** Sends the uris from a sender on the receiver's hotspot; returns the receiving and the sending fragment once both are done. */
    private static WifiMainFragment[] transfer(Uri... uris) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiMainActivity receiver = startReceiver(app);

        // The sender is on that hotspot's Wi-Fi; its gateway is this machine.
        DhcpInfo dhcp = new DhcpInfo();
        // The lowest byte is the first octet, so the bytes 0x7f, 0x00, 0x00, 0x01 give 127.0.0.1.
        dhcp.serverAddress = 0x0100007f; // 127.0.0.1
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        // The uris must be pending before the sender is built, because nothing after setup passes
        // them on.
        SharedUriHolder.setPendingUris(new ArrayList<>(Arrays.asList(uris)));
        WifiMainActivity sender = Robolectric.buildActivity(WifiMainActivity.class,
                new Intent(app, WifiMainActivity.class)).setup().get();

        WifiMainFragment in = fragmentOf(receiver);
        WifiMainFragment out = fragmentOf(sender);
        // Allows at most 30 s of wall time. On timeout the fragments are returned anyway, and the
        // callers' asserts fail.
        long deadline = System.currentTimeMillis() + 30000;
        // Sleeping lets the socket threads run, and idling the main looper lets each screen
        // update.
        while ((in.btnFinish.getVisibility() != View.VISIBLE || out.btnFinish.getVisibility() != View.VISIBLE)
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return new WifiMainFragment[]{in, out};
    }

    private static WifiMainFragment fragmentOf(WifiMainActivity activity) {
        // Both modes hold WifiMainFragment in the R.id.fragment container; the cast fails
        // otherwise.
        return (WifiMainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }
}
