/*
 * Exercises the file browser over a fake storage tree under the app's files directory. Opening
 * folders adds breadcrumbs, checking a folder selects the files under it, sorting and select-all
 * act on the open folder, and the share button hands the selected file URIs to the chooser. Each
 * test sets the static FileUtil.storagePaths to choose the storage roots. AppPreferences' instance
 * is cleared so a stored sort type does not leak between tests. The helpers read the child
 * FolderFragment's RecyclerView, whose attached children are the visible rows.
 */
package com.pritalia.shareapps.device;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pritalia.share.R;
import com.pritalia.shareapps.AppPreferences;
import com.pritalia.shareapps.MediaTabHost;
import com.pritalia.shareapps.SharedUriHolder;
import com.pritalia.shareapps.TaskWait;
import com.pritalia.shareapps.shareactivity.MyShareChooserActivity;
import com.pritalia.shareapps.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceFragment2Test {
    private File root;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "storage");
        // Writes seven 100-byte files, two of them dot-files that the list hides.
        for (String path : new String[]{"a/a1.txt", "a/sub/a2.txt", "a/.h", "b/b2.txt", "y.txt", "z.txt", ".hidden"})
            write(path, 100);
        // b1.txt is the only file with a different size.
        write("b/b1.txt", 300);
    }

    @After
    public void tearDown() {
        // storagePaths is static, so it is cleared to keep one test's roots out of the next.
        FileUtil.storagePaths = null;
    }

    @Test
    public void browsesSelectsFilesAndFoldersAndSharesThem() throws Exception {
        // With a single storage root, the list opens straight on that root's contents.
        FileUtil.storagePaths = new ArrayList<>(Arrays.asList(root.getPath()));
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setDeviceSortType(1);
        DeviceFragment2 device = MediaTabHost.show(new DeviceFragment2());
        String deviceName = device.getString(R.string.device), share = device.getString(R.string.share);
        // Folders first, each group by the stored sort (name Z to A), dot-files hidden.
        assertEquals(Arrays.asList("b", "a", "z.txt", "y.txt"), names(device));
        // At the root, the breadcrumb shows only the device label.
        assertEquals(Arrays.asList(deviceName), crumbs(device));

        // Checking folder a selects a1.txt and sub/a2.txt but not the dot-file .h, and tapping
        // z.txt adds it, for three in total.
        row(device, "a").findViewById(R.id.checkBox).performClick();
        row(device, "z.txt").performClick();
        TaskWait.settle();
        assertEquals(share + "(3)", device.btnShare.getText().toString());

        // Tapping a folder row opens the folder instead of selecting it.
        row(device, "b").performClick();
        TaskWait.settle();
        assertEquals(Arrays.asList(deviceName, "b"), crumbs(device));
        shadowOf(device.getActivity()).clickMenuItem(R.id.menu_select);
        // menu_select checks b1.txt and b2.txt on top of the three already selected, giving five.
        assertEquals(share + "(5)", device.btnShare.getText().toString());
        shadowOf(device.getActivity()).clickMenuItem(R.id.menu_sort);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        // Item 3 of the sort dialog puts b1.txt before b2.txt and is stored as device sort type 3.
        TaskWait.settle();
        assertEquals(Arrays.asList("b1.txt", "b2.txt"), names(device));
        assertEquals(3, AppPreferences.getInstance(device.getContext()).getDeviceSortType());

        device.btnShare.performClick();
        TaskWait.settle(); // the buttons take one click per frame
        // Several files go to the app's own chooser activity, and the URIs are read back from
        // SharedUriHolder.
        Intent chooser = shadowOf(device.getActivity()).getNextStartedActivity();
        assertEquals(MyShareChooserActivity.class.getName(), chooser.getComponent().getClassName());
        // Compared as sets, so this test does not fix the order of the shared URIs.
        assertEquals(new HashSet<>(Arrays.asList(uri("a/a1.txt"), uri("a/sub/a2.txt"), uri("z.txt"), uri("b/b1.txt"),
                uri("b/b2.txt"))), new HashSet<>(SharedUriHolder.takePendingUris()));

        device.btnCancel.performClick();
        TaskWait.settle();
        // Cancel hides the share bar and unchecks every row, including those in other folders.
        assertEquals(View.GONE, device.llShare.getVisibility());
        assertFalse(((CheckBox) row(device, "b1.txt").findViewById(R.id.checkBox)).isChecked());
        // Back inside a subfolder returns true and goes up one level; at the root it returns false
        // and leaves back handling to the host.
        assertTrue(device.handleBackPressed());
        TaskWait.settle();
        assertEquals(Arrays.asList(deviceName), crumbs(device));
        assertFalse(((CheckBox) row(device, "a").findViewById(R.id.checkBox)).isChecked());
        assertFalse(device.handleBackPressed());
    }

    @Test
    public void withTwoStoragesTheRootListsThemAndUncheckingAFileDropsItsFolders() throws Exception {
        // Two roots, a and card, so the top level lists the storages themselves rather than one
        // root's contents.
        File card = new File(root, "card");
        write("card/music/m.apk", 100);
        FileUtil.storagePaths = new ArrayList<>(Arrays.asList(new File(root, "a").getPath(), card.getPath()));
        DeviceFragment2 device = MediaTabHost.show(new DeviceFragment2());
        assertEquals(Arrays.asList("a", "card"), names(device));
        // Storage roots have no checkbox, so a whole storage cannot be selected.
        assertEquals(View.GONE, row(device, "card").findViewById(R.id.checkBox).getVisibility());

        row(device, "card").performClick();
        TaskWait.settle();
        row(device, "music").findViewById(R.id.checkBox).performClick();
        TaskWait.settle();
        row(device, "music").performClick();
        TaskWait.settle();
        assertEquals(Arrays.asList(device.getString(R.string.device), "card", "music"), crumbs(device));
        // Checking the music folder stores the folder's own path in selectedPaths.
        assertTrue(device.selectedPaths.contains(new File(card, "music").getPath()));
        row(device, "m.apk").findViewById(R.id.checkBox).performClick();
        // Unchecking a file inside a checked folder drops that folder from the selection. m.apk is
        // the folder's only file, so nothing is left selected.
        assertEquals(new HashSet<>(), device.selectedPaths);

        // A lone APK goes out as a zip.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", "application/vnd.android.package-archive");
        // Tapping the row selects the file again; with a single file, the chooser gets the share
        // intent in its shareIntent extra.
        row(device, "m.apk").performClick();
        device.btnShare.performClick();
        Intent share = shadowOf(device.getActivity()).getNextStartedActivity().getParcelableExtra("shareIntent");
        // The .apk mapping is added above, yet the share intent's type is application/zip, and
        // EXTRA_STREAM points at the file itself.
        assertEquals("application/zip", share.getType());
        assertEquals(Uri.fromFile(new File(card, "music/m.apk")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The first breadcrumb leads back to the list of storages.
        device.llPath.getChildAt(0).performClick();
        TaskWait.settle();
        assertEquals(Arrays.asList("a", "card"), names(device));
    }

    @Test
    public void deselectingAllDropsACheckedFoldersTree() throws Exception {
        FileUtil.storagePaths = new ArrayList<>(Arrays.asList(root.getPath()));
        DeviceFragment2 device = MediaTabHost.show(new DeviceFragment2());
        // Folder a is checked by hand before select-all is pressed twice.
        row(device, "a").findViewById(R.id.checkBox).performClick();
        TaskWait.settle();
        device.getActivity().findViewById(R.id.menu_select).performClick(); // all files
        device.getActivity().findViewById(R.id.menu_select).performClick(); // none
        // Deselecting all must also clear the folder checked by hand, not only the files.
        assertEquals(new HashSet<>(), device.selectedPaths);
        assertEquals(View.GONE, device.llShare.getVisibility());
    }

    /**
     * Creates missing parent folders and writes size zero bytes under root.
     */
    private void write(String path, int size) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    private Uri uri(String path) {
        return Uri.fromFile(new File(root, path));
    }

    /**
     * The RecyclerView of the FolderFragment in folder_fragment, which shows the currently open
     * folder.
     */
    private static RecyclerView list(DeviceFragment2 device) {
        return ((DeviceFragment2.FolderFragment) device.getChildFragmentManager().findFragmentById(R.id.folder_fragment)).recyclerView;
    }

    /**
     * Reads tvName from attached children only, so rows scrolled off screen are not seen.
     */
    private static List<String> names(DeviceFragment2 device) {
        List<String> names = new ArrayList<>();
        RecyclerView list = list(device);
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        return names;
    }

    /**
     * An unknown name gives index -1, and getChildAt(-1) returns null.
     */
    private static View row(DeviceFragment2 device, String name) {
        return list(device).getChildAt(names(device).indexOf(name));
    }

    private static List<String> crumbs(DeviceFragment2 device) {
        List<String> crumbs = new ArrayList<>();
        for (int i = 0; i < device.llPath.getChildCount(); i++)
            crumbs.add(((TextView) device.llPath.getChildAt(i).findViewById(R.id.textFolder)).getText().toString());
        return crumbs;
    }

}
