/*
 * Lists apps that start on boot. getAutoStartApps asks the PackageManager for receivers of the
 * boot-completed broadcast. It keeps each package once if hasAutoStartPermission finds
 * RECEIVE_BOOT_COMPLETED among its requested permissions, and drops apps flagged as system apps.
 * It returns models with label and package name, sorted by label. Both methods use the
 * PackageManager taken from the constructor's Context.
 */
package com.jalmevan.appstore.nb.classes;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class AppStartupManager {
    private final Context mContext;
    private final PackageManager mPackageManager;

    public AppStartupManager(Context context) {
        mContext = context;
        mPackageManager = context.getPackageManager();
    }

    public static class StartupAppModel {
        public String appName;
        public String packageName;
        public boolean systemApp;
    }

    /**
     * Builds a fresh list on each call; on any exception it logs and returns what was collected so
     * far, unsorted if the failure came before the sort.
     */
    public ArrayList<StartupAppModel> getAutoStartApps() {
        ArrayList<StartupAppModel> autoStartApps = new ArrayList<>();
        HashSet<String> uniquePackages = new HashSet<>();

        try {
            Intent bootIntent = new Intent(Intent.ACTION_BOOT_COMPLETED);
            // A package with several boot receivers appears several times in this result; only
            // activityInfo.packageName is read from each entry.
            List<ResolveInfo> bootReceivers = mPackageManager.queryBroadcastReceivers(bootIntent,
                    PackageManager.GET_META_DATA);

            for (ResolveInfo info : bootReceivers) {
                String packageName = info.activityInfo.packageName;

                // The permission lookup runs before the duplicate test, so a repeated package is
                // looked up again, but uniquePackages still limits it to one model.
                if (hasAutoStartPermission(packageName) && !uniquePackages.contains(packageName)) {
                    uniquePackages.add(packageName);

                    // A package removed in the meantime throws NameNotFoundException here, which
                    // escapes to the outer catch and ends the whole loop.
                    ApplicationInfo appInfo = mPackageManager.getApplicationInfo(packageName, 0);
                    // Apps with FLAG_SYSTEM set are left out, although their package name stays in
                    // uniquePackages.
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue;
                    }

                    String appName = mPackageManager.getApplicationLabel(appInfo).toString();
                    boolean isSystemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

                    StartupAppModel model = new StartupAppModel();
                    model.packageName = packageName;
                    model.appName = appName;
                    model.systemApp = isSystemApp;
                    autoStartApps.add(model);
                }
            }

            // Orders entries with systemApp false first, then by label ignoring case, e.g.
            // "camera" before "Zoom".
            Collections.sort(autoStartApps, new Comparator<StartupAppModel>() {
                @Override
                public int compare(StartupAppModel o1, StartupAppModel o2) {
                    if (o1.systemApp == o2.systemApp) {
                        return o1.appName.compareToIgnoreCase(o2.appName);
                    } else {
                        return o1.systemApp ? 1 : -1;
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return autoStartApps;
    }

    private boolean hasAutoStartPermission(String packageName) {
        try {
            // GET_PERMISSIONS fills requestedPermissions, which is null when the manifest requests
            // none; an unknown package is logged and yields false.
            PackageInfo packageInfo = mPackageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (String permission : packageInfo.requestedPermissions) {
                    if (Manifest.permission.RECEIVE_BOOT_COMPLETED.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
