package com.pritalia.shareapps.shareactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pritalia.share.R;
import com.pritalia.shareapps.ShareFragment;
import com.pritalia.shareapps.SharedUriHolder;
import com.pritalia.shareapps.wifi.WifiMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareChooserTest {
    /**
     * Two URIs, so a share of this list goes out as SEND_MULTIPLE.
     */
    private final ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(
            Uri.parse("file:///sdcard/DCIM/a.jpg"), Uri.parse("file:///sdcard/DCIM/b.jpg")));
    private FragmentActivity host;
    private Sharer fragment;

    /** Exposes the protected share call that the media pages make. */
    public static class Sharer extends ShareFragment {
        void share(ArrayList<Uri> uris) {
            shareUriList(uris, "image/jpeg");
        }
    }

    @Before
    public void setUp() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String app : new String[]{"chat", "mail"}) {
            ComponentName target = new ComponentName("com.example." + app, "com.example." + app + ".Share");
            ActivityInfo info = pm.addActivityIfNotPresent(target);
            // The label is what the grid shows for each target and what labels() reads back.
            info.nonLocalizedLabel = app;
            // Re-registers the activity so the changed label reaches the package manager.
            pm.addOrUpdateActivity(info);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
            filter.addAction(Intent.ACTION_SEND);
            filter.addDataType("image/*");
            pm.addIntentFilterForActivity(target, filter);
        }
        host = Robolectric.setupActivity(FragmentActivity.class);
        fragment = new Sharer();
        host.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
    }

    private MyShareChooserActivity openChooser(List<Uri> shared) {
        // share takes an ArrayList, so any List is copied into one.
        fragment.share(new ArrayList<>(shared));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(MyShareChooserActivity.class.getName(), started.getComponent().getClassName());
        MyShareChooserActivity chooser = Robolectric.buildActivity(MyShareChooserActivity.class, started).setup().get();
        // Runs the work the chooser posts during setup, such as filling its grid, before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return chooser;
    }

    private static List<String> labels(RecyclerView grid) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return labels;
    }

    @Test
    public void pickedTargetGetsBothUrisAndComesFirstNextTime() {
        MyShareChooserActivity chooser = openChooser(uris);
        RecyclerView grid = chooser.findViewById(R.id.bs_list);
        // With no earlier pick, the targets appear as chat then mail.
        assertEquals(Arrays.asList("chat", "mail"), labels(grid));

        // Clicking mail launches it directly with SEND_MULTIPLE and the whole URI list in
        // EXTRA_STREAM.
        grid.getChildAt(1).performClick();
        Intent launched = shadowOf(chooser).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Share"), launched.getComponent());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, launched.getAction());
        assertEquals(uris, launched.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // A second chooser lists mail first, so the last picked target moves to the front.
        RecyclerView nextGrid = openChooser(uris).findViewById(R.id.bs_list);
        assertEquals(Arrays.asList("mail", "chat"), labels(nextGrid));
    }

    @Test
    public void aChooserLeftWithBackLeavesNoFilesToTheNextShare() {
        // Backing out must drop the two pending URIs. The next share of one photo then reaches its
        // target as a plain SEND that carries only that photo.
        openChooser(uris).onBackPressed();
        Uri photo = Uri.parse("file:///sdcard/DCIM/c.jpg");
        MyShareChooserActivity chooser = openChooser(Arrays.asList(photo));
        ((RecyclerView) chooser.findViewById(R.id.bs_list)).getChildAt(0).performClick();
        Intent launched = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, launched.getAction());
        assertEquals(photo, launched.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareByWifiOpensTransferWithPendingUris() {
        MyShareChooserActivity chooser = openChooser(uris);
        // The Wi-Fi entry hands over to WifiMainActivity. Building that activity from the captured
        // intent shows a count of 2 shared files in its title.
        chooser.findViewById(R.id.llWifi).performClick();
        Intent started = shadowOf(chooser).getNextStartedActivity();
        assertEquals(WifiMainActivity.class.getName(), started.getComponent().getClassName());
        WifiMainActivity transfer = Robolectric.buildActivity(WifiMainActivity.class, started).setup().get();
        assertEquals(transfer.getString(R.string.send_files_title, 2), transfer.getTitle().toString());
    }

    @Test
    public void shareByWifiTakesTheFirstOfAShareIntentsList() {
        Uri photo = Uri.parse("file:///sdcard/DCIM/c.jpg");
        // A chooser can also start from a shareIntents list instead of a URI list. The Wi-Fi path
        // then takes the first intent's MIME type as the type extra and its stream as the pending
        // URIs.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo);
        Intent start = new Intent(host, MyShareChooserActivity.class)
                .putParcelableArrayListExtra("shareIntents", new ArrayList<>(Arrays.asList(send)));
        MyShareChooserActivity chooser = Robolectric.buildActivity(MyShareChooserActivity.class, start).setup().get();
        chooser.findViewById(R.id.llWifi).performClick();
        Intent started = shadowOf(chooser).getNextStartedActivity();
        assertEquals("image/jpeg", started.getStringExtra("type"));
        assertEquals(Arrays.asList(photo), SharedUriHolder.takePendingUris());
    }
}
