/*
 * Drives the installed-apps list under Robolectric with a fake package manager. setUp installs two
 * packages whose APK files are zero-filled files of known sizes, so each row can be checked as
 * title, version and size text. The first test lists, filters, re-sorts, checks two rows, shares
 * them and then broadcasts a new install. The second picks context menu entries by index, and the
 * third checks when system apps appear. AppPreferences' static instance is cleared first, so a
 * sort type stored by an earlier test never leaks in.
 */
package com.pritalia.shareapps.apps;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import com.pritalia.share.R;
import com.pritalia.shareapps.AppPreferences;
import com.pritalia.shareapps.MediaTabHost;
import com.pritalia.shareapps.SharedUriHolder;
import com.pritalia.shareapps.TaskWait;
import com.pritalia.shareapps.utils.AppUtils;
import com.pritalia.shareapps.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppFragmentTest {
    /**
     * Every fake APK is written under the app's files directory as apks/<package>/; the second
     * test deletes from here to make a package whose base file is missing.
     */
    private final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "apks");

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        // Adds an apk entry to the shadow MIME table so lookups of .apk files find the
        // package-archive type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", "application/vnd.android.package-archive");
        // Camera at 2000 bytes and Notes at 1000 bytes give the 2 KB and 1 KB sizes asserted
        // below.
        install("com.example.camera", "Camera", "1.0", 0, 2000);
        // Notes also gets one 500-byte split, which makes it a bundle, and its version name holds
        // a slash that the exported file name later shows as a space.
        install("com.example.notes", "Notes", "2/1", 0, 1000, "split_config.en");
    }

    @Test
    public void listsSearchesSortsAndExportsAppsForSharing() throws Exception {
        // Sort type 0 puts Camera before Notes; choosing item 1 in the sort dialog later flips the
        // order and stores 1.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setAppSortType(0);
        AppFragment apps = MediaTabHost.show(new AppFragment());
        ListView list = apps.getView().findViewById(R.id.installed_apps_listview);
        assertEquals(Arrays.asList("Camera 1.0 2 KB", "Notes 2/1 1 KB"), rows(list));

        MenuBuilder menu = new MenuBuilder(apps.getContext());
        apps.onCreateOptionsMenu(menu, apps.getActivity().getMenuInflater());
        SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // OTE finds Notes but not Camera, so the filter ignores case.
        search.setQuery("OTE", false);
        assertEquals(Arrays.asList("Notes 2/1 1 KB"), rows(list));
        // Clearing the query restores the full list before the sort is changed.
        search.setQuery("", false);
        apps.onOptionsItemSelected(menu.findItem(R.id.menu_sort));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("Notes", rows(list).get(0).split(" ")[0]);
        assertEquals(1, AppPreferences.getInstance(apps.getContext()).getAppSortType());

        for (int i : new int[]{0, 2}) // Notes and Camera; this app itself sits between them
            list.getAdapter().getView(i, null, list).findViewById(R.id.checkBox).performClick();
        Button share = apps.getView().findViewById(R.id.btnShare);
        // The share button label carries the number of checked apps in parentheses.
        assertEquals(apps.getString(R.string.share) + "(2)", share.getText().toString());
        share.performClick();
        TaskWait.settle();
        File backup = new File(FileUtil.getBackupPath());
        // Notes has a split, so it is exported as an .apks archive; Camera has none and is copied
        // as a plain .apk. Both are named title_version, and 2/1 becomes "2 1".
        File notes = new File(backup, "Notes_2 1.apks"), camera = new File(backup, "Camera_1.0.apk");
        // The URIs come back in list order, Notes first, because sort type 1 is still in force.
        assertEquals(Arrays.asList(Uri.fromFile(notes), Uri.fromFile(camera)), SharedUriHolder.takePendingUris());
        assertEquals(2000, camera.length());
        // The .apks is a zip holding base.apk and one entry named after the split, with the 1000
        // and 500 byte sizes that install wrote.
        try (ZipFile zip = new ZipFile(notes)) {
            assertEquals(1000, zip.getEntry("base.apk").getSize());
            assertEquals(500, zip.getEntry("split_config.en.apk").getSize());
        }

        // Maps is added and PACKAGE_ADDED is broadcast while the fragment stays open. The list
        // must refresh by itself, and under the sort chosen above Maps lands at row 1, between
        // Notes and Camera.
        install("com.example.maps", "Maps", "3.0", 0, 100);
        apps.getContext().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        TaskWait.settle();
        assertEquals("Maps", rows(list).get(1).split(" ")[0]);
    }

    @Test
    public void contextMenuBacksUpSharesTheLinkUninstallsAndOpensDetails() throws Exception {
        // Broken's base.apk is deleted right after install, so backing it up must fail.
        install("com.example.broken", "Broken", "1", 0, 10);
        new File(dir, "com.example.broken/base.apk").delete();
        AppFragment apps = MediaTabHost.show(new AppFragment());
        ListView list = apps.getView().findViewById(R.id.installed_apps_listview);

        // Item 2 backs the app up: Camera_1.0.apk appears in the backup folder and a completion
        // toast is shown.
        contextMenu(list, "Camera", 2);
        TaskWait.settle();
        assertEquals(apps.getString(R.string.backup_completed), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(FileUtil.getBackupPath(), "Camera_1.0.apk").exists());
        contextMenu(list, "Broken", 2);
        TaskWait.settle();
        assertEquals(apps.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // A failed backup must not go on to start any activity.
        assertEquals(null, shadowOf(apps.getActivity()).getNextStartedActivity());

        // Item 1 shares the store link: the started chooser wraps an intent whose text is the
        // market URL for the package.
        contextMenu(list, "Camera", 1);
        Intent link = shadowOf(apps.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(apps.getString(R.string.market_url, "com.example.camera"), link.getStringExtra(Intent.EXTRA_TEXT));
        // Item 3 starts ACTION_DELETE on a package: URI, and item 4 opens the system app-details
        // screen for the same URI.
        contextMenu(list, "Camera", 3);
        Intent uninstall = shadowOf(apps.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE + " package:com.example.camera", uninstall.getAction() + " " + uninstall.getData());
        contextMenu(list, "Camera", 4);
        Intent details = shadowOf(apps.getActivity()).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:com.example.camera",
                details.getAction() + " " + details.getData());
    }

    @Test
    public void systemAppsShowOnlyWhenTheSettingAllowsAndTheyHaveALauncher() throws Exception {
        // Both apps are flagged as system apps, but only Clock gets a launcher activity below, so
        // Service must never be listed.
        install("com.example.clock", "Clock", "1", ApplicationInfo.FLAG_SYSTEM, 10);
        install("com.example.service", "Service", "1", ApplicationInfo.FLAG_SYSTEM, 10);
        ComponentName main = new ComponentName("com.example.clock", "com.example.clock.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
        AppFragment apps = MediaTabHost.show(new AppFragment());
        ListView list = apps.getView().findViewById(R.id.installed_apps_listview);
        // While show_system_app is unset, even a launchable system app is hidden.
        assertEquals(-1, titles(list).indexOf("Clock"));

        PreferenceManager.getDefaultSharedPreferences(apps.getContext()).edit().putBoolean("show_system_app", true).commit();
        // loadApps rereads the setting without recreating the fragment.
        apps.loadApps();
        TaskWait.settle();
        // Clock now sorts between Camera and Notes, and Service stays hidden because it has no
        // launcher.
        assertEquals(Arrays.asList("Camera", "Clock", "Notes"), titles(list));
        TextView clock = list.getAdapter().getView(1, null, list).findViewById(R.id.app_title);
        // System apps are marked by tinting their title with colorAccent.
        assertEquals(apps.getResources().getColor(R.color.colorAccent), clock.getCurrentTextColor());
    }

    /** Taps the app's row, which opens its context menu, and picks the item at index. */
    private static void contextMenu(ListView list, String title, int index) {
        // Every adapter position is scanned and the last match wins, so titles must be unique; an
        // unknown title leaves position at -1.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (title.equals(((AppUtils.InstalledAppInfo) list.getAdapter().getItem(i)).title)) position = i;
        list.performItemClick(list.getChildAt(position), position, position);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        // Idles the main looper so the picked action has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers a package in the shadow package manager with a zero-filled base APK of size bytes.
     * Only the first split name gets a file (500 bytes), so callers pass at most one split.
     */
    private void install(String pkg, String label, String version, int flags, int size, String... splits) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        ApplicationInfo app = info.applicationInfo = new ApplicationInfo();
        app.packageName = pkg;
        app.uid = 10100;
        app.flags = flags;
        app.nonLocalizedLabel = label;
        // sourceDir and publicSourceDir name the same file.
        app.sourceDir = app.publicSourceDir = write(pkg + "/base.apk", size);
        if (splits.length > 0) {
            info.splitNames = splits;
            app.splitPublicSourceDirs = new String[]{write(pkg + "/" + splits[0] + ".apk", 500)};
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Creates missing parent folders, writes size zero bytes and returns the path for the
     * ApplicationInfo fields.
     */
    private String write(String path, int size) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file.getPath();
    }

    /**
     * Keeps the first space-separated word of each row, so this works only for titles without
     * spaces.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (String row : rows(list)) titles.add(row.split(" ")[0]);
        return titles;
    }

    /**
     * Builds one "title version size" string per row and skips packages outside com.example, such
     * as the app under test. Each row is inflated afresh with getView, so positions off screen are
     * included too.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (!((AppUtils.InstalledAppInfo) list.getAdapter().getItem(i)).packageName.startsWith("com.example")) continue;
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.app_title) + " " + text(row, R.id.app_version) + " " + text(row, R.id.app_size));
        }
        return rows;
    }


    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
