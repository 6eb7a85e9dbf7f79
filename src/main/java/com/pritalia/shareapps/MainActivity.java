/*
 * Hosts five content pages (device, apps, photos, videos, music) in a ViewPager linked to a
 * TabLayout, and opens on the page given by the launching intent's "index" extra. TabPagerAdapter
 * holds the page fragments in the order they are added, and the activity reaches them by tab
 * position. The selected page gets the first chance to handle a back press, and selecting a page
 * gives it sole ownership of the options menu. The apps page is kept in a field so its list can be
 * reloaded after an OK result for request code 0.
 */
package com.pritalia.shareapps;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pritalia.share.R;
import com.pritalia.shareapps.apps.AppFragment;
import com.pritalia.shareapps.device.DeviceFragment2;
import com.pritalia.shareapps.music.MusicFragment;
import com.pritalia.shareapps.photos.PicAlbumFragment;
import com.pritalia.shareapps.utils.AnalyticsLogger;
import com.pritalia.shareapps.videos.VideoAlbumFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BannerAdActivity {
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    private AppFragment appFragment;
    private RelativeLayout adContainer;

    @Override
    public String getBannerAdId() {
        // Returns bannerAdId, which is not declared in this class.
        return bannerAdId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK reloads the app list; any other result just reaches
        // the superclass.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // appFragment is set only in setupViewPager, which runs only when the layout has a
                // view pager.
                if (appFragment != null) {
                    appFragment.loadApps();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The tab position doubles as the adapter index because tabLayout is linked to the same
        // pager, and the cast requires every page added in setupViewPager to be a ShareFragment.
        int index = tabLayout.getSelectedTabPosition();
        ShareFragment fragment = (ShareFragment) pagerAdapter.getItem(index);
        // A page returns true when it used the back press itself, for example to leave a
        // subfolder; only otherwise does the activity close.
        if (!fragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AnalyticsLogger.getInstance(getApplicationContext()).logEvent(AnalyticsLogger.showSelectFilesEvent);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The action bar exists here because the toolbar was just installed; its home button shows
        // a close icon, and onOptionsItemSelected finishes the activity when it is tapped.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_main_close);

        ViewPager viewPager = findViewById(R.id.viewPager);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        adContainer = findViewById(R.id.adContainer);

        // Without the extra the device page (0) opens; for example, index 2 opens the photos page
        // in the order set by setupViewPager.
        int index = getIntent().getIntExtra("index", 0);

        tabLayout = findViewById(R.id.tabs);
        // Tabs are built from the adapter's page titles, so they follow the order in which
        // addFragment was called.
        tabLayout.setupWithViewPager(viewPager);

        // The tab callbacks do nothing; page changes are handled by the pager listener added in
        // setupViewPager.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        // Selecting the page after the tabs are linked also selects the matching tab.
        viewPager.setCurrentItem(index);

        // The outcome of this request arrives in onRequestPermissionsResult.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        AppPreferences preferences = AppPreferences.getInstance(context);
        if (preferences.shouldShowAd()) {
            loadBanner(adContainer);
            adManager.requestAd(this, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The photo and video pages read the storage permission only when their views are made, so
        // a grant opens the screen anew.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Finishing and then starting the same intent keeps its "index" extra, so the new
            // screen opens on the same page.
            finish();
            startActivity(getIntent());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the fragment at the selected position keeps an options menu; for position 1, only the
     * apps page adds items. invalidateOptionsMenu then rebuilds the menu from that fragment.
     */
    private void updateTabSelection(int position) {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            pagerAdapter.getItem(i).setHasOptionsMenu(i == position);
        }
        invalidateOptionsMenu();
    }

    private void setupViewPager(ViewPager viewPager) {
        // The order of addFragment calls fixes the indexes: 0 device, 1 apps, 2 photos, 3 videos,
        // 4 music. The "index" extra and onBackPressed both depend on it.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        appFragment = new AppFragment();

        pagerAdapter.addFragment(new DeviceFragment2(), getString(R.string.device));
        pagerAdapter.addFragment(appFragment, getString(R.string.apps));
        pagerAdapter.addFragment(new PicAlbumFragment(), getString(R.string.photos));
        pagerAdapter.addFragment(new VideoAlbumFragment(), getString(R.string.videos));
        pagerAdapter.addFragment(new MusicFragment(), getString(R.string.music));

        viewPager.setAdapter(pagerAdapter);
        // With five pages, an offscreen limit of 4 keeps every page created whichever one is
        // selected.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabSelection(position);
            }
        });
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment keeps the same length. getItem
     * returns the fragment at a position, getCount() returns the count and getPageTitle returns the title.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0 to getCount() - 1 throws IndexOutOfBoundsException.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
