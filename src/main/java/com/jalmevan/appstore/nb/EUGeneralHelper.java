/*
 * Keeps process-wide ad state in mutable static fields that any screen can read or set, next to
 * constant ids.
 */
package com.jalmevan.appstore.nb;

/**
 * Ad state flags shared by the screens, the remove-ads product id and the ad unit ids.
 */
public class EUGeneralHelper {

    /**
     * InfoActivity sets this to true in onCreate. Because it is static, it keeps its value until
     * the process ends or other code resets it.
     */
    public static boolean is_show_open_ad = false;
    public static boolean is_ad_closed = false;

    // In-app product that removes the ads
    public static final String REMOVE_ADS_PRODUCT_ID = "remove_ads";

    // Ad unit ids (the ad network's published test units)
    public static final String ad_mob_banner_ad_id = "ca-app-pub-3940256099942544/6300978111";
    /**
     * Uses the same unit as the plain banner.
     */
    public static final String ad_mob_banner_rectangle_ad_id = "ca-app-pub-3940256099942544/6300978111";
    public static final String ad_mob_interstitial_ad_id = "ca-app-pub-3940256099942544/1033173712";
    public static final String ad_mob_app_open_ad_id_splash = "ca-app-pub-3940256099942544/9257395921";
}
