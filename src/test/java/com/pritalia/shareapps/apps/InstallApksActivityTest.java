/*
 * Checks that an .apks archive opened by the install activity is streamed, entry by entry, into
 * one PackageInstaller session. The installer's later status intent then decides the outcome:
 * success toasts and finishes, a pending user action starts the confirmation activity it carries,
 * and failure toasts an error and finishes. RecordingSession replaces the session shadow to
 * capture the writes and the IntentSender passed to commit. The test then plays the system's part
 * by firing that sender with status extras. The shadow's static fields are shared across tests, so
 * reset clears them.
 */
package com.pritalia.shareapps.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Looper;

import com.pritalia.share.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InstallApksActivityTest.RecordingSession.class)
public class InstallApksActivityTest {
    /** Records what the app writes and commits; the status is sent by the test, as the system would. */
    @Implements(PackageInstaller.Session.class)
    public static class RecordingSession extends ShadowPackageInstaller.ShadowSession {
        /**
         * Shared by every session shadow and read directly by the tests; each closed stream adds
         * one entry of the form name=contents.
         */
        static final List<String> written = new ArrayList<>();
        /**
         * installBundle polls this field while sleeping, so the commit may come from another
         * thread; volatile makes the write visible to that loop.
         */
        static volatile IntentSender committed;

        @Implementation
        protected OutputStream openWrite(String name, long offset, long length) throws IOException {
            // Bytes are kept in memory and recorded only on close. ByteArrayOutputStream.toString
            // decodes them with the platform charset, which is enough for the ASCII entry contents
            // used here.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            return new FilterOutputStream(bytes) {
                @Override
                public void close() {
                    written.add(name + "=" + bytes);
                }
            };
        }

        @Implementation
        protected void commit(IntentSender statusReceiver) {
            // Only stores the sender; no status arrives until a test calls sendStatus.
            committed = statusReceiver;
        }
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        RecordingSession.written.clear();
        RecordingSession.committed = null;
    }

    private InstallApksActivity installBundle() throws Exception {
        // Builds a two-entry archive whose entry contents equal the entry names, which is what the
        // written list is compared against.
        File apks = temp.newFile("app.apks");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apks))) {
            for (String name : new String[]{"base.apk", "split_config.en.apk"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        // The activity is launched with ACTION_VIEW on a file URI that points at the archive.
        InstallApksActivity activity = Robolectric.buildActivity(InstallApksActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(apks))).setup().get();
        // Polls up to 1000 times at 10 ms, about ten seconds, for the commit to be captured.
        for (int i = 0; i < 1000 && RecordingSession.committed == null; i++) {
            Thread.sleep(10);
        }
        // Runs the main-thread work posted during the install before the test inspects the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void sendStatus(Intent extras) throws Exception {
        // Fires the captured sender with the given extras filled in, as the installer would, then
        // idles so the result receiver runs.
        RecordingSession.committed.sendIntent(app, 0, extras, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void writesEveryEntryIntoOneSessionAndFinishesOnSuccess() throws Exception {
        InstallApksActivity activity = installBundle();
        assertEquals(List.of("base.apk=base.apk", "split_config.en.apk=split_config.en.apk"), RecordingSession.written);
        // All entries went into a single session, not one session per APK.
        assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
        // After commit the activity stays open and waits for the status.
        assertFalse(activity.isFinishing());
        // The installer adds its status to the intent, and Android 12 and later want the flag.
        PendingIntent status = PendingIntent.getBroadcast(app, 1889, new Intent(InstallApksActivity.InstallResultReceiver.ACTION_INSTALL_COMMIT)
                .setPackage(app.getPackageName()), PendingIntent.FLAG_NO_CREATE);
        // FLAG_NO_CREATE only looks up the PendingIntent the activity already registered for this
        // action, and the flag check shows it was made mutable.
        assertTrue((shadowOf(status).getFlags() & PendingIntent.FLAG_MUTABLE) != 0);

        sendStatus(new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, app.getPackageName()));
        // On success the toast shows the success string followed by the app label in parentheses.
        assertEquals(app.getString(R.string.success) + "(File Share)", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pendingUserActionStartsTheSystemInstallerConfirmation() throws Exception {
        ComponentName installer = new ComponentName("com.android.packageinstaller",
                "com.android.packageinstaller.PackageInstallerActivity");
        // Registers the activity that the confirmation intent's component names, with a filter for
        // viewing APK files.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter viewApk = new IntentFilter(Intent.ACTION_VIEW);
        viewApk.addCategory(Intent.CATEGORY_DEFAULT);
        viewApk.addDataScheme("file");
        viewApk.addDataType("application/vnd.android.package-archive");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, viewApk);
        InstallApksActivity activity = installBundle();

        Intent confirm = new Intent().setComponent(installer);
        sendStatus(new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        // The activity starts the intent carried in EXTRA_INTENT and stays open for the user's
        // answer.
        assertEquals(installer, shadowOf(activity).getNextStartedActivity().getComponent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failureShowsErrorAndFinishes() throws Exception {
        InstallApksActivity activity = installBundle();
        // A failure status with no message still gives the generic error toast.
        sendStatus(new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE));
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishesWithoutAUri() {
        // Without a data URI there is nothing to install, so the activity is already finishing
        // after setup.
        InstallApksActivity activity = Robolectric.buildActivity(InstallApksActivity.class, new Intent()).setup().get();
        assertTrue(activity.isFinishing());
    }
}
