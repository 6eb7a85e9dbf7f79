/*
 * Test scaffolding for the media tabs. It has an activity that hosts one fragment, a
 * ContentProvider backed by an in-memory SQLite database with images, video and audio tables, and
 * static helpers. setUpMediaStore (or a direct provider registration) must run before a tab
 * queries. addMedia then inserts rows through the app's ContentResolver, and show attaches a
 * fragment and pumps the main looper until a predicate holds.
 */
package com.pritalia.shareapps;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.pritalia.share.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test host for the media tabs: a plain activity holding one tab, and the "media" provider the tabs
 * query (one in-memory table per media kind, with the columns the tabs read).
 */
public class MediaTabHost extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place before anything inflates.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    /** Registers an empty media store and grants the storage permission the tabs check. */
    public static void setUpMediaStore() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Writes a small JPEG at file (unless only the row is wanted), dates it, and adds its row under uri. */
    public static File addMedia(Uri uri, File file, long time, boolean writeFile) throws IOException {
        if (writeFile) {
            // file must have a parent path, or getParentFile returns null here.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // An 8x8 ARGB bitmap saved as JPEG at quality 90 gives a real, decodable image
                // file.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The date is set after the stream has closed, so the write cannot change it again.
            file.setLastModified(time);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        // The media store keeps this column in seconds, so 1_700_000 ms is stored as 1700.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, time / 1000);
        // Every row gets 65000 ms (1:05), whatever its kind, so video and audio rows have a
        // length.
        values.put(MediaStore.Video.VideoColumns.DURATION, 65000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
        return file;
    }

    /** Shows the tab in a new host, giving background work about a second. */
    public static <F extends Fragment> F show(F fragment) throws InterruptedException {
        // A one-element array lets the lambda change its counter. It becomes true on the 21st
        // test, so the load loop sleeps 20 times, about one second.
        int[] rounds = {0};
        return show(fragment, f -> ++rounds[0] > 20);
    }

    /** Shows the tab in a new host and waits (up to 10 s) until loaded says its media are in. */
    public static <F extends Fragment> F show(F fragment, Predicate<F> loaded) throws InterruptedException {
        MediaTabHost host = Robolectric.buildActivity(MediaTabHost.class).setup().get();
        // commitNow attaches and creates the fragment before polling begins.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // At most 200 rounds of 50 ms, about 10 s. The sleep gives background threads time, and
        // idle runs what they posted.
        for (int i = 0; i < 200 && !loaded.test(fragment); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Runs anything posted after the predicate last ran. A timeout raises nothing; the
        // caller's assertions fail instead.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes SQLiteDatabase.create open an in-memory database, which lasts only
            // as long as this provider.
            db = SQLiteDatabase.create(null);
            for (String kind : new String[]{"images", "video", "audio"}) {
                // The columns use the media store's names (_data, date_modified, duration, title,
                // artist, is_music), so the tabs' projections and selections work unchanged.
                db.execSQL("CREATE TABLE " + kind + " (_id INTEGER PRIMARY KEY, _data TEXT, date_modified INTEGER, duration INTEGER,"
                        + " title TEXT, artist TEXT, is_music INTEGER)");
            }
            return true;
        }

        /** content://media/external/{images|video|audio}/media; other paths (thumbnails) hold nothing. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Any uri whose last segment is not "media", such as a thumbnail uri, gets a null
            // cursor.
            if (!"media".equals(uri.getLastPathSegment())) return null;
            // groupBy and having are null; the caller's selection and sort order pass straight
            // through.
            return db.query(uri.getPathSegments().get(1), projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new row id, or -1 if it fails, and that id is appended to the
            // uri.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
