package com.jalmevan.appstore.nb.classes;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.jalmevan.appstore.nb.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Utils {
    /**
     * Scans the backup folder under public Downloads and returns one entry per non-empty .apk that
     * parses. A missing folder gives an empty list.
     */
    public static List<RestoreModel> LoadBackupAPK(Context context) {

        List<RestoreModel> list = new ArrayList<>();
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + File.separator
                + AppConstants.APP_FOLDER_NAME
                + File.separator
                + AppConstants.APK_BACKUP_FOLDER_NAME;

        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File file1 : files) {
                    // The suffix check is case-sensitive, so a file ending in .APK is skipped.
                    if (file1.length() > 0 && file1.getPath().endsWith(".apk")) {
                        String destination = file1.getPath();
                        PackageManager pm = context.getPackageManager();
                        // A file the package manager cannot parse returns null and is left out.
                        PackageInfo packageInfo = pm.getPackageArchiveInfo(destination, PackageManager.GET_ACTIVITIES);
                        if (packageInfo != null) {
                            ApplicationInfo appInfo = packageInfo.applicationInfo;
                            // Both source paths must point at the archive before loadIcon, so the
                            // icon is read from this file.
                            appInfo.sourceDir = destination;
                            appInfo.publicSourceDir = destination;
                            Drawable icon = appInfo.loadIcon(pm);
                            String name = file1.getName();
                            RestoreModel model = new RestoreModel();
                            model.setIcon(icon);
                            model.setFile(file1);
                            model.setPath(destination);
                            model.setName(name);
                            list.add(model);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Marks each entry whose backup file name, as AppBackupActivity writes it, is in the backup
     * folder. The same list is changed in place and returned.
     */
    public static List<BackupModel> CheckBackupApkExist(List<BackupModel> list) {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + File.separator
                + AppConstants.APP_FOLDER_NAME
                + File.separator
                + AppConstants.APK_BACKUP_FOLDER_NAME;

        File file = new File(path);

        if (!file.exists() || !file.isDirectory()) {
            return list;
        }

        File[] files = file.listFiles();
        if (files == null) {
            return list;
        }

        for (File file1 : files) {
            if (file1.length() <= 0) {
                continue;
            }

            if (!file1.getPath().endsWith(".apk")) {
                continue;
            }

            for (int i = 0; i < list.size(); i++) {
                // The match is exact and case-sensitive: the app "Maps: Go" at version "2.0" pairs
                // only with the file "Maps Go_2.0.apk".
                String name = list.get(i).getApp_name().replaceAll("[:/]", "") + "_" + list.get(i).getVersion_name() + ".apk";


                if (file1.getName().equals(name)) {
                    list.get(i).setExist(true);
                    // Stops at the first matching entry, so when names are duplicated only the
                    // earliest entry is marked.
                    break;
                }
            }
        }
        return list;
    }
}
