/*
 * Filters the broadcast and takes the package name from the intent data. When the auto-backup
 * preference is set, it hands that name to MainService in the packageName extra.
 */
package com.pritalia.shareapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Starts MainService to back up a newly added package when automatic backup is on. Registered at
 * runtime by MainApplication for ACTION_PACKAGE_ADDED with the "package" data scheme.
 */
public class PackageAddedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, or an intent without data, is ignored.
        if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || intent.getData() == null) {
            return;
        }
        // For data "package:a.b" the scheme-specific part is "a.b".
        String packageName = intent.getData().getSchemeSpecificPart();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (AppPreferences.getInstance(context).isAppAutoBackup()) {
            Intent service = new Intent(context, MainService.class);
            service.putExtra("packageName", packageName);
            context.startService(service);
        }
    }
}
