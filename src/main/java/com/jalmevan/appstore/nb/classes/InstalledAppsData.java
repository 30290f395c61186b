/*
 * Holds one installed app's name, package, version, and install and last-update times as text,
 * with its icon as both Drawable and Bitmap and its PackageInfo.
 */
package com.jalmevan.appstore.nb.classes;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class InstalledAppsData {
    public String app_name = "";
    public String app_package = "";
    public String app_version = "";
    public String install_time = "";
    public String last_update_time = "";
    public Drawable icon_drawable = null;
    public Bitmap icon_bitmap = null;
    public PackageInfo packageInfo = null;
}
