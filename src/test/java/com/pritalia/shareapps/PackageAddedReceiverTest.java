/*
 * Checks the automatic APK backup after a package install. An ACTION_PACKAGE_ADDED broadcast
 * reaches a receiver registered by the application, which starts MainService. The service copies
 * the package's source APK into FileUtil.getBackupPath as label_version.apk and removes backups
 * beyond max_backup_files_apk. setUp resets the AppPreferences singleton and installs a package in
 * Robolectric's package manager whose publicSourceDir is a temp file with known bytes. With auto
 * backup turned off, the broadcast starts nothing.
 */
package com.pritalia.shareapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.pritalia.shareapps.utils.FileUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PackageAddedReceiverTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Known content that the backup must copy byte for byte.
     */
    private final byte[] apkBytes = {'P', 'K', 3, 4, 9};

    /** An installed app with a source APK; MainApplication has registered the receiver. */
    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        File source = temp.newFile("base.apk");
        Files.write(source.toPath(), apkBytes);
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        // The label and versionName together form the backup name, here Notes_2.0.apk.
        notes.versionName = "2.0";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        notes.applicationInfo.publicSourceDir = source.getPath();
        shadowOf(app.getPackageManager()).installPackage(notes);
    }

    @Test
    public void addedPackageIsBackedUpAndTheOlderBackupRemoved() throws Exception {
        // The limit is stored as a string. With 1, writing Notes_2.0.apk must remove
        // Notes_1.0.apk.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("max_backup_files_apk", "1").commit();
        File backup = new File(FileUtil.getBackupPath());
        File older = new File(backup, "Notes_1.0.apk");
        Files.write(older.toPath(), new byte[]{1});

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), start.getComponent().getClassName());

        // flags 0 and startId 1. The backup finishes after startCommand returns, so the loop waits
        // up to 250 × 20 ms = 5 s for the older file to go.
        Robolectric.buildService(MainService.class, start).create().startCommand(0, 1);
        for (int i = 0; i < 250 && older.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(older.exists());
        assertArrayEquals(apkBytes, Files.readAllBytes(new File(backup, "Notes_2.0.apk").toPath()));
    }

    @Test
    public void nothingStartsWhenAutoBackupIsOff() {
        // With this preference false, the broadcast must not start the service.
        AppPreferences.getInstance(app).setAppAutoBackup(false);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
