/*
 * Turns system broadcasts about the hotspot, connectivity and Wi-Fi Direct into calls on one
 * WifiMainFragment. onReceive matches the action string and, for most actions, pushes an on/off
 * state to the fragment. For peer changes and P2P connection changes it asks the WifiP2pManager to
 * query, with the same fragment as the listener that receives the answer. The manager and channel
 * come from the constructor and are used only for those queries; a null manager makes both of them
 * no-ops. The receiver keeps no state besides these three references.
 */
package com.pritalia.shareapps.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import com.pritalia.shareapps.utils.Logger;

public class WifiP2pReceiver extends BroadcastReceiver {

    private WifiMainFragment fragment;    //用来刷新UI的fragment
    private WifiP2pManager.Channel channel; //维系应用程序与P2P框架间的连接
    /**
     * May be null; the peers and connection branches check it before use.
     */
    private WifiP2pManager manager;

    //构造方法
    public WifiP2pReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel, WifiMainFragment fragment) {
        super();
        this.fragment = fragment;
        this.channel = channel;
        this.manager = manager;
    }

    /**
     * 监听到广播Action的时候做出操作
     *
     * @param context intent上下文
     * @param intent  请求意向
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Every received action is logged before dispatch, including ones that match no branch.
        Log.e("WifiP2pReceiver", action);

        //Wi-Fi热点状态发生了改变
        if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
            // 得到Wi-Fi热点的状态值
            int state = intent.getIntExtra("wifi_state", 0);
            // 状态值模10为3时表示热点已打开
            if (3 == state % 10) {
                // A missing extra defaults to 0, and 0 % 10 is 0, so it counts as off; 13 % 10 = 3
                // turns it on and 11 % 10 = 1 turns it off.
                fragment.setWifiHotspotEnabled(true);
            } else {
                fragment.setWifiHotspotEnabled(false);
            }
        }

        //网络连接状态发生了改变
        else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            // 判断当前网络连接为Wi-Fi
            if (ConnectivityManager.TYPE_WIFI == intent.getIntExtra("networkType", -1)) {
                // Only reached when the networkType extra equals TYPE_WIFI; its default of -1
                // never matches, so other network types are ignored.
                NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
                // A missing networkInfo extra leaves the fragment's Wi-Fi state unchanged.
                if (networkInfo != null) {
                    if (networkInfo.isConnected()) { // 如果当前Wi-Fi已经连接了
                        fragment.setWifiEnabled(true);
                    } else {  // 如果当前Wi-Fi没有连接上
                        fragment.setWifiEnabled(false);
                    }
                }
            }
        }
        // 指示wifi P2P状态是否可用
        else if (action.equals("android.net.wifi.p2p.STATE_CHANGED")) {

            //判断Wifi direct当前的工作状态
            if (intent.getIntExtra("wifi_p2p_state", -1) == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                // Any other value, including the -1 default for a missing extra, counts as
                // disabled.
                fragment.setWifiP2pEnabled(true);
            } else {
                fragment.setWifiP2pEnabled(false);
                // onReset is called right after the fragment has been marked disabled.
                fragment.onReset();
            }
        }

        // 可用peers列表发生变化，调用requestPeers()来获取最新列表
        else if (action.equals("android.net.wifi.p2p.PEERS_CHANGED")) {
            if (manager != null) {
                // The fragment is passed as the peer-list listener, so the updated list arrives
                // there asynchronously, not here.
                manager.requestPeers(channel, fragment);
            }
        }
        //WiFi P2P连接状态改变
        else if (action.equals("android.net.wifi.p2p.CONNECTION_STATE_CHANGE")) {

            if (manager != null) {
                //得到连接peers的的信息对象(对象可能为null)
                NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
                Logger.errorWithTag("WifiP2pReceiver", "networkInfo.isConnected = " + networkInfo.isConnected());
                Logger.errorWithTag("WifiP2pReceiver", "networkInfo " + networkInfo.toString());
                // When connected, the fragment is asked to take the connection info; when
                // disconnected it is told so; any other state, such as connecting, makes no call.
                if (networkInfo.isConnected()) {
                    //requestConnectionInfo():获取连接信息
                    manager.requestConnectionInfo(channel, fragment);
                } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {  //如果连接断开的话
                    // Only the DISCONNECTED state reaches the fragment here; the manager is not
                    // queried.
                    fragment.setNetworkInfoDisconnected();
                }
            }

        } else if (action.equals("android.net.wifi.p2p.THIS_DEVICE_CHANGED")) {
            //WifiP2pDevice：表示本设备的信息（名称与地址）

            fragment.updateThisDevice(intent.getParcelableExtra("wifiP2pDevice"));

        }
    }


}
