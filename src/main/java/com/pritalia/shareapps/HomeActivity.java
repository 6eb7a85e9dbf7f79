/*
 * Wires every launcher button to one onClick, which tells them apart by view id and starts the
 * matching screen; the Receive button reuses the Wi-Fi screen with isReceiveFile set. Analytics
 * events are logged when the screen opens and for the send, receive and received buttons only.
 */
package com.pritalia.shareapps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pritalia.share.R;
import com.pritalia.shareapps.http.HttpServerActivity;
import com.pritalia.shareapps.swiftp.gui.FTPServerActivity;
import com.pritalia.shareapps.utils.AnalyticsLogger;
import com.pritalia.shareapps.wifi.WifiMainActivity;

import java.util.ArrayList;

import app.promo.MoreAppsDialog;

/**
 * Launcher: one button per screen of the app; Back asks before leaving.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Each id must exist in activity_home, because a null from findViewById would throw on
        // setOnClickListener.
        int[] buttons = {R.id.btnSend, R.id.btnReceive, R.id.btnReceived, R.id.btnHttp, R.id.btnFtp,
                R.id.btnProfile, R.id.btnApkBackups};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        AnalyticsLogger.getInstance(getApplicationContext()).logEvent(AnalyticsLogger.showMainEvent);
    }

    @Override
    public void onClick(View v) {
        AnalyticsLogger logger = AnalyticsLogger.getInstance(getApplicationContext());
        // An id that matches no branch does nothing.
        int id = v.getId();
        if (id == R.id.btnSend) {
            logger.logEvent(AnalyticsLogger.sendClickEvent);
            startActivity(new Intent(this, MainActivity.class));
        } else if (id == R.id.btnReceive) {
            logger.logEvent(AnalyticsLogger.receiveClickEvent);
            startActivity(new Intent(this, WifiMainActivity.class).putExtra("isReceiveFile", true));
        } else if (id == R.id.btnReceived) {
            logger.logEvent(AnalyticsLogger.receivedClickEvent);
            startActivity(new Intent(this, ReceivedFilesActivity.class));
        } else if (id == R.id.btnHttp) {
            // The HTTP, FTP, profile and backup buttons start their screens without logging an
            // event.
            startActivity(new Intent(this, HttpServerActivity.class));
        } else if (id == R.id.btnFtp) {
            startActivity(new Intent(this, FTPServerActivity.class));
        } else if (id == R.id.btnProfile) {
            startActivity(new Intent(this, EditProfileActivity.class));
        } else if (id == R.id.btnApkBackups) {
            startActivity(new Intent(this, ApkActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this activity is not finished here; whether the
        // app closes depends on the dialog.
        MoreAppsDialog.show2(this, true, new ArrayList<String>());
    }
}
