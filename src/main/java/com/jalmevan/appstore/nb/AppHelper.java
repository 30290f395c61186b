package com.jalmevan.appstore.nb;

import android.content.pm.PackageInfo;

public class AppHelper {

    public static String selected_val = "selected_val";

    /**
     * Nothing reads this; the older screens (nb.AppDetailsActivity, nb.InstalledApkInfoActivity)
     * use activities.AppHelper.selected_package_info instead.
     */
    static PackageInfo selected_package_info;

}
