/*
 * Turns the start and stop broadcasts into FsService start and stop calls. A start goes ahead only
 * when FsService reports it is not running. In that case the receiver first shows a toast if
 * external storage is not mounted. A stop is sent unconditionally. Any exception, including the
 * one a null action causes, is logged and swallowed, so onReceive never throws.
 */
package com.pritalia.shareapps.swiftp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.pritalia.share.R;
import com.pritalia.shareapps.MainApplication;

public class RequestStartStopReceiver extends BroadcastReceiver {

    final static String TAG = RequestStartStopReceiver.class.getSimpleName();

    private void warnIfStorageUnmounted() {
        String storageState = Environment.getExternalStorageState();
        // Every state other than mounted, such as read-only or removed, triggers the toast. The
        // toast is only a warning and does not block the start.
        if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
            Log.v(TAG, "Warning due to storage state " + storageState);
            Toast toast = Toast.makeText(MainApplication.getAppContext(), R.string.error, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "Received: " + intent.getAction());
        try {
            // A broadcast with no action makes getAction() null, and the equals call throws; the
            // catch below handles it.
            if (intent.getAction().equals("com.pritalia.shareapps.swiftp.ACTION_START_FTPSERVER")) {
                Intent serverService = new Intent(context, FsService.class);
                if (!FsService.isRunning()) {
                    warnIfStorageUnmounted();
                    context.startService(serverService);
                }
            } else if (intent.getAction().equals("com.pritalia.shareapps.swiftp.ACTION_STOP_FTPSERVER")) {
                // Calling stopService when the service is not running just returns false.
                context.stopService(new Intent(context, FsService.class));
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to start/stop on intent " + e.getMessage());
        }
    }
}
