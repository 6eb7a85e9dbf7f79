/*
 * Drives MainActivity, with its tab pager, back handling, ads and storage-permission flow, through
 * Robolectric. setUp clears the AppPreferences and InterstitialManager singletons by reflection so
 * getInstance builds new ones in each test. It also points FileUtil.storagePaths at one private
 * folder that holds a single subfolder, and tearDown sets it back to null. Every activity is built
 * through start, which then calls TaskWait.settle so background loads and their main-thread posts
 * are done before any assertion. page reads tab fragments from the pager's adapter, and
 * adContainer reads the screen's private banner slot.
 */
package com.pritalia.shareapps;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.pritalia.share.R;
import com.pritalia.shareapps.ads.InterstitialManager;
import com.pritalia.shareapps.device.DeviceFragment2;
import com.pritalia.shareapps.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The storage root the Device page lists. It sits under the app's files dir, so no external
     * storage is needed.
     */
    private final File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "storage");

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(InterstitialManager.class, "instance", null);
        new File(root, "folder").mkdirs();
        FileUtil.storagePaths = new ArrayList<>(Arrays.asList(root.getPath()));
    }

    @After
    public void tearDown() {
        FileUtil.storagePaths = null;
    }

    @Test
    public void opensOnTheIndexTabAndGivesTheMenuOnlyToTheSelectedPage() throws Exception {
        // The index extra picks the opening tab; 2 is Photos.
        MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 2));
        TabLayout tabs = main.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(Arrays.asList("Device", "Apps", "Photos", "Videos", "Music"), titles);
        assertEquals(2, tabs.getSelectedTabPosition());

        tabs.getTabAt(4).select();
        // Selecting a tab can start loads, so they are settled before menus are checked.
        TaskWait.settle();
        // Only the selected page may report an options menu: after selecting Music, pages 0 to 3
        // must be false and page 4 true.
        for (int i = 0; i < 5; i++) assertEquals(i == 4, page(main, i).hasOptionsMenu());
        // The folder fragment nested in the Device page must not add its own menu either.
        Fragment folder = page(main, 0).getChildFragmentManager().findFragmentById(R.id.folder_fragment);
        assertFalse(folder.hasOptionsMenu());

        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backGoesToTheShownPageBeforeClosingTheScreen() throws Exception {
        MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        DeviceFragment2 device = (DeviceFragment2) page(main, 0);
        assertEquals(0, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());
        // Opens the subfolder of root on the Device page, so the first back has a level to go up.
        device.showFolder(new File(root, "folder").getPath());
        TaskWait.settle();

        // The first back moves the Device page up from the subfolder to root and leaves the screen
        // open. The second back, with the page already at root, closes it.
        main.onBackPressed();
        TaskWait.settle();
        assertFalse(main.isFinishing());
        assertEquals(root.getPath(), device.currentPath);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void adsLoadOnlyWhenThePreferencesAllowThem() throws Exception {
        MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // With fresh preferences, neither a banner nor an interstitial is created.
        assertEquals(0, adContainer(main).getChildCount());
        assertNull(InterstitialManager.getInstance(main).mopubAd);

        // The preferences singleton outlives the first activity, so these settings reach the
        // second start. A click time of today with no clicks counted allows ads.
        AppPreferences prefs = AppPreferences.getInstance(main);
        prefs.setIm(false);
        prefs.setTodayAdClickTime(System.currentTimeMillis());
        main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Now the screen's own slot holds an AdView, and the manager holds a loaded interstitial
        // object.
        assertTrue(adContainer(main).getChildAt(0) instanceof AdView);
        assertTrue(InterstitialManager.getInstance(main).mopubAd != null);
    }

    @Test
    public void grantingStorageShowsThePhotosTheMediaStoreHolds() throws Exception {
        // Registers MediaTabHost's in-memory media provider and adds one image row under
        // DCIM/Camera, writing the file as well.
        Robolectric.setupContentProvider(MediaTabHost.MediaProvider.class, MediaStore.AUTHORITY);
        MediaTabHost.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera/c.jpg"), System.currentTimeMillis(), true);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 2));
        // Without storage permission, opening on Photos requests exactly WRITE_EXTERNAL_STORAGE,
        // and the camera title shows no count.
        assertEquals(Arrays.asList(storage), Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        assertEquals(main.getString(R.string.title_camera), cameraTitle(main).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // After the grant, the activity finishes and starts a new intent. That intent is started
        // again so the new screen loads with permission.
        main.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(main.isFinishing());
        main = start(shadowOf(main).getNextStartedActivity());
        // Polls up to 200 settle rounds until the title gets its count suffix; with one row it
        // reads " (1)".
        for (int i = 0; i < 200 && !cameraTitle(main).getText().toString().endsWith(")"); i++) TaskWait.settle();
        assertEquals(main.getString(R.string.title_camera) + " (1)", cameraTitle(main).getText().toString());
    }

    private static TextView cameraTitle(MainActivity main) {
        return main.findViewById(R.id.tvCamera);
    }

    private static MainActivity start(Intent intent) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TaskWait.settle();
        return main;
    }

    /** The screen's own banner slot (the music and video pages hold another adContainer). */
    private static RelativeLayout adContainer(MainActivity main) {
        return ReflectionHelpers.getField(main, "adContainer");
    }

    private static Fragment page(MainActivity main, int index) {
        // The back test reads currentPath from this fragment after using the screen, so it relies
        // on getItem returning the fragment the pager shows.
        return ((MainActivity.TabPagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter()).getItem(index);
    }

}
