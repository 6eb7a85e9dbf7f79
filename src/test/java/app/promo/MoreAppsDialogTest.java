/*
 * Robolectric tests for MoreAppsDialog.show2. One test installs a package on the shadow package
 * manager and passes a list of hidden package names. It then reads the titles of the dialog's rows
 * in order and clicks OK to check that the activity finishes. The other test hides every package
 * passed and checks that the plain message replaces the list.
 */
package app.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pritalia.shareapps.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsDialogTest {
    /**
     * Built again for each test, since JUnit makes a new instance per test method.
     */
    private final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

    @Test
    public void listsAppsNeitherInstalledNorHiddenAndOkFinishes() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.exampledev.easyapplocker";
        // Registering the package makes it count as installed, so it must be missing from the
        // rows.
        shadowOf(activity.getPackageManager()).installPackage(installed);

        // The list passed here holds package names the dialog must leave out.
        MoreAppsDialog.show2(activity, true, Arrays.asList("com.exampledev.screenshot"));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        LinearLayout list = dialog.findViewById(ViewIds.llContainer);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each title is followed by a bar, so the check covers both order and count.
            names.append(((TextView) list.getChildAt(i).findViewById(ViewIds.name)).getText()).append('|');
        }
        // Backup shown means share is skipped; the call recorder is offered only up to Android 9.
        assertEquals(activity.getString(StringIds.super_backup) + "|" + activity.getString(StringIds.video_compress)
                + "|" + activity.getString(StringIds.qrcode_reader) + "|", names.toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNothingLeftShowsThePlainMessage() {
        // Every package passed here is hidden, so no entry is left to show.
        MoreAppsDialog.show2(activity, true, Arrays.asList("com.exampledev.easyapplocker",
                "com.exampledev.backup.smscontacts", "com.exampledev.share", "com.exampledev.screenshot",
                "com.exampledev.videocompress", "com.sampledev.barcode.qrcode"));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no entries the list layout is absent, and the plain message shows instead.
        assertNull(dialog.findViewById(ViewIds.llContainer));
        assertEquals(activity.getString(StringIds.exit),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
