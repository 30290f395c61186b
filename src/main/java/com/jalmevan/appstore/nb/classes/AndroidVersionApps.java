/*
 * Holds one API level with its Android name, code name, app count, percentage and matching
 * applications, all initially empty.
 */
package com.jalmevan.appstore.nb.classes;

import android.content.pm.ApplicationInfo;

import java.util.List;

public class AndroidVersionApps {
    public int apiLevel = 0;
    public String androidName = "";
    public String codeName = "";
    public int appCount = 0;
    public float percentage = 0;
    public List<ApplicationInfo> apps = null;
}
