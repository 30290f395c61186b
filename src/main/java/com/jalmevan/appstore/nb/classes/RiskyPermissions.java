/*
 * Marks eight permissions as risky and attaches a category label, a colour resource and an icon
 * resource to each. isRisky and getRiskyInfo read a static map that is filled once, when the class
 * loads. A permission not in the map counts as not risky and has no info.
 */
package com.jalmevan.appstore.nb.classes;

import android.Manifest;

import com.jalmevan.appstore.nb.R;

import java.util.HashMap;
import java.util.Map;

public class RiskyPermissions {

    /**
     * Its fields are public and mutable. Each map entry gets its own instance, so the three
     * location entries hold equal but separate objects.
     */
    public static class RiskyInfo {
        public String category;
        public int colorRes;
        public int iconRes;

        public RiskyInfo(String category, int colorRes, int iconRes) {
            this.category = category;
            this.colorRes = colorRes;
            this.iconRes = iconRes;
        }
    }

    /**
     * Keyed by the exact permission string; putting the same key twice keeps only the last
     * RiskyInfo.
     */
    private static final Map<String, RiskyInfo> riskyMap = new HashMap<>();

    static {
        // ================================
        // Location
        // ================================
        riskyMap.put(Manifest.permission.ACCESS_FINE_LOCATION,
                new RiskyInfo("Location", R.color.risk_location, R.drawable.ic_vector_location));
        riskyMap.put(Manifest.permission.ACCESS_COARSE_LOCATION,
                new RiskyInfo("Location", R.color.risk_location, R.drawable.ic_vector_location));
        // Background location shares the Location category, colour and icon with fine and coarse
        // location.
        riskyMap.put("android.permission.ACCESS_BACKGROUND_LOCATION",
                new RiskyInfo("Location", R.color.risk_location, R.drawable.ic_vector_location));

        // ================================
        // Camera / Media
        // ================================
        riskyMap.put(Manifest.permission.CAMERA,
                new RiskyInfo("Camera", R.color.risk_camera, R.drawable.ic_vector_camera));

        // ================================
        // Microphone
        // ================================
        riskyMap.put(Manifest.permission.RECORD_AUDIO,
                new RiskyInfo("Microphone", R.color.risk_mic, R.drawable.ic_vector_mic));

        // ================================
        // SMS
        // ================================
        riskyMap.put(Manifest.permission.SEND_SMS,
                new RiskyInfo("SMS", R.color.risk_sms, R.drawable.ic_vector_sms));
        // Only SEND_SMS, READ_SMS and RECEIVE_SMS are listed for messaging, so RECEIVE_MMS is not
        // risky here.
        riskyMap.put(Manifest.permission.READ_SMS,
                new RiskyInfo("SMS", R.color.risk_sms, R.drawable.ic_vector_sms));
        riskyMap.put(Manifest.permission.RECEIVE_SMS,
                new RiskyInfo("SMS", R.color.risk_sms, R.drawable.ic_vector_sms));
    }

    // ================================
    // Check if permission is risky
    // ================================
    public static boolean isRisky(String permission) {
        // Returns false for an unknown name and for null, because a HashMap lookup with a null key
        // just finds no entry.
        return riskyMap.containsKey(permission);
    }

    // ================================
    // Get risk info (category, color, icon)
    // ================================
    public static RiskyInfo getRiskyInfo(String permission) {
        // Returns null for any permission not in the map, so a caller that skips isRisky has to
        // handle null.
        return riskyMap.get(permission);
    }
}
