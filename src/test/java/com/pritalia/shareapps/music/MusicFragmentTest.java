/*
 * Drives the music page under Robolectric against a MediaStore filled with audio rows, some of
 * which the page must leave out. The single test loads the list with title sort, filters it
 * through the options-menu search view, and changes the sort through the dialog. It then selects
 * two rows, shares them and checks the two-step back behaviour. Rows are read back as the text of
 * their four views joined by '|'. idle() runs the main-looper work that search and sort post, and
 * it must run before the list is read again.
 */
package com.pritalia.shareapps.music;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import com.pritalia.share.R;
import com.pritalia.shareapps.AppPreferences;
import com.pritalia.shareapps.MediaTabHost;
import com.pritalia.shareapps.SharedUriHolder;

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
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicFragmentTest {
    private File blue, alpha;

    @Before
    public void setUp() throws Exception {
        // Clears the preferences singleton so the sort type set below is not carried over from an
        // earlier test.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        MediaTabHost.setUpMediaStore();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // These two are the only rows expected on screen.
        blue = add(new File(dir, "blue.mp3"), 20000, "Blue", "Ann", 61000, 1);
        alpha = add(new File(dir, "alpha.mp3"), 30000, "Alpha", "Zed", 3723000, 1);
        // Left out: a ringtone, a file of 10 KB, a row without its file, and the app's own files.
        add(new File(dir, "ring.ogg"), 20000, "Ring", null, 1000, 0);
        add(new File(dir, "tiny.mp3"), 10240, "Tiny", null, 1000, 1);
        add(new File(dir, "gone.mp3"), -1, "Gone", null, 1000, 1);
        add(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "own.mp3"), 20000, "Own", null, 1000, 1);
    }

    @Test
    public void listsSearchesSortsSelectsAndSharesTracks() throws Exception {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setMusicSortType(0);
        MusicFragment music = MediaTabHost.show(new MusicFragment());
        // Sort type 0 lists Alpha before Blue. 3723000 ms is 1 h 2 min 3 s and shows as 1:02:03.
        // 30000 bytes is about 29.3 KB and shows as 29 KB, while 20000 bytes, about 19.5 KB,
        // rounds to 20 KB.
        assertEquals(Arrays.asList("Alpha|Zed|1:02:03|29 KB", "Blue|Ann|1:01|20 KB"), rows(music));

        MenuBuilder menu = new MenuBuilder(music.getContext());
        music.onCreateOptionsMenu(menu, music.getActivity().getMenuInflater());
        SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // "ann" occurs in neither title, only in Blue's artist, so the filter matches artists and
        // ignores case.
        search.setQuery("ann", false);
        idle();
        assertEquals(Arrays.asList("Blue|Ann|1:01|20 KB"), rows(music));
        search.setQuery("", false);
        // The query is cleared first so the re-sorted list holds both tracks again.
        music.onOptionsItemSelected(menu.findItem(R.id.menu_sort));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("Blue", rows(music).get(0).split("\\|")[0]);
        // Picking dialog position 1 both reorders the list and stores 1 as the music sort type.
        assertEquals(1, AppPreferences.getInstance(music.getContext()).getMusicSortType());

        music.recyclerView.getChildAt(0).performClick();
        music.recyclerView.getChildAt(1).performClick();
        assertEquals(music.getString(R.string.share) + "(2)", music.btnShare.getText().toString());
        music.btnShare.performClick();
        Intent share = shadowOf(music.getActivity()).getNextStartedActivity().getParcelableExtra("shareIntent");
        assertEquals("audio/*", share.getType());
        // Rows 0 and 1 are now Blue and Alpha, and the URIs come back in that order.
        assertEquals(Arrays.asList(Uri.fromFile(blue), Uri.fromFile(alpha)), SharedUriHolder.takePendingUris());

        // Back clears the selection first, and only then leaves the page.
        assertTrue(music.handleBackPressed());
        assertEquals(View.GONE, music.llShare.getVisibility());
        assertFalse(music.audioTracks.get(0).selected || music.audioTracks.get(1).selected);
        assertFalse(music.handleBackPressed());
    }

    /**
     * Files a MediaStore audio row for file with the given title, artist, duration in milliseconds
     * and is_music flag, and returns the file.
     */
    private static File add(File file, int size, String title, String artist, long duration, int isMusic) throws Exception {
        file.getParentFile().mkdirs();
        // A negative size writes nothing, so the row points at a file that does not exist.
        if (size >= 0) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[size]);
            }
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("title", title);
        values.put("artist", artist);
        values.put("duration", duration);
        values.put("is_music", isMusic);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /**
     * Collects only the rows the RecyclerView has laid out, in on-screen order.
     */
    private static List<String> rows(MusicFragment music) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < music.recyclerView.getChildCount(); i++) {
            View row = music.recyclerView.getChildAt(i);
            StringBuilder text = new StringBuilder();
            for (int id : new int[]{R.id.tvName, R.id.tvArtist, R.id.tvDuration, R.id.tvSize})
                text.append(text.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
            rows.add(text.toString());
        }
        return rows;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
