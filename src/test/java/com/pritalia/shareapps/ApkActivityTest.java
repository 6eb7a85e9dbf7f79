/*
 * Robolectric tests for ApkActivity over a prepared backup folder. setUp writes three backup files
 * with set modification times and registers package info for one of them. It stores a sort
 * preference, starts the activity and waits for its dialog to close. The tests then use row taps,
 * the context menu, the search view and the check boxes, checking the started intents, the deleted
 * files and the list's contents. rowMenu, confirm and relayout wrap the click-and-idle steps each
 * action needs, so posted work has run before each assert.
 */
package com.pritalia.shareapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.pritalia.share.R;
import com.pritalia.shareapps.apps.InstallApksActivity;
import com.pritalia.shareapps.shareactivity.MyShareChooserActivity;
import com.pritalia.shareapps.utils.AppUtils;
import com.pritalia.shareapps.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Comparator;
import java.util.Date;
import java.util.Properties;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ApkActivityTest {
    /**
     * Fixed base time for the files' modification stamps; only the offsets between files decide
     * their order.
     */
    private static final long NOW = 1_700_000_000_000L;
    private File backup, shareApk, notesApk, bundleApks;
    private Activity activity;
    private ListView list;

    /** Backups, newest first: Notes (a bare file the package manager is told about), File Share, and
     *  an .apks whose base.apk is the app's own linked package (a real manifest). */
    @Before
    public void setUp() throws Exception {
        // rootDirectory is fixed at class load; keep external storage where it was then.
        File root = new File(FileUtil.rootDirectory);
        ShadowEnvironment.setExternalStorageDirectory(root.getParentFile().getParentFile().toPath());
        if (root.exists()) {
            try (Stream<Path> paths = Files.walk(root.toPath())) {
                // Reverse order deletes children before their folders, so no files from an earlier
                // run remain.
                paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        backup = new File(FileUtil.getBackupPath());
        Properties config = new Properties();
        // The properties file names the app's packaged resource APK, used below as a real APK with
        // a manifest.
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        byte[] realApk = Files.readAllBytes(Paths.get(config.getProperty("android_resource_apk")));
        // Stamps: Notes at NOW, Share one minute earlier, Bundle two minutes earlier; the rows are
        // checked in that order.
        shareApk = write("Share_1.0.apk", realApk, NOW - 60_000);
        // Three bytes are no valid archive, so the package info registered below for this path
        // supplies its label and version.
        notesApk = write("Notes_2.0.apk", new byte[]{1, 2, 3}, NOW);
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.versionName = "2.0";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(notesApk.getPath(), notes);
        bundleApks = new File(backup, "Bundle_3.apks");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(bundleApks))) {
            out.putNextEntry(new ZipEntry("base.apk"));
            out.write(realApk);
            out.closeEntry();
        }
        // Stamped only after the zip stream closes, since writing would reset the time.
        bundleApks.setLastModified(NOW - 120_000);
        // Stored before the activity is built, so the value is in place when the list loads.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setApkSortType(5);

        activity = Robolectric.buildActivity(ApkActivity.class).setup().get();
        // Polls up to 250 times at 20 ms, about 5 s, for the latest dialog to close; each idle
        // runs work posted back to the main thread.
        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list = activity.findViewById(R.id.installed_apps_listview);
    }

    @Test
    public void listsSearchesInstallsAndSharesBackups() {
        assertEquals(3, list.getChildCount());
        assertRow(0, "Notes", "2.0", notesApk);
        assertRow(1, "File Share", "1.0", shareApk);
        // Same title and version as the plain APK, because its base.apk holds the same bytes.
        assertRow(2, "File Share", "1.0", bundleApks);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // Upper-case "NOTE" still matches "Notes", so the filter ignores case.
        search.setQuery("NOTE", false);
        assertEquals(1, list.getAdapter().getCount());
        search.setQuery("", false);
        assertEquals(3, list.getAdapter().getCount());

        // A plain APK installs through a content URI, while the .apks file opens
        // InstallApksActivity with a file URI.
        rowMenu(0, 0);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.pritalia.share.fileprovider/external/Download/EasyShare/backup/Notes_2.0.apk",
                install.getData().toString());

        rowMenu(2, 0);
        Intent installApks = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstallApksActivity.class.getName(), installApks.getComponent().getClassName());
        assertEquals(Uri.fromFile(bundleApks), installApks.getData());

        // Share starts the chooser activity, with the send intent in its shareIntent extra.
        rowMenu(1, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyShareChooserActivity.class.getName(), chooser.getComponent().getClassName());
        Intent share = chooser.getParcelableExtra("shareIntent");
        assertEquals(Uri.fromFile(shareApk), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deletesOneFromItsMenuAndTheCheckedOnesTogether() {
        rowMenu(0, 2);
        confirm();
        assertFalse(notesApk.exists());
        // The adapter shrinks at once, but the rows need a relayout before their check boxes are
        // clicked.
        assertEquals(2, list.getAdapter().getCount());
        relayout();

        list.getChildAt(0).findViewById(R.id.checkBox).performClick();
        list.getChildAt(1).findViewById(R.id.checkBox).performClick();
        TextView deleteButton = activity.findViewById(R.id.deleteBtn);
        // The label carries the number of checked rows.
        assertEquals("Delete(2)", deleteButton.getText().toString());
        deleteButton.performClick();
        confirm();
        assertFalse(shareApk.exists());
        assertFalse(bundleApks.exists());
        assertEquals(0, list.getAdapter().getCount());
        // With nothing left checked the delete button is disabled.
        assertFalse(deleteButton.isEnabled());
    }

    private void assertRow(int position, String title, String version, File file) {
        View row = list.getChildAt(position);
        assertEquals(title, ((TextView) row.findViewById(R.id.app_title)).getText().toString());
        assertEquals(version, ((TextView) row.findViewById(R.id.app_version)).getText().toString());
        // Expected time text is built from the file's own stamp with this pattern in the default
        // time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(file.lastModified())),
                ((TextView) row.findViewById(R.id.app_time)).getText().toString());
        assertEquals(AppUtils.formatSize(file.length()), ((TextView) row.findViewById(R.id.app_size)).getText().toString());
    }

    /** A tap opens the row's context menu: 0 install, 1 share, 2 delete. */
    private void rowMenu(int position, int item) {
        // Fires the list's item click, which should open the menu dialog fetched next.
        list.performItemClick(list.getChildAt(position), position, position);
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // A null view is passed; the index alone picks the action.
        menu.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void relayout() {
        // Advances the main looper's clock by 100 ms so delayed layout work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Writes into the backup folder, then sets the stamp, since the write itself updates the time.
     */
    private File write(String name, byte[] bytes, long modified) throws Exception {
        File file = new File(backup, name);
        Files.write(file.toPath(), bytes);
        file.setLastModified(modified);
        return file;
    }
}
