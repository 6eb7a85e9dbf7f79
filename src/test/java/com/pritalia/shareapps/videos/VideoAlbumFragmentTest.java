/*
 * Tests the video page against MediaStore video rows. The page must list only rows whose file
 * exists, share the checked clips through the app's chooser, and on back clear a selection before
 * it lets the page go. setUp shows the fragment without waiting, since its predicate is always
 * true.
 */
package com.pritalia.shareapps.videos;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pritalia.share.R;
import com.pritalia.shareapps.MediaTabHost;
import com.pritalia.shareapps.SharedUriHolder;
import com.pritalia.shareapps.shareactivity.MyShareChooserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoAlbumFragmentTest {
    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private File clipA, clipB;
    private VideoAlbumFragment fragment;

    @Before
    public void setUp() throws Exception {
        MediaTabHost.setUpMediaStore();
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        long now = System.currentTimeMillis();
        clipB = MediaTabHost.addMedia(VIDEOS, new File(movies, "b.mp4"), now, true);
        // a.mp4 is inserted after b.mp4 with the same date, yet the test expects it first.
        clipA = MediaTabHost.addMedia(VIDEOS, new File(movies, "a.mp4"), now, true);
        // The false flag leaves this row without a file, so the list must skip it.
        MediaTabHost.addMedia(VIDEOS, new File(movies, "gone.mp4"), now, false);
        fragment = MediaTabHost.show(new VideoAlbumFragment(), f -> true);
    }

    @Test
    public void listsVideosAndSharesTheCheckedOnes() {
        assertEquals(2, fragment.recyclerView.getChildCount());
        View first = fragment.recyclerView.getChildAt(0);
        assertEquals("a.mp4", ((TextView) first.findViewById(R.id.tvName)).getText().toString());
        assertEquals("1:05", ((TextView) first.findViewById(R.id.tvDuration)).getText().toString());

        first.performClick();
        fragment.recyclerView.getChildAt(1).performClick();
        // Each click checks a clip, and the share button counts the picks.
        assertEquals(fragment.getString(R.string.share) + "(2)", fragment.btnShare.getText().toString());
        fragment.btnShare.performClick();

        Intent chooser = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(MyShareChooserActivity.class.getName(), chooser.getComponent().getClassName());
        Intent share = chooser.getParcelableExtra("shareIntent");
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(Arrays.asList(Uri.fromFile(clipA), Uri.fromFile(clipB)), SharedUriHolder.takePendingUris());
    }

    @Test
    public void backWithSelectionClearsItFirst() {
        fragment.recyclerView.getChildAt(1).performClick();
        // The first back returns true, clears the pick and hides the share bar. Only the second
        // back returns false and lets the page go.
        assertTrue(fragment.handleBackPressed());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, fragment.llShare.getVisibility());
        assertFalse(((CheckBox) fragment.recyclerView.getChildAt(1).findViewById(R.id.checkBox)).isChecked());
        assertFalse(fragment.handleBackPressed());
    }
}
