/*
 * Holds one app's name, package, version name and code, target and minimum SDK levels, icon and
 * PackageInfo, defaulting to empty, zero or null.
 */
package com.jalmevan.appstore.nb.classes;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

public class AppsByVersionData {
    public String appName = "";
    public String packageName = "";
    public String versionName = "";
    public int versionCode = 0;
    public int targetSdk = 0;
    public int minSdk = 0;
    public Drawable icon = null;
    public PackageInfo packageInfo = null;
}
