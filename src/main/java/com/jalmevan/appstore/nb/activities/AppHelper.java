/*
 * Static holder for the selected package and a storage key name.
 */
package com.jalmevan.appstore.nb.activities;

import android.content.pm.PackageInfo;

public class AppHelper {
    public static String selected_val = "selected_val";
    public static PackageInfo selected_package_info;
}
