/*
 * Tests the photo page, which shows DCIM/Camera pictures in a date-sectioned grid and all other
 * pictures in a second grid that a tap on llPhoto reveals. setUp files five real images plus two
 * rows that must be skipped. It then shows the fragment once the camera count has been filled in.
 * The tests pick photos across both grids, share them through the app's chooser, and cancel the
 * selection. They also check that back clears a selection before it lets the page go.
 */
package com.pritalia.shareapps.photos;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritalia.share.R;
import com.pritalia.shareapps.AppPreferences;
import com.pritalia.shareapps.MediaTabHost;
import com.pritalia.shareapps.SharedUriHolder;
import com.pritalia.shareapps.shareactivity.MyShareChooserActivity;
import com.pritalia.shareapps.utils.DateFormatUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicAlbumFragmentTest {
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private File camera1, photoA, photoB;
    private long today, earlier;
    private PicAlbumFragment fragment;

    @Before
    public void setUp() throws Exception {
        MediaTabHost.setUpMediaStore();
        // Noon keeps today and today plus one minute on the same calendar day. Earlier lands three
        // days (259200000 ms) back, in a separate date section.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        today = noon.getTimeInMillis();
        earlier = today - 3 * 24 * 3600 * 1000L;
        File cameraDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        MediaTabHost.addMedia(IMAGES, new File(cameraDir, "c3.jpg"), earlier, true);
        MediaTabHost.addMedia(IMAGES, new File(cameraDir, "c2.jpg"), today, true);
        // A minute newer than c2, so it sorts first within today's section.
        camera1 = MediaTabHost.addMedia(IMAGES, new File(cameraDir, "c1.jpg"), today + 60000, true);
        photoB = MediaTabHost.addMedia(IMAGES, new File(pictures, "b.jpg"), today, true);
        photoA = MediaTabHost.addMedia(IMAGES, new File(pictures, "a.png"), earlier, true);
        // Skipped: a row whose file is gone, and a file that is no picture.
        MediaTabHost.addMedia(IMAGES, new File(cameraDir, "gone.jpg"), today, false);
        MediaTabHost.addMedia(IMAGES, new File(pictures, "notes.txt"), today, true);
        // Sort type 0 fixes the second grid's order before the page loads.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setPicsSortType(0);
        // The predicate waits until the camera label ends with ')', that is, until its count has
        // been appended.
        fragment = MediaTabHost.show(new PicAlbumFragment(), f -> f.tvCamera.getText().toString().endsWith(")"));
    }

    @Test
    public void showsCameraPhotosByDateAndSharesPhotosPickedInBothGrids() {
        String camera = fragment.getString(R.string.title_camera), photos = fragment.getString(R.string.photos);
        assertEquals(camera + " (3)", fragment.tvCamera.getText().toString());
        assertEquals(photos + " (2)", fragment.tvPhoto.getText().toString());
        List<String> headers = new ArrayList<>();
        RecyclerView grid = fragment.recyclerView;
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.section_text);
            if (title != null) headers.add(i + " " + title.getText());
        }
        // Headers sit at positions 0 and 3: today's header, c1 and c2, then the earlier header and
        // c3, so camera photos run newest first.
        assertEquals(Arrays.asList("0 " + DateFormatUtil.formatRelativeTime(fragment.getContext(), today) + " (2)",
                "3 " + DateFormatUtil.formatRelativeTime(fragment.getContext(), earlier) + " (1)"), headers);
        assertTrue(grid.getChildAt(1).getTop() >= grid.getChildAt(0).getBottom()); // a header fills its row

        // Child 1 is c1, the first photo under today's header.
        grid.getChildAt(1).performClick();
        assertEquals(fragment.getString(R.string.share) + "(1)", fragment.btnShare.getText().toString());
        fragment.llPhoto.performClick();
        idle();
        assertEquals(View.VISIBLE, fragment.recyclerView2.getVisibility());
        // Children 0 and 1 of the second grid are a.png and b.jpg, which makes three picks across
        // both grids.
        fragment.recyclerView2.getChildAt(0).performClick();
        fragment.recyclerView2.getChildAt(1).performClick();
        assertEquals(fragment.getString(R.string.share) + "(3)", fragment.btnShare.getText().toString());

        fragment.btnShare.performClick();
        idle();
        // Sharing goes through MyShareChooserActivity, which carries the real send intent as its
        // shareIntent extra, while the URIs are left in SharedUriHolder.
        Intent chooser = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(MyShareChooserActivity.class.getName(), chooser.getComponent().getClassName());
        Intent share = chooser.getParcelableExtra("shareIntent");
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/*", share.getType());
        // Camera picks first; other photos in the stored order (name A to Z).
        assertEquals(Arrays.asList(Uri.fromFile(camera1), Uri.fromFile(photoA), Uri.fromFile(photoB)),
                SharedUriHolder.takePendingUris());

        // Cancel drops every pick and hides the share bar and the second grid's checkboxes. A
        // later share then finds nothing to send and starts no activity.
        fragment.btnCancel.performClick();
        idle();
        assertEquals(View.GONE, fragment.llShare.getVisibility());
        assertEquals(View.GONE, fragment.recyclerView2.getChildAt(0).findViewById(R.id.checkBox).getVisibility());
        fragment.onClickShare();
        assertEquals(null, shadowOf(fragment.getActivity()).getNextStartedActivity());
    }

    @Test
    public void backWithSelectionClearsItFirst() {
        // Child 4 is c3, the only photo in the earlier section.
        fragment.recyclerView.getChildAt(4).performClick();
        assertEquals(View.VISIBLE, fragment.llShare.getVisibility());
        assertTrue(fragment.handleBackPressed());
        idle();
        assertEquals(View.GONE, fragment.llShare.getVisibility());
        assertEquals(View.GONE, fragment.recyclerView.getChildAt(4).findViewById(R.id.checkBox).getVisibility());
        assertFalse(fragment.handleBackPressed());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
