/*
 * Mutable holder for one installed app's details: name, package, version, install and update times
 * as strings, icon forms and package info.
 */
package com.jalmevan.appstore.nb.classes;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class AllMySoftwareClass {
	public String app_name = "";
	public String app_package = "";
	public String app_version = "";
	public String install_time = "";
	public String last_update_time = "";
	/**
	 * The icon and packageInfo fields stay null until a caller assigns them, while the strings
	 * start empty.
	 */
	public Drawable icon_drawable = null;
	public Bitmap icon_bitmap = null;
	public PackageInfo packageInfo = null;
	
	public AllMySoftwareClass()
	{
		
	}
}
