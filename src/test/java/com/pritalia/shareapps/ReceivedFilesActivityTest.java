/*
 * Exercises ReceivedFilesActivity over files under FileUtil.rootDirectory. The list shows files
 * from its subfolders newest first, leaving out the APK under backup. Tapping a row opens
 * ACTION_VIEW with a FileProvider uri. A row's checkbox opens a menu whose items 1, 2 and 3 share,
 * delete and show the path. setUp empties the folder left by earlier tests, and write creates
 * zero-filled files with a chosen size and modification time.
 */
package com.pritalia.shareapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pritalia.share.R;
import com.pritalia.shareapps.shareactivity.MyShareChooserActivity;
import com.pritalia.shareapps.utils.AppUtils;
import com.pritalia.shareapps.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class ReceivedFilesActivityTest {
    private File root;

    @Before
    public void setUp() throws Exception {
        // rootDirectory is fixed at class load; keep external storage where it was then, as on a
        // device, and clear what earlier tests left in it.
        root = new File(FileUtil.rootDirectory);
        // For a root of <external>/Download/<folder>, two getParentFile calls give <external>.
        ShadowEnvironment.setExternalStorageDirectory(root.getParentFile().getParentFile().toPath());
        if (root.exists()) {
            try (Stream<Path> paths = Files.walk(root.toPath())) {
                // Reverse order deletes children before their folders, since File.delete removes
                // only empty directories. root itself is deleted too and made again below.
                paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        root.mkdirs();
    }

    @Test
    public void listsReceivedFilesNewestFirstAndOpensSharesAndDeletesThem() throws Exception {
        // Modification times of 1e6, 2e6 and 3e6 ms set the order, so song (2e6) comes before
        // notes (1e6).
        File notes = write("file/notes.txt", 3000, 1_000_000L);
        write("audio/song.mp3", 10, 2_000_000L);
        write("backup/Old_1.apk", 5, 3_000_000L);
        Activity activity = Robolectric.buildActivity(ReceivedFilesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("/sdcard/Download/EasyShare/", ((TextView) activity.findViewById(R.id.tvFolder)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());
        assertEquals("song.mp3", text(list.getChildAt(0), R.id.tvName));
        assertEquals("notes.txt", text(list.getChildAt(1), R.id.tvName));
        // The size column uses AppUtils.formatSize, so the check follows whatever format it gives.
        assertEquals(AppUtils.formatSize(3000), text(list.getChildAt(1), R.id.tvSize));

        list.getChildAt(1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The path after the authority is relative to external storage, which is why setUp pins
        // that directory.
        assertEquals("content://com.pritalia.share.fileprovider/external/Download/EasyShare/file/notes.txt", view.getData().toString());

        // Share (1) and path (3) come before delete (2), because delete removes row 1.
        chooseInRowMenu(list, 1, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyShareChooserActivity.class.getName(), chooser.getComponent().getClassName());
        Intent share = chooser.getParcelableExtra("shareIntent");
        assertEquals(Uri.fromFile(notes), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("text/plain", share.getType());

        chooseInRowMenu(list, 1, 3);
        assertEquals("Path: " + notes.getPath(), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        chooseInRowMenu(list, 1, 2);
        assertFalse(notes.exists());
        // Delete removes both the file and its row.
        assertEquals(1, list.getChildCount());
        assertEquals("song.mp3", text(list.getChildAt(0), R.id.tvName));
    }

    @Test
    public void beforeAnythingIsReceivedItShowsTheEmptyTextAndUpLeaves() {
        // setUp left root empty, so delete succeeds and the activity finds no folder at all.
        root.delete();
        Activity activity = Robolectric.buildActivity(ReceivedFilesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    private void chooseInRowMenu(RecyclerView list, int row, int item) {
        // Clicking the checkbox opens the row's menu dialog.
        list.getChildAt(row).findViewById(R.id.checkBox).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private File write(String path, int size, long modified) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // The time is set after the stream has closed, so the write cannot change it.
        file.setLastModified(modified);
        return file;
    }
}
