/*
 * Holds shared folder names and config keys as constants, plus one mutable static that carries the
 * chosen Android version from one screen to the next. Two helpers apply matching slide animations,
 * one when a screen opens and one when it closes.
 */
package com.jalmevan.appstore.nb;

import android.app.Activity;

/**
 * Folder names, remote config keys, the version chosen on the versions screen and the screen
 * slide transitions.
 */
public class AppConstants {

    // Folders under the public Downloads (and Documents) directory
    public static final String APP_FOLDER_NAME = "AppStore";
    public static final String APK_BACKUP_FOLDER_NAME = "APK Backup";
    public static final String SHARE_FOLDER_NAME = "Share";

    // Remote config keys
    public static final String FIREBASE_SHOW_BANNER_AD_KEY = "show_banner_ad";
    public static final String FIREBASE_SHOW_BANNER_RECT_AD_KEY = "show_banner_rect_ad";
    public static final String FIREBASE_SHOW_INTERSTITIAL_AD_KEY = "show_interstitial_ad";
    public static final String FIREBASE_SHOW_SPLASH_INTERSTITIAL_AD_KEY = "show_splash_interstitial_ad";
    public static final String FIREBASE_SHOW_NATIVE_AD_KEY = "show_native_ad";

    // Android version name of the level picked on the versions screen
    public static String selected_android_version = "";

    /**
     * Call right after startActivity, so the new screen slides in from the right while the old one
     * slides out to the left.
     */
    public static void overridePendingTransitionEnter(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_slide_from_right, R.anim.activity_slide_to_left);
    }

    /**
     * The mirror of the enter transition, for use right after finish: the previous screen comes
     * back in from the left and the closing one leaves to the right.
     */
    public static void overridePendingTransitionExit(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_slide_from_left, R.anim.activity_slide_to_right);
    }
}
