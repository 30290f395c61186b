/*
 * Holds one API level's app count, percentage and applications, all zero or null by default.
 */
package com.jalmevan.appstore.nb.classes;

import android.content.pm.ApplicationInfo;

import java.util.List;

public class ApiStatData {

    public int apiLevel = 0;
    public int count = 0;
    public float percentage = 0;
    public List<ApplicationInfo> apps = null;

}
