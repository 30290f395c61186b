/*
 * Decides whether a banner may show and, if so, puts one AdView of the requested size into the
 * given layout, which stays hidden until the ad reports it has loaded. Both public entry points
 * check the shared CanShowAds gate plus their own remote-config flag. They then either load
 * through LoadBannerAd or clear the layout with HideAdLayout, and the load-failure callback uses
 * HideAdLayout too.
 */
package com.jalmevan.appstore.nb.appads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.jalmevan.appstore.nb.EUGeneralClass;
import com.jalmevan.appstore.nb.EUGeneralHelper;
import com.jalmevan.appstore.nb.FireBaseInitializeApp;

/**
 * Banner ads of the screens. Ads show only for an online store user who has not bought the
 * remove-ads product, and only while remote config allows that ad type; otherwise, or when no ad
 * loads, the ad layout is hidden.
 */
public class AdNetworkClass {

    /**
     * Package-private so the interstitial manager applies the same three conditions. All three
     * must hold, so a buyer of the remove-ads product, a non-store user or an offline device never
     * sends an ad request.
     */
    static boolean CanShowAds(Context context) {
        return !FireBaseInitializeApp.IsAdPurchased()
                && FireBaseInitializeApp.IsGooglePlayUser()
                && EUGeneralClass.isOnline(context);
    }

    public static void ShowBannerAd(Activity activity, RelativeLayout ad_layout) {
        if (CanShowAds(activity) && FireBaseInitializeApp.IsShowBannerAds()) {
            LoadBannerAd(activity, ad_layout, AdSize.BANNER, EUGeneralHelper.ad_mob_banner_ad_id);
        } else {
            HideAdLayout(ad_layout);
        }
    }

    public static void ShowBannerRectangleAd(Activity activity, RelativeLayout ad_layout) {
        if (CanShowAds(activity) && FireBaseInitializeApp.IsShowBannerRectAds()) {
            LoadBannerAd(activity, ad_layout, AdSize.MEDIUM_RECTANGLE, EUGeneralHelper.ad_mob_banner_rectangle_ad_id);
        } else {
            HideAdLayout(ad_layout);
        }
    }

    /**
     * Removing the children drops any earlier AdView, so calling the show methods again never
     * stacks ads in the layout.
     */
    public static void HideAdLayout(RelativeLayout ad_layout) {
        ad_layout.removeAllViews();
        ad_layout.setVisibility(View.GONE);
    }

    private static void LoadBannerAd(Activity activity, final RelativeLayout ad_layout, AdSize ad_size, String ad_unit_id) {
        // Clearing first keeps at most one AdView in the layout and leaves it GONE until
        // onAdLoaded makes it visible, so an empty box never shows while the request is in flight.
        HideAdLayout(ad_layout);
        AdView adView = new AdView(activity);
        adView.setAdSize(ad_size);
        adView.setAdUnitId(ad_unit_id);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ad_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                HideAdLayout(ad_layout);
            }
        });
        ad_layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
