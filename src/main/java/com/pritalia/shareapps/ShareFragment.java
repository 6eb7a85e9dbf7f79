package com.pritalia.shareapps;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pritalia.shareapps.ads.InterstitialManager;
import com.pritalia.shareapps.shareactivity.MyShareChooserActivity;
import com.pritalia.shareapps.utils.AnalyticsLogger;

import java.util.ArrayList;

/**
 * Set once a share chooser is started; onStart checks it to decide on an interstitial, and both
 * onResume and onStart clear it so one launch triggers at most one check.
 */
public class ShareFragment extends Fragment {
    protected boolean shareLaunched = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        shareLaunched = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The ad shows only after a share launch, with getActivity() non-null and the cooldown elapsed; the
        // flag is cleared either way.
        if (shareLaunched) {
            if (getActivity() != null) {
                if (InterstitialManager.getInstance(getContext()).isCooldownElapsed()) {
                    InterstitialManager.getInstance(getContext()).showAd();
                }
            }
        }
        shareLaunched = false;
    }



    /**
     * The base implementation always returns false.
     */
    public boolean handleBackPressed() {
        return false;
    }
    protected void shareUri(Uri uri, String mimeType) {
        Bundle params = new Bundle();
        params.putString("type", mimeType);
        AnalyticsLogger.getInstance(getContext()).logEventWithParams(AnalyticsLogger.shareClickEvent, params);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // 将文件数据放入意图
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType(mimeType);
        if(getContext() != null) {
            MyShareChooserActivity.startChooser(getContext(), shareIntent, null);
        }
        shareLaunched = true;
    }
    protected void shareUriList(ArrayList<Uri> uriList, String mimeType) {
        Bundle params = new Bundle();
        params.putString("type", mimeType);
        AnalyticsLogger.getInstance(getContext()).logEventWithParams(AnalyticsLogger.shareClickEvent, params);
        // Analytics is logged above even for a null or empty list; such a list starts no chooser
        // and leaves shareLaunched unchanged.
        if (uriList != null && uriList.size() != 0) {
            Intent shareIntent;
            if (uriList.size() > 1) {
                // 有多个内容选择，使用ACTION_SEND_MULTIPLE
                shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

            } else {
                // 只有一个内容，使用ACTION_SEND
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
            }
            shareIntent.setType(mimeType); // 修改为所需的类型

            if (getContext() != null) {
                // Several URIs go to the chooser as a list instead of EXTRA_STREAM; a single URI
                // travels as EXTRA_STREAM and null is passed.
                MyShareChooserActivity.startChooser(getContext(), shareIntent, uriList.size() > 1 ? uriList : null);
            }
            shareLaunched = true;
        }
    }
}
