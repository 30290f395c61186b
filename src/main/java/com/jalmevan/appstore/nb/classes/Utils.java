/*
 * Reads the APK backup folder under the public Downloads directory, whose path is built from
 * AppConstants folder names. LoadBackupAPK turns each non-empty .apk file there that the
 * PackageManager can parse into a RestoreModel with icon, file, path and file name.
 * CheckBackupApkExist flags BackupModel entries whose expected file name is present. Both return
 * without error when the folder is absent.
 */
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
    public static List<RestoreModel> LoadBackupAPK(Context context) {

        List<RestoreModel> list = new ArrayList<>();
        // Both methods build this same path, so a change to the folder layout has to be made in
        // both.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + File.separator
                + AppConstants.APP_FOLDER_NAME
                + File.separator
                + AppConstants.APK_BACKUP_FOLDER_NAME;

        File backupFolder = new File(path);
        if (backupFolder.exists() && backupFolder.isDirectory()) {
            File[] files = backupFolder.listFiles();
            if (files != null) {
                for (File apkFile : files) {
                    // Zero-length files and names not ending in lower-case ".apk" are skipped, so
                    // "App.APK" is ignored.
                    if (apkFile.length() > 0 && apkFile.getPath().endsWith(".apk")) {
                        String apkPath = apkFile.getPath();
                        PackageManager pm = context.getPackageManager();
                        // Returns null for a file it cannot parse, and such a file is left out of
                        // the list.
                        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                        if (packageInfo != null) {
                            ApplicationInfo appInfo = packageInfo.applicationInfo;
                            // An archive's ApplicationInfo has no source paths set, so both are
                            // pointed at the file so that loadIcon can read the icon from it.
                            appInfo.sourceDir = apkPath;
                            appInfo.publicSourceDir = apkPath;
                            Drawable icon = appInfo.loadIcon(pm);
                            // The display name is the file name, e.g. "Maps Go_2.0.apk", not the
                            // app label.
                            String name = apkFile.getName();
                            RestoreModel model = new RestoreModel();
                            model.setIcon(icon);
                            model.setFile(apkFile);
                            model.setPath(apkPath);
                            model.setName(name);
                            list.add(model);
                        }
                    }
                }
            }
        }
        // The order follows listFiles, which guarantees no particular order.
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

        File backupFolder = new File(path);

        // A missing folder leaves every exist flag as it was.
        if (!backupFolder.exists() || !backupFolder.isDirectory()) {
            return list;
        }

        File[] files = backupFolder.listFiles();
        if (files == null) {
            return list;
        }

        // Each non-empty .apk file is compared with every entry's expected name. Only
        // setExist(true) is ever called, so an entry already marked stays marked.
        for (File apkFile : files) {
            if (apkFile.length() <= 0) {
                continue;
            }

            if (!apkFile.getPath().endsWith(".apk")) {
                continue;
            }

            for (int i = 0; i < list.size(); i++) {
                // The match is exact and case-sensitive: the app "Maps: Go" at version "2.0" pairs
                // only with the file "Maps Go_2.0.apk".
                String name = list.get(i).getApp_name().replaceAll("[:/]", "") + "_" + list.get(i).getVersion_name() + ".apk";


                if (apkFile.getName().equals(name)) {
                    list.get(i).setExist(true);
                    // The break stops at the first match, so when two entries expect the same file
                    // name, only the earlier one is marked.
                    break;
                }
            }
        }
        return list;
    }
}
