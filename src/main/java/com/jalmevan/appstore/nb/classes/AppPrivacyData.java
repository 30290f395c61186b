/*
 * Holds one app's name, package, icon and list of risky permission names, which stays null until
 * set.
 */
package com.jalmevan.appstore.nb.classes;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class AppPrivacyData {
    public String appName = "";
    public String packageName = "";
    public Drawable appIcon = null;
    public ArrayList<String> riskyPermissions = null;
}
