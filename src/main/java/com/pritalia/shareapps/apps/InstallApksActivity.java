/*
 * Installs an APK handed to this activity by an incoming intent. onCreate reads the APK URI from
 * the intent data or its stream extra, records which activity handles APK files, registers a
 * receiver for the installer's result, then starts a background task that streams the APK into the
 * platform installer with a PendingIntent pointing back at that receiver. The receiver finishes
 * the activity on success or failure, and on a confirmation request launches the installer screen
 * only if it matches the activity recorded earlier.
 */
package com.pritalia.shareapps.apps;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pritalia.share.R;
import com.pritalia.shareapps.model.FileItem;
import com.pritalia.shareapps.utils.AppUtils;
import com.pritalia.shareapps.utils.Logger;
import com.pritalia.shareapps.utils.ThreadPoolAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class InstallApksActivity extends AppCompatActivity {

    private Context appContext;
    /**
     * Package and class of the installer activity found by findInstallerActivity; both stay null
     * when no activity can view an APK, and the confirmation step compares against them.
     */
    public String installerPackage;
    public String installerActivity;
    private Uri apkUri;
    private TextView statusText;
    private InstallResultReceiver installReceiver;

    /**
     * Visits each activity able to view an APK-typed file, keeping the last one seen unless the
     * stock PackageInstallerActivity appears, where the loop stops. Example: [A,
     * PackageInstallerActivity, B] keeps PackageInstallerActivity; [A, B] keeps B.
     */
    private void findInstallerActivity() {
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File("/sdcard/test.apk")), "application/vnd.android.package-archive");
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            installerPackage = resolveInfo.activityInfo.packageName;
            installerActivity = resolveInfo.activityInfo.name;
            if ("com.android.packageinstaller.PackageInstallerActivity".equals(installerActivity)) {
                break;
            }
        }
    }

    /**
     * Not exported, so other apps cannot deliver commit broadcasts to it; the result comes through
     * the PendingIntent built in InstallTask, which names this app's package.
     */
    private void registerInstallReceiver() {
        installReceiver = new InstallResultReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(InstallResultReceiver.ACTION_INSTALL_COMMIT);
        ContextCompat.registerReceiver(this, installReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setContentView(R.layout.activity_install_apks);
        statusText = findViewById(R.id.text);

        findInstallerActivity();
        //set apk uri from intent

        Intent intent = getIntent();
        String action = intent.getAction();
        String mimeType = intent.getType();
        String apkName = intent.getStringExtra("name");
        apkUri = intent.getData();

        if (!TextUtils.isEmpty(apkName)) {
            statusText.setText(getString(R.string.install_apk_waiting, apkName));
        }
        // Falls back to EXTRA_STREAM, which share intents use instead of the data URI.
        if (apkUri == null) {
            apkUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }

        // With no URI the activity ends before the receiver is registered, so onDestroy sees
        // installReceiver null and skips unregistering.
        if (apkUri == null) {
            finish();
            return;
        }

        // Registered before the task starts so the installer's status broadcast always has a
        // receiver waiting.
        registerInstallReceiver();

        // Below Lollipop no task runs and the activity only shows its status text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new InstallTask().executeAsync(new Void[0]);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
        }
    }

    /**
     * Returns 0 when installFromStream completes without throwing and -1 on any exception;
     * onPostExecute turns -1 into an error toast and finish.
     */
    private class InstallTask extends ThreadPoolAsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            int status = 0;
            InputStream in = null;
            try {
                ContentResolver contentResolver = appContext.getContentResolver();
                in = contentResolver.openInputStream(apkUri);

                // The fixed request code with FLAG_UPDATE_CURRENT makes every install reuse one
                // PendingIntent, updating its extras instead of creating another.
                Intent callbackIntent = new Intent(InstallResultReceiver.ACTION_INSTALL_COMMIT);
                callbackIntent.setPackage(appContext.getPackageName());
                // Mutable, so the installer can add its status extras; Android 12 and later ask for
                // the flag.
                PendingIntent statusIntent = PendingIntent.getBroadcast(appContext, 1889, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));

                AppUtils.installFromStream(appContext, in, statusIntent);
                // Closing and then nulling the stream keeps the finally block from closing it
                // again; finally only closes it when an exception skipped this line.
                in.close();
                in = null;
            } catch (Exception ex) {
                ex.printStackTrace();
                status = -1;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            if (status == -1) {
                Toast.makeText(appContext, R.string.error, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }


    /**
     * Inner, non-static class so onReceive can call the activity's finish and startActivity
     * directly.
     */
    public class InstallResultReceiver extends BroadcastReceiver {
        public static final String ACTION_INSTALL_COMMIT =
                "com.android.packageinstaller.ACTION_INSTALL_COMMIT";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_INSTALL_COMMIT.equals(intent.getAction())) {
                // -999 marks a missing status extra; it matches no case and so takes the error
                // branch.
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -999);
                Logger.debugWithTag("ApkFragment", "APKInstallService status = " + status);

                switch (status) {
                    case PackageInstaller.STATUS_SUCCESS:
                        String packageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
                        FileItem app = AppUtils.getInstalledAppInfo(context, packageName);
                        if (app != null) {
                            Toast.makeText(context, context.getString(R.string.success) + "(" + app.title + ")", Toast.LENGTH_LONG).show();
                            Log.d("ApkFragment", "Installation succeed " + intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME));
                        }
                        finish();
                        break;
                    case PackageInstaller.STATUS_PENDING_USER_ACTION:
                        Log.d("ApkFragment", "Requesting user confirmation for installation");
                        Intent confirmationIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                        ComponentName componentName = confirmationIntent.resolveActivity(appContext.getPackageManager());
                        Log.d("ApkFragment", "confirmationIntent ComponentName = " + componentName);
                        // The confirmation screen starts only when it resolves to the installer
                        // recorded by findInstallerActivity; otherwise the broadcast is ignored
                        // and the activity stays open.
                        if (componentName.getPackageName().equals(installerPackage) &&
                                componentName.getClassName().equals(installerActivity)) {
                            try {
                                startActivity(confirmationIntent);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                    // Every other status, failures and aborts included, shows the error toast and
                    // ends the activity.
                    default:
                        Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_LONG).show();
                        Log.d("ApkFragment", "Installation failed");
                        finish();
                        break;
                }
            }
        }
    }

}
