/*
 * Holds one app's label, package name, icon and list of permission names, null until assigned.
 */
package com.jalmevan.appstore.nb.classes;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class PermissionAppsData {
    public String appName = "";
    public String packageName = "";
    public Drawable icon = null;
    public ArrayList<String> permissions = null;
}
