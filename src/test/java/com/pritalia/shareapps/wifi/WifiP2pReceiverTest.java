/*
 * Checks where WifiP2pReceiver sends each broadcast. One receiver, holding a recording manager, a
 * null channel and a recording fragment, gets eleven intents in turn. The subclasses replace the
 * methods the receiver should reach, and each appends a line to calls instead of acting. The final
 * compare covers the whole ordered list, so a missing, extra or reordered call fails the test.
 */
package com.pritalia.shareapps.wifi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiP2pReceiverTest {
    /**
     * A new list exists for each test, since JUnit builds a fresh instance per test method; the
     * inner classes append to it.
     */
    private final List<String> calls = new ArrayList<>();
    private final RecordingFragment fragment = new RecordingFragment();

    @Test
    public void eachBroadcastReachesTheFragmentMethodItNames() {
        WifiP2pReceiver receiver = new WifiP2pReceiver(new RecordingManager(), null, fragment);
        WifiP2pDevice device = new WifiP2pDevice();
        // The last expected entry must echo this name.
        device.deviceName = "peer";

        // Eleven intents are delivered in this order. The two hotspot intents differ only in
        // wifi_state, and the connectivity ones only in their connected state or networkType.
        for (Intent intent : Arrays.asList(
                new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13),
                new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 11),
                network(ConnectivityManager.CONNECTIVITY_ACTION, true).putExtra("networkType", ConnectivityManager.TYPE_WIFI),
                network(ConnectivityManager.CONNECTIVITY_ACTION, false).putExtra("networkType", ConnectivityManager.TYPE_WIFI),
                network(ConnectivityManager.CONNECTIVITY_ACTION, true).putExtra("networkType", ConnectivityManager.TYPE_MOBILE),
                new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                        .putExtra("wifi_p2p_state", WifiP2pManager.WIFI_P2P_STATE_ENABLED),
                new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                        .putExtra("wifi_p2p_state", WifiP2pManager.WIFI_P2P_STATE_DISABLED),
                new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION),
                network(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION, true),
                network(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION, false),
                new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION).putExtra("wifiP2pDevice", device))) {
            receiver.onReceive(RuntimeEnvironment.getApplication(), intent);
        }

        // Compared as one ordered list, so a call that is made twice, skipped or out of turn fails
        // the test.
        assertEquals(Arrays.asList("hotspot true", "hotspot false", "wifi true", "wifi false",
                "p2p true", "p2p false", "reset", "requestPeers", "requestConnectionInfo", "disconnected",
                "device peer"), calls);
    }

    /**
     * The NetworkInfo inside always has Wi-Fi type. Callers add a networkType extra where they
     * need one, so the mobile case differs from the Wi-Fi one only in that extra.
     */
    private static Intent network(String action, boolean connected) {
        return new Intent(action).putExtra("networkInfo", ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * The class is inner rather than static so that its overrides can append to this test's calls;
     * it is created without any activity.
     */
    private class RecordingFragment extends WifiMainFragment {
        @Override
        public void setWifiHotspotEnabled(boolean enabled) {
            calls.add("hotspot " + enabled);
        }

        @Override
        public void setWifiEnabled(boolean enabled) {
            calls.add("wifi " + enabled);
        }

        @Override
        public void setWifiP2pEnabled(boolean enabled) {
            calls.add("p2p " + enabled);
        }

        @Override
        public void onReset() {
            calls.add("reset");
        }

        @Override
        public void setNetworkInfoDisconnected() {
            calls.add("disconnected");
        }

        @Override
        public void updateThisDevice(WifiP2pDevice device) {
            calls.add("device " + device.deviceName);
        }
    }

    // The fragment is the listener for both requests.
    private class RecordingManager extends WifiP2pManager {
        /**
         * super(null) gives the manager no service; only the two requests below are overridden.
         */
        RecordingManager() {
            super(null);
        }

        @Override
        public void requestPeers(Channel channel, PeerListListener listener) {
            // Logs only when handed the fragment itself, so the compare also proves which listener
            // the receiver passes.
            if (listener == fragment) {
                calls.add("requestPeers");
            }
        }

        @Override
        public void requestConnectionInfo(Channel channel, ConnectionInfoListener listener) {
            if (listener == fragment) {
                calls.add("requestConnectionInfo");
            }
        }
    }
}
