/*
 * Shows a bottom-sheet grid of apps that can receive a shared intent, plus a Wi-Fi sharing row,
 * and launches whichever the user picks. startChooser stores the URIs in SharedUriHolder and then
 * starts the chooser. onCreate reads the share intent or intents, the priority packages and the
 * history flag from the extras, and onPostCreate attaches the adapter. Picking an app records its
 * package in ShareHistory when history is on, adds the pending URIs to that app's intent, starts
 * it and finishes. The Wi-Fi row either warns about an active VPN or hands the URIs to
 * WifiMainActivity.
 */
package com.pritalia.shareapps.shareactivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritalia.share.R;
import com.pritalia.shareapps.SharedUriHolder;
import com.pritalia.shareapps.utils.AnalyticsLogger;
import com.pritalia.shareapps.wifi.WifiMainActivity;
import com.pritalia.shareapps.wifi.WifiMainFragment;

import java.util.ArrayList;
import java.util.List;

public class MyShareChooserActivity extends BaseShareActivity {

    private RecyclerView shareList;
    private ShareListAdapter adapter;
    /**
     * True unless the "history" extra is false; launchShareTarget records packages only when it is
     * set.
     */
    private boolean showHistory;
    private ShareHistory shareHistory;

    /**
     * In this class it returns false, so launchShareTarget always takes the branch that starts the
     * chosen intent.
     */
    public boolean shouldFinishAfterShare(Intent intent, ResolveInfo resolveInfo){
        return false;
    }

    private void launchShareTarget(Intent intent, ResolveInfo resolveInfo) {
        // The package is saved before the launch, so it is recorded even if starting the activity
        // then fails.
        if (showHistory) {
            ShareHistory history = getShareHistory();
            history.addPackage(resolveInfo.activityInfo.packageName);
            history.save(this);
        }
        if (shouldFinishAfterShare(intent, resolveInfo)) {
            finish();
        } else {
            try {
                // When there are pending URIs, they are put as EXTRA_STREAM on the intent the
                // adapter built, replacing any stream value it already held under that key.
                if (SharedUriHolder.hasPendingUris()){
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, SharedUriHolder.takePendingUris());
                }
                startActivity(intent);
                finish();
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showVpnWarning(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.share_by_wifi);
        builder.setMessage(R.string.turn_off_vpn);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_bottom_sheet_share);
        shareList = findViewById(R.id.bs_list);
        shareList.setHasFixedSize(true);
        // Four apps per row. The adapter is not attached here but in onPostCreate.
        shareList.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = createAdapter();
        adapter.setOnShareTargetListener(new ShareListAdapter.OnShareTargetListener() {
            @Override
            public void onShareTarget(Intent intent, ResolveInfo resolveInfo) {
                launchShareTarget(intent, resolveInfo);
            }
        });

        LinearLayout btnWifi = findViewById(R.id.llWifi);
        btnWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.getInstance(getApplicationContext()).logEvent(AnalyticsLogger.wifiShareClickEvent);
                // As in createAdapter, a "shareIntents" list takes precedence; its first intent is used.
                // The intent must have a non-null action, or this throws.
                Intent shareIntent = getIntent().hasExtra("shareIntents") ? getIntent().<Intent>getParcelableArrayListExtra("shareIntents").get(0) : getIntent().getParcelableExtra("shareIntent");
                ArrayList<Uri> uriList = new ArrayList<>();
                // SEND carries one stream URI. SEND_MULTIPLE uses the URIs left in SharedUriHolder,
                // which stay pending for a later share after a VPN warning. Any other action leaves
                // the list empty.
                if (shareIntent.getAction().equals(Intent.ACTION_SEND)){
                    uriList.add(shareIntent.getParcelableExtra(Intent.EXTRA_STREAM));
                }else if (shareIntent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)){
                    uriList = SharedUriHolder.takePendingUris();
                    SharedUriHolder.setPendingUris(uriList);
                }
                //Show vpn warning
                if (WifiMainFragment.isVpnUsed(MyShareChooserActivity.this.getApplicationContext(), false)){
                    showVpnWarning();
                }else{
                    Intent intent = new Intent(MyShareChooserActivity.this, WifiMainActivity.class);
                    // WifiMainActivity gets only the MIME type in its extras; the URIs travel
                    // through SharedUriHolder, set just before the start.
                    intent.putExtra("type", shareIntent.getType());
                    SharedUriHolder.setPendingUris(uriList);
                    startActivity(intent);
                    finish();
                }
            }
        });

        Intent intent = getIntent();
        // These run after createAdapter because both setters write to the adapter and would fail
        // while it is still null.
        if(intent.hasExtra("priority")){
            setPriorityPackages(intent.getStringArrayListExtra("priority"));
        }

        setHistoryEnabled(intent.getBooleanExtra("history", true));

    }



    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Attaching here fills the list only after onCreate has set the priority packages and
        // history on the adapter.
        shareList.setAdapter(adapter);
    }

    /**
     * The given intent goes to IntentBuilder, and the variable is then reassigned to the built
     * intent, which is the one started.
     */
    public static void startChooser(Context context, Intent intent, ArrayList<Uri> uriList){
        IntentBuilder intentBuilder = new IntentBuilder(context);
        intentBuilder.setShareIntent(intent);
        intent = intentBuilder.build();
        // The list replaces whatever URIs are pending, so a null one leaves none. They are stored
        // before the start so the chooser can read them.
        SharedUriHolder.setPendingUris(uriList);
        context.startActivity(intent);
    }

    /**
     * This is public, but it needs the adapter created in onCreate; calling it earlier throws a
     * NullPointerException.
     */
    public void setPriorityPackages(List<String> packageNames){
        adapter.setPriorityPackages(packageNames);
    }

    private void setHistoryEnabled(boolean enabled){
        showHistory = enabled;
        adapter.setShareHistory(enabled ? getShareHistory() : null);
    }

    private ShareListAdapter createAdapter(){
        Intent intent = getIntent();
        if (intent.hasExtra("shareIntents")){
            ArrayList<Intent> intentList = intent.getParcelableArrayListExtra("shareIntents");
            return new ShareListAdapter(this, intentList);
        }else{
            Intent shareIntent = intent.getParcelableExtra("shareIntent");
            return new ShareListAdapter(this, shareIntent);
        }
    }


    /**
     * launchShareTarget also uses this, so the adapter and the code that saves history work on the
     * same ShareHistory object, created on first use.
     */
    private ShareHistory getShareHistory() {
        if (shareHistory == null) {
            shareHistory = ShareHistory.getInstance(this);
        }
        return shareHistory;
    }

}
