/*
 * Maps Android permission names to a group label and a short usage text. A static block fills one
 * HashMap once, when the class loads. getGroup and getUsage each read one slot of the stored array
 * and fall back to fixed text for names not in the map. Some keys come from Manifest.permission
 * constants, and others are written as literal strings. Both kinds are matched by exact,
 * case-sensitive string equality.
 */
package com.jalmevan.appstore.nb.classes;

import android.Manifest;

import java.util.HashMap;
import java.util.Map;

public class PermissionMapper {

    /**
     * Each value is a two-element array: index 0 is the group read by getGroup, and index 1 is the
     * usage read by getUsage. Putting the same key twice keeps only the later array.
     */
    private static final Map<String, String[]> permissionMap = new HashMap<>();

    static {
        // ================================
        // Location
        // ================================
        permissionMap.put(Manifest.permission.ACCESS_FINE_LOCATION,
                new String[]{"Location", "Access precise location"});
        // Coarse and fine location share the group "Location", so getGroup cannot tell them apart;
        // only their usage texts differ.
        permissionMap.put(Manifest.permission.ACCESS_COARSE_LOCATION,
                new String[]{"Location", "Access approximate location"});
        // Background location gets its own group, "Background Location", rather than joining
        // "Location".
        permissionMap.put("android.permission.ACCESS_BACKGROUND_LOCATION",
                new String[]{"Background Location", "Access location in background"});

        // ================================
        // Camera / Media
        // ================================
        permissionMap.put(Manifest.permission.CAMERA,
                new String[]{"Camera", "Take photos and record videos"});
        // Each media permission has its own group, e.g. READ_MEDIA_VIDEO gives "Read Media Video"
        // and "Access videos".
        permissionMap.put(Manifest.permission.READ_MEDIA_IMAGES,
                new String[]{"Read Media Images", "Access photos"});
        permissionMap.put(Manifest.permission.READ_MEDIA_VIDEO,
                new String[]{"Read Media Video", "Access videos"});
        permissionMap.put(Manifest.permission.READ_MEDIA_AUDIO,
                new String[]{"Read Media Audio", "Access music and audio"});

        // ================================
        // Storage
        // ================================
        permissionMap.put(Manifest.permission.READ_EXTERNAL_STORAGE,
                new String[]{"Read External Storage", "Read files from storage"});
        permissionMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                new String[]{"Write External Storage", "Modify or delete files"});
        // The three storage permissions each form a separate group, one each for read, write and
        // manage.
        permissionMap.put(Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                new String[]{"Manage External Storage", "Manage all files on device"});

        // ================================
        // Contacts / Accounts
        // ================================
        permissionMap.put(Manifest.permission.READ_CONTACTS,
                new String[]{"Read Contacts", "Read your contacts"});
        permissionMap.put(Manifest.permission.WRITE_CONTACTS,
                new String[]{"Write Contacts", "Modify your contacts"});
        permissionMap.put(Manifest.permission.GET_ACCOUNTS,
                new String[]{"Get Accounts", "Find accounts on the device"});

        // ================================
        // Phone / Call
        // ================================
        permissionMap.put(Manifest.permission.CALL_PHONE,
                new String[]{"Call Phone", "Directly call phone numbers"});
        permissionMap.put(Manifest.permission.READ_CALL_LOG,
                new String[]{"Read Call Logs", "Read your call history"});
        permissionMap.put(Manifest.permission.WRITE_CALL_LOG,
                new String[]{"Write Call Logs", "Modify your call history"});
        permissionMap.put(Manifest.permission.READ_PHONE_STATE,
                new String[]{"Read Phone State", "Access phone state"});
        // A literal key like this must spell the full permission name exactly; otherwise lookups
        // fall through to the fallback texts.
        permissionMap.put("android.permission.ANSWER_PHONE_CALLS",
                new String[]{"Answer Phone Calls", "Answer incoming calls"});
        permissionMap.put("android.permission.USE_SIP",
                new String[]{"Use SIP", "Make/receive SIP calls"});
        // This key uses the com.android.voicemail prefix instead of android.permission and is
        // matched exactly as written.
        permissionMap.put("com.android.voicemail.permission.ADD_VOICEMAIL",
                new String[]{"Voice Mail", "Add voicemails to system"});

        // ================================
        // SMS / MMS
        // ================================
        permissionMap.put(Manifest.permission.SEND_SMS,
                new String[]{"SMS", "Send SMS messages"});
        // All five SMS and MMS entries, from SEND_SMS to RECEIVE_WAP_PUSH, return the group "SMS"
        // and differ only in usage text.
        permissionMap.put(Manifest.permission.RECEIVE_SMS,
                new String[]{"SMS", "Receive SMS messages"});
        permissionMap.put(Manifest.permission.READ_SMS,
                new String[]{"SMS", "Read your SMS messages"});
        permissionMap.put(Manifest.permission.RECEIVE_MMS,
                new String[]{"SMS", "Receive MMS messages"});
        permissionMap.put(Manifest.permission.RECEIVE_WAP_PUSH,
                new String[]{"SMS", "Receive WAP push messages"});

        // ================================
        // Calendar
        // ================================
        permissionMap.put(Manifest.permission.READ_CALENDAR,
                new String[]{"Read Calendar", "Read calendar events"});
        permissionMap.put(Manifest.permission.WRITE_CALENDAR,
                new String[]{"Write Calendar", "Modify calendar events"});

        // ================================
        // Sensors / Activity / Body Sensors
        // ================================
        permissionMap.put(Manifest.permission.RECORD_AUDIO,
                new String[]{"Microphone", "Record audio"});
        // Both body sensor entries share the group "Body Sensor"; the background one differs only
        // in its usage text.
        permissionMap.put(Manifest.permission.BODY_SENSORS,
                new String[]{"Body Sensor", "Access body sensor data"});
        permissionMap.put("android.permission.BODY_SENSORS_BACKGROUND",
                new String[]{"Body Sensor", "Access sensors in background"});
        permissionMap.put("android.permission.ACTIVITY_RECOGNITION",
                new String[]{"Activity", "Detect physical activity"});
        // Notifications are listed in this block but have their own group, "Post Notifications".
        permissionMap.put("android.permission.POST_NOTIFICATIONS",
                new String[]{"Post Notifications", "Post notifications"});

        // ================================
        // Connectivity / Network
        // ================================
        permissionMap.put(Manifest.permission.BLUETOOTH_CONNECT,
                new String[]{"Bluetooth Connect", "Connect to paired devices"});
        permissionMap.put(Manifest.permission.BLUETOOTH_SCAN,
                new String[]{"Bluetooth Scan", "Scan for nearby devices"});
        permissionMap.put(Manifest.permission.BLUETOOTH_ADVERTISE,
                new String[]{"Bluetooth Advertise", "Broadcast to nearby devices"});
        permissionMap.put(Manifest.permission.NEARBY_WIFI_DEVICES,
                new String[]{"Nearby Devices", "Connect to nearby Wi-Fi devices"});
        // The downloads entry is listed under connectivity and returns the group "Downloads".
        permissionMap.put("android.permission.DOWNLOAD_WITHOUT_NOTIFICATION",
                new String[]{"Downloads", "Download files silently"});

        // ================================
        // System / Admin / Special
        // ================================
        permissionMap.put("android.permission.SYSTEM_ALERT_WINDOW",
                new String[]{"System Alert Window", "Draw over other apps"});
        permissionMap.put("android.permission.REQUEST_INSTALL_PACKAGES",
                new String[]{"Install Packages", "Install other apps"});
        // The group text "Usage State" is returned exactly as written here.
        permissionMap.put("android.permission.PACKAGE_USAGE_STATS",
                new String[]{"Usage State", "View app usage data"});

        // ================================
        // Miscellaneous
        // ================================
        permissionMap.put(Manifest.permission.INTERNET,
                new String[]{"Internet", "Access internet"});
        // The network and Wi-Fi entries each have their own group; for example, ACCESS_WIFI_STATE
        // gives "Access WiFi State".
        permissionMap.put(Manifest.permission.ACCESS_NETWORK_STATE,
                new String[]{"Network State", "View network connections"});
        permissionMap.put(Manifest.permission.CHANGE_WIFI_STATE,
                new String[]{"Change WiFi State", "Change Wi-Fi state"});
        permissionMap.put(Manifest.permission.ACCESS_WIFI_STATE,
                new String[]{"Access WiFi State", "View Wi-Fi connections"});
    }

    // ================================
    // Fetch group/category
    // ================================
    public static String getGroup(String permission) {
        // Checks containsKey before get, so an unmapped name returns "Other Permission" instead of
        // failing on a null array. CAMERA gives "Camera", while "android.permission.VIBRATE" or
        // null falls back.
        return permissionMap.containsKey(permission)
                ? permissionMap.get(permission)[0]
                : "Other Permission";
    }

    // ================================
    // Fetch usage/description
    // ================================
    public static String getUsage(String permission) {
        // Does the same lookup on index 1: CAMERA gives "Take photos and record videos", and an
        // unmapped name gives "No usage info available!".
        return permissionMap.containsKey(permission)
                ? permissionMap.get(permission)[1]
                : "No usage info available!";
    }
}
