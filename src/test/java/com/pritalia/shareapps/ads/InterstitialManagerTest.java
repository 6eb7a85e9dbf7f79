/*
 * Checks InterstitialManager's two-hour cooldown, which is kept as the last interstitial show time
 * in AppPreferences. With ads allowed (im false, no clicks today), a request one hour after the
 * last show starts no load, so the callback gets no failure. At two hours plus one second a load
 * starts, and it ends in onAdFailed. A show time in the future makes isCooldownElapsed false, and
 * the stored time is rewritten to less than an hour ahead.
 */
package com.pritalia.shareapps.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.pritalia.shareapps.AppPreferences;
import com.pritalia.shareapps.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {
    private static final long HOUR = 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts onAdFailed calls, the one callback that shows a load was started.
     */
    private int failures;

    @Test
    public void requestsAnAdOnlyTwoHoursAfterTheLastOne() {
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.setIm(false);
        prefs.setTodayAdClickTime(System.currentTimeMillis());
        prefs.setTodayAdClicks(0);
        InterstitialManager manager = InterstitialManager.getInstance(app);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
        AdCallback callback = new AdCallback() {
            public void onAdDismissed() {}
            public void onAdClicked() {}
            public void onAdFailed() { failures++; }
        };

        // One hour ago is inside the two-hour cooldown, so requestAd must not load.
        prefs.setLastInterstitialAdShowTime(System.currentTimeMillis() - HOUR);
        manager.requestAd(activity, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, failures);

        // The stand-in never fills, so a started load ends in onAdFailed.
        prefs.setLastInterstitialAdShowTime(System.currentTimeMillis() - 2 * HOUR - 1000);
        // Two hours plus 1000 ms ago is past the cooldown, with a margin for the time the test
        // itself takes.
        manager.requestAd(activity, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, failures);
        assertFalse(manager.isAdReady());
    }

    @Test
    public void aShowTimeInTheFutureRestartsTheCooldown() {
        AppPreferences prefs = AppPreferences.getInstance(app);
        long now = System.currentTimeMillis();
        prefs.setLastInterstitialAdShowTime(now + 5 * HOUR);

        assertFalse(InterstitialManager.getInstance(app).isCooldownElapsed());
        // isCooldownElapsed rewrote the future time it found, so it is now less than an hour
        // ahead.
        assertTrue(prefs.getLastInterstitialAdShowTime() < now + HOUR);
    }
}
