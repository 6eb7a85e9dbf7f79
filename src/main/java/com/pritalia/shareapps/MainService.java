/*
 * Backs up an installed app's APK into the folder returned by FileUtil.getBackupDocumentFile when
 * it is started with a "packageName" extra. Each request runs on its own thread. That thread
 * copies the APK, may delete an earlier backup of the same app when a maximum is set, and then
 * stops the service for that start ID. backupApp returns true only when it created a new file and
 * copied into it. If a file with the target name already exists, nothing is copied.
 */
package com.pritalia.shareapps;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;

import com.pritalia.shareapps.utils.AppUtils;
import com.pritalia.shareapps.utils.FileUtil;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.List;

public class MainService extends Service {

    /**
     * Both are set in onCreate, which runs before any onStartCommand, so the worker threads can
     * read them.
     */
    private Context appContext;
    private AppPreferences settings;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        settings = AppPreferences.getInstance(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent; there is nothing to back up, so the service
        // just stays sticky.
        if (intent == null) {
            return Service.START_STICKY;
        }
        // An intent without "packageName" starts no work and does not stop the service.
        if (intent.hasExtra("packageName")) {
            String packageName = intent.getStringExtra("packageName");
            new Thread() {
                @Override
                public void run() {
                    // A null folder makes backupApp return false at once.
                    DocumentFile folder = FileUtil.getBackupDocumentFile();
                    if (backupApp(appContext, packageName, folder)) {
                        // With backup notifications on, the app's label is looked up again; a
                        // failed lookup is only printed.
                        if (settings.isAppAutoBackupNotify()) {
                            try {
                                PackageManager pm = appContext.getPackageManager();
                                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                                String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Stops the service only if no later request has arrived since this one,
                    // whether or not this backup succeeded.
                    stopSelf(startId);
                }
            }.start();
        }
        return Service.START_STICKY;
    }

    /**
     * The new file name comes from the label and the version with each "/" replaced by a space:
     * label "My/App" with version "1.2" gives "My App_1.2.apk". Any exception, including an
     * unknown package, ends in a false result.
     */
    private boolean backupApp(Context context, String packageName, DocumentFile directory) {
        if (directory == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            String versionName = packageInfo.versionName;
            String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
            String apkFileName = appName.replaceAll("/", " ") + "_" + versionName.replaceAll("/", " ") + ".apk";

            // A file named after the package, such as "com.example.app.apk", is deleted before the
            // versioned name is checked.
            DocumentFile oldFile = directory.findFile(packageName + ".apk");
            if (oldFile != null) {
                oldFile.delete();
            }

            // If a backup of this exact label and version already exists, the method skips the
            // copy and returns false.
            DocumentFile apkFile = directory.findFile(apkFileName);
            if (apkFile == null) {
                int max = settings.getMaxBackupFilesApk();

                List<AppUtils.ApkFileInfo> files = null;
                // A maximum of 0 or less turns pruning off; files then stays null and is read only
                // when max > 0.
                if (max > 0) {
                    String name = appName.replaceAll("/", " ") + "_";
                    // The list is taken before the new file is created, so it counts only earlier
                    // backups with this label prefix.
                    files = AppUtils.findAppsByPrefix(appContext, name);
                }

                // The name is passed without ".apk", together with the APK MIME type.
                apkFile = directory.createFile("application/vnd.android.package-archive", apkFileName.replace(".apk", ""));
                if (apkFile != null && apkFile.exists()) {
                    // publicSourceDir is the path of the installed base APK, read here through a
                    // file URI.
                    File sourceFile = new File(packageInfo.applicationInfo.publicSourceDir);
                    Uri fromUri = Uri.fromFile(sourceFile);
                    boolean copied = AppUtils.copyUriToFile(context, fromUri, apkFile);
                    // A failure while removing the oldest backup does not undo a successful copy
                    try {
                        if (copied) {
                            if (max > 0) {
                                // For example, max 3 with three earlier backups gives size 3 >= 3,
                                // so after a successful copy the first entry returned by
                                // findAppsByPrefix is deleted.
                                if (files.size() >= max) {
                                    DocumentFile fileToDelete = files.get(0).apkFile;
                                    fileToDelete.delete();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return copied;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start requests.
        return null;
    }
}
