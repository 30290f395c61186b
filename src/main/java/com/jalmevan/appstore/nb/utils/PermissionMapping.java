/*
 * Maps Android permission strings to display details and classifies the permissions an installed
 * package requests. A static initializer fills a lookup table once, at class load, before any
 * public method can read it. getPermissionDetails reads that table for one permission, and
 * getRiskyPermissions filters a package's requested permissions against the same table.
 * isDangerousPermission checks a separate hard-coded set, so the two checks can disagree on a
 * permission.
 */
package com.jalmevan.appstore.nb.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalmevan.appstore.nb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PermissionMapping {
    /**
     * Keyed by the full permission string. Each value holds four entries: "label" and "usage" are
     * Strings, while "color" and "icon" are boxed resource ids that callers must cast back to
     * Integer.
     */
    private static final Map<String, Map<String, Object>> permissionMap = new HashMap<>();

    static {
        add(Manifest.permission.CAMERA, "Camera", "Take photos and record videos", R.color.risk_camera, R.drawable.ic_vector_camera);
        add(Manifest.permission.RECORD_AUDIO, "Microphone", "Record audio through microphone", R.color.risk_mic, R.drawable.ic_vector_mic);

        // Several permissions share one label, colour and icon, so a caller can group them under a
        // single heading; the three SMS entries all show as "SMS".
        add(Manifest.permission.SEND_SMS, "SMS", "Send text messages", R.color.risk_sms, R.drawable.ic_vector_sms);
        add(Manifest.permission.READ_SMS, "SMS", "Read your SMS messages", R.color.risk_sms, R.drawable.ic_vector_sms);
        add(Manifest.permission.RECEIVE_SMS, "SMS", "Receive incoming SMS", R.color.risk_sms, R.drawable.ic_vector_sms);

        add(Manifest.permission.ACCESS_FINE_LOCATION, "Location", "Access precise location (GPS)", R.color.risk_location, R.drawable.ic_vector_location);
        add(Manifest.permission.ACCESS_COARSE_LOCATION, "Location", "Access approximate location", R.color.risk_location, R.drawable.ic_vector_location);
        add(Manifest.permission.ACCESS_BACKGROUND_LOCATION, "Location", "Access location in background", R.color.risk_location, R.drawable.ic_vector_location);

        add(Manifest.permission.READ_CONTACTS, "Contacts", "Read your contacts", R.color.risk_contacts, R.drawable.ic_vector_contacts);
        add(Manifest.permission.WRITE_CONTACTS, "Contacts", "Modify your contacts", R.color.risk_contacts, R.drawable.ic_vector_contacts);
        add(Manifest.permission.GET_ACCOUNTS, "Contacts", "Find accounts on the device", R.color.risk_contacts, R.drawable.ic_vector_contacts);

        add(Manifest.permission.READ_EXTERNAL_STORAGE, "Storage", "Read files from your storage", R.color.risk_storage, R.drawable.ic_vector_storage);
        add(Manifest.permission.WRITE_EXTERNAL_STORAGE, "Storage", "Modify or delete files in your storage", R.color.risk_storage, R.drawable.ic_vector_storage);
        add(Manifest.permission.MANAGE_EXTERNAL_STORAGE, "Storage", "Full file management", R.color.risk_storage, R.drawable.ic_vector_storage);

        add(Manifest.permission.CALL_PHONE, "Phone", "Directly call phone numbers", R.color.risk_phone, R.drawable.ic_vector_phone);
        add(Manifest.permission.READ_CALL_LOG, "Phone", "Read call history", R.color.risk_phone, R.drawable.ic_vector_phone);
        add(Manifest.permission.WRITE_CALL_LOG, "Phone", "Modify call history", R.color.risk_phone, R.drawable.ic_vector_phone);

        add(Manifest.permission.READ_CALENDAR, "Calendar", "Read calendar events", R.color.risk_calendar, R.drawable.ic_vector_calendar);
        add(Manifest.permission.WRITE_CALENDAR, "Calendar", "Modify calendar events", R.color.risk_calendar, R.drawable.ic_vector_calendar);

    }

    /**
     * Each call builds a fresh inner map, so no two permissions share a value map. Adding the same
     * permission twice keeps only the later details.
     */
    private static void add(String permission, String label, String usage, int colorRes, int iconRes) {
        Map<String, Object> values = new HashMap<>();
        values.put("label", label);
        values.put("usage", usage);
        values.put("color", colorRes);
        values.put("icon", iconRes);
        permissionMap.put(permission, values);
    }

    /**
     * Returns null for any permission with no entry, such as INTERNET. Otherwise it returns the
     * stored inner map itself, so a change made through it shows up in later lookups.
     */
    public static Map<String, Object> getPermissionDetails(String permission) {
        return permissionMap.get(permission);
    }

    /**
     * Returns mapped permissions in the order the package declares them. For a package requesting
     * INTERNET, CAMERA and READ_SMS, the result is [CAMERA, READ_SMS].
     */
    public static ArrayList<String> getRiskyPermissions(Context context, String packageName) {
        ArrayList<String> risky = new ArrayList<>();
        try {
            PackageManager pm = context.getPackageManager();
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in at all.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            // The array is null when the package requests no permissions, so the result stays
            // empty.
            if (packageInfo.requestedPermissions != null) {
                for (String perm : packageInfo.requestedPermissions) {
                    if (permissionMap.containsKey(perm)) {
                        risky.add(perm);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged rather than thrown, for example a package that is not
            // installed. The caller then gets whatever was collected so far, often an empty list.
            e.printStackTrace();
        }
        return risky;
    }

    /**
     * Kept apart from permissionMap and not the same set. READ_PHONE_STATE and BODY_SENSORS appear
     * only here, while MANAGE_EXTERNAL_STORAGE appears only in the map.
     */
    private static final Set<String> DANGEROUS_PERMISSIONS = new HashSet<>(Arrays.asList(
            // Location
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_BACKGROUND_LOCATION",

            // Contacts
            "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS",
            "android.permission.GET_ACCOUNTS",

            // Camera & Microphone
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO",

            // SMS
            "android.permission.SEND_SMS",
            "android.permission.RECEIVE_SMS",
            "android.permission.READ_SMS",
            "android.permission.RECEIVE_WAP_PUSH",
            "android.permission.RECEIVE_MMS",

            // Phone
            "android.permission.READ_PHONE_STATE",
            "android.permission.CALL_PHONE",
            "android.permission.READ_CALL_LOG",
            "android.permission.WRITE_CALL_LOG",
            "com.android.voicemail.permission.ADD_VOICEMAIL",
            "android.permission.USE_SIP",
            "android.permission.PROCESS_OUTGOING_CALLS",

            // Storage
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VIDEO",
            "android.permission.READ_MEDIA_AUDIO",

            // Calendar
            "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR",

            // Sensors & Activity
            "android.permission.BODY_SENSORS",
            "android.permission.ACTIVITY_RECOGNITION"
    ));



    /**
     * The match is exact and case-sensitive on the full string. A null argument returns false,
     * because HashSet accepts null in contains.
     */
    public static boolean isDangerousPermission(String permission) {
        return DANGEROUS_PERMISSIONS.contains(permission);
    }


}
