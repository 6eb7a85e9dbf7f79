/*
 * Fills a container view with one native ad, either an AdMob unified native ad in one of two
 * layouts or a MoPub native ad. Each static helper builds the ad view, clears the container, adds
 * the view, then binds the ad to it. The AdMob helpers register each asset view, fill its content,
 * and attach the ad object last; the MoPub helper also records clicks in AppPreferences.
 */
package com.pritalia.shareapps.ads;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pritalia.share.R;
import com.pritalia.shareapps.AppPreferences;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.ViewBinder;

public class AdRenderer extends Dialog {
    /**
     * Uses the app-install layout, which adds price and star-rating views to the headline, body,
     * call-to-action, icon and media views.
     */
    static public void renderAppInstallAd(final ViewGroup parent, UnifiedNativeAd unifiedNativeAd) {
        LayoutInflater inflater =
                (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater
                .inflate(R.layout.ad_app_install2, parent, false);
        // Clearing first keeps the container holding a single ad view, so repeated calls replace
        // rather than stack ads.
        parent.removeAllViews();
        parent.addView(adView);
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

        ((TextView)adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        ((TextView)adView.getBodyView()).setText(unifiedNativeAd.getBody());
        ((Button)adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        if (unifiedNativeAd.getIcon() != null) {
            ((ImageView)adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
        }

        adView.setMediaView(adView.findViewById(R.id.appinstall_media));

        // INVISIBLE rather than GONE hides a missing price but keeps its space, so the layout does
        // not shift between ads.
        if (unifiedNativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView)adView.getPriceView()).setText(unifiedNativeAd.getPrice());
        }

        // A null rating hides the bar the same way; otherwise the Double rating is narrowed to
        // float for RatingBar.
        if (unifiedNativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar)adView.getStarRatingView()).setRating(unifiedNativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        // Attaching the ad comes last, after every asset view has been registered and filled, so
        // the ad is bound to a fully prepared view.
        adView.setNativeAd(unifiedNativeAd);
    }

    /**
     * Content-layout variant: same flow as the app-install one but without price or rating views,
     * and the call-to-action is set through a TextView cast.
     */
    static public void renderContentAd(final ViewGroup parent, UnifiedNativeAd unifiedNativeAd) {
        LayoutInflater inflater =
                (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater
                .inflate(R.layout.ad_content2, parent, false);

        parent.removeAllViews();
        parent.addView(adView);
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        ((TextView)adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        ((TextView)adView.getBodyView()).setText(unifiedNativeAd.getBody());
        ((TextView)adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());

        if (unifiedNativeAd.getIcon() != null) {
            ((ImageView)adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
        }
        adView.setMediaView(adView.findViewById(R.id.appinstall_media));
        adView.setNativeAd(unifiedNativeAd);
    }

    static public void renderMoPubNativeAd(final Context context, final ViewGroup parent, NativeAd nativeAd) {
        // The listener captures the context so a click on the native ad is counted through
        // AppPreferences; impressions are ignored.
        nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
            }

            @Override
            public void onClick(View view) {
                AppPreferences.getInstance(context).recordAdClick();
            }
        });

        AdapterHelper adapterHelper = new AdapterHelper(context, 0, 3);
        // AdapterHelper builds the ad view with no view to recycle and no parent; the result then
        // replaces the container's children.
        View adView = adapterHelper.getAdView(null, null, nativeAd, new ViewBinder.Builder(0).build());
        parent.removeAllViews();
        parent.addView(adView);
    }

    protected AdRenderer() {
        super(null);
    }
}
