/*
 * Holds one API level's name, app count, percentage and apps, defaulting to zero, empty or null.
 */
package com.jalmevan.appstore.nb.classes;

import android.content.pm.ApplicationInfo;

import java.util.List;

public class AndroidApiData {
    public int apiLevel = 0;
    public String androidName = "";
    public int totalApps = 0;
    public float percentage = 0;
    public List<ApplicationInfo> apps = null;
}
