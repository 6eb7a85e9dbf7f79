/*
 * Checks HomeActivity's two jobs: each of its seven buttons starts one target screen, and back
 * asks for confirmation before finishing. Both tests build a fully set-up activity and read what
 * it started or showed through Robolectric shadows.
 */
package com.pritalia.shareapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.pritalia.share.R;
import com.pritalia.shareapps.http.HttpServerActivity;
import com.pritalia.shareapps.swiftp.gui.FTPServerActivity;
import com.pritalia.shareapps.wifi.WifiMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void eachButtonStartsItsScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // buttons and screens are parallel arrays, so index i of one pairs with index i of the
        // other and both must change together.
        int[] buttons = {R.id.btnSend, R.id.btnReceive, R.id.btnReceived, R.id.btnHttp, R.id.btnFtp,
                R.id.btnProfile, R.id.btnApkBackups};
        Class<?>[] screens = {MainActivity.class, WifiMainActivity.class, ReceivedFilesActivity.class,
                HttpServerActivity.class, FTPServerActivity.class, EditProfileActivity.class, ApkActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the screen its own click started.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The receive button also reaches WifiMainActivity, and it must set isReceiveFile to
            // true; the false default would catch a missing extra.
            if (buttons[i] == R.id.btnReceive) assertTrue(started.getBooleanExtra("isReceiveFile", false));
        }
    }

    @Test
    public void backAsksAndOkFinishes() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onBackPressed();
        // Back does not finish at once; it shows an AlertDialog first.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the OK click posted before isFinishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
    }
}
