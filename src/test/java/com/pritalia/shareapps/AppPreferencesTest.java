/*
 * Checks the daily ad-click limit kept in AppPreferences. With the im flag set, no ad is shown.
 * Once the stored click time falls on an earlier day, a shouldShowAd call brings the count back to
 * 0 and ads are allowed until recordAdClick has been called ten times. setUp only fetches the
 * shared instance and works out a timestamp one day back, which each test writes as the last click
 * time to act as a new day.
 */
package com.pritalia.shareapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    private AppPreferences prefs;
    /**
     * The current clock time moved back one calendar day, so it never falls on today's date.
     */
    private long yesterday;

    @Before
    public void setUp() {
        prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        yesterday = calendar.getTimeInMillis();
    }

    @Test
    public void adsShowAgainOnANewDayUntilTheTenthClick() {
        prefs.setIm(true);
        assertFalse(prefs.shouldShowAd());

        prefs.setIm(false);
        prefs.setTodayAdClickTime(yesterday);
        // Ten clicks stored for yesterday must not block today; the assertions after shouldShowAd
        // show the count was reset to 0.
        prefs.setTodayAdClicks(10);
        assertTrue(prefs.shouldShowAd());
        assertEquals(0, prefs.getTodayAdClicks());

        // Nine clicks after the reset leave the count at 9, still allowed. The tenth brings it to
        // 10, and shouldShowAd then turns false.
        for (int i = 0; i < 9; i++) {
            prefs.recordAdClick();
        }
        assertTrue(prefs.shouldShowAd());
        prefs.recordAdClick();
        assertEquals(10, prefs.getTodayAdClicks());
        assertFalse(prefs.shouldShowAd());
    }

    @Test
    public void firstClickOfANewDayCountsOne() {
        // Seven clicks dated yesterday must not carry over. recordAdClick starts a new count at 1
        // and restamps the click time to today.
        prefs.setTodayAdClickTime(yesterday);
        prefs.setTodayAdClicks(7);
        prefs.recordAdClick();

        assertEquals(1, prefs.getTodayAdClicks());
        assertTrue(AppPreferences.isSameDay(System.currentTimeMillis(), prefs.getTodayAdClickTime()));
    }
}
