package com.jalmevan.appstore.nb;

import android.content.pm.PackageInfo;

public class AppHelper {

    public static String selected_val = "selected_val";

    /**
     * AppDetailsActivity copies this in onCreate, but only when it is non-null.
     */
    static PackageInfo selected_package_info;

}
