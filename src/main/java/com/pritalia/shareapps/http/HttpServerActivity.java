/*
 * Screen that starts and stops the HTTP file server and shows its address. A start request sends a
 * START command to HttpService only when Wi-Fi is connected or a hotspot is on; otherwise it shows
 * a dialog that links to the tethering settings. The service then posts a Boolean on EventBus,
 * which onMessageEvent stores in serverRunning before refreshing the views. That flag sets the
 * button label and makes back and up navigation ask before leaving. Destroying the activity sends
 * a STOP command and clears the app's notifications.
 */
package com.pritalia.shareapps.http;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.share.R;
import com.pritalia.shareapps.BannerAdActivity;
import com.pritalia.shareapps.AppPreferences;
import com.pritalia.shareapps.utils.Logger;
import com.pritalia.shareapps.wifi.WifiMainFragment;
import com.google.android.gms.ads.AdSize;

import java.net.InetAddress;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HttpServerActivity extends BannerAdActivity {
    @BindView(R.id.btnStartStop) protected Button btnStartStop;
    @BindView(R.id.tvServer) protected TextView tvServer;
    @BindView(R.id.tvStatus) protected TextView tvStatus;
    @BindView(R.id.adContainer) protected ViewGroup adContainer;
    /**
     * Set from the service's EventBus result and by the stop button; cleared again when no local
     * address can be read.
     */
    private boolean serverRunning = false;

    /**
     * Asks before leaving while the server runs; OK finishes the activity, and its onDestroy then
     * stops the server.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.http_server);
        builder.setMessage(R.string.exit_http_remind);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    private void showHotspotDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.http_server);

        String hotspotStr = getString(R.string.enable_wifi_hotspot);
        String tipStr = getString(R.string.enable_wifi_hotspot_tips, hotspotStr);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(tipStr);
        // The formatted tip must contain hotspotStr for the span to cover it; e.g. a 7-character
        // hotspotStr found at index 15 gives a span from 15 to 22, with the end exclusive.
        int start = tipStr.indexOf(hotspotStr);
        int end = start + hotspotStr.length();
        spanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Tries the Settings app's tethering screen by explicit component; if starting it
                // throws, the general Settings screen is tried, and a second failure is ignored.
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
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
                    } catch (Exception e2) {
                        // do nothing
                    }
                }
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setMessage(spanBuilder);

        builder.setPositiveButton(android.R.string.ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        // The message view exists only after show() has built the dialog, and without
        // LinkMovementMethod the clickable span would ignore taps.
        TextView tvMessage = dialog.findViewById(android.R.id.message);
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public AdSize getAdSize() {
        return AdSize.MEDIUM_RECTANGLE;
    }

    /**
     * Only sends the command; whether the server came up arrives later through onMessageEvent, so
     * serverRunning is left unchanged here.
     */
    private void checkWifiAndStart() {
        if (WifiMainFragment.isWifiConnected(context)
                || WifiMainFragment.isWifiApEnabled(context)) {
            Intent intent = HttpService.createCommandIntent(context, HttpService.SERVICE_CATEGORY_START);
            context.startService(intent);
        } else {
            showHotspotDialog();
        }
    }

    private void stopServer() {
        context.startService(HttpService.createCommandIntent(context, HttpService.SERVICE_CATEGORY_STOP));
    }

    private void updateServerUi() {
        if (serverRunning) {
            InetAddress addr = HttpService.getLocalIpAddress();
            if (null == addr) {
                Logger.logError("Unable to retrieve wifi ip address");
                serverRunning = false;
                return;
            }

            String url = "http://" + addr.getHostAddress() + ":8080";
            tvServer.setText(url);
            tvServer.setVisibility(View.VISIBLE);
            btnStartStop.setText(R.string.stop);
            tvStatus.setText(R.string.running);
            serverRunning = true;
        } else {
            tvServer.setVisibility(View.INVISIBLE);
            btnStartStop.setText(R.string.start);
            tvStatus.setText(R.string.not_running);
            serverRunning = false;
        }
    }

    @Override
    public String getBannerAdId() {
        return bannerAdId2;
    }

    @Override
    public void onBackPressed() {
        if (serverRunning) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.btnStartStop)
    protected void onClickStart() {
        // Stopping updates the flag and views at once, while starting waits for the service's
        // EventBus result.
        if (serverRunning) {
            stopServer();
            serverRunning = false;
            updateServerUi();
        } else {
            checkWifiAndStart();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.http_server_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Binding must follow setContentView because the views are looked up in the inflated
        // layout; EventBus registration precedes checkWifiAndStart so the posted start result
        // reaches this activity.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        setTitle(R.string.http_file_transfer);

        checkWifiAndStart();

        AppPreferences pref = AppPreferences.getInstance(context);
        if (pref.shouldShowAd()) {
            loadBanner(adContainer);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs on every destroy, including after the exit dialog; clearNotifications cancels all
        // of the app's notifications.
        stopServer();
        EventBus.getDefault().unregister(this);
        NotificationHelper.clearNotifications(context);
    }

    // Receives the server start result posted by HttpService.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Boolean event) {
        // False means the server failed to start, so the hotspot dialog is shown again; on true
        // the notification with id 8890 is replaced by one showing the URL.
        serverRunning = event;
        updateServerUi();
        if (!event) {
            showHotspotDialog();
        } else {
            NotificationHelper.buildIpNotification(context);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow follows the same rule as back.
        if (item.getItemId() == android.R.id.home) {
            if (serverRunning) {
                showExitDialog();
            } else {
                finish();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateServerUi();
    }
}
