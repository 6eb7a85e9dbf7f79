/*
 * Screen that starts and stops the FTP server and shows its status. The button never touches
 * FsService directly. It broadcasts the start or stop action that RequestStartStopReceiver acts
 * on. The screen learns the outcome from status broadcasts that statusReceiver gets while the
 * activity sits between onResume and onPause. Each of those broadcasts calls refreshStatus, which
 * rebuilds the views from FsService.isRunning() and the local address. The running field records
 * the last status and decides which action the button sends. A failed-start broadcast also opens a
 * dialog that links to the hotspot settings.
 */
package com.pritalia.shareapps.swiftp.gui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.share.R;
import com.pritalia.shareapps.BaseActivity;
import com.pritalia.shareapps.swiftp.FsService;
import com.pritalia.shareapps.swiftp.FtpSettings;
import com.pritalia.shareapps.utils.Logger;

import java.net.InetAddress;

public class FTPServerActivity extends BaseActivity {

    @BindView(R.id.tvServer)    protected TextView tvServer;
    @BindView(R.id.tvStatus)    protected TextView tvStatus;
    @BindView(R.id.btnStartStop)protected Button btnStartStop;

    /**
     * Set only by refreshStatus. It stays false when the service runs but no local address is
     * found, so the next click sends start again.
     */
    private boolean running = false;

    /***
     * 开启服务与关闭服务
     */
    @OnClick(R.id.btnStartStop)
    protected void onClickStart() {
        if (!running) {
            sendBroadcast(new Intent("com.pritalia.shareapps.swiftp.ACTION_START_FTPSERVER"));
        } else {
            sendBroadcast(new Intent("com.pritalia.shareapps.swiftp.ACTION_STOP_FTPSERVER"));
        }
    }

    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logVerbose("action received: " + intent.getAction());
            FTPServerActivity.this.refreshStatus();

            // All three actions refresh the views first; only a failed start also shows the
            // dialog.
            if (intent.getAction().equals("com.pritalia.shareapps.swiftp.FTPSERVER_FAILEDTOSTART")) {
                showHotspotDialog();
            }
        }
    };

    private void showHotspotDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.ftp_server);
        // The formatted message must contain HOTSPOT_MARK, because its indexOf gives the range of
        // the clickable span.
        String HOTSPOT_MARK = getString(R.string.enable_wifi_hotspot);
        String msg = getString(R.string.enable_wifi_hotspot_tips, HOTSPOT_MARK);
        SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Opens the tethering settings screen by explicit component. If that screen cannot
                // be started, the code falls back to the general settings screen. If that fails as
                // well, the tap does nothing.
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.TetherSettings"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Intent settingsIntent = new Intent();
                        settingsIntent.setAction("android.settings.SETTINGS");
                        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(settingsIntent);
                    } catch (Exception ignore) {
                    }
                }
            }
        };
        ssb.setSpan(cs, msg.indexOf(HOTSPOT_MARK), msg.indexOf(HOTSPOT_MARK) + HOTSPOT_MARK.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setMessage(ssb);
        builder.setPositiveButton(android.R.string.ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        // The message view exists only after show(). It needs LinkMovementMethod before the
        // ClickableSpan will react to taps.
        TextView view = dialog.findViewById(android.R.id.message);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void refreshStatus() {
        if (FsService.isRunning()) {
            InetAddress address = FsService.getLocalInetAddress();
            // Returns before touching any view, so the labels keep their previous text while
            // running becomes false.
            if (address == null) {
                Logger.logVerbose("Unable to retrieve wifi ip address");
                running = false;
                return;
            }
            String iptext = "ftp://" + address.getHostAddress() + ":" + FtpSettings.getPortNumber();

            tvServer.setText(iptext);
            tvServer.setVisibility(View.VISIBLE);
            btnStartStop.setText(R.string.stop);
            tvStatus.setText(R.string.running);

            running = true;
        } else {
            // INVISIBLE rather than GONE keeps the layout space, so the other views don't shift.
            tvServer.setVisibility(View.INVISIBLE);
            btnStartStop.setText(R.string.start);
            tvStatus.setText(R.string.not_running);

            running = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ftp_server_activity);
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent on every destroy, so the server does not keep running after this screen is gone.
        sendBroadcast(new Intent("com.pritalia.shareapps.swiftp.ACTION_STOP_FTPSERVER"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(statusReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status broadcasts sent while the activity was paused were missed, so the views are
        // rebuilt from the current service state before listening again.
        refreshStatus();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pritalia.shareapps.swiftp.FTPSERVER_STARTED");
        filter.addAction("com.pritalia.shareapps.swiftp.FTPSERVER_STOPPED");
        filter.addAction("com.pritalia.shareapps.swiftp.FTPSERVER_FAILEDTOSTART");
        registerReceiver(statusReceiver, filter);
    }
}
