/*
 * Scans the app's APK backup folder under public Documents (APP_FOLDER_NAME /
 * APK_BACKUP_FOLDER_NAME) in two ways. LoadBackupAPK builds restore entries from the non-empty
 * .apk files the package manager can parse. CheckBackupApkExist marks the entries of a given
 * backup list whose app name plus ".apk" matches a file in that folder. Both return an empty or
 * unchanged result when the folder is missing or cannot be listed.
 */
package com.jalmevan.appstore.nb;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;

import com.jalmevan.appstore.nb.classes.BackupModel;
import com.jalmevan.appstore.nb.classes.RestoreModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    public static List<RestoreModel> LoadBackupAPK(Context context) {
        List<RestoreModel> restore_list = new ArrayList<>();

        String folderName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) +
                File.separator + AppConstants.APP_FOLDER_NAME +
                File.separator + AppConstants.APK_BACKUP_FOLDER_NAME;

        File root = new File(folderName);
        if (root.exists() && root.isDirectory()){
            File[] files = root.listFiles();
            if (files != null) {
                for (File f : files){
                    // Zero-length files and files that do not end in ".apk" are skipped.
                    if (f.length() > 0 && f.getPath().endsWith(".apk")){
                        String src = f.getPath();
                        // getPackageArchiveInfo returns null for archives it cannot parse, and
                        // those files are left out of the result.
                        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(src, PackageManager.GET_ACTIVITIES);

                        if (packageInfo != null){
                            ApplicationInfo appInfo = packageInfo.applicationInfo;
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
                                // Pointing both source paths at the archive lets loadIcon read the
                                // icon from that APK file rather than from an installed copy.
                                appInfo.sourceDir = src;
                                appInfo.publicSourceDir = src;
                            }
                            Drawable icon = appInfo.loadIcon(context.getPackageManager());


                            RestoreModel rm = new RestoreModel();
                            rm.setIcon(icon);
                            rm.setFile(f);
                            rm.setPath(f.getPath());
                            // The entry name is the file name with its extension, for example
                            // "Notes.apk", not the app label.
                            rm.setName(f.getName());
                            restore_list.add(rm);
                        }
                    }
                }
            }
        }

        return restore_list;
    }

    /**
     * Changes the given list in place and also returns it; entries with no matching file keep
     * whatever exist value they already had.
     */
    public static List<BackupModel> CheckBackupApkExist(List<BackupModel> list){
        String folderName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) +
                File.separator + AppConstants.APP_FOLDER_NAME +
                File.separator + AppConstants.APK_BACKUP_FOLDER_NAME;

        File root = new File(folderName);
        if (root.exists() && root.isDirectory()){
            File[] files = root.listFiles();
            if (files != null) {
                for (File f : files){
                    if (f.length() > 0 && f.getPath().endsWith(".apk")){
                        for (int i = 0; i < list.size(); i++){
                            // Matching is exact and case-sensitive, so "Notes" matches only
                            // "Notes.apk"; the break means that when two entries share an app
                            // name, only the first one is marked.
                            String name = list.get(i).getApp_name() + ".apk";
                            if (f.getName().equals(name)){
                                list.get(i).setExist(true);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return list;
    }


}
